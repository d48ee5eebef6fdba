/*
 * Stand-in for the play window component (com.mm.uc), which can't be had here: a plain view of
 * split windows that keeps a camera (and a playback "brother" camera) per window index, flags,
 * pages, the selected window, audio and player status, and reports its events to an
 * IWindowListener. It decodes and draws no video: opening a window's stream (on the main thread,
 * after playAsync) logs in to the camera's device through the SDK, and it plays if that login
 * succeeds; a playback window finishes at its camera's end time. A recording file on the phone
 * plays if the file is there.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.LoginParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlayWindow extends View implements IWindowComponent {
	/** Player status of a window, as getPlayerStatus returns it. */
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_STOPPED = 1;
	public static final int STATUS_OPENING = 3;
	public static final int STATUS_FAILED = 4;

	private final TreeMap<Integer, Camera> mCameras = new TreeMap<Integer, Camera>();
	private final Map<Integer, Camera> mBrothers = new HashMap<Integer, Camera>();
	private final Map<Integer, Integer> mBrotherBases = new HashMap<Integer, Integer>();
	private final Set<Integer> mOnBrother = new HashSet<Integer>();
	private final Map<Integer, Map<String, Object>> mFlags = new HashMap<Integer, Map<String, Object>>();
	private final Map<Integer, Integer> mStatus = new HashMap<Integer, Integer>();
	private final Map<Integer, Long> mStartTimes = new HashMap<Integer, Long>();
	private final Map<Integer, String> mTexts = new HashMap<Integer, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IWindowListener mListener;
	private int mSplit = 4;
	private int mCurrentPage = 0;
	private int mSelected = 0;
	private int mAudioIndex = -1;
	private float mDownX, mDownY;

	public PlayWindow(Context context) {
		super(context);
	}

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWindowListener(IWindowListener listener) {
		mListener = listener;
	}

	/** Puts a camera in the window, dropping the playback camera of the one it replaces. */
	public void addCamera(int index, Camera camera) {
		mCameras.put(index, camera);
		mBrothers.remove(index);
		mOnBrother.remove(index);
		invalidate();
	}

	public Camera getCamera(int index) {
		return mCameras.get(index);
	}

	public Map<Integer, Camera> getAllCameras() {
		return mCameras;
	}

	public boolean isCameraMapEmpty() {
		return mCameras.isEmpty();
	}

	/** Forgets every window's cameras and state; the streams must have been stopped. */
	public void clearCameras() {
		mCameras.clear();
		mBrothers.clear();
		mOnBrother.clear();
		mFlags.clear();
		mStatus.clear();
		mTexts.clear();
		invalidate();
	}

	/** The window's second camera (a playback); it reports itself as brotherIndex + index. */
	public void addBrotherCamera(int index, int brotherIndex, Camera camera) {
		mBrothers.put(index, camera);
		mBrotherBases.put(index, brotherIndex);
	}

	public Camera getBrotherCamera(int index) {
		return mBrothers.get(index);
	}

	/** Turns the window over to its other camera (live / brother), stopping the one playing first. */
	public void switchPlayer(int index, boolean stopCurrent) {
		if (stopCurrent) {
			stopAsync(index);
		}
		if (!mOnBrother.remove(index) && mBrothers.containsKey(index)) {
			mOnBrother.add(index);
		}
	}

	public void addFlag(int index, String key, Object value) {
		if (!mFlags.containsKey(index)) {
			mFlags.put(index, new HashMap<String, Object>());
		}
		mFlags.get(index).put(key, value);
	}

	public Object getFlag(int index, String key) {
		Map<String, Object> flags = mFlags.get(index);
		return flags == null ? null : flags.get(key);
	}

	public void playAsync(final int index) {
		final Camera camera = mOnBrother.contains(index) ? mBrothers.get(index) : mCameras.get(index);
		if (camera == null) {
			return;
		}
		mStatus.put(index, STATUS_OPENING);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getPlayerStatus(index) != STATUS_OPENING || camera != activeCamera(index)) {
					return;
				}
				if (camera instanceof FileCamera) {
					playFile(index, (FileCamera) camera);
					return;
				}
				LoginParam p = ((DirectBaseCamera) camera).loginParam;
				long login = INetSDK.LoginEx(p.address, p.port, p.userName, p.password, null);
				int result = login == 0 ? INetSDK.GetLastError() : 0;
				boolean playback = camera instanceof DirectPBCamera;
				if (login == 0) {
					mStatus.put(index, STATUS_FAILED);
				} else {
					INetSDK.Logout(login);
					mStatus.put(index, STATUS_PLAYING);
					mStartTimes.put(index, System.currentTimeMillis());
					if (playback) {
						finishAt(index, (DirectPBCamera) camera);
					}
				}
				if (mListener != null) {
					mListener.onPlayerResult(index, result, playback ? 1 : 0);
				}
			}
		});
	}

	/** A recording on the phone plays when its file is there. */
	private void playFile(int index, FileCamera camera) {
		mStatus.put(index, new File(camera.filePath).isFile() ? STATUS_PLAYING : STATUS_FAILED);
	}

	private Camera activeCamera(int index) {
		return mOnBrother.contains(index) ? mBrothers.get(index) : mCameras.get(index);
	}

	private void finishAt(final int index, final DirectPBCamera camera) {
		final long started = mStartTimes.get(index);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isStreamPlayed(index) && camera == activeCamera(index) && started == mStartTimes.get(index)) {
					mStatus.put(index, STATUS_STOPPED);
					if (mListener != null) {
						mListener.onPlayFinished(mBrotherBases.get(index) + index);
					}
				}
			}
		}, (camera.endTime - camera.beginTime) * 1000L);
	}

	public void stopAsync(int index) {
		mStatus.put(index, STATUS_STOPPED);
		if (mAudioIndex == index) {
			mAudioIndex = -1;
		}
	}

	public void playCurPageAsync() {
		for (int index : curPageIndexes()) {
			playAsync(index);
		}
	}

	public void stopCurPageAsync() {
		for (int index : curPageIndexes()) {
			stopAsync(index);
		}
	}

	private ArrayList<Integer> curPageIndexes() {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (int pos = mCurrentPage * mSplit; pos < (mCurrentPage + 1) * mSplit; pos++) {
			if (mCameras.containsKey(getWinIndex(pos))) {
				indexes.add(getWinIndex(pos));
			}
		}
		return indexes;
	}

	public int getPlayerStatus(int index) {
		Integer status = mStatus.get(index);
		return status == null ? STATUS_STOPPED : status;
	}

	public boolean isStreamPlayed(int index) {
		return getPlayerStatus(index) == STATUS_PLAYING;
	}

	/** Seconds since 1970 of what the window shows: now when live, the recording's time in playback. */
	public long getCurTime(int index) {
		long now = System.currentTimeMillis();
		Camera camera = activeCamera(index);
		if (camera instanceof DirectPBCamera && isStreamPlayed(index)) {
			DirectPBCamera pb = (DirectPBCamera) camera;
			return Math.min(pb.endTime, pb.beginTime + (now - mStartTimes.get(index)) / 1000);
		}
		return now / 1000;
	}

	public void playAudio(int index) {
		mAudioIndex = index;
	}

	public void closeAllAudio() {
		mAudioIndex = -1;
	}

	public boolean isAudioPlaying(int index) {
		return mAudioIndex == index;
	}

	/** Nothing here records a window's stream. */
	public boolean isRecording(int index) {
		return false;
	}

	/** Electronic zoom of a window; nothing here zooms, so 1. */
	public float getScale(int index) {
		return 1f;
	}

	/** The toolbar buttons are not drawn here, so they do not flash. */
	public void startToolbarBtnFlash(int index, int button, FlashMode mode) {
	}

	public void stopToolbarBtnFlash(int index, int button, FlashMode mode) {
	}

	/** The text shown in the middle of a window (its state icon, here a mark). */
	public void setWindowText(int index, String text) {
		mTexts.put(index, text);
		invalidate();
	}

	public String getWindowText(int index) {
		return mTexts.get(index);
	}

	/** Windows per page: 1, 4, 9 or 16. */
	public void setSplit(int split) {
		mSplit = split;
		mCurrentPage = mSelected / split;
		invalidate();
	}

	public int getPageCellNumber() {
		return mSplit;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/** Windows keep their place: a window index is its position. */
	public int getWinPosition(int index) {
		return index;
	}

	public int getWinIndex(int pos) {
		return pos;
	}

	public int getSelectedWindowIndex() {
		return mSelected;
	}

	public void setSelectedWindow(int index) {
		int pre = mSelected;
		mSelected = index;
		mCurrentPage = index / mSplit;
		invalidate();
		if (pre != index && mListener != null) {
			mListener.onSelectWinIndexChange(pre, index);
			mListener.onWindowSelected(index);
		}
	}

	/** A tap selects the window under it; an empty window asks to open, a failed one to reopen. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		}
		float dx = event.getX() - mDownX;
		if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > Math.abs(event.getY() - mDownY)
				&& Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			turnPage(dx < 0 ? IWindowListener.Direction.Left : IWindowListener.Direction.Right);
		} else if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int cols = (int) Math.sqrt(mSplit);
			int col = Math.min(cols - 1, (int) (event.getX() * cols / getWidth()));
			int row = Math.min(cols - 1, (int) (event.getY() * cols / getHeight()));
			int index = getWinIndex(mCurrentPage * mSplit + row * cols + col);
			setSelectedWindow(index);
			if (mListener != null && getCamera(index) == null) {
				mListener.onControlClick(index, IWindowListener.ControlType.Control_Open);
			} else if (mListener != null && getPlayerStatus(index) == STATUS_FAILED) {
				mListener.onControlClick(index, IWindowListener.ControlType.Control_Reflash);
			}
		}
		return true;
	}

	/**
	 * A horizontal swipe (to the left: the next page) turns the page, up to the last page holding a
	 * camera: onSlippingBegin, the new page's first window is selected, onSlippingEnd.
	 */
	private void turnPage(IWindowListener.Direction direction) {
		int page = mCurrentPage + (direction == IWindowListener.Direction.Left ? 1 : -1);
		if (page < 0 || mCameras.isEmpty() || page > getWinPosition(mCameras.lastKey()) / mSplit) {
			return;
		}
		if (mListener != null) {
			mListener.onSlippingBegin(direction);
		}
		setSelectedWindow(getWinIndex(page * mSplit));
		if (mListener != null) {
			mListener.onSlippingEnd(direction);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cols = (int) Math.sqrt(mSplit);
		float w = getWidth() / (float) cols;
		float h = getHeight() / (float) cols;
		canvas.drawColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mSplit; i++) {
			int index = getWinIndex(mCurrentPage * mSplit + i);
			float x = (i % cols) * w;
			float y = (i / cols) * h;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(index == mSelected ? Color.YELLOW : Color.GRAY);
			canvas.drawRect(x + 1, y + 1, x + w - 1, y + h - 1, mPaint);
			String text = mTexts.get(index) == null ? "+" : mTexts.get(index);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			// a fifth of the window's height, smaller where the text would be wider than the window
			mPaint.setTextSize(h / 5);
			mPaint.setTextSize(Math.min(h / 5, h / 5 * (w - 8) / mPaint.measureText(text)));
			canvas.drawText(text, x + w / 2, y + h / 2, mPaint);
		}
	}
}
