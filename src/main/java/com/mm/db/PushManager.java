/*
 * Stores and finds PushItem rows in the pushitems table. insertPushItem writes the item's
 * package-visible fields and sets mId from the insert. Finders go through query, which appends a
 * where clause, orders by id and closes the cursor. Rows are removed either by device or by end
 * time.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static PushManager mManager = null;

	private PushManager() {}

	public static synchronized PushManager instance() {
		if (mManager == null) {
			mManager = new PushManager();
		}
		return mManager;
	}

	public void insertPushItem(PushItem item) {
		ContentValues values = new ContentValues();
		values.put("channelId", item.mChannelId);
		values.put("deviceId", item.mDeviceId);
		values.put("uid", item.mUid);
		values.put("type", item.mType);
		values.put("pushType", item.mPushType);
		values.put("endTime", item.mEndTime);
		// mId becomes -1 if the insert fails.
		item.mId = (int) DBHelper.instance().getWritableDatabase().insert(DBHelper.TABLE_PUSH, null, values);
	}

	public PushItem getPushItemByChannelIDAndType(int channelId, String alarmType) {
		// If a channel has the same type stored twice, the row with the lowest id is returned.
		List<PushItem> items = query("channelId = ? AND type = ?", String.valueOf(channelId), alarmType);
		return items.isEmpty() ? null : items.get(0);
	}

	public List<PushItem> getPushItemsByDid(int deviceId) {
		return query("deviceId = ?", String.valueOf(deviceId));
	}

	public void delPushByDeviceId(int deviceId) {
		DBHelper.instance().getWritableDatabase().delete(DBHelper.TABLE_PUSH, "deviceId = ?",
				new String[] {String.valueOf(deviceId)});
	}

	/** Deletes the subscriptions that ended before the given time (ms). */
	public void delPushByTime(long now) {
		// The time is bound as text, but the INTEGER endTime column makes SQLite compare
		// numerically. For now = 1001, a row ending at 1000 is deleted; for now = 1000, it is
		// kept.
		DBHelper.instance().getWritableDatabase().delete(DBHelper.TABLE_PUSH, "endTime < ?",
				new String[] {String.valueOf(now)});
	}

	private List<PushItem> query(String where, String... args) {
		List<PushItem> items = new ArrayList<PushItem>();
		Cursor c = DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT * FROM " + DBHelper.TABLE_PUSH + " WHERE " + where + " ORDER BY id", args);
		while (c.moveToNext()) {
			// The constructor takes no id, so the id is set from its column just after.
			PushItem item = new PushItem(c.getInt(c.getColumnIndexOrThrow("channelId")),
					c.getInt(c.getColumnIndexOrThrow("deviceId")), c.getString(c.getColumnIndexOrThrow("uid")),
					c.getString(c.getColumnIndexOrThrow("type")), c.getInt(c.getColumnIndexOrThrow("pushType")),
					c.getLong(c.getColumnIndexOrThrow("endTime")));
			item.mId = c.getInt(c.getColumnIndexOrThrow("id"));
			items.add(item);
		}
		c.close();
		return items;
	}
}
