/*
 * Stand-in for the device SDK (a native library in the real app): a simulated device in this
 * process. The devices are the entries of the settings file netsdk-devices.properties (or added by
 * addDevice); all that the app sets on a device is kept there and is what later queries return.
 * Failed calls leave a FinalVar error code for GetLastError(), per thread. The calls after
 * "Test hooks" are the stand-in's own: a test looks into a device or plays its part through them.
 */
package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import sun.misc.Unsafe;

public class INetSDK {
	private static final ThreadLocal<Integer> sError = new ThreadLocal<Integer>();
	private static final List<Dev> sDevices = new ArrayList<Dev>();
	private static final Map<Long, Session> sLogins = new HashMap<Long, Session>();
	private static final Map<Long, Session> sTalks = new HashMap<Long, Session>();
	private static final Map<Long, Attach> sAttaches = new LinkedHashMap<Long, Attach>();
	private static Properties sDefaults;
	private static CB_fMessageCallBack sMessageCallBack;
	private static CB_fDisConnect sDisConnectCallBack;
	private static long sNextHandle = 1000;

	static {
		reset();
	}

	/** One simulated device: its settings and all that was set on it. */
	private static class Dev {
		final String address;
		final int port;
		final Properties p;
		String password;
		final int[] alarmIn;
		final int[] alarmOut;
		final Map<String, Object> configs = new HashMap<String, Object>();
		final Map<String, JSONObject> push = new LinkedHashMap<String, JSONObject>();
		final List<int[]> ptz = new ArrayList<int[]>();
		final List<NET_CTRL_ACCESS_OPEN> doorOpens = new ArrayList<NET_CTRL_ACCESS_OPEN>();
		int callState = FinalVar.NET_VTP_CALL_STATE_IDLE;

		Dev(String address, int port, Properties p) {
			this.address = address;
			this.port = port;
			this.p = p;
			password = p.getProperty("password");
			alarmIn = new int[num("alarmIn")];
			alarmOut = new int[num("alarmOut")];
		}

		String str(String key) {
			return p.getProperty(key).trim();
		}

		int num(String key) {
			return Integer.parseInt(str(key));
		}
	}

	/** One login; it reaches whichever device stands at its address now. */
	private static class Session {
		Dev dev;
		final Map<Integer, Integer> modes = new HashMap<Integer, Integer>();
		boolean recording;

		Session(Dev dev) {
			this.dev = dev;
		}
	}

	private static class Attach {
		final long loginId;
		final Dev dev;
		final CB_fVTPCallState cb;

		Attach(long loginId, Dev dev, CB_fVTPCallState cb) {
			this.loginId = loginId;
			this.dev = dev;
			this.cb = cb;
		}
	}

	public static int GetLastError() {
		Integer e = sError.get();
		return e == null ? 0 : e;
	}

	private static boolean fail(int code) {
		sError.set(code);
		return false;
	}

	/** The login's session, or null with NET_INVALID_HANDLE; clears the last error. */
	private static Session session(long loginId) {
		sError.set(0);
		Session s = sLogins.get(loginId);
		Dev d = s == null ? null : find(s.dev.address, s.dev.port);
		if (d == null) {
			fail(FinalVar.NET_INVALID_HANDLE);
			return null;
		}
		s.dev = d;
		return s;
	}

	// ---- login ----

	public static synchronized long LoginEx(String address, int port, String user, String password,
			NET_DEVICEINFO info) {
		// No connection is made in this stub: the device is looked up in this process's list, so
		// an address with no entry fails at once with NET_LOGIN_ERROR_CONNECT. The native library
		// connects to the device over the network.
		sError.set(0);
		Dev d = find(address, port);
		if (d == null) {
			fail(FinalVar.NET_LOGIN_ERROR_CONNECT);
			return 0;
		}
		if (!d.str("user").equals(user) || !d.password.equals(password)) {
			fail(FinalVar.NET_LOGIN_ERROR_PASSWORD);
			return 0;
		}
		if (info != null) {
			// one byte, as the SDK's: 0xff for 255 channels or more (QueryProductionDefinition tells them all)
			info.byChanNum = (byte) Math.min(d.num("channels"), 0xff);
			info.bIsVTO = Boolean.parseBoolean(d.str("vto"));
			info.sSerialNumber = d.str("serial");
		}
		long id = sNextHandle++;
		sLogins.put(id, new Session(d));
		return id;
	}

