/*
 * Plain holder for one stored channel row: its own id, the owning device's id, its number, name,
 * zero-channel split and door-station flag. ChannelManager fills it and saves it field by field.
 */
package com.mm.db;

public class Channel {
	private int mId;
	/**
	 * Id of the owning device row, stored and filtered on as the dId column.
	 */
	private int mDId;
	/** Channel number on the device; zero channels have negative numbers. */
	private int mNum;
	private String mName;
	/** -1 for a normal channel; otherwise the split (4 or 16) of a zero channel. */
	private int mPreviewNo = -1;
	/**
	 * Stored as 1 or 0 in the isVTO column.
	 */
	private boolean mIsVTO;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getdId() {
		return mDId;
	}

	public void setdId(int dId) {
		mDId = dId;
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		mNum = num;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getPreviewNo() {
		return mPreviewNo;
	}

	public void setPreviewNo(int previewNo) {
		mPreviewNo = previewNo;
	}

	public boolean isVTO() {
		return mIsVTO;
	}

	public void setVTO(boolean isVTO) {
		mIsVTO = isVTO;
	}
}
