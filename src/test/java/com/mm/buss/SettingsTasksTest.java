/*
 * Runs the settings AsyncTasks against devices INetSDK simulates, each listener writing its
 * results into the slots of r for the assertions to read. run() waits for the background work and
 * then idles the main looper, so a listener called from the main thread has run before the test
 * looks at r. device() gives every call a new id, so each task works on its own Device record.
 * INetSDK.reset() before each test keeps a write in one test, such as the password change, from
 * reaching another.
 */
package com.mm.buss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.account.ModifyPasswordTask;
import com.mm.buss.alarmmotion.GetAlarmMotionInfoTask;
import com.mm.buss.alarmmotion.SetAlarmMotionInfoTask;
import com.mm.buss.alarmout.IOControlTask;
import com.mm.buss.alarmout.QueryAlarmOutStateTask;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.buss.chennelname.ChannelNameServer;
import com.mm.buss.color.QueryVideoColorTask;
import com.mm.buss.color.SetVideoColorTask;
import com.mm.buss.commonconfig.GetNewDevConfigTask;
import com.mm.buss.commonconfig.QueryIOControlTask;
import com.mm.buss.commonconfig.QueryNewSystemInfoTask;
import com.mm.buss.commonconfig.SetNewDevConfigTask;
import com.mm.buss.disk.QueryDiskInfoTask;
import com.mm.buss.encode.GetEncodeCapsTask;
import com.mm.buss.encode.GetEncodeInfoEXTask;
import com.mm.buss.encode.GetEncodeInfoTask;
import com.mm.buss.encode.SetEncodeInfoTask;
import com.mm.buss.encode.SetEncodeInfoWithNameTask;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.buss.remotedevice.RemoteDeviceServer;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.Resolution;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings tasks against the simulated devices of the SDK stand-in's settings file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTasksTest {
	/**
	 * Static and only incremented, so ids stay distinct across all tests in the same JVM.
	 */
	private static int sId = 9000;
	/**
	 * Slots are reused and overwritten by each listener; a test reads only the slots its last
	 * tasks filled.
	 */
	private final Object[] r = new Object[6];

	@Before
	public void resetDevices() {
		INetSDK.reset();
	}

	/** Runs the task as the app does; its listener fills r. */
	private static void run(AsyncTask<String, ?, ?> task) throws Exception {
		// get() blocks until the background work ends; the listener can still be waiting on the
		// main looper, which the idle call then runs.
		task.execute().get();
		ShadowLooper.idleMainLooper();
	}

	/** A fresh device record (so a fresh login) for a device of the settings file. */
	private static Device device(String ip, String user, String password) {
		Device d = new Device();
		d.setId(++sId);
		d.setIp(ip);
		d.setPort(37777);
		d.setUserName(user);
		d.setPassWord(password);
		return d;
	}

	private static Device nvr() {
		return device("127.0.0.1", "admin", "admin123");
	}

	@Test
	public void passwordChangeLetsOnlyTheNewOneLogIn() throws Exception {
		// A wrong old password is refused with NET_USER_PWD_ERROR before anything changes.
		run(new ModifyPasswordTask(nvr(), "wrong", "Grün-9", e -> r[0] = e));
		assertEquals(FinalVar.NET_USER_PWD_ERROR, r[0]);
		run(new ModifyPasswordTask(nvr(), "admin123", "Grün-9", e -> r[0] = e));
		assertEquals(0, r[0]);
		// LoginEx returns 0 when the login is refused: after the change the old password gets 0
		// and the new one, with its non-ASCII letter, gets a handle.
		assertEquals(0, INetSDK.LoginEx("127.0.0.1", 37777, "admin", "admin123", null));
		assertNotEquals(0, INetSDK.LoginEx("127.0.0.1", 37777, "admin", "Grün-9", null));
	}

	@Test
	public void loginFailureAndDiskState() throws Exception {
		Device d = nvr();
		run(new QueryDiskInfoTask(d, (ret, id, disks) -> { r[0] = ret; r[1] = id; r[2] = disks; }));
		assertEquals(0, r[0]);
		assertEquals(d.getId(), r[1]);
		assertEquals(2, ((SDK_HARDDISK_STATE) r[2]).dwDiskNum);
		// A login failure reaches the listener as the SDK's code rather than as an exception.
		run(new QueryDiskInfoTask(device("127.0.0.1", "admin", "bad"), (ret, id, disks) -> r[0] = ret));
		assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, r[0]);
	}

	@Test
	public void alarmInputsAndOutputs() throws Exception {
		Device d = nvr();
		CFG_ALARMIN_INFO in = new CFG_ALARMIN_INFO();
		in.bEnable = true;
		run(new SetAlarmMotionInfoTask(d, 3, in, ret -> r[0] = ret));
		assertEquals(0, r[0]);
		run(new GetAlarmMotionInfoTask(d, 3, (ret, h, inCount, outCount, info) -> {
			r[0] = ret; r[1] = inCount; r[2] = outCount; r[3] = info.bEnable; }));
		// Channel 3's input comes back enabled, with the device's 4 alarm inputs and 2 alarm
		// outputs.
		assertArrayEquals(new Object[] { 0, 4, 2, true }, new Object[] { r[0], r[1], r[2], r[3] });

		ALARM_CONTROL on = new ALARM_CONTROL();
		on.index = 1;
		on.state = 1;
		run(new IOControlTask(d, new ALARM_CONTROL[] { on }, (ret, ctrl) -> r[0] = ret));
		assertEquals(0, r[0]);
		run(new QueryAlarmOutStateTask(d, (ret, id, ctrl) -> { r[0] = ret; r[1] = ctrl; }));
		ALARM_CONTROL[] states = (ALARM_CONTROL[]) r[1];
		assertEquals(2, states.length);
		// Only output 1 was switched on, so output 0 stays at state 0.
		assertEquals(0, states[0].state);
		assertEquals(1, states[1].state);
	}

	@Test
	public void detectAndRecordPlanConfigsRoundTrip() throws Exception {
		Device d = nvr();
		CFG_SHELTER_INFO blind = new CFG_SHELTER_INFO();
		blind.bEnable = true;
		run(new SetBlindDetectTask(d, 1, blind, ret -> r[0] = ret));
		run(new GetBlindDetectTask(d, 1, (ret, h, outCount, info) -> { r[1] = ret; r[2] = outCount; r[3] = info.bEnable; }));
		assertArrayEquals(new Object[] { 0, 0, 2, true }, new Object[] { r[0], r[1], r[2], r[3] });

		CFG_MOTION_INFO motion = new CFG_MOTION_INFO();
		motion.bEnable = true;
		run(new SetMotionDetectTask(d, 2, motion, ret -> r[0] = ret));
		run(new GetMotionDetectTask(d, 2, (ret, h, outCount, info) -> { r[1] = ret; r[2] = outCount; r[3] = info.bEnable; }));
		assertArrayEquals(new Object[] { 0, 0, 2, true }, new Object[] { r[0], r[1], r[2], r[3] });
		// Motion detection was enabled on channel 2 only, so channel 1 still reads false.
		run(new GetMotionDetectTask(d, 1, (ret, h, outCount, info) -> r[3] = info.bEnable));
		assertEquals(false, r[3]);

		CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
		plan.nPreRecTime = 7;
		run(new SetRecordPlanTask(d, 0, plan, ret -> r[0] = ret));
		run(new GetRecordPlanTask(d, 0, (ret, info) -> { r[1] = ret; r[2] = info.nPreRecTime; }));
		assertArrayEquals(new Object[] { 0, 0, 7 }, new Object[] { r[0], r[1], r[2] });
	}

	@Test
	public void videoColourAndGenericConfigs() throws Exception {
		Device d = nvr();
		AV_CFG_ChannelVideoColor color = new AV_CFG_ChannelVideoColor();
		color.nBrightness = 70;
		run(new SetVideoColorTask(d, 1, color, ret -> r[0] = ret));
		AV_CFG_ChannelVideoColor read = new AV_CFG_ChannelVideoColor();
		run(new QueryVideoColorTask(d, 1, read, ret -> r[1] = ret));
		assertArrayEquals(new Object[] { 0, 0, 70 }, new Object[] { r[0], r[1], read.nBrightness });

		color.nHue = 10;
		// The generic config task writes the same colour structure, picked by CFG_CMD_VIDEOCOLOR,
		// and the generic read returns the changed hue.
		run(new SetNewDevConfigTask(d, 1, FinalVar.CFG_CMD_VIDEOCOLOR, color, ret -> r[0] = ret));
		run(new GetNewDevConfigTask(d, 1, FinalVar.CFG_CMD_VIDEOCOLOR, new AV_CFG_ChannelVideoColor(),
				(ret, ch, out) -> { r[1] = ret; r[2] = ((AV_CFG_ChannelVideoColor) out).nHue; }));
		assertArrayEquals(new Object[] { 0, 0, 10 }, new Object[] { r[0], r[1], r[2] });
		// a failed read hands on the SDK's code
		run(new GetNewDevConfigTask(d, 1, null, read, (ret, ch, out) -> r[0] = ret));
		assertEquals(FinalVar.NET_ILLEGAL_PARAM, r[0]);

		Object[] inputs = { new ALARM_CONTROL(), new ALARM_CONTROL(), new ALARM_CONTROL(), new ALARM_CONTROL() };
		// The task fills the caller's array in place and hands back that same array, each entry's
		// index set to its position.
		run(new QueryIOControlTask(d, 1, inputs, (ret, type, out) -> { r[0] = ret; r[1] = out; }));
		assertEquals(0, r[0]);
		assertSame(inputs, r[1]);
		assertEquals(3, ((ALARM_CONTROL) inputs[3]).index);

		run(new QueryNewSystemInfoTask(d, 0, FinalVar.CFG_CMD_ENCODE, new CFG_ENCODE_INFO(),
				(ret, ch, out) -> { r[0] = ret; r[1] = ((CFG_ENCODE_INFO) out).stuMainStream[0].stuVideoFormat.nWidth; }));
		// The command picks the structure: CFG_CMD_ENCODE fills the encode info, whose main stream
		// is 1920 wide.
		assertArrayEquals(new Object[] { 0, 1920 }, new Object[] { r[0], r[1] });
	}

	private static String sizes(List<Resolution> list) {
		StringBuilder s = new StringBuilder();
		for (Resolution res : list) {
			s.append(res.getWidth()).append('x').append(res.getHeight()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void encodeConfigWithCapabilities() throws Exception {
		run(new GetEncodeInfoTask(nvr(), 0, (ret, ch, info, caps, std) -> { r[0] = ret; r[1] = info; r[2] = caps; }));
		assertEquals(0, r[0]);
		EncodeCapabilities.Format main = ((EncodeCapabilities) r[2]).mainFormat[0];
		// Main stream compression types [0, 2] and four sizes; the extra stream has two smaller
		// sizes.
		assertEquals("[0, 2]", main.VideoCompressionTypes.toString());
		assertEquals("352x288 704x576 1280x720 1920x1080", sizes(main.VideoResolutionTypes));
		assertEquals("176x144 352x288", sizes(((EncodeCapabilities) r[2]).extraFormat[0].VideoResolutionTypes));
		assertArrayEquals(new int[] { 25, 256, 8192 }, new int[] { main.FPSMax, main.BitRateMin, main.BitRateMax });

		// Capabilities can also be asked for with encode info already read, here the info from the
		// previous task.
		run(new GetEncodeCapsTask(nvr(), 0, (CFG_ENCODE_INFO) r[1], (ret, ch, info, caps, std) -> r[3] = ret));
		assertEquals(0, r[3]);

		// no fixed frame rate or bit-rate range: the frame rate of the size, the range from size and rate
		run(new GetEncodeInfoEXTask(device("127.0.0.3", "viewer", "ipc123"), 0,
				(ret, ch, info, caps, std, names) -> { r[0] = ret; r[1] = caps; r[2] = names; }));
		assertEquals(0, r[0]);
		main = ((EncodeCapabilities) r[1]).mainFormat[0];
		assertArrayEquals(new int[] { 20, 465, 7447 }, new int[] { main.FPSMax, main.BitRateMin, main.BitRateMax });
		assertEquals("[Channel 1]", r[2].toString());

		// a 1872x1408 main stream: its size listed and its frame rate found by that size
		Properties p = new Properties();
		p.setProperty("mainSize", "1872x1408");
		p.setProperty("mainSizes", "20");
		// fpsMax 0 leaves no fixed frame rate, so the rate comes from the size, and the 15 in
		// "fps" is what is read back.
		p.setProperty("fpsMax", "0");
		p.setProperty("fps", "15");
		INetSDK.addDevice("cam.test", 37777, p);
		run(new GetEncodeInfoTask(device("cam.test", "admin", "admin"), 0, (ret, ch, info, caps, std) -> r[2] = caps));
		main = ((EncodeCapabilities) r[2]).mainFormat[0];
		assertEquals("1872x1408", sizes(main.VideoResolutionTypes));
		assertEquals(15, main.FPSMax);
	}

	@Test
	public void encodeWriteAndChannelRename() throws Exception {
		Device d = nvr();
		CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
		run(new GetNewDevConfigTask(d, 2, FinalVar.CFG_CMD_ENCODE, info, (ret, ch, out) -> r[0] = ret));
		// The write starts from the info just read, changing only the frame rate, 12.5, which is
		// not a whole number.
		info.stuMainStream[0].stuVideoFormat.nFrameRate = 12.5f;
		run(new SetEncodeInfoTask(d, 2, info, ret -> r[0] = ret));
		assertEquals(0, r[0]);
		info.stuMainStream[0].stuVideoFormat.nFrameRate = 10;
		run(new SetEncodeInfoWithNameTask(d, 3, "Gate", info, ret -> r[1] = ret));
		assertEquals(0, r[1]);

		CFG_ENCODE_INFO read = new CFG_ENCODE_INFO();
		run(new GetNewDevConfigTask(d, 2, FinalVar.CFG_CMD_ENCODE, read, (ret, ch, out) -> r[0] = ret));
		// The I-frame interval reads back as twice each written frame rate: 2 × 12.5 = 25 on
		// channel 2 and 2 × 10 = 20 on channel 3.
		assertEquals(25, read.stuMainStream[0].stuVideoFormat.nIFrameInterval);
		run(new GetNewDevConfigTask(d, 3, FinalVar.CFG_CMD_ENCODE, read, (ret, ch, out) -> r[0] = ret));
		assertEquals(20, read.stuMainStream[0].stuVideoFormat.nIFrameInterval);

		LoginHandle handle = LoginModule.instance().getLoginHandle(d);
		List<String> names = new ArrayList<String>();
		// Channel -1 asks for the names of all 8 channels at once.
		assertEquals(0, ChannelNameServer.instance().getChannelNames(handle, -1, names));
		assertEquals(8, ChannelNameServer.instance().getChannelCount(handle));
		assertEquals(8, names.size());
		// Index 3 holds the name written with the encode info to channel 3; index 2 keeps its
		// default "Channel 3".
		assertEquals("Channel 3 Gate", names.get(2) + " " + names.get(3));
	}

	private static NET_TIME time(int day, int hour, int minute) {
		NET_TIME t = new NET_TIME();
		t.dwYear = 2015;
		t.dwMonth = 6;
		t.dwDay = day;
		t.dwHour = hour;
		t.dwMinute = minute;
		return t;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recordFilesPageClampAndFallBack() throws Exception {
		// the device keeps main-stream recordings only: asked for the extra stream, the task falls back
		Device d = nvr();
		// Playback type 2 asks for the extra stream; the 1 returned as the stream shows the fall
		// back to the main stream.
		d.setPlaybackType(2);
		Channel c = new Channel();
		c.setNum(1);
		NET_TIME start = time(1, 0, 5), end = time(1, 23, 55);
		run(new QueryRecordFileTask(4, d, c, start, end, (ret, win, dev, id, num, list, stream) -> {
			r[0] = ret; r[1] = win; r[2] = list; r[3] = stream; }));
		List<NET_RECORDFILE_INFO> list = (List<NET_RECORDFILE_INFO>) r[2];
		// The day splits into 144 pieces on a ten-minute grid. Piece 100 starts 100 × 10 = 1000
		// minutes in, at 16:40, so minute 40.
		assertArrayEquals(new Object[] { 0, 4, 144, 1 }, new Object[] { r[0], r[1], list.size(), r[3] });
		// The first piece starts and the last piece ends at the very objects passed in, clamped to
		// 00:05 and 23:55.
		assertSame(start, list.get(0).starttime);
		assertSame(end, list.get(143).endtime);
		assertEquals(40, list.get(100).starttime.dwMinute);

		Device vto = device("127.0.0.2", "admin", "vto888");
		c.setNum(0);
		run(new QueryRecordFileTask(0, vto, c, start, end, (ret, win, dev, id, num, l, stream) -> r[0] = ret));
		// The door station has no recordings on channel 0, so the code NET_NO_RECORD_FOUND reaches
		// the listener.
		assertEquals(FinalVar.NET_NO_RECORD_FOUND, r[0]);
	}

	@Test
	public void matrixCamerasAndTransmittedRequest() throws Exception {
		SDK_OUT_MATRIX_GET_CAMERAS out = new SDK_OUT_MATRIX_GET_CAMERAS();
		assertEquals(0, RemoteDeviceServer.instance().getCameras(nvr(), out));
		assertEquals(8, out.nRetCameraCount);
		// Cameras are named from Channel 1 up, so the eighth, index 7, is Channel 8.
		assertEquals("Channel 8", out.stuCameras[7].szName);

		byte[] reply = new byte[256];
		String request = "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"MobilePushNotification\","
				+ "\"table\":{\"RegisterID\":\"reg-1\"}}}";
		// The reply buffer is filled in place with JSON text; 256 bytes holds this reply.
		assertEquals(0, RemoteDeviceServer.instance().transmitInfoForWeb(nvr(),
				request.getBytes(StandardCharsets.UTF_8), reply));
		assertTrue(new String(reply, StandardCharsets.UTF_8).startsWith("{\"result\":true"));
		// The forwarded setConfig request lands in the same subscription table DevicePushTest
		// reads, under the RegisterID it named.
		assertTrue(INetSDK.getPushSubscriptions("127.0.0.1").containsKey("reg-1"));
	}
}
