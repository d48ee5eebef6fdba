/*
 * Stand-in for the play window component's listener (com.mm.uc.IWindowListener): the events the
 * play window reports about its windows.
 */
package com.mm.uc;

public interface IWindowListener {
	enum Direction {
		Left, Right, Up, Down
	}

	/** What the control in the middle of a window asks for: open a channel, or reopen a failed one. */
	enum ControlType {
		Control_Open, Control_Reflash
	}

	enum ZoomType {
		ZoomIn, ZoomOut
	}

	void onMoveWindowBegin(int srcIndex);

	boolean onMoveWindowEnd(int index, float x, float y);

	void onMovingWindow(int index, float x, float y);

	boolean onWindowDBClick(int index, int split);

	void onResumeWindowSize(int srcIndex, int deltaX, int deltaY);

	void onMaximineWindowSize(int srcIndex, int deltaX, int deltaY);

	void onRecordStop(int index, int mode);

	void onWindowSelected(int index);

	void onSwapCell(int first, int second);

	boolean onWindowLongPressBegin(int index, Direction direction);

	void onControlClick(int index, ControlType type);

	void onSlippingBegin(Direction direction);

	void onSplitNumber(int x, int y, int width, int height);

	void onSlippingEnd(Direction direction);

	void onSelectWinIndexChange(int preIndex, int curIndex);

	void onPTZZoomEnd(int selectIndex, ZoomType zoomType);

	/** A playback window reached its end time; index is the brother index (base + window). */
	void onPlayFinished(int winIndex);

	/** result 0 = the stream opened, else the SDK error; type 0 = live, 1 = playback. */
	void onPlayerResult(int index, int result, int type);

	void onEZooming(int selectIndex, float focus);

	void onEZoomEnd(int index);
}
