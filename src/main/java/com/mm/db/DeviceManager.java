/*
 * Stores and finds Device rows in the devices table. addDevice writes every field and sets the new
 * row id back on the device. The finders pass full SQL with bound arguments to query, which maps
 * each row to a Device and closes the cursor. getDeviceByChannelID finds a channel's owner by
 * joining channels to devices through dId. Each single-row finder returns null when nothing
 * matches.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
	private static DeviceManager mManager = null;

	private DeviceManager() {}

	public static synchronized DeviceManager instance() {
		if (mManager == null) {
			mManager = new DeviceManager();
		}
		return mManager;
	}

	/**
	 * Stores the device and returns its new id, which is also set on the device.
	 */
	public int addDevice(Device device) {
		ContentValues values = new ContentValues();
		values.put("deviceName", device.getDeviceName());
		values.put("ip", device.getIp());
		values.put("port", device.getPort());
		values.put("userName", device.getUserName());
		values.put("passWord", device.getPassWord());
		values.put("channelCount", device.getChannelCount());
		values.put("playbackType", device.getPlaybackType());
		values.put("previewType", device.getPreviewType());
		values.put("uid", device.getUid());
		values.put("hasVTO", device.isHasVTO() ? 1 : 0);
		// insert returns the new row id, or -1 on failure, and that value is set on the device
		// either way.
		int id = (int) DBHelper.instance().getWritableDatabase().insert(DBHelper.TABLE_DEVICE, null, values);
		device.setId(id);
		return id;
	}

	public Device getDeviceByID(int id) {
		List<Device> devices = query("SELECT * FROM " + DBHelper.TABLE_DEVICE + " WHERE id = ?", String.valueOf(id));
		return devices.isEmpty() ? null : devices.get(0);
	}

	public Device getDeviceByChannelID(int channelId) {
		// Joining on c.dId = d.id yields the device that owns the channel. Since c.id is a primary
		// key, at most one row matches.
		List<Device> devices = query("SELECT d.* FROM " + DBHelper.TABLE_DEVICE + " d JOIN " + DBHelper.TABLE_CHANNEL
				+ " c ON c.dId = d.id WHERE c.id = ?", String.valueOf(channelId));
		return devices.isEmpty() ? null : devices.get(0);
	}

	public Device getDeviceByUID(String uid) {
		// There is no ORDER BY, so if several devices share a uid, the one returned is whichever
		// SQLite yields first.
		List<Device> devices = query("SELECT * FROM " + DBHelper.TABLE_DEVICE + " WHERE uid = ?", uid);
		return devices.isEmpty() ? null : devices.get(0);
	}

	public List<Device> getAllDevice() {
		// Ordered by id, which follows insertion order because ids autoincrement.
		return query("SELECT * FROM " + DBHelper.TABLE_DEVICE + " ORDER BY id");
	}

	private List<Device> query(String sql, String... args) {
		List<Device> devices = new ArrayList<Device>();
		// getAllDevice passes no arguments, so args arrives as an empty array.
		Cursor c = DBHelper.instance().getWritableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			Device device = new Device();
			device.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			device.setDeviceName(c.getString(c.getColumnIndexOrThrow("deviceName")));
			device.setIp(c.getString(c.getColumnIndexOrThrow("ip")));
			device.setPort(c.getInt(c.getColumnIndexOrThrow("port")));
			device.setUserName(c.getString(c.getColumnIndexOrThrow("userName")));
			device.setPassWord(c.getString(c.getColumnIndexOrThrow("passWord")));
			device.setChannelCount(c.getInt(c.getColumnIndexOrThrow("channelCount")));
			device.setPlaybackType(c.getInt(c.getColumnIndexOrThrow("playbackType")));
			device.setPreviewType(c.getInt(c.getColumnIndexOrThrow("previewType")));
			device.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
			// Any stored value other than 1 reads as false.
			device.setHasVTO(c.getInt(c.getColumnIndexOrThrow("hasVTO")) == 1);
			devices.add(device);
		}
		c.close();
		return devices;
	}
}
