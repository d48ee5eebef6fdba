/*
 * Wraps one PlayWindow. init attaches it and registers this object as its window listener; the
 * other methods act on that window. unInit stops all cameras, detaches the listener and drops the
 * window and callback. A window's channel is found from its camera's device id and channel number.
 * Every method except init, setCallBack and unInit needs init to have run, because they use
 * mPlayWindow directly.
 */
package com.mm.android.direct.playcontrol;

import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.preview.PreviewCallback;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Drives a play window: its cameras, window states and audio, and receives its events. The
 * window-listener methods here are the hooks a screen's control adds its part to; the play window
 * has already done the gesture itself.
 */
public class PlayWindowControl implements IWindowListener {
	/** The state a window shows in its middle, with the mark the play window draws for it. */
	public enum WIN_STATES {
		NORMAL("+"), PROGRESS("..."), PLAYING(""), REFRESH("\u21bb");

		/**
		 * setIconMode shows this mark when it is given no text; PLAYING has an empty mark.
		 */
		private final String mMark;

		WIN_STATES(String mark) {
			mMark = mark;
		}
	}

	protected PlayWindow mPlayWindow;

	/**
	 * A single flag for the whole play window, not one per window index.
	 */
	protected boolean mIsSoundOn = false;

	protected PreviewCallback mCallBack;

	public void init(PlayWindow playWindow) {
		mPlayWindow = playWindow;
		mPlayWindow.setWindowListener(this);
	}

	/**
	 * A second call finds the window already null and only clears the callback again.
	 */
	public void unInit() {
		if (mPlayWindow != null) {
			closeAll();
			mPlayWindow.setWindowListener(null);
			mPlayWindow = null;
		}
		mCallBack = null;
	}

	public void setCallBack(PreviewCallback callBack) {
		mCallBack = callBack;
	}

	/** Stops and forgets every window's camera. */
	public void closeAll() {
		// Every window holding a camera is stopped before the camera map is cleared; clearing
		// first would leave nothing to iterate.
		for (int index : mPlayWindow.getAllCameras().keySet()) {
			mPlayWindow.stopAsync(index);
		}
		mPlayWindow.closeAllAudio();
		mPlayWindow.clearCameras();
	}

	public void setIconMode(WIN_STATES state, int index, String text) {
		mPlayWindow.setWindowText(index, text == null ? state.mMark : text);
	}

	/** The play window of this build takes no snapshots, so there is none to stop. */
	public void stopSnapShoting() {
	}

	public void switchAudio(int index) {
		mPlayWindow.closeAllAudio();
		// The flag flips whatever index is given. With sound on in window 0, a call for window 2
		// closes all audio and turns sound off rather than moving it to window 2.
		mIsSoundOn = !mIsSoundOn;
		if (mIsSoundOn) {
			mPlayWindow.playAudio(index);
		}
	}

	public Channel getChannelByCurWindow() {
		return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
	}

	public Channel getChannelByWindowIndex(int index) {
		return cameraToChannel((DirectBaseCamera) mPlayWindow.getCamera(index));
	}

	/** The channel a camera shows; zero-channel streams (types 7 and 10) map back to their negative numbers. */
	public Channel cameraToChannel(DirectBaseCamera camera) {
		if (camera == null) {
			return null;
		}
		// Examples: stream type 7 on channel 5 gives -(5/4)-1 = -2, and type 10 on channel 20
		// gives -(20/16)-1 = -2. Any other type keeps the camera's channel number.
		int num = camera.channel;
		if (camera.streamType == 7) {
			num = -(camera.channel / 4) - 1;
		} else if (camera.streamType == 10) {
			num = -(camera.channel / 16) - 1;
		}
		// The login's deviceID string is parsed as the device id the channel is stored under; a
		// non-numeric string throws NumberFormatException.
		return ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(camera.loginParam.deviceID), num);
	}

	@Override
	public void onMoveWindowBegin(int srcIndex) {
	}

	/**
	 * These hooks do nothing and return false; subclasses override the ones they need.
	 */
	@Override
	public boolean onMoveWindowEnd(int index, float x, float y) {
		return false;
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
	}

	@Override
	public boolean onWindowDBClick(int index, int split) {
		return false;
	}

	@Override
	public void onResumeWindowSize(int srcIndex, int deltaX, int deltaY) {
	}

	@Override
	public void onMaximineWindowSize(int srcIndex, int deltaX, int deltaY) {
	}

	@Override
	public void onRecordStop(int index, int mode) {
	}

	@Override
	public void onWindowSelected(int index) {
	}

	@Override
	public void onSwapCell(int first, int second) {
	}

	@Override
	public boolean onWindowLongPressBegin(int index, Direction direction) {
		return false;
	}

	@Override
	public void onControlClick(int index, ControlType type) {
	}

	@Override
	public void onSlippingBegin(Direction direction) {
	}

	@Override
	public void onSplitNumber(int x, int y, int width, int height) {
	}

	/** The windows of the page turned to play. */
	@Override
	public void onSlippingEnd(Direction direction) {
		mPlayWindow.playCurPageAsync();
	}

	@Override
	public void onSelectWinIndexChange(int preIndex, int curIndex) {
	}

	@Override
	public void onPTZZoomEnd(int selectIndex, ZoomType zoomType) {
	}

	@Override
	public void onPlayFinished(int winIndex) {
	}

	@Override
	public void onPlayerResult(int index, int result, int type) {
	}

	@Override
	public void onEZooming(int selectIndex, float focus) {
	}

	@Override
	public void onEZoomEnd(int index) {
	}
}
