/*
 * Persists one preview layout in row 1 of the memorychannel table. getMemoryChannel returns null
 * when that row is absent. addMemoryChannel inserts row 1 and upDateMemoryChannel rewrites it, so
 * a caller inserts on the first save and updates afterwards. Channel ids are stored as one
 * comma-joined string.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the one saved preview layout: a single row holding the split and the channel id list.
 */
public class MemoryChannelManager {
	/**
	 * Every read and update targets this row, and addMemoryChannel writes id 1 to match.
	 */
	private static final String WHERE_ROW = "id = 1";
	private static MemoryChannelManager mManager = null;

	private MemoryChannelManager() {}

	public static synchronized MemoryChannelManager instance() {
		if (mManager == null) {
			mManager = new MemoryChannelManager();
		}
		return mManager;
	}

	public MemoryChannel getMemoryChannel() {
		Cursor c = DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT split, channelIds FROM " + DBHelper.TABLE_MEMORY + " WHERE " + WHERE_ROW, null);
		MemoryChannel memoryChannel = null;
		if (c.moveToFirst()) {
			memoryChannel = new MemoryChannel();
			memoryChannel.setSplite(c.getInt(0));
			List<Integer> ids = new ArrayList<Integer>();
			// Reverses the join in toValues; e.g. "3,7,12" gives [3, 7, 12].
			for (String id : TextUtils.split(c.getString(1), ",")) {
				ids.add(Integer.valueOf(id));
			}
			memoryChannel.setChannelIds(ids);
		}
		c.close();
		return memoryChannel;
	}

	public void addMemoryChannel(MemoryChannel memoryChannel) {
		ContentValues values = toValues(memoryChannel);
		values.put("id", 1);
		// insert does not replace, so a second insert with id 1 fails on the primary key; later
		// saves go through upDateMemoryChannel.
		DBHelper.instance().getWritableDatabase().insert(DBHelper.TABLE_MEMORY, null, values);
	}

	public void upDateMemoryChannel(MemoryChannel memoryChannel) {
		// If row 1 does not exist yet, the update changes nothing.
		DBHelper.instance().getWritableDatabase().update(DBHelper.TABLE_MEMORY, toValues(memoryChannel), WHERE_ROW, null);
	}

	private ContentValues toValues(MemoryChannel memoryChannel) {
		ContentValues values = new ContentValues();
		values.put("split", memoryChannel.getSplite());
		values.put("channelIds", TextUtils.join(",", memoryChannel.getChannelIds()));
		return values;
	}
}
