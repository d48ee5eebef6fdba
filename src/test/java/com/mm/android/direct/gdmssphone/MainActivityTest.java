/*
 * End-to-end tests of the main screen's live preview, wiring MainActivity to the device picker and
 * to devices registered with INetSDK. A tap on the play window opens the picker for one channel,
 * the title's right image opens it for many, and each answer is handed back with receiveResult as
 * the system would. openAll builds a two-device layout of ten pages of four through the real add
 * and pick screens. The other tests then swipe pages, drop a connection or toggle talk against it,
 * and check window state, texts and toasts.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.preview.PreviewWinCell;
import com.mm.buss.login.LoginModule;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void previewOpensDeviceListAndPlaysWhatItReturns() {
		// Registers the address, so the login for the picked channel can succeed.
		INetSDK.addDevice("nvr.test", 37777, new Properties());
		List<Integer> ids = DeviceListActivityTest.device(2, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PlayWindow window = (PlayWindow) main.findViewById(R.id.play_window);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP at 1,1 lands on the first window and opens the single picker.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.SOURCE_LIVE, request.getStringExtra("source"));
		assertEquals(DeviceListActivity.TYPE_SINGLE, request.getStringExtra("type"));

		DeviceListActivity list = DeviceListActivityTest.open(request);
		// Row 2 expands the device, then row 4 is its second channel, channel 1.
		DeviceListActivityTest.tap(list, 2, 4);
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Runs the posted open, so the stream is playing before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((DirectBaseCamera) window.getCamera(0)).channel);
		assertTrue(window.isStreamPlayed(0));

		main.findViewById(R.id.title_right_image).performClick();
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.TYPE_MULTI, request.getStringExtra("type"));
		// The multi picker is told which channels are already open: only channel 1, the second id.
		assertEquals(ids.subList(1, 2), request.getIntegerArrayListExtra("openChannels"));
		// Answers with both channels; the window then holds two cameras, so the one already open
		// is not added twice.
		shadowOf(main).receiveResult(request, Activity.RESULT_FIRST_USER, new Intent().putIntegerArrayListExtra("gIds", new ArrayList<Integer>(ids)));
		assertEquals(2, window.getAllCameras().size());
	}

	/**
	 * Set by openAll; tests that use these fields must call it first.
	 */
	private MainActivity mMain;
	private PlayWindow mWindow;

	/** The door station and a 36-channel recorder added on the add screen; all their channels opened, 4 a page. */
	private void openAll() {
		Properties p = new Properties();
		p.setProperty("channels", "36");
		INetSDK.addDevice("big.test", 37777, p);
		// Each addDevice call turns inline tasks on and then resets them, which is why the
		// override is set again below.
		DeviceListActivityTest.addDevice("Door", "127.0.0.2", "37777", "admin", "vto888");
		DeviceListActivityTest.addDevice("Warehouse NVR", "big.test", "37777", "admin", "admin");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		mWindow = (PlayWindow) mMain.findViewById(R.id.play_window);
		mMain.findViewById(R.id.title_right_image).performClick();
		Intent request = shadowOf(mMain).getNextStartedActivityForResult().intent;
		DeviceListActivity list = DeviceListActivityTest.open(request);
		// Rows 2 and 3 are the two devices; ticking both opens every channel of each.
		DeviceListActivityTest.tick(list, 2);
		DeviceListActivityTest.tick(list, 3);
		list.findViewById(R.id.start_parent).performClick();
		shadowOf(mMain).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
	}

	/** A finger put down at x0 and lifted at x1, near the play window's top. */
	private void touch(float x0, float x1) {
		// Down and up share one timestamp and y 10, so the gesture is only the horizontal travel
		// from x0 to x1; equal values make a tap in the top row of cells.
		long now = SystemClock.uptimeMillis();
		mWindow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, 10, 0));
		mWindow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, 10, 0));
		idle();
	}

	private void talk() {
		// The same button starts and stops talk on the selected window.
		mMain.findViewById(R.id.preview_talk).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeTurnsThePagePlaysItAndMovesTheIndicator() {
		openAll();
		TextView tips = (TextView) ((ViewGroup) mMain.findViewById(R.id.page_tips)).getChildAt(1);
		// Ten pages of four windows hold all the opened channels; window 4 is on page 2 and so is
		// not yet playing.
		assertEquals("1/10", tips.getText().toString());
		assertFalse(mWindow.isStreamPlayed(4));
		// A right-to-left swipe across 80% of the width turns to the next page and starts its
		// windows 4..7.
		touch(mWindow.getWidth() * 0.9f, mWindow.getWidth() * 0.1f);
		assertEquals(1, mWindow.getCurrentPage());
		for (int i = 4; i < 8; i++) {
			assertTrue(mWindow.isStreamPlayed(i));
		}
		assertEquals("2/10", tips.getText().toString());
	}

	@Test
	public void droppedDeviceMarksOnlyItsWindows() {
		openAll();
		// Drops only the recorder: window 0, the door station, keeps playing with no text, while
		// windows 1..3 stop and show the disconnect text with the device name and a channel number
		// equal to the window index.
		INetSDK.dropConnection("big.test");
		idle();
		assertTrue(mWindow.isStreamPlayed(0));
		assertEquals("", mWindow.getWindowText(0));
		for (int i = 1; i < 4; i++) {
			assertFalse(mWindow.isStreamPlayed(i));
			assertEquals("Disconnected - Warehouse NVR-Channel " + i, mWindow.getWindowText(i));
		}
	}

	@Test
	public void talkStartsStopsAndEndsWhenTheDeviceStopsIt() {
		openAll();
		// A tap at three quarters of the width, near the top, selects window 1, a recorder
		// channel.
		touch(mWindow.getWidth() * 0.75f, mWindow.getWidth() * 0.75f);
		// The window stores the cell under the winCell flag.
		PreviewWinCell cell = (PreviewWinCell) mWindow.getFlag(1, "winCell");
		talk();
		assertTrue(INetSDK.isTalking("big.test"));
		assertTrue(cell.isTalking());
		talk();
		assertFalse(INetSDK.isTalking("big.test"));
		assertFalse(cell.isTalking());

		// Starts talk again, so the device can be the one to end it.
		talk();
		// The login handle of the second stored device, the recorder, addresses the message.
		long login = LoginModule.instance().getLoginHandle(DeviceManager.instance().getAllDevice().get(1)).handle;
		// After this SDK message for that login, talk is off in both the SDK and the cell, and the
		// stopped toast is shown.
		INetSDK.sendMessage(12291, login, null, "", 0);
		idle();
		assertFalse(INetSDK.isTalking("big.test"));
		assertFalse(cell.isTalking());
		assertEquals(mMain.getString(R.string.preview_talk_stopped), ShadowToast.getTextOfLatestToast());
	}
}
