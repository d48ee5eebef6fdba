/*
 * Drives the device list's push switch and the channel-subscription screen in Robolectric against
 * devices that INetSDK simulates, with the test supplying the registration id itself. device()
 * adds each device through the add screen. openList() then shows MainActivity's device list, and
 * each check reads freshly built row views for the prompt text and the switch icon's tag. The
 * screens do their work on worker threads. until() polls while idling the main looper, so the
 * results those threads post get delivered before the assertions run. The subscriptions a device
 * accepted are read back from INetSDK.getPushSubscriptions, keyed by host and then registration
 * id.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.c2dm.C2DMBaseReceiver;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.gdmssphone.C2DMReceiver;
import com.mm.android.direct.gdmssphone.DeviceListActivityTest;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.hifocuslive.Manifest;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The push subscription screens over the simulated devices, with the test playing the push service. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {
	/**
	 * The Robolectric application, used to send the broadcasts, to collect started services and to
	 * read preferences.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Set only by openList(), so row(), prompt() and switchState() need openList() to have run
	 * first.
	 */
	private MainActivity mMain;
	private ListView mList;

	/** A simulated device added on the add screen; the device's password then becomes password. */
	private static Device device(String name, int channels, String password) {
		// Properties describe the simulated device: its channel count, its serial and three alarm
		// inputs, which the channel screen later receives as alarmCount 3.
		Properties p = new Properties();
		p.setProperty("channels", String.valueOf(channels));
		p.setProperty("serial", "uid-" + name);
		p.setProperty("alarmIn", "3");
		// The first registration carries no password property, and assertNull expects the add
		// screen's admin/admin login to report no error.
		INetSDK.addDevice(name + ".push.test", 37777, p);
		assertNull(DeviceListActivityTest.addDevice(name, name + ".push.test", "37777", "admin", "admin"));
		p.setProperty("password", password);
		// Re-registers the same host and port with the password set, so later logins that use the
		// stored admin fail for a device made with "wrong". rePushPendingDevices depends on this
		// for its error_password prompt.
		INetSDK.addDevice(name + ".push.test", 37777, p);
		List<Device> all = DeviceManager.instance().getAllDevice();
		// The device just added is assumed to be the last one the manager lists.
		return all.get(all.size() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the screens' worker threads, running what they hand to the main thread. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Gives 500 rounds of 10 ms each, about five seconds, before fail(). The extra idle after
		// success delivers work a worker posted just as the condition turned true.
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) {
				idle();
				return;
			}
			Thread.sleep(10);
		}
		fail();
	}

	/** A subscription of the device's first channel to motion alarms, kept by the device if it takes it. */
	private static void subscribed(Device d, String registerId) {
		// The device is subscribed for 86400 seconds, one day, to VideoMotion on channel index 0.
		// The local item expires 86400000 ms from now, matching that same day.
		long lid = LoginModule.instance().getLoginHandle(d).handle;
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		map.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
		PushHelper.instance().startPushAlarm(lid, registerId, 86400, map, d.getUid(), d.getDeviceName());
		int channel = ChannelManager.instance().getChannelsByDid(d.getId()).get(0).getId();
		PushManager.instance().insertPushItem(new PushItem(channel, d.getId(), d.getUid(), "VideoMotion", 0,
				System.currentTimeMillis() + 86400000L));
	}

	/** Plays the push service: broadcasts the registration with its id and runs the service it reaches. */
	private void register(String id) throws InterruptedException {
		// The category and the C2D_MESSAGE permission must match what the app's receiver accepts,
		// or the broadcast reaches nothing and no service starts.
		mApp.sendBroadcast(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).addCategory(mApp.getPackageName())
				.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, id), Manifest.permission.C2D_MESSAGE);
		idle();
		// The receiver only starts a service. The test checks that the target is C2DMReceiver and
		// then runs that intent itself, because Robolectric does not start services on its own.
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1);
		// The service stores the id off the main thread, so the wait ends only once C2DMessaging
		// returns exactly this id.
		until(() -> id.equals(C2DMessaging.getRegistrationId(mApp)));
	}

	private void openList() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu selection (1, 3) shows the device list. idle() runs what the selection posts before
		// the list view is looked up.
		mMain.setSelectedMenu(1, 3);
		idle();
		mList = (ListView) mMain.findViewById(R.id.device_listview);
	}

	private View row(int position) {
		// Builds a new row from the adapter's current data instead of reading laid-out children,
		// so a check reflects data the adapter has just changed.
		return mList.getAdapter().getView(position, null, mList);
	}

	private String prompt(int position) {
		return ((TextView) row(position).findViewById(R.id.device_push_prompt)).getText().toString();
	}

	private Object switchState(int position) {
		// The switch's state is kept as the icon's tag; the tests expect the strings "on" and
		// "off".
		return row(position).findViewById(R.id.device_push_icon).getTag();
	}

	private static DevicePushChannelActivity channelScreen(Intent intent) {
		return Robolectric.buildActivity(DevicePushChannelActivity.class, intent).setup().get();
	}

	/** Ticks a header's box, and so all its rows. */
	private static void check(ListView tree, int position) {
		// The box is a separate view inside the row; clicking the row itself only expands or ticks
		// that one row.
		tree.getAdapter().getView(position, null, tree).findViewById(R.id.change_item_icon).performClick();
	}

	private static void click(ListView tree, int position) {
		// The position doubles as the item id.
		tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
	}

	private static Thread pushThread(DevicePushChannelActivity a) throws Exception {
		// Reads the private mStartPushThread by reflection so the test can wait on it and join it;
		// renaming that field breaks these tests.
		Field f = DevicePushChannelActivity.class.getDeclaredField("mStartPushThread");
		f.setAccessible(true);
		return (Thread) f.get(a);
	}

	@Test
	public void subscribeCheckedChannelsForDays() throws Exception {
		Device d = device("dvr", 2, "admin");
		openList();
		// Tapping a row opens the channel screen for a result only after a worker has read the
		// device, hence the wait on the started activity.
		mList.performItemClick(row(0), 0, 0);
		until(() -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(3, request.getIntExtra("alarmCount", 0));

		// open motion, tick its channel 1 and then the header; open blind, tick its channel 1 (motion's
		// channel 1 row has database id 1, the blind header's id); tick alarm input; open storage,
		// tick low space
		DevicePushChannelActivity a = channelScreen(request);
		ListView tree = a.getListView();
		click(tree, 0);
		click(tree, 1);
		check(tree, 0);
		click(tree, 3);
		click(tree, 4);
		check(tree, 7);
		click(tree, 8);
		click(tree, 10);
		((EditText) a.findViewById(R.id.periodDay)).setText("7");
		// Saving starts the push thread. Having no registration id yet, the thread requests one
		// (action and sender are checked below) and sleeps until it arrives, which shows as
		// TIMED_WAITING.
		a.findViewById(R.id.title_right_image).performClick();
		Thread thread = pushThread(a);
		until(() -> thread.getState() == Thread.State.TIMED_WAITING);
		Intent registration = shadowOf(mApp).getNextStartedService();
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT, registration.getAction());
		assertEquals(OEMConfig.instance().getSender_ID(), registration.getStringExtra("sender"));
		register("reg-1");
		// Once register() has stored reg-1, the thread wakes and sends the subscription; the join
		// allows up to five seconds.
		thread.join(5000);
		idle();

		JSONObject cfg = INetSDK.getPushSubscriptions("dvr.push.test").get("reg-1");
		// Seven days entered become 7 × 86400 = 604800 seconds.
		assertEquals(7 * 86400, cfg.getLong("PeriodOfValidity"));
		// A TreeMap sorts the codes so the string compared below is stable. opt() gives null where
		// the entry has no Indexs, as for StorageLowSpace.
		TreeMap<String, Object> subscribes = new TreeMap<String, Object>();
		for (int i = 0; i < cfg.getJSONArray("Subscribes").length(); i++) {
			JSONObject sub = cfg.getJSONArray("Subscribes").getJSONObject(i);
			subscribes.put(sub.getString("Code"), sub.opt("Indexs"));
		}
		assertEquals("{AlarmLocal=[0,1,2], StorageLowSpace=null, VideoBlind=[0], VideoMotion=[0,1]}",
				subscribes.toString());
		// Seven local items: two motion channels, one blind channel, three alarm inputs and one
		// storage entry.
		assertEquals(7, PushManager.instance().getPushItemsByDid(d.getId()).size());
		long now = System.currentTimeMillis();
		// Items expiring before now plus 6 days are deleted; all seven expire about 7 days out, so
		// they stay, while the cut at 8 days below removes them all.
		PushManager.instance().delPushByTime(now + 6 * 86400000L);
		assertEquals(7, PushManager.instance().getPushItemsByDid(d.getId()).size());
		// Hands the channel screen's result back to MainActivity, which is what turns the row's
		// switch on.
		shadowOf(mMain).receiveResult(request, shadowOf(a).getResultCode(), null);
		assertEquals("on", switchState(0));
		PushManager.instance().delPushByTime(now + 8 * 86400000L);
		assertEquals(0, PushManager.instance().getPushItemsByDid(d.getId()).size());
	}

	@Test
	public void periodEmptyOrOutOfRangeIsRefusedAndClosingEndsTheWait() throws Exception {
		Device d = device("ipc", 1, "admin");
		ActivityController<DevicePushChannelActivity> screen = Robolectric.buildActivity(
				DevicePushChannelActivity.class, new Intent().putExtra("id", d.getId()).putExtra("name", "ipc")).setup();
		DevicePushChannelActivity a = screen.get();
		// An empty period and 366 days are both refused with a toast. No registration service is
		// started, so nothing is sent.
		for (String days : new String[] { "", "366" }) {
			((EditText) a.findViewById(R.id.periodDay)).setText(days);
			a.findViewById(R.id.title_right_image).performClick();
			idle();
			assertEquals(a.getString(R.string.push_period_invalid), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(mApp).getNextStartedService());
		}
		// Ticks the single header so that saving with a valid period has something to subscribe.
		check(a.getListView(), 0);
		((EditText) a.findViewById(R.id.periodDay)).setText("7");
		a.findViewById(R.id.title_right_image).performClick();
		Thread thread = pushThread(a);
		until(() -> thread.getState() == Thread.State.TIMED_WAITING);
		long start = System.currentTimeMillis();
		// Tearing the screen down while the thread waits for a registration id must end that wait.
		// The timing check demands that the join returns within five seconds of the teardown.
		screen.pause().stop().destroy();
		thread.join(5000);
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void unsubscribeFromSwitch() throws Exception {
		Device d = device("nvr,1", 1, "admin");
		// The registration id must exist before subscribed() runs, since startPushAlarm is given
		// it.
		register("reg-2");
		subscribed(d, "reg-2");
		openList();
		assertEquals("on", switchState(0));

		// The switch asks for confirmation first; only the positive button removes the device's
		// subscription, then the switch turns off and the local items are deleted.
		row(0).findViewById(R.id.device_push_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> INetSDK.getPushSubscriptions("nvr,1.push.test").isEmpty());
		until(() -> "off".equals(switchState(0)));
		assertEquals(0, PushManager.instance().getPushItemsByDid(d.getId()).size());
	}

	@Test
	public void rePushPendingDevices() throws Exception {
		Device ok = device("nvr", 1, "admin");
		Device bad = device("cam", 1, "wrong");
		subscribed(ok, "old");
		subscribed(bad, "old");
		// Stores "3" under the good device's id in the c2dm preferences. After re-push the device
		// holds a period of 3 × 86400 = 259200 seconds.
		mApp.getSharedPreferences("com.google.android.c2dm", 0).edit().putString(String.valueOf(ok.getId()), "3")
				.commit();
		// A new id while devices hold subscriptions under "old" marks them for re-push, which row
		// 1 shows as the refresh prompt.
		register("reg-3");
		openList();
		assertEquals(mApp.getString(R.string.push_refresh_prompt), prompt(1));

		mMain.findViewById(R.id.title_right_image).performClick();
		// The re-push is done when one device, the one whose password is now wrong, is still
		// pending.
		until(() -> PushHelper.instance().getRePushDeviceID(mApp).size() == 1);
		assertEquals(mApp.getString(R.string.push_push_success), prompt(0));
		assertEquals(mApp.getString(R.string.error_password), prompt(1));
		assertEquals(3 * 86400, INetSDK.getPushSubscriptions("nvr.push.test").get("reg-3").getLong("PeriodOfValidity"));
	}

	@Test
	public void doorStationWithOneChannelSubscribesDirectly() throws Exception {
		INetSDK.reset();
		assertNull(DeviceListActivityTest.addDevice("vto", "127.0.0.2", "37777", "admin", "vto888"));
		Device d = DeviceManager.instance().getAllDevice().get(0);
		assertTrue(ChannelManager.instance().getChannelsByDid(d.getId()).get(0).isVTO());
		register("reg-4");
		openList();
		// With one VTO channel, tapping the row subscribes directly; the assertion at the end
		// checks that no channel screen was started.
		mList.performItemClick(row(0), 0, 0);
		until(() -> !INetSDK.getPushSubscriptions("127.0.0.2").isEmpty());
		until(() -> "on".equals(switchState(0)));
		JSONObject cfg = INetSDK.getPushSubscriptions("127.0.0.2").get("reg-4");
		assertEquals(mApp.getPackageName(), cfg.getString("AppID"));
		// A direct subscription lasts 365 days, 31536000 seconds, with CallNoAnswered as its only
		// local type.
		assertEquals(365 * 86400, cfg.getLong("PeriodOfValidity"));
		assertEquals("CallNoAnswered", PushManager.instance().getPushItemsByDid(d.getId()).get(0).getType());
		assertNull(shadowOf(mMain).getNextStartedActivityForResult());
	}
}