	/** Ends the login with its talks and call-state attachments. */
	public static synchronized boolean Logout(long loginId) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		sLogins.remove(loginId);
		sTalks.values().remove(s);
		for (Iterator<Attach> i = sAttaches.values().iterator(); i.hasNext();) {
			if (i.next().loginId == loginId) {
				i.remove();
			}
		}
		return true;
	}

	// ---- configs ----

	/** Copies the kept config of cmd and channel (or the device default) into out. */
	public static synchronized boolean GetNewDevConfig(long loginId, String cmd, int channel, Object out,
			int waitMs) {
		// waitMs is not read here or in any other call of this stub, which answers at once. In the
		// native library it is how long to wait for the device's reply.
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (cmd == null || out == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		Object kept = s.dev.configs.get(cmd + "/" + channel);
		copy(kept != null ? kept : defaults(s.dev, channel, out.getClass()), out);
		return true;
	}

	/** Keeps a copy of in as the config of cmd and channel. */
	public static synchronized boolean SetNewDevConfig(long loginId, String cmd, int channel, Object in,
			int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (cmd == null || in == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		s.dev.configs.put(cmd + "/" + channel, dup(in));
		return true;
	}

	/** Reads like GetNewDevConfig. */
	public static boolean QueryNewSystemInfo(long loginId, String cmd, int channel, Object out, int waitMs) {
		return GetNewDevConfig(loginId, cmd, channel, out, waitMs);
	}

	/** cmd 1: out[0] is a SDKDEV_SYSTEM_ATTR_CFG to fill; bytesReturned is not written. */
	public static synchronized boolean GetDevConfig(long loginId, int cmd, int channel, Object[] out,
			Integer bytesReturned, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		// Only cmd 1 is answered in this stub; every other command fails with NET_UNSUPPORTED,
		// whereas the native library serves many config commands through GetDevConfig.
		if (cmd != 1) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		if (out == null || out.length == 0 || !(out[0] instanceof SDKDEV_SYSTEM_ATTR_CFG)) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		SDKDEV_SYSTEM_ATTR_CFG attr = (SDKDEV_SYSTEM_ATTR_CFG) out[0];
		attr.byVideoCaptureNum = (byte) s.dev.num("channels");
		attr.byVideoStandard = (byte) s.dev.num("videoStandard");
		return true;
	}

	/** Packs an "Encode" config (CFG_ENCODE_INFO) into out as NUL-terminated JSON text. */
	public static boolean PacketData(String cmd, Object in, char[] out, int outLen) {
		sError.set(0);
		if (!FinalVar.CFG_CMD_ENCODE.equals(cmd) || !(in instanceof CFG_ENCODE_INFO)) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		String text;
		try {
			JSONObject json = new JSONObject();
			json.put("MainFormat", streams(((CFG_ENCODE_INFO) in).stuMainStream));
			json.put("ExtraFormat", streams(((CFG_ENCODE_INFO) in).stuExtraStream));
			text = json.toString();
		} catch (JSONException e) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		if (out == null || text.length() >= Math.min(outLen, out.length)) {
			return fail(FinalVar.NET_INSUFFICIENT_BUFFER);
		}
		text.getChars(0, text.length(), out, 0);
		out[text.length()] = 0;
		return true;
	}

	private static JSONArray streams(CFG_ENCODE_INFO.Stream[] streams) throws JSONException {
		JSONArray a = new JSONArray();
		for (CFG_ENCODE_INFO.Stream st : streams) {
			CFG_ENCODE_INFO.VideoFormat v = st.stuVideoFormat;
			a.put(new JSONObject().put("Video", new JSONObject().put("Compression", v.emCompression)
					.put("Width", v.nWidth).put("Height", v.nHeight).put("FPS", v.nFrameRate)
					.put("GOP", v.nIFrameInterval)));
		}
		return a;
	}

	/** type 2: the encode capabilities of the device (main and extra stream) for in.nChannelId. */
	public static synchronized boolean GetDevCaps(long loginId, int type, NET_IN_ENCODE_CFG_CAPS in,
			NET_OUT_ENCODE_CFG_CAPS out, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (type != 2) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		if (in == null || out == null || in.nChannelId < 0 || in.nChannelId >= s.dev.num("channels")) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		caps(out.stuMainFormatCaps[0], s.dev, "mainSizes");
		caps(out.stuExtraFormatCaps[0], s.dev, "extraSizes");
		return true;
	}

	private static void caps(NET_STREAM_CFG_CAPS c, Dev d, String sizes) {
		c.dwEncodeModeMask = 0;
		for (int mode : ints(d.str("modes"), ",")) {
			c.dwEncodeModeMask |= 1 << mode;
		}
		c.dwImageSizeMask = 0;
		c.nResolutionFPSMax = new int[64];
		for (int size : ints(d.str(sizes), ",")) {
			c.dwImageSizeMask |= 1L << size;
			c.nResolutionFPSMax[size] = d.num("fps");
		}
		c.nFPSMax = d.num("fpsMax");
		int[] bitRate = ints(d.str("bitRate"), "-");
		c.nMinBitRateOptions = bitRate[0];
		c.nMaxBitRateOptions = bitRate[1];
	}

	/** A config never set: a fresh struct, with the channel title and encode settings filled in. */
	private static Object defaults(Dev d, int channel, Class<?> type) {
		Object o = newInstance(type);
		if (o instanceof AV_CFG_ChannelName) {
			((AV_CFG_ChannelName) o).szName = Arrays.copyOf(
					("Channel " + (channel + 1)).getBytes(StandardCharsets.UTF_8), 64);
		} else if (o instanceof CFG_ENCODE_INFO) {
			format(((CFG_ENCODE_INFO) o).stuMainStream[0].stuVideoFormat, d, "mainSize");
			format(((CFG_ENCODE_INFO) o).stuExtraStream[0].stuVideoFormat, d, "extraSize");
		}
		return o;
	}

	private static void format(CFG_ENCODE_INFO.VideoFormat v, Dev d, String size) {
		int[] wh = ints(d.str(size), "x");
		v.emCompression = d.num("compression");
		v.nWidth = wh[0];
		v.nHeight = wh[1];
		v.nFrameRate = d.num("fps");
		v.nIFrameInterval = 2 * d.num("fps");
	}

	private static String title(Dev d, int channel) {
		AV_CFG_ChannelName name = new AV_CFG_ChannelName();
		Object kept = d.configs.get(FinalVar.CFG_CMD_CHANNELTITLE + "/" + channel);
		copy(kept != null ? kept : defaults(d, channel, AV_CFG_ChannelName.class), name);
		int n = 0;
		while (n < name.szName.length && name.szName[n] != 0) {
			n++;
		}
		return new String(name.szName, 0, n, StandardCharsets.UTF_8);
	}

	/** The channel titles in 32-byte NUL-padded slots, as many as fit in bufLen. */
	public static synchronized boolean QueryChannelName(long loginId, byte[] buf, int bufLen, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (buf == null || bufLen > buf.length) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		Arrays.fill(buf, 0, bufLen, (byte) 0);
		for (int i = 0; i < Math.min(s.dev.num("channels"), bufLen / 32); i++) {
			byte[] name = title(s.dev, i).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(name, 0, buf, i * 32, Math.min(name.length, 31));
		}
		return true;
	}

	public static synchronized boolean QueryProductionDefinition(long loginId, SDK_PRODUCTION_DEFNITION out,
			int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (out == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		out.nVideoInChannel = s.dev.num("channels");
		out.nMaxRemoteInputChannels = 0;
		return true;
	}

	/** The device's channels as matrix cameras, with their titles. */
	public static synchronized boolean MatrixGetCameras(long loginId, SDK_IN_MATRIX_GET_CAMERAS in,
			SDK_OUT_MATRIX_GET_CAMERAS out, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (out == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		out.nRetCameraCount = s.dev.num("channels");
		out.stuCameras = new SDK_OUT_MATRIX_GET_CAMERAS.Camera[out.nRetCameraCount];
		for (int i = 0; i < out.nRetCameraCount; i++) {
			out.stuCameras[i] = new SDK_OUT_MATRIX_GET_CAMERAS.Camera();
			out.stuCameras[i].nChannelID = i;
			out.stuCameras[i].szName = title(s.dev, i);
		}
		return true;
	}

	// ---- device state ----

	/**
	 * type 1 = alarm inputs, 2 = alarm outputs. With states null only the count is given; else
	 * each ALARM_CONTROL gets its index and state and the count is of those filled. The count
	 * goes into outCount, which must be a fresh Integer (new Integer(0)), as the callers make it.
	 */
	public static synchronized boolean QueryIOControlState(long loginId, int type, Object[] states,
			Integer outCount, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		int[] io = type == 1 ? s.dev.alarmIn : type == 2 ? s.dev.alarmOut : null;
		if (io == null) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		int n = io.length;
		if (states != null) {
			n = Math.min(n, states.length);
			for (int i = 0; i < n; i++) {
				if (!(states[i] instanceof ALARM_CONTROL)) {
					return fail(FinalVar.NET_ILLEGAL_PARAM);
				}
				((ALARM_CONTROL) states[i]).index = i;
				((ALARM_CONTROL) states[i]).state = io[i];
			}
		}
		setInteger(outCount, n);
		return true;
	}

	/** type 2: sets each given alarm output to its state. */
	public static synchronized boolean IOControl(long loginId, int type, ALARM_CONTROL[] ctrl) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (type != 2) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		if (ctrl == null) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		for (ALARM_CONTROL c : ctrl) {
			if (c == null || c.index < 0 || c.index >= s.dev.alarmOut.length) {
				return fail(FinalVar.NET_ILLEGAL_PARAM);
			}
		}
		for (ALARM_CONTROL c : ctrl) {
			s.dev.alarmOut[c.index] = c.state;
		}
		return true;
	}

	/**
	 * type 4: disks into SDK_HARDDISK_STATE; 82: channel count into NET_DEV_CHN_COUNT_INFO;
	 * 5487: the door-station call state into NET_GET_VTP_CALLSTATE.
	 */
	public static synchronized boolean QueryDevState(long loginId, int type, Object out, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (type == 4 && out instanceof SDK_HARDDISK_STATE) {
			SDK_HARDDISK_STATE disks = (SDK_HARDDISK_STATE) out;
			disks.dwDiskNum = s.dev.num("disks");
			disks.stDisks = new SDK_HARDDISK_STATE.Disk[disks.dwDiskNum];
			for (int i = 0; i < disks.dwDiskNum; i++) {
				disks.stDisks[i] = new SDK_HARDDISK_STATE.Disk();
				disks.stDisks[i].dwVolume = s.dev.num("diskMB");
				disks.stDisks[i].dwFreeSpace = s.dev.num("diskFreeMB");
				disks.stDisks[i].dwStatus = 1;
			}
		} else if (type == 82 && out instanceof NET_DEV_CHN_COUNT_INFO) {
			((NET_DEV_CHN_COUNT_INFO) out).stuVideoIn.nMaxTotal = s.dev.num("channels");
		} else if (type == 5487 && out instanceof NET_GET_VTP_CALLSTATE) {
			((NET_GET_VTP_CALLSTATE) out).emCallState = s.dev.callState;
		} else {
			// Any other type, or an out of another class, fails here with NET_UNSUPPORTED. The
			// native library answers many more query types.
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		return true;
	}

	/**
	 * The JPEG picture that the channel's face detection took at the alarm time: the size of the
	 * device's extra stream, one shade per channel; null on failure.
	 */
	public static synchronized byte[] GetFacePicture(long loginId, int channel, NET_TIME time, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return null;
		}
		if (time == null || channel < 0 || channel >= s.dev.num("channels")) {
			fail(FinalVar.NET_ILLEGAL_PARAM);
			return null;
		}
		int[] size = ints(s.dev.str("extraSize"), "x");
		Bitmap picture = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(40 * channel % 256, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		picture.recycle();
		return out.toByteArray();
	}

	/** Kept per login; type 6 (playback stream type) selects which recordings QueryRecordFile finds. */
	public static synchronized boolean SetDeviceMode(long loginId, int type, int value) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		s.modes.put(type, value);
		return true;
	}

	/**
	 * The channel's recordings that overlap start..end, in time order, at most out.length of them
	 * (into the given entries); the count goes into outCount (a fresh Integer, as the caller makes
	 * it). A device keeps recordings for the stream type of its settings only.
	 */
	public static synchronized boolean QueryRecordFile(long loginId, int channel, int fileType, NET_TIME start,
			NET_TIME end, String cardId, NET_RECORDFILE_INFO[] out, Integer outCount, int waitMs,
			boolean byTime) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		Dev d = s.dev;
		// fileType and cardId are not read in this stub, so every generated recording matches
		// whatever record type is asked for. The native library filters by them.
		if (start == null || end == null || out == null || channel < 0 || channel >= d.num("channels")) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		int n = 0;
		Integer stream = s.modes.get(6);
		if (stream == null || stream == d.num("recordStream")) {
			int[] f = ints(d.str("recordFrom"), "\\D+");
			long span = d.num("recordMinutes") * 60L;
			long from = seconds(f[0], f[1], f[2], f[3], f[4], f[5]);
			long since = seconds(start.dwYear, start.dwMonth, start.dwDay, start.dwHour, start.dwMinute,
					start.dwSecond);
			long until = seconds(end.dwYear, end.dwMonth, end.dwDay, end.dwHour, end.dwMinute, end.dwSecond);
			for (int k = 0; k < d.num("records") && n < out.length; k++) {
				long recStart = from + k * span;
				if (recStart + span > since && recStart < until) {
					if (out[n] == null) {
						out[n] = new NET_RECORDFILE_INFO();
					}
					out[n].starttime = time(recStart);
					out[n++].endtime = time(recStart + span);
				}
			}
		}
		setInteger(outCount, n);
		return true;
	}

	private static long seconds(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis() / 1000;
	}

	private static NET_TIME time(long seconds) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(seconds * 1000);
		NET_TIME t = new NET_TIME();
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
		return t;
	}

	/** type 6: changes the password, if oldInfo holds the device user and its password. */
	public static synchronized boolean OperateUserInfoEx(long loginId, int type, USER_INFO_EX newInfo,
			USER_INFO_EX oldInfo, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (type != 6) {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		if (newInfo == null || oldInfo == null || text(newInfo.passWord).isEmpty()) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		if (!s.dev.str("user").equals(text(oldInfo.name)) || !s.dev.password.equals(text(oldInfo.passWord))) {
			return fail(FinalVar.NET_USER_PWD_ERROR);
		}
		s.dev.password = text(newInfo.passWord);
		return true;
	}

	/** A NUL-terminated buffer of UTF-8 bytes, one byte a char, as a string. */
	private static String text(char[] chars) {
		if (chars == null) {
			return "";
		}
		int len = 0;
		while (len < chars.length && chars[len] != 0) {
			len++;
		}
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) chars[i];
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * A JSON request (UTF-8, may end in NUL): configManager.setConfig of MobilePushNotificationCfg
	 * (params.table = {name: cfg}) or MobilePushNotification (params.table = cfg) keeps each cfg as
	 * a push subscription under its RegisterID; configManager.deleteConfig with params.RegisterID
	 * drops it. The NUL-terminated JSON reply in out is {"result":true,"params":null} or
	 * {"result":false,"error":{"code":N}} (then false, with N as the last error).
	 */
	public static synchronized boolean TransmitInfoForWeb(long loginId, byte[] in, byte[] out, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		int code = FinalVar.NET_ILLEGAL_PARAM;
		int len = 0;
		while (in != null && len < in.length && in[len] != 0) {
			len++;
		}
		try {
			JSONObject request = new JSONObject(in == null ? "" : new String(in, 0, len, StandardCharsets.UTF_8));
			String method = request.optString("method");
			JSONObject params = request.getJSONObject("params");
			// The native library passes any request on to the device. This stub understands only
			// the push-config methods below and answers every other method with NET_UNSUPPORTED.
			if ("configManager.setConfig".equals(method)) {
				JSONObject table = params.getJSONObject("table");
				Map<String, JSONObject> cfgs = new LinkedHashMap<String, JSONObject>();
				if ("MobilePushNotification".equals(params.optString("name"))) {
					cfgs.put(table.getString("RegisterID"), table);
				} else if ("MobilePushNotificationCfg".equals(params.optString("name"))) {
					for (Iterator<String> i = table.keys(); i.hasNext();) {
						JSONObject cfg = table.getJSONObject(i.next());
						cfgs.put(cfg.getString("RegisterID"), cfg);
					}
				}
				s.dev.push.putAll(cfgs);
				code = cfgs.isEmpty() ? FinalVar.NET_UNSUPPORTED : 0;
			} else if ("configManager.deleteConfig".equals(method)) {
				s.dev.push.remove(params.getString("RegisterID"));
				code = 0;
			} else {
				code = FinalVar.NET_UNSUPPORTED;
			}
		} catch (JSONException e) {
			// not a request this device knows: code stays NET_ILLEGAL_PARAM
		}
		byte[] reply = (code == 0 ? "{\"result\":true,\"params\":null}"
				: "{\"result\":false,\"error\":{\"code\":" + code + "}}").getBytes(StandardCharsets.UTF_8);
		if (out == null || reply.length >= out.length) {
			return fail(FinalVar.NET_INSUFFICIENT_BUFFER);
		}
		Arrays.fill(out, (byte) 0);
		System.arraycopy(reply, 0, out, 0, reply.length);
		return code == 0 || fail(code);
	}

	// ---- control ----

	/** 254: open the door of a door station (NET_CTRL_ACCESS_OPEN); 423: hang up its call. */
	public static synchronized boolean ControlDevice(long loginId, int type, Object param, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (type == 254 && param instanceof NET_CTRL_ACCESS_OPEN) {
			if (!Boolean.parseBoolean(s.dev.str("vto"))) {
				return fail(FinalVar.NET_UNSUPPORTED);
			}
			s.dev.doorOpens.add((NET_CTRL_ACCESS_OPEN) dup(param));
		} else if (type == 423 && param instanceof NET_CTRL_VTP_DISCONNECT) {
			callState(s.dev, FinalVar.NET_VTP_CALL_STATE_IDLE);
		} else {
			return fail(FinalVar.NET_UNSUPPORTED);
		}
		return true;
	}

	public static synchronized boolean SDKPTZControl(long loginId, int channel, int command, byte p1, byte p2,
			byte p3, boolean stop) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		if (channel < 0 || channel >= s.dev.num("channels")) {
			return fail(FinalVar.NET_ILLEGAL_PARAM);
		}
		// Nothing moves in this stub: the command is only logged for getPtzCommands, where the
		// native library has the device's PTZ act on it.
		s.dev.ptz.add(new int[] { channel, command, p1, p2, p3, stop ? 1 : 0 });
		return true;
	}

	public static synchronized void SetDVRMessCallBack(CB_fMessageCallBack cb) {
		// Only kept in this stub, which calls it solely from sendMessage. The native library calls
		// it for messages the device reports.
		sMessageCallBack = cb;
	}

	/** Keeps cb to be told of each login whose connection to its device drops. */
	public static synchronized void SetDisConnectCallBack(CB_fDisConnect cb) {
		// Only kept in this stub, which calls it solely from dropConnection. The native library
		// calls it when a real connection breaks.
		sDisConnectCallBack = cb;
	}

	/** Keeps cb to be told each change of the device's door-station call state; 0 on failure. */
	public static synchronized long AttachVTPCallState(long loginId, NET_IN_VTP_CALL_STATE_ATTACH in,
			CB_fVTPCallState cb, NET_OUT_VTP_CALL_STATE_ATTACH out, int waitMs) {
		Session s = session(loginId);
		if (s == null) {
			return 0;
		}
		long handle = sNextHandle++;
		sAttaches.put(handle, new Attach(loginId, s.dev, cb));
		return handle;
	}

	public static synchronized boolean DetachVTPCallState(long attachHandle) {
		sError.set(0);
		return sAttaches.remove(attachHandle) != null || fail(FinalVar.NET_INVALID_HANDLE);
	}

	private static void callState(Dev d, int state) {
		d.callState = state;
		for (Map.Entry<Long, Attach> e : new ArrayList<Map.Entry<Long, Attach>>(sAttaches.entrySet())) {
			if (e.getValue().dev == d && e.getValue().cb != null) {
				e.getValue().cb.invoke(e.getValue().loginId, e.getKey(), state);
			}
		}
	}

	// ---- talk ----

	/** Opens a talk with the device (one at a time per device); the talk handle, or 0. */
	public static synchronized long StartTalkEx(long loginId) {
		Session s = session(loginId);
		if (s == null) {
			return 0;
		}
		for (Session t : sTalks.values()) {
			if (t.dev == s.dev) {
				fail(FinalVar.NET_TALK_BUSY);
				return 0;
			}
		}
		long handle = sNextHandle++;
		// No audio flows on this handle in this stub; it only marks the device busy for later
		// StartTalkEx calls and for isTalking. The native library opens an audio channel with the
		// device.
		sTalks.put(handle, s);
		return handle;
	}

	public static synchronized boolean StopTalkEx(long talkHandle) {
		sError.set(0);
		return sTalks.remove(talkHandle) != null || fail(FinalVar.NET_INVALID_HANDLE);
	}

	/** Starts sending the phone's sound to the device. */
	public static synchronized boolean RecordStartEx(long loginId) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		// Only a flag is set in this stub; no sound is captured or sent, whereas the native
		// library starts recording from the phone's microphone.
		s.recording = true;
		return true;
	}

	public static synchronized boolean RecordStopEx(long loginId) {
		Session s = session(loginId);
		if (s == null) {
			return false;
		}
		s.recording = false;
		return true;
	}

	// ---- Test hooks ----

	/**
	 * Adds (or replaces) a device at address and port; p holds settings keys (user, password,
	 * channels, ...) over the file's defaults.
	 */
	public static synchronized void addDevice(String address, int port, Properties p) {
		Properties all = new Properties(sDefaults);
		all.putAll(p);
		sDevices.remove(find(address, port));
		sDevices.add(new Dev(address, port, all));
	}

	/**
	 * Back to the settings file: forgets talks, callbacks and all that was set. Logins stay valid
	 * while a device stands at their address, as the app keeps its login handles.
	 */
	public static synchronized void reset() {
		Properties file = new Properties();
		try (InputStream in = INetSDK.class.getResourceAsStream("/netsdk-devices.properties")) {
			file.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		sTalks.clear();
		sAttaches.clear();
		sMessageCallBack = null;
		sDisConnectCallBack = null;
		sError.set(0);
		sDefaults = section(file, "default.");
		sDevices.clear();
		for (String name : file.getProperty("devices").split(",")) {
			Properties p = section(file, name.trim() + ".");
			addDevice(p.getProperty("address"), Integer.parseInt(p.getProperty("port", sDefaults.getProperty("port"))),
					p);
		}
	}

	private static Properties section(Properties file, String prefix) {
		Properties p = new Properties();
		for (String key : file.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				p.setProperty(key.substring(prefix.length()), file.getProperty(key));
			}
		}
		return p;
	}

	/** The device's push subscriptions by RegisterID. */
	public static synchronized Map<String, JSONObject> getPushSubscriptions(String address) {
		return new LinkedHashMap<String, JSONObject>(device(address).push);
	}

	public static synchronized boolean isTalking(String address) {
		for (Session t : sTalks.values()) {
			if (t.dev == device(address)) {
				return true;
			}
		}
		return false;
	}

	/** Each PTZ command sent: {channel, command, p1, p2, p3, stop (1/0)}. */
	public static synchronized List<int[]> getPtzCommands(String address) {
		return new ArrayList<int[]>(device(address).ptz);
	}

	public static synchronized List<NET_CTRL_ACCESS_OPEN> getDoorOpens(String address) {
		return new ArrayList<NET_CTRL_ACCESS_OPEN>(device(address).doorOpens);
	}

	public static synchronized int getVTPAttachCount(String address) {
		int n = 0;
		for (Attach a : sAttaches.values()) {
			n += a.dev == device(address) ? 1 : 0;
		}
		return n;
	}

	/** Plays the door station: sets its call state and tells the attached callbacks. */
	public static synchronized void setVTPCallState(String address, int state) {
		callState(device(address), state);
	}

	/** Plays the device sending a message: calls the SetDVRMessCallBack callback, if any. */
	public static boolean sendMessage(int msg, long user, Object param, String serial, int len) {
		CB_fMessageCallBack cb;
		synchronized (INetSDK.class) {
			cb = sMessageCallBack;
		}
		return cb != null && cb.invoke(msg, user, param, serial, len);
	}

	/** Plays the device at address dropping its connections: tells the SetDisConnectCallBack callback, per login. */
	public static void dropConnection(String address) {
		CB_fDisConnect cb;
		Map<Long, Session> logins;
		synchronized (INetSDK.class) {
			cb = sDisConnectCallBack;
			logins = new HashMap<Long, Session>(sLogins);
		}
		for (Map.Entry<Long, Session> e : logins.entrySet()) {
			if (cb != null && e.getValue().dev.address.equals(address)) {
				cb.invoke(e.getKey(), address, e.getValue().dev.port);
			}
		}
	}

	// ---- helpers ----

	private static Dev find(String address, int port) {
		for (Dev d : sDevices) {
			if (d.address.equals(address) && d.port == port) {
				return d;
			}
		}
		return null;
	}

	private static Dev device(String address) {
		for (Dev d : sDevices) {
			if (d.address.equals(address)) {
				return d;
			}
		}
		throw new IllegalArgumentException("no simulated device at " + address);
	}

	private static int[] ints(String text, String separator) {
		String[] parts = text.trim().split(separator);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}
		return values;
	}

	private static Object newInstance(Class<?> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Copies the public fields of from into the same-named fields of to, deeply. */
	private static void copy(Object from, Object to) {
		for (Field f : to.getClass().getFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
				try {
					f.set(to, dup(from.getClass().getField(f.getName()).get(from)));
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					// no such field in from, or of another type: left as it is
				}
			}
		}
	}

	/** A deep copy of arrays and SDK structs; other values are shared. */
	private static Object dup(Object v) {
		if (v == null) {
			return null;
		}
		if (v.getClass().isArray()) {
			Object a = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
			for (int i = 0; i < Array.getLength(v); i++) {
				Array.set(a, i, dup(Array.get(v, i)));
			}
			return a;
		}
		if (!v.getClass().getName().startsWith("com.company.NetSDK.")) {
			return v;
		}
		Object o = newInstance(v.getClass());
		copy(v, o);
		return o;
	}

	/**
	 * Writes a count into the caller's Integer, as the native library does: the callers make a
	 * fresh one for it (new Integer(0)); a shared cached Integer is left alone.
	 */
	private static void setInteger(Integer holder, int value) {
		// Integer.valueOf returns shared cached objects for small values, so this identity test
		// spots a holder made by autoboxing such a value and leaves it unwritten. The count is
		// then lost to the caller, unlike in the native library, which writes into whichever
		// Integer it is given.
		if (holder == null || holder == Integer.valueOf(holder.intValue())) {
			return;
		}
		try {
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Unsafe unsafe = (Unsafe) f.get(null);
			unsafe.putInt(holder, unsafe.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
