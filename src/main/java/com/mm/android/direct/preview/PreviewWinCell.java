/*
 * Holds one flag per play window, whether talk is on in it; it is false until setTalking changes
 * it.
 */
package com.mm.android.direct.preview;

/**
 * What the preview keeps about one play window, as its "winCell" flag.
 */
public class PreviewWinCell {
	private boolean mIsTalking = false;

	public boolean isTalking() {
		return mIsTalking;
	}

	public void setTalking(boolean isTalking) {
		mIsTalking = isTalking;
	}
}
