/*
 * Covers what happens to an alarm message a device pushes. C2DMReceiver receives it, keeps it in
 * the "pushMessage" preferences and raises a notification, and MainActivity lists, filters,
 * deletes and plays back what was kept. setUp() adds a four-channel device, subscribes channel
 * number 3 to three alarm types, and builds one service instance that push() feeds each delivered
 * intent to. Messages for channels or types without a subscription are dropped, which the first
 * test shows. idle() runs every looper, because the service, list and picture loading post work
 * across threads.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.C2DMReceiver;
import com.mm.android.direct.gdmssphone.DeviceListActivityTest;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.hifocuslive.Manifest;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFragmentTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Built in setUp() and destroyed in tearDown(); every push in a test goes to this one
	 * instance.
	 */
	private ServiceController<C2DMReceiver> mService;
	/**
	 * Incremented before each startCommand, so each start gets a fresh start id.
	 */
	private int mStarts;
	private int mDeviceId;
	/**
	 * Read after insertPushItem, which assigns the ids that the stored messages and picture
	 * folders carry.
	 */
	private int[] mItemIds = new int[3];
	private MainActivity mMain;
	private ListView mList;

	@Before
	public void setUp() {
		Properties p = new Properties();
		p.setProperty("channels", "4");
		p.setProperty("serial", "UID1");
		INetSDK.addDevice("msg.test", 37777, p);
		DeviceListActivityTest.addDevice("Gate", "msg.test", "37777", "admin", "admin");
		mDeviceId = DeviceManager.instance().getAllDevice().get(0).getId();
		// Channel number 3 is what messages name as "3". Channel "7" matches no channel of a
		// four-channel device.
		Channel c = ChannelManager.instance().getChannelByDIDAndNum(mDeviceId, 3);
		String[] types = {"VideoMotion", "VideoBlind", "FaceDetection"};
		for (int i = 0; i < 3; i++) {
			// Long.MAX_VALUE as expiry keeps these subscriptions valid for the whole test.
			PushItem item = new PushItem(c.getId(), mDeviceId, "UID1", types[i], 2, Long.MAX_VALUE);
			PushManager.instance().insertPushItem(item);
			mItemIds[i] = item.getId();
		}
		mService = Robolectric.buildService(C2DMReceiver.class).create();
	}

	@After
	public void tearDown() {
		mService.destroy();
	}

	/** Plays the push service delivering what the device sent: "name::UID::channel::type::time". */
	private void push(String channel, String type, int second) {
		// The second is 10 + second, so push(..., 0) sends 10:00:10 and push(..., 49) sends
		// 10:00:59.
		mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
				.putExtra("msg", "Cam::UID1::" + channel + "::" + type + "::2015-06-01 10:00:" + (10 + second)),
				Manifest.permission.C2D_MESSAGE);
		idle();
		// The receiver only starts the service; the test delivers that intent to mService itself.
		mService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, ++mStarts);
		idle();
	}

	private static void idle() {
		// Two passes over all loopers, so work that one looper posts to another in the first pass
		// runs in the second.
		for (int i = 0; i < 2; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds, then asserts the condition once more.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void openList(Intent intent) {
		mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		mList = (ListView) mMain.findViewById(R.id.device_listview);
	}

	private View row(int position) {
		return mList.getAdapter().getView(position, null, mList);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private SharedPreferences store() {
		return mApp.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks an entry of the alarm-type drop-down. */
	private void filter(int position) {
		// The title opens a popup ListView of alarm types. Position 0 shows all, position 2 motion
		// and position 3 video blind.
		mMain.findViewById(R.id.title_center_parent).performClick();
		ListView types = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
		shadowOf(types).performItemClick(position);
		idle();
	}

	@Test
	public void messageOfSubscribedChannelIsStoredNotifiedAndListed() {
		push("7", "VideoMotion", 0);
		push("3", "AlarmLocal", 1);
		// The device's stored name Gate replaces the sender's "Cam", and the item id of the
		// matching subscription follows the time. The AlarmLocal message, with no subscription,
		// was never stored under "1".
		assertEquals("Gate::" + mDeviceId + "::3::VideoMotion::2015-06-01 10:00:10::" + mItemIds[0] + "::2::0::0",
				store().getString("0", null));
		assertNull(store().getString("1", null));
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		// The notification is posted with R.string.app_name as its id.
		assertEquals("Motion detection    Gate", n.tickerText.toString());

		openList(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(1, mList.getAdapter().getCount());
		// Channel number 3 is shown as Channel 4.
		assertEquals("Gate - Channel 4", text(0, R.id.push_device));
		push("3", "VideoBlind", 2);
		// A message arriving while the list is open is added to it at once.
		assertEquals(2, mList.getAdapter().getCount());
	}

	@Test
	public void oldestMessageIsDroppedAtTheCap() {
		for (int i = 0; i < 50; i++) {
			push("3", "VideoMotion", i);
		}
		// After 50 messages the oldest, key 0, is gone. Keys keep counting up to 49, and 49
		// messages remain.
		assertNull(store().getString("0", null));
		assertTrue(store().contains("49"));
		assertEquals(49, PushMessageManager.instance(mApp).getMsgsByAlarmType("all").size());
	}

	@Test
	public void filterTapDeleteAndClearAll() throws InterruptedException {
		push("3", "VideoMotion", 0);
		push("3", "VideoBlind", 1);
		push("3", "FaceDetection", 2);
		openList(new Intent().putExtra("type", true));
		assertEquals(3, mList.getAdapter().getCount());
		// The list shows newest first, so after the filter is cleared row 0 is the FaceDetection
		// message under key 2. That is why the deletion below removes key "2".
		filter(2);
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("Motion detection", text(0, R.id.push_type_name));
		filter(3);
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("Video blind", text(0, R.id.push_type_name));

		mList.performItemClick(row(0), 0, 0);
		// Tapping a message sets the last field of its stored record to 1.
		assertTrue(store().getString("1", null).endsWith("::1"));
		filter(0);
		mList.getOnItemLongClickListener().onItemLongClick(mList, row(0), 0, 0);
		confirm();
		assertEquals(2, mList.getAdapter().getCount());
		assertFalse(store().contains("2"));

		mMain.findViewById(R.id.title_right_image).performClick();
		confirm();
		// Clearing finishes after the dialog closes, so the empty list is polled for rather than
		// checked at once.
		until(() -> mList.getAdapter().getCount() == 0);
		assertTrue(store().getAll().isEmpty());
	}

	@Test
	public void videoAlarmPlaysItsChannelsRecordingFromTheAlarmTime() {
		int channel = ChannelManager.instance().getChannelByDIDAndNum(mDeviceId, 3).getId();
		PushManager.instance().insertPushItem(new PushItem(channel, mDeviceId, "UID1", "AlarmLocal", 0, Long.MAX_VALUE));
		push("3", "AlarmLocal", 0);
		// Mounted external storage with non-zero StatFs figures is set up before the playback page
		// is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		openList(new Intent().putExtra("type", true));
		mList.performItemClick(row(0), 0, 0);
		Activity page = Robolectric.buildActivity(PushEventsTabActivity.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		idle();
		PlayWindow window = (PlayWindow) page.findViewById(R.id.play_window);
		DirectPBCamera camera = (DirectPBCamera) window.getCamera(0);
		assertEquals(3, camera.channel);
		assertEquals("msg.test", camera.loginParam.address);
		// Playback starts at the message's own time, 10:00:10, on the channel the message named.
		assertEquals("2015-06-01 10:00:10", new Time(camera.beginTime).toString());
		assertTrue(window.isStreamPlayed(0));
	}

	@Test
	public void faceRowFetchesItsPicture() throws InterruptedException {
		push("3", "FaceDetection", 0);
		openList(new Intent().putExtra("type", true));
		// Each face message's pictures are kept under a folder named after the subscription's item
		// id, mItemIds[2] for FaceDetection.
		String folder = SDCardUtil.getFacePicturePath(mApp) + mItemIds[2] + "/";
		ImageView face = (ImageView) mList.getChildAt(0).findViewById(R.id.push_img);
		// the 64-pixel thumbnail replaces the placeholder picture
		until(() -> face.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 64);
		assertTrue(new File(folder + "thumb.jpg").exists());
		// The full picture is 352 pixels wide, while the row shows the 64-pixel thumbnail.
		assertEquals(352, BitmapFactory.decodeFile(folder + ".jpg").getWidth());
	}
}
