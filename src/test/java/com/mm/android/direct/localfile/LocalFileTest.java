/*
 * Robolectric tests of the local recordings screen, reached from the main menu. setUp writes three
 * snapshot and recording pairs into snapshot/video, opens MainActivity and clicks the menu item;
 * each test then works the grid and its popup menu. Select mode is entered by calling the
 * long-click listener directly. The popup is found as the application's latest popup window. await
 * polls with real sleeps, because thumbnails and deletions only show up after real time has
 * passed.
 */
package com.mm.android.direct.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalFileTest {
	private File mDir;
	private MainActivity mActivity;
	private GridView mGrid;

	@Before
	public void setUp() throws Exception {
		mDir = new File(Environment.getExternalStorageDirectory(), "snapshot/video");
		mDir.mkdirs();
		// Two names that read as times and one that does not, so both label forms and the ordering
		// are covered; the recordings' contents differ.
		write("20140305081530", "not a video".getBytes());
		write("20140306090000", new byte[] {0, 0, 0, 1, 0x67});
		write("clip", new byte[] {0, 0, 0, 1, 0x67});
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> item = new ArrayList<View>();
		// The menu item is found by its shown text, so a changed label breaks setUp.
		mActivity.findViewById(R.id.main_menu).findViewsWithText(item, "Local files", View.FIND_VIEWS_WITH_TEXT);
		item.get(0).performClick();
		idle();
		mGrid = (GridView) mActivity.findViewById(R.id.video_grid);
	}

	@Test
	public void gridListsSnapshotsNewestFirstWithTimesAndThumbnails() throws Exception {
		// Expected order: the plain name first, then the time names from newest to oldest, shown
		// reformatted.
		String[] labels = {"clip", "2014-03-06 09:00:00", "2014-03-05 08:15:30"};
		assertEquals(3, mGrid.getCount());
		View cell = null;
		for (int i = 0; i < 3; i++) {
			cell = mGrid.getAdapter().getView(i, null, mGrid);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.video_text)).getText().toString());
		}
		// The thumbnail is cached as a JPEG in a .thumb folder beside video, named after the
		// snapshot.
		assertTrue(new File(mDir.getParent(), ".thumb/20140305081530.jpg").isFile());
		ImageView image = (ImageView) cell.findViewById(R.id.video_image);
		// The last cell built is the oldest entry; its image turns into a bitmap only once loading
		// finishes.
		await(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tapPlaysTheRecording() {
		// Position 1 is the newer time-named entry; tapping it starts the player with its .h264
		// path.
		mGrid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(FilePlayBackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(mDir, "20140306090000.h264").getPath(), intent.getStringExtra("fileName"));
		FilePlayBackActivity play = Robolectric.buildActivity(FilePlayBackActivity.class, intent).setup().get();
		idle();
		// The player's title is the file name, without folder or extension.
		assertEquals("20140306090000", play.getTitle());
		// The play window is the content view's first child.
		assertTrue(((PlayWindow) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0)).isStreamPlayed(0));
	}

	@Test
	public void longPressEntersSelectModeAndBackLeavesIt() {
		View back = mActivity.findViewById(R.id.title_back);
		// Select mode hides the back button and shows the popup menu.
		select(0);
		assertEquals(View.GONE, back.getVisibility());
		// Back is consumed (true): it leaves select mode, shows the back button again and closes
		// the popup.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, back.getVisibility());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void selectAllThenShareSendsEveryRecording() {
		select(0);
		// After select-all, the entry itself is not left in a selected state.
		menu(R.id.localfile_manage_empty).performClick();
		assertFalse(menu(R.id.localfile_manage_empty).isSelected());
		menu(R.id.localfile_manage_message).performClick();
		Intent share = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Items are shared in grid order, each as a file URI to its .h264 recording, not to its
		// snapshot.
		for (String name : new String[] {"clip", "20140306090000", "20140305081530"}) {
			uris.add(Uri.parse("file://" + new File(mDir, name + ".h264")));
		}
		assertEquals(uris, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesSnapshotAndRecordingAfterConfirming() throws Exception {
		select(2);
		menu(R.id.localfile_manage_delete).performClick();
		// Nothing is removed until the dialog's positive button is pressed; position 2 is the
		// oldest entry.
		assertTrue(new File(mDir, "20140305081530.h264").exists());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes later, so the grid count is polled.
		await(() -> mGrid.getCount() == 2);
		assertFalse(new File(mDir, "20140305081530.jpg").exists());
		assertFalse(new File(mDir, "20140305081530.h264").exists());
		// Other entries are left in place.
		assertTrue(new File(mDir, "clip.h264").exists());
	}

	@Test
	public void exportIsHiddenInThisEdition() {
		// Even in select mode, the export entry stays gone.
		select(1);
		assertEquals(View.GONE, menu(R.id.localfile_manage_export).getVisibility());
	}

	@Test
	public void cloudDiskButtonOpensItsScreen() {
		mActivity.findViewById(R.id.login_cloud_disk).performClick();
		assertEquals(CloudDiskLoginActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each entry is a 320x240 JPEG snapshot plus a .h264 file holding the given bytes, both named
	 * after name.
	 */
	private void write(String name, byte[] video) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(mDir, name + ".jpg"));
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		out = new FileOutputStream(new File(mDir, name + ".h264"));
		out.write(video);
		out.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View menu(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of a 10 ms real sleep plus 20 ms of looper time, about 10 s of wall
		// clock, then a final assert, so a timeout fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	private void select(int position) {
		// Calls the listener directly with a null view, passing the position as the id too.
		mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, position, position);
	}
}
