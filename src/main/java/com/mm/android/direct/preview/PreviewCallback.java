/*
 * Callbacks through which the preview logic reports to the preview screen. They cover window
 * gestures (select, move, swap, double click, long press, slide, zoom), split and menu changes,
 * talk, audio, recording and player results, errors and disconnects. Most carry the index of the
 * play window concerned, and the move callbacks also carry the touch coordinates.
 */
package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.uc.IWindowListener;

/**
 * What LivePreviewManager tells the preview screen.
 */
public interface PreviewCallback {
	public void onCloseAll();

	public void onOpenEvent();

	public void onChangeMenuState(boolean isPlayback, int index);

	public void onAudioChange(boolean isSoundOn);

	public void onAutoTalkStop(long loginHandle);

	public void onAutoTalkFalid(long loginHandle);

	/** code 105: data "num" = window index, "textName" = text to show in it. */
	public void onError(int code, Bundle data);

	public void onChangeSplit(int split);

	/** The connection to the device dropped (told on the UI thread). */
	public void onDisconnect(int deviceId);

	public void onMoveWindowBegin(int index);

	public void onMoveWindowEnd(int index, float x, float y);

	public void onMovingWindow(int index, float x, float y);

	/**
	 * The boolean result goes back to the caller that reported the double click, along with the
	 * current split.
	 */
	public boolean onWindowDBClick(int index, int split);

	public void onResumeWindowSize(int index, int deltaX, int deltaY);

	public void onMaximineWindowSize(int index, int deltaX, int deltaY);

	public void onRecordStop(int index, int mode);

	public void onWindowSelected(int index);

	public void onSwapCell(int first, int second);

	/**
	 * Like the double click, this returns a boolean to the caller that reported the long press.
	 */
	public boolean onWindowLongPressBegin(int index, IWindowListener.Direction direction);

	public void onOpenDeviceList(int index);

	public void onReflash(int index);

	public void onSlippingBegin(IWindowListener.Direction direction);

	public void onSplitNumber(int x, int y, int width, int height);

	public void onSlippingEnd(IWindowListener.Direction direction);

	public void onSelectWinIndexChange(int preIndex, int curIndex);

	public void onPTZZoomEnd(int index, IWindowListener.ZoomType zoomType);

	public void onPlayerResult(int index, int result, int type);
}
