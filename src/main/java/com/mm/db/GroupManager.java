package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
	private static GroupManager mManager = null;

	private GroupManager() {}

	public static synchronized GroupManager instance() {
		if (mManager == null) {
			mManager = new GroupManager();
		}
		return mManager;
	}

	/**
	 * Stores a group holding the given channels, in that order, and returns its id.
	 */
	public int addGroup(String groupName, List<Integer> channelIds) {
		SQLiteDatabase db = DBHelper.instance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", groupName);
		int groupId = (int) db.insert(DBHelper.TABLE_GROUP, null, values);
		for (Integer channelId : channelIds) {
			values = new ContentValues();
			values.put("groupId", groupId);
			values.put("channelId", channelId);
			db.insert(DBHelper.TABLE_GROUP_CHANNEL, null, values);
		}
		return groupId;
	}

	public List<Group> getAllGroups() {
		List<Group> groups = new ArrayList<Group>();
		Cursor c = DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT id, name FROM " + DBHelper.TABLE_GROUP + " ORDER BY id", null);
		while (c.moveToNext()) {
			groups.add(new Group(c.getInt(0), c.getString(1)));
		}
		c.close();
		return groups;
	}

	public List<Channel> getChannels(Group group) {
		return ChannelManager.read(DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT c.* FROM " + DBHelper.TABLE_GROUP_CHANNEL + " g JOIN " + DBHelper.TABLE_CHANNEL
				+ " c ON c.id = g.channelId WHERE g.groupId = ? ORDER BY g.rowid",
				new String[] {String.valueOf(group.getGroupId())}));
	}
}
