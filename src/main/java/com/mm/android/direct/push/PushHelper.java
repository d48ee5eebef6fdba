/*
 * A lazily created singleton. startPushAlarm and startPushAlarmCfg both build one IN_PushAlarm
 * from the caller's map and the server and developer settings read from OEMConfig. They differ
 * only in protocol version and the app fields, and they report success when PushConfigServer
 * returns 0. The other methods read and write one SharedPreferences file: each device's period in
 * days under its id, and the renew list as comma-joined ids under repush_dids.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscribes devices to alarm push and keeps the push settings of the phone: the registration id,
 * each device's period and the devices whose subscription waits to be renewed.
 */
public class PushHelper {
	/**
	 * The same file holds period entries keyed by plain device ids next to REPUSH_KEY, so the two
	 * kinds of keys share one namespace.
	 */
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REPUSH_KEY = "repush_dids";
	/** The period used when none was entered for the device: a year, as door stations get. */
	private static final long DEFAULT_PERIOD_DAY = 365;
	private static PushHelper mInstance = null;

	/**
	 * synchronized so that two threads calling at once can't each create an instance.
	 */
	public static synchronized PushHelper instance() {
		if (mInstance == null) {
			mInstance = new PushHelper();
		}
		return mInstance;
	}

	/**
	 * The id the push service gave this phone, or null before it registered.
	 */
	public String getRegisterID(Context context) {
		return C2DMessaging.getRegistrationId(context);
	}

	/**
	 * Subscribes the device (protocol 1) to the alarm types of the map, each with its channel
	 * numbers (null for types without channels), for the given seconds.
	 */
	public boolean startPushAlarm(long loginId, String registerId, long period,
			Map<String, ArrayList<Integer>> pushMap, String deviceUid, String deviceName) {
		IN_PushAlarm in = getPushAlarm(registerId, period, pushMap, deviceUid, deviceName);
		in.nProtocolVersion = 1;
		return PushConfigServer.instance().startPushAlarm(loginId, in) == 0;
	}

	/**
	 * Subscribes a door station (protocol 2) under this app's id.
	 */
	public boolean startPushAlarmCfg(long loginId, String registerId, String appId, long period,
			Map<String, ArrayList<Integer>> pushMap, String deviceUid, String deviceName) {
		IN_PushAlarm in = getPushAlarm(registerId, period, pushMap, deviceUid, deviceName);
		in.nProtocolVersion = 2;
		in.strAppID = appId;
		// In protocol 2 the registration id also serves as the config name.
		in.strConfigName = registerId;
		return PushConfigServer.instance().startPushAlarm(loginId, in) == 0;
	}

	private IN_PushAlarm getPushAlarm(String registerId, long period,
			Map<String, ArrayList<Integer>> pushMap, String deviceUid, String deviceName) {
		OEMConfig oem = OEMConfig.instance();
		IN_PushAlarm in = new IN_PushAlarm();
		in.strRegisterId = registerId;
		in.nPeriodOfValidity = period;
		// The map is copied, so later puts to the caller's map don't change the request. The
		// channel lists inside are shared, not copied.
		in.mapPushList = new HashMap<String, ArrayList<Integer>>(pushMap);
		in.strDeveloperEmail = oem.getValue("developer_email");
		in.strDeveloperPassword = oem.getValue("developer_password");
		in.strAuthServerAddress = oem.getValue("auth_server_address");
		in.nAuthServerPort = oem.getIntValue("auth_server_port");
		in.strPushServerAddress = oem.getValue("push_server_address");
		in.nPushServerPort = oem.getIntValue("push_server_port");
		in.strPushServerAddressMain = oem.getValue("push_server_address_main");
		in.nPushServerPortMain = oem.getIntValue("push_server_port_main");
		in.strDevName = deviceName;
		in.strDevID = deviceUid;
		return in;
	}

	/**
	 * A door station pushes its unanswered calls, from its one channel.
	 */
	public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> channels = new ArrayList<Integer>();
		// Channel 0 is the door station's only channel.
		channels.add(0);
		map.put("CallNoAnswered", channels);
		return map;
	}

	/**
	 * The device's stored subscription as a push map: each alarm type with its channel numbers,
	 * storage alarms with null.
	 */
	public HashMap<String, ArrayList<Integer>> getPushMap(int deviceId) {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		List<PushItem> items = PushManager.instance().getPushItemsByDid(deviceId);
		for (PushItem item : items) {
			// Types starting with "Storage" map to null whatever channel their row has, and
			// repeated rows just put null again.
			if (item.getType().startsWith("Storage")) {
				map.put(item.getType(), null);
				continue;
			}
			// Rows of one type collect into one list, each row's channel id turned into its
			// channel number. For example, two VideoMotion rows on channels numbered 0 and 2 give
			// VideoMotion → [0, 2].
			if (!map.containsKey(item.getType())) {
				map.put(item.getType(), new ArrayList<Integer>());
			}
			map.get(item.getType()).add(ChannelManager.instance().getChannelByID(item.getChannelId()).getNum());
		}
		return map;
	}

	/**
	 * The period in days last entered for the device.
	 */
	public long getPeriodDay(Context context, int deviceId) {
		// The period is stored as a string. With no entry the result is DEFAULT_PERIOD_DAY, 365.
		String day = getPreferences(context).getString(String.valueOf(deviceId), null);
		return day == null ? DEFAULT_PERIOD_DAY : Long.parseLong(day);
	}

	/**
	 * The devices whose subscription waits to be renewed, or null if never stored.
	 */
	public ArrayList<Integer> getRePushDeviceID(Context context) {
		String ids = getPreferences(context).getString(REPUSH_KEY, null);
		if (ids == null) {
			return null;
		}
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Empty pieces are skipped, which absorbs the trailing comma that setRePushDeviceID
		// writes: "3,7," reads back as [3, 7].
		for (String id : ids.split(",")) {
			if (id.length() > 0) {
				list.add(Integer.valueOf(id));
			}
		}
		return list;
	}

	/**
	 * Writes each id followed by a comma, so [3, 7] becomes "3,7,". An empty list stores "", which
	 * reads back as an empty list rather than null.
	 */
	public void setRePushDeviceID(Context context, ArrayList<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(id).append(',');
		}
		getPreferences(context).edit().putString(REPUSH_KEY, sb.toString()).commit();
	}

	/**
	 * Removes the renewed devices from the stored list.
	 */
	public synchronized void updateRePushDeviceID(Context context, ArrayList<Integer> doneIds) {
		// The read, the removal and the write happen under the instance lock, so two calls of this
		// method can't undo each other's removals.
		ArrayList<Integer> ids = getRePushDeviceID(context);
		if (ids != null) {
			// removeAll compares Integer values with equals and drops every occurrence of each
			// done id.
			ids.removeAll(doneIds);
			setRePushDeviceID(context, ids);
		}
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}
}
