/*
 * Builds the slide-in main menu from entries, each tying a group and index to a label and a
 * fragment class, and swaps the content fragment when an entry is picked. The static instance lets
 * other classes reach the live activity. Shown fragments register through setFlagment, so key
 * presses reach them before the activity handles them. The menu and the dimming background are
 * shown and hidden together, and Back first closes an open menu.
 */
package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.DevicePushFragment;
import com.mm.android.direct.push.PushMessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one container showing the screen picked in the left main menu.
 */
public class MainActivity extends BaseFragmentActivity {
	public interface OnKeyDownListener {
		/** Returns false when the fragment has used the key. */
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points here, so a newer
	 * instance that has already replaced it is not wiped.
	 */
	public static MainActivity instance = null;

	/** The alarm message of the last notification, "message>pushType". */
	public static String mMsg = null;

	private LinearLayout mMenu;
	private View mPopBg;
	private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();
	private MenuItem mSelectedItem;
	private Fragment mFragment;

	/**
	 * The (group, index) pair identifies an entry in setSelectedMenu; the label text and click
	 * handling live in view.
	 */
	private class MenuItem {
		int group;
		int index;
		Class<? extends Fragment> screen;
		TextView view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		mMenu = (LinearLayout) findViewById(R.id.main_menu);
		mPopBg = findViewById(R.id.main_pop_bg);
		mPopBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		// One line per screen: its menu group and index, its label and its fragment.
		addMenuItem(1, 0, R.string.fun_preview, LivePreviewFragment.class);
		addMenuItem(1, 2, R.string.fun_localfile, LocalFileFragment.class);
		addMenuItem(1, 3, R.string.fun_push_config, DevicePushFragment.class);
		addMenuItem(1, 4, R.string.fun_push_message, PushMessageFragment.class);
		// A tap on an alarm notification (extra "type") opens the alarm messages.
		setSelectedMenu(1, getIntent().getBooleanExtra("type", false) ? 4 : 0);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void addMenuItem(int group, int index, int label, Class<? extends Fragment> screen) {
		final MenuItem item = new MenuItem();
		item.group = group;
		item.index = index;
		item.screen = screen;
		// Inflated with the menu as parent to get layout parameters but not attached, because
		// addView attaches it on the next line.
		item.view = (TextView) LayoutInflater.from(this).inflate(R.layout.main_menu_item, mMenu, false);
		item.view.setText(label);
		item.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes before the switch, even when the tapped entry is already
				// showing.
				hideMenu();
				setSelectedMenu(item.group, item.index);
			}
		});
		mMenuItems.add(item);
		mMenu.addView(item.view);
	}

	/**
	 * Marks the entry as selected and shows its screen, unless that screen is already showing.
	 */
	public void setSelectedMenu(int group, int index) {
		MenuItem selected = null;
		for (MenuItem item : mMenuItems) {
			// Every entry is re-marked, so the old selection is cleared. If two entries shared a
			// pair, both would be marked and the later one taken.
			item.view.setSelected(item.group == group && item.index == index);
			if (item.view.isSelected()) {
				selected = item;
			}
		}
		// An unknown pair leaves every entry unselected and the screen unchanged. Picking the
		// showing entry again keeps its fragment instead of creating a new one.
		if (selected == null || selected == mSelectedItem) {
			return;
		}
		mSelectedItem = selected;
		// A new fragment instance replaces the current one on every change, so a screen's state
		// does not survive switching away from it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, Fragment.instantiate(this, selected.screen.getName())).commit();
	}

	/**
	 * The fragment now shown; key presses go to it first when it is an OnKeyDownListener.
	 */
	public void setFlagment(Fragment fragment) {
		mFragment = fragment;
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		showPopBg();
	}

	public void hideMenu() {
		mMenu.setVisibility(View.GONE);
		hindPopBg();
	}

	/** Dims the screen behind a popup. */
	public void showPopBg() {
		mPopBg.setVisibility(View.VISIBLE);
	}

	public void hindPopBg() {
		mPopBg.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open menu takes Back before the fragment sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK && mMenu.getVisibility() == View.VISIBLE) {
			hideMenu();
			return true;
		}
		// A false from the fragment means the key is used, so the activity reports it as handled.
		// A true lets the default handling run.
		if (mFragment instanceof OnKeyDownListener && !((OnKeyDownListener) mFragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
