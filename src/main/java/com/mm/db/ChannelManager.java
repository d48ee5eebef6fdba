/*
 * Stores and finds Channel rows in the channels table, using DBHelper's database. Every finder
 * goes through query, which appends a where clause and ORDER BY id. The rows then go to read,
 * which turns each cursor row into a Channel and closes the cursor. The previewNo column tells
 * zero channels from normal ones, with -1 meaning normal. query and read are package-visible so
 * that GroupManager can reuse the row mapping.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
	private static ChannelManager mManager = null;

	private ChannelManager() {}

	public static synchronized ChannelManager instance() {
		if (mManager == null) {
			mManager = new ChannelManager();
		}
		return mManager;
	}

	/**
	 * Stores the channel and returns its new id, which is also set on the channel.
	 */
	public int addChannel(Channel channel) {
		ContentValues values = new ContentValues();
		values.put("dId", channel.getdId());
		values.put("num", channel.getNum());
		values.put("name", channel.getName());
		values.put("previewNo", channel.getPreviewNo());
		values.put("isVTO", channel.isVTO() ? 1 : 0);
		// insert returns the new row id, or -1 when the insert fails; that value is set on the
		// channel either way.
		int id = (int) DBHelper.instance().getWritableDatabase().insert(DBHelper.TABLE_CHANNEL, null, values);
		channel.setId(id);
		return id;
	}

	public Channel getChannelByID(int id) {
		List<Channel> channels = query("id = ?", String.valueOf(id));
		// With no matching row the result is null.
		return channels.isEmpty() ? null : channels.get(0);
	}

	public Channel getChannelByDIDAndNum(int deviceId, int num) {
		// If the same device and number were stored twice, the row with the lowest id is returned
		// because of ORDER BY id.
		List<Channel> channels = query("dId = ? AND num = ?", String.valueOf(deviceId), String.valueOf(num));
		return channels.isEmpty() ? null : channels.get(0);
	}

	/** All channels of the device, normal ones and zero channels. */
	public List<Channel> getChannelsByDid(int deviceId) {
		return query("dId = ?", String.valueOf(deviceId));
	}

	/** The device's channels that are not zero channels (door-station channels included). */
	public List<Channel> getNormalChannelsByDid(int deviceId) {
		return query("dId = ? AND previewNo = -1", String.valueOf(deviceId));
	}

	public List<Channel> getZeroChannelsByDid(int deviceId) {
		return query("dId = ? AND previewNo <> -1", String.valueOf(deviceId));
	}

	/** The zero channels of the device that owns the given channel. */
	public List<Channel> getZeroChannelsByCid(int channelId) {
		// The subquery finds the owner of the given channel. For an unknown channel id it yields
		// NULL, so no row matches and the list is empty.
		return query("previewNo <> -1 AND dId = (SELECT dId FROM " + DBHelper.TABLE_CHANNEL + " WHERE id = ?)",
				String.valueOf(channelId));
	}

	static List<Channel> query(String where, String... args) {
		// Only the where text is concatenated; values are bound as ? arguments, so callers pass
		// one argument per placeholder.
		return read(DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT * FROM " + DBHelper.TABLE_CHANNEL + " WHERE " + where + " ORDER BY id", args));
	}

	/**
	 * Takes the cursor and closes it after the last row, so callers must not use it afterwards.
	 */
	static List<Channel> read(Cursor c) {
		List<Channel> channels = new ArrayList<Channel>();
		while (c.moveToNext()) {
			Channel channel = new Channel();
			channel.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			channel.setdId(c.getInt(c.getColumnIndexOrThrow("dId")));
			channel.setNum(c.getInt(c.getColumnIndexOrThrow("num")));
			channel.setName(c.getString(c.getColumnIndexOrThrow("name")));
			channel.setPreviewNo(c.getInt(c.getColumnIndexOrThrow("previewNo")));
			// Any stored value other than 1 reads as false.
			channel.setVTO(c.getInt(c.getColumnIndexOrThrow("isVTO")) == 1);
			channels.add(channel);
		}
		c.close();
		return channels;
	}
}
