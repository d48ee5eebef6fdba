package com.mm.android.direct.gdmssphone;

/**
 * One row of a channel tree: a section title, a group or device (a parent), or a channel (a child).
 * isShow is the row's tick; previewNum is the zero-channel preview number, -1 for a regular channel.
 */
public class ListElement {
	private int id;
	private int num;
	private String name;
	private boolean mhasParent;
	private boolean mhasChild;
	private int parent;
	private String parentName;
	private int level;
	private boolean expanded;
	private int type;
	private int isFavorite;
	private int groupId;
	private boolean show = false;
	public int previewNum = -1;

	public ListElement(int id, int num, String name, boolean mhasParent, boolean mhasChild, int parent,
			String parentName, int level, boolean expanded, int type, int isFavorite, int groupId) {
		this.id = id;
		this.num = num;
		this.name = name;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = expanded;
		this.type = type;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getParent() {
		return parent;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}
}
