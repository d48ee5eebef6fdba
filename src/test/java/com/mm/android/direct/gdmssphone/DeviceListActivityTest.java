/*
 * Robolectric tests of the device and channel picker and of the add-device screen, driven through
 * their views. The static helpers store devices and channels straight into the managers, open the
 * picker with an intent, and tap or tick rows of its tree list; MainActivityTest reuses them. The
 * tests read toasts, the result code and the result intent, so a pick must be completed before
 * they are checked. Row numbers shift as devices are expanded, so each row in a sequence of taps
 * counts the rows that earlier taps opened.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.buss.commonconfig.SetNewDevConfigTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	/** A stored device with channels 0..count-1 and, if zero, a zero channel; returns the channel ids. */
	static List<Integer> device(int count, boolean zero) {
		Device d = new Device();
		d.setDeviceName("dev");
		d.setIp("nvr.test");
		d.setPort(37777);
		d.setUserName("admin");
		d.setPassWord("admin");
		// addDevice returns the new device's id, which ties each channel below to it.
		int did = DeviceManager.instance().addDevice(d);
		List<Integer> ids = new ArrayList<Integer>();
		// Starting at -1 adds the zero channel first; it alone gets preview number 4 and is left
		// out of the returned ids, so callers get only the ids of channels 0..count-1, in order.
		for (int i = zero ? -1 : 0; i < count; i++) {
			Channel c = new Channel();
			c.setdId(did);
			c.setNum(i);
			c.setName("ch" + i);
			c.setPreviewNo(i < 0 ? 4 : -1);
			ChannelManager.instance().addChannel(c);
			if (i >= 0) {
				ids.add(c.getId());
			}
		}
		return ids;
	}

	/**
	 * setup runs create, start and resume, so the tree list is built before any row is tapped.
	 */
	static DeviceListActivity open(Intent intent) {
		return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
	}

	static DeviceListActivity open(String type, String source) {
		// Passes an empty list of already open channels, so nothing starts ticked.
		return open(new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
				.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>()).putExtra("type", type)
				.putExtra("source", source));
	}

	/** Rows: 0 favourites title, 1 devices title, 2 first device; a tapped device lists its channels under it. */
	static void tap(Activity a, int... rows) {
		ListView list = (ListView) a.findViewById(R.id.list_tree);
		for (int row : rows) {
			// Clicks go to the list's item click listener with a null view, so only the position
			// counts; each click is handled before the next one, which is why later rows include
			// the rows that earlier clicks expanded.
			list.performItemClick(null, row, 0);
		}
	}

	static void tick(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.list_tree);
		// Builds a fresh row view from the adapter and clicks its arrow, which these tests use to
		// tick the whole device in multi-pick mode.
		list.getAdapter().getView(row, null, list).findViewById(R.id.device_arrow).performClick();
	}

	@Test
	public void multiPickTicksNormalChannelsUpTo256() {
		// The first device has three normal channels plus a zero channel; the second has 257, one
		// more than the limit named in the test.
		List<Integer> ids = device(3, true);
		device(257, false);
		DeviceListActivity a = open(DeviceListActivity.TYPE_MULTI, DeviceListActivity.SOURCE_LIVE);
		// Row 3 is the second device (rows 0 and 1 are titles); ticking its 257 channels is
		// refused with the at-most toast.
		tick(a, 3);
		// Runs posted work, such as the toast, before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.preview_atmost_open_max_camera), ShadowToast.getTextOfLatestToast());
		// Row 2 ticks the first device; the result holds its three normal channel ids, without the
		// zero channel.
		tick(a, 2);
		a.findViewById(R.id.start_parent).performClick();
		// A multi pick answers RESULT_FIRST_USER with the ids under gIds.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
		assertEquals(ids, shadowOf(a).getResultIntent().getIntegerArrayListExtra("gIds"));
	}

	@Test
	public void pickChannelThenDateForPlayback() {
		List<Integer> ids = device(1, false);
		DeviceListActivity a = open(DeviceListActivity.TYPE_SINGLE, DeviceListActivity.SOURCE_PLAYBACK);
		// Row 2 expands the device, so row 3 is its only channel; in playback mode, picking it
		// starts the date screen for a result.
		tap(a, 2, 3);
		Intent dateIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		// The date screen is built from the very intent the picker started, so its result can be
		// handed back.
		DateActivity date = Robolectric.buildActivity(DateActivity.class, dateIntent).setup().get();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2015, 5, 2);
		date.findViewById(R.id.date_ok).performClick();
		// Delivers the date screen's result to the picker as the system would; only then does the
		// picker set its own result.
		shadowOf(a).receiveResult(dateIntent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals((int) ids.get(0), result.getIntExtra("channelId", 0));
		// DatePicker months count from 0, so month 5 set on the picker comes back as 6.
		assertEquals(Arrays.asList(2015, 6, 2), Arrays.asList(result.getIntExtra("year", 0),
				result.getIntExtra("month", 0), result.getIntExtra("day", 0)));
	}

	/** Adds a device on the add screen: null once added, else the toast shown. */
	public static String addDevice(String... fields) {
		// Runs AsyncTasks inline, so the save's work has finished when performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DeviceTypeActivity a = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
		// The order of fields matches the varargs: name, address, port, user, password; fewer than
		// five arguments throws.
		int[] ids = {R.id.dev_name, R.id.dev_address, R.id.dev_port, R.id.dev_user, R.id.dev_password};
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(fields[i]);
		}
		a.findViewById(R.id.dev_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Puts back the default executor, so later code does not keep running tasks inline.
		ShadowPausedAsyncTask.reset();
		// A finishing activity means the save went through; otherwise the latest toast tells why.
		return a.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addDeviceWithItsChannelsAndTheirNames() throws Exception {
		Properties p = new Properties();
		p.setProperty("password", "pw");
		p.setProperty("channels", "300");
		// Registers cam.test with the SDK under password and channel-count properties; the count
		// of 300 is checked after the add.
		INetSDK.addDevice("cam.test", 37777, p);
		Device cam = new Device();
		cam.setIp("cam.test");
		cam.setPort(37777);
		cam.setUserName("admin");
		cam.setPassWord("pw");
		AV_CFG_ChannelName title = new AV_CFG_ChannelName();
		title.szName = Arrays.copyOf("Gate".getBytes(StandardCharsets.UTF_8), 64);
		// Writes the title Gate to channel 1 through SetNewDevConfigTask and waits with get();
		// copyOf pads the UTF-8 bytes with zeros to 64.
		new SetNewDevConfigTask(cam, 1, FinalVar.CFG_CMD_CHANNELTITLE, title, null).execute().get();
		Context app = RuntimeEnvironment.getApplication();
		// An empty password gives the empty-input toast and a wrong one the password error; only
		// the right one finishes the screen.
		assertEquals(app.getString(R.string.dev_input_empty), addDevice("cam", "cam.test", "37777", "admin", ""));
		assertEquals(app.getString(R.string.error_password), addDevice("cam", "cam.test", "37777", "admin", "bad"));
		assertEquals(null, addDevice("cam", "cam.test", "37777", "admin", "pw"));
		Device d = DeviceManager.instance().getAllDevice().get(0);
		assertEquals("cam", d.getDeviceName());
		// All 300 channels are stored, more than the 256 that one multi pick may tick.
		assertEquals(300, ChannelManager.instance().getChannelsByDid(d.getId()).size());
		DeviceListActivity a = open(DeviceListActivity.TYPE_SINGLE, DeviceListActivity.SOURCE_LIVE);
		tap(a, 2);
		ListView list = (ListView) a.findViewById(R.id.list_tree);
		// With the device expanded at row 2, row 3 is channel 0 and row 4 is channel 1, whose
		// title was written above.
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("Gate", ((TextView) row.findViewById(R.id.device_item_desc)).getText().toString());
	}
}
