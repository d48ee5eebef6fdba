/*
 * Pairs the text shown for an alarm type with the key that selects it. Both fields stay null until
 * they are set.
 */
package com.mm.android.direct.push;

/**
 * One entry of the alarm-type filter: its label and the type it selects.
 */
public class AlarmTypeItem {
	private String mShowType;
	private String mKeyType;

	public String getShowType() {
		return mShowType;
	}

	public void setShowType(String showType) {
		mShowType = showType;
	}

	public String getKeyType() {
		return mKeyType;
	}

	public void setKeyType(String keyType) {
		mKeyType = keyType;
	}
}
