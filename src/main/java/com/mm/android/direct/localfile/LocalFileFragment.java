/*
 * Fills the base tab host's hooks with a single tab (id, fragment class and icon) and wires the
 * title's back button to the left main menu.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.BaseFragmentTabHost;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

/**
 * The recordings kept on the phone: one tab, the grid of recorded videos. Its title holds the
 * back (main menu) and manage buttons the grid uses.
 */
public class LocalFileFragment extends BaseFragmentTabHost {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title views come from the base class's layout, so they are looked up only after
		// super.onCreateView returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(LocalFileFragment.this);
			}
		});
		return view;
	}

	@Override
	protected String getTabItemId(int index) {
		// The tab count is 1, so index is always 0 and every hook ignores it.
		return "video";
	}

	@Override
	protected Class<?> getTabItemFragment(int index) {
		return GridVideoFragment.class;
	}

	@Override
	protected void setTabItemTextView(ImageView imageView, int index) {
		imageView.setImageResource(R.drawable.dav);
	}

	@Override
	protected int getTabItemCount() {
		return 1;
	}
}
