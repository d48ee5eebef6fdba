/*
 * Unchangeable id and name of one channel group; only GroupManager in this package builds it, from
 * a groupinfo row.
 */
package com.mm.db;

public class Group {
	private int mGroupId;
	private String mGroupName;

	Group(int groupId, String groupName) {
		mGroupId = groupId;
		mGroupName = groupName;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}
}
