/*
 * A plain data holder with no logic. Id, number, name, parent flags and type are fixed at
 * construction. Parent name, level, expansion, tick, favourite flag, group and preview number can
 * change later.
 */
package com.mm.android.direct.gdmssphone;

/**
 * One row of a channel tree: a section title, a group or device (a parent), or a channel (a child).
 * isShow is the row's tick; previewNum is the zero-channel preview number, -1 for a regular channel.
 */
public class ListElement {
	private int mId;
	private int mNum;
	private String mName;
	private boolean mhasParent;
	private boolean mhasChild;
	private int mParent;
	private String mParentName;
	private int mLevel;
	private boolean mExpanded;
	private int mType;
	/**
	 * Kept as an int rather than a boolean; this class gives its values no meaning.
	 */
	private int mIsFavorite;
	private int mGroupId;
	private boolean mShow = false;
	/**
	 * Public as well as settable, so callers can write it directly without going through
	 * setPreviewNum.
	 */
	public int previewNum = -1;

	/**
	 * All twelve values are positional and seven of them are ints, so swapped int arguments still
	 * compile. Keep callers in this order.
	 */
	public ListElement(int id, int num, String name, boolean hasParent, boolean hasChild, int parent,
			String parentName, int level, boolean expanded, int type, int isFavorite, int groupId) {
		mId = id;
		mNum = num;
		mName = name;
		mhasParent = hasParent;
		mhasChild = hasChild;
		mParent = parent;
		mParentName = parentName;
		mLevel = level;
		mExpanded = expanded;
		mType = type;
		mIsFavorite = isFavorite;
		mGroupId = groupId;
	}

	public int getId() {
		return mId;
	}

	public int getNum() {
		return mNum;
	}

	public String getName() {
		return mName;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getParent() {
		return mParent;
	}

	public String getParentName() {
		return mParentName;
	}

	public void setParentName(String parentName) {
		mParentName = parentName;
	}

	public int getLevel() {
		return mLevel;
	}

	/**
	 * Unlike the parent and child flags, level and expansion stay settable after construction.
	 */
	public void setLevel(int level) {
		mLevel = level;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	public boolean isShow() {
		return mShow;
	}

	public void setShow(boolean show) {
		mShow = show;
	}

	public int getIsFavorite() {
		return mIsFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		mIsFavorite = isFavorite;
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}
}
