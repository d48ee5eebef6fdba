/*
 * Plain holder for the saved preview layout: the split value and the ordered channel ids, which
 * MemoryChannelManager stores as one row.
 */
package com.mm.db;

import java.util.List;

/**
 * The preview layout saved on leaving: window split and the channel ids shown.
 */
public class MemoryChannel {
	private int mSplite;
	/**
	 * Null on a new object; MemoryChannelManager.toValues joins it, so it must be set before
	 * saving.
	 */
	private List<Integer> mChannelIds;

	public int getSplite() {
		return mSplite;
	}

	public void setSplite(int splite) {
		mSplite = splite;
	}

	public List<Integer> getChannelIds() {
		return mChannelIds;
	}

	public void setChannelIds(List<Integer> channelIds) {
		mChannelIds = channelIds;
	}
}
