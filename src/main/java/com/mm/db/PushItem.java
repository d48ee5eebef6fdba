/*
 * Holds one push subscription row. Its fields are package-visible so that PushManager can read
 * them and set mId after an insert or a query.
 */
package com.mm.db;

/**
 * One alarm push subscription of a channel: alarm type, push type and the time (ms) it ends.
 */
public class PushItem {
	/**
	 * Stays 0 until PushManager.insertPushItem or a query assigns the row id.
	 */
	int mId;
	int mChannelId;
	int mDeviceId;
	String mUid;
	String mType;
	int mPushType;
	/**
	 * PushManager.delPushByTime compares this with a time in ms.
	 */
	long mEndTime;

	public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long endTime) {
		mChannelId = channelId;
		mDeviceId = deviceId;
		mUid = uid;
		mType = type;
		mPushType = pushType;
		mEndTime = endTime;
	}

	public int getId() {
		return mId;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public String getType() {
		return mType;
	}

	public int getPushType() {
		return mPushType;
	}
}
