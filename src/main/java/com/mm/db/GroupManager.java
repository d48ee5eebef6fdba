/*
 * Reads channel groups. getAllGroups lists the groupinfo rows by id, and getChannels joins
 * groupchannels to channels, reusing ChannelManager.read to build the Channel objects.
 */
package com.mm.db;

import android.database.Cursor;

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

	public List<Group> getAllGroups() {
		List<Group> groups = new ArrayList<Group>();
		Cursor c = DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT id, name FROM " + DBHelper.TABLE_GROUP + " ORDER BY id", null);
		while (c.moveToNext()) {
			// Columns are read by position, matching the order id, name in the SELECT.
			groups.add(new Group(c.getInt(0), c.getString(1)));
		}
		c.close();
		return groups;
	}

	public List<Channel> getChannels(Group group) {
		// Members come back in the order their link rows were inserted (rowid); a link to a
		// channel with no row is dropped by the inner join.
		return ChannelManager.read(DBHelper.instance().getWritableDatabase().rawQuery(
				"SELECT c.* FROM " + DBHelper.TABLE_GROUP_CHANNEL + " g JOIN " + DBHelper.TABLE_CHANNEL
				+ " c ON c.id = g.channelId WHERE g.groupId = ? ORDER BY g.rowid",
				new String[] {String.valueOf(group.getGroupId())}));
	}
}
