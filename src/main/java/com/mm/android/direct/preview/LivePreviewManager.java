/*
 * Runs a grid of live video windows on top of PlayWindowControl. Stored channels become real-time
 * cameras, and the selected window can switch between live view and a short playback of recent
 * footage, held as a paired "brother" camera. Window gestures and player events arrive as
 * overrides, which call the base implementation where they do and then forward to the
 * PreviewCallback; network SDK disconnects and messages come in through callbacks registered in
 * the constructor. mIsPlayback and mPlaybackIndex track playback mode, mIsSoundOn tracks audio,
 * and the open layout is saved to a single memory-channel record that onMemorySwitchClick can
 * restore. setHandler must be called before disconnect or play-finished events arrive, since both
 * post to mhandler.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.widget.Configure;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.logic.R;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivePreviewManager extends PlayWindowControl implements CB_fMessageCallBack {
	/**
	 * Offset passed to addBrotherCamera when a playback camera is paired with a window;
	 * getRealIndex subtracts it, so 10003 maps back to window 3.
	 */
	public static final int BASE_BROTHER_INDEX = 10000;

	private static final String TAG = "LivePreviewManager";

	private PreviewCallback mCallback;

	/**
	 * Toolbar button positions used when starting or stopping button flashing: record is 0, talk
	 * is 1, EPTZ is 2.
	 */
	public static final int TOOLBAR_TALK_INDEX = 1;

	public static final int TOOLBAR_EPTZ_INDEX = 2;

	public static final int TOOLBAR_RECORD_INDEX = 0;

	/**
	 * Computed once when the class loads, so a density of 2.0 gives 32 pixels and later density
	 * changes are not picked up.
	 */
	public static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);

	/**
	 * Supplied by setHandler; the disconnect callback and onPlayFinished post their work onto it
	 * so it runs on that handler's thread.
	 */
	private Handler mhandler;

	/**
	 * When true, saveAllPlayer skips saving and onControlClick ignores open requests.
	 */
	private boolean mIsPushEvent = false;

	/**
	 * Lets onControlClick request the device list only once until setShowDevList(false) clears it.
	 */
	private boolean mIsShowDeviceList = false;
	/**
	 * True while the selected window shows playback instead of live video; set by onRealTimeClick
	 * and cleared by stopPlaybackAndStartPreView.
	 */
	private boolean mIsPlayback = false;
	private ExecutorService mExecutorService = null;

	/**
	 * Reset to -1 when playback mode is entered or left; playChannels passes it to
	 * stopPlaybackAndStartPreView.
	 */
	private int mPlaybackIndex = -1;

	public int getPlaybackIndex() {
		return mPlaybackIndex;
	}

	public void setPlaybackIndex(int mPlaybackIndex) {
		this.mPlaybackIndex = mPlaybackIndex;
	}

	/**
	 * The pool holds three threads per CPU count, for example 12 on a 4-core device, and runs the
	 * PTZ tasks from onPTZControl.
	 */
	public LivePreviewManager() {
		mExecutorService = Executors.newFixedThreadPool(AppDefine.CPU_NUMS
				* 3);
		INetSDK.SetDVRMessCallBack(this);
		INetSDK.SetDisConnectCallBack(new CB_fDisConnect() {
			@Override
			public void invoke(long loginId, final String address, final int port) {
				// The SDK reports only address and port, so every stored device with that IP and
				// port is notified, not just the first match.
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						for (Device device : DeviceManager.instance().getAllDevice()) {
							if (mCallback != null && device.getIp().equals(address) && device.getPort() == port) {
								mCallback.onDisconnect(device.getId());
							}
						}
					}
				});
			}
		});
	}

	public void setShowDevList(boolean isShowDeviceList) {
		mIsShowDeviceList = isShowDeviceList;
	}

	public void setIsPlayback(boolean isPlayback) {
		mIsPlayback = isPlayback;
	}

	public void setHandler(Handler handler) {
		mhandler = handler;
	}

	/**
	 * Kept in both places because this class calls PreviewCallback methods that the base type's
	 * callback does not expose.
	 */
	public void setCallBack(PreviewCallback callBack) {
		super.setCallBack(callBack);
		mCallback = callBack;
	}

	/**
	 * Saving first records the windows that are open before closeAll empties them;
	 * saveAllPlayer(true) returns early on an empty grid, which leaves the previous record in
	 * place.
	 */
	public void saveAndcloseAll() {
		saveAllPlayer(true);
		super.closeAll();
		if (mCallback != null) {
			mCallback.onCloseAll();
		}
	}

	/**
	 * 获取当前窗口对应的设备
	 */
	public Device getDevcieByCurWindow() {
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		return getDevcieByWindowIndex(curIndex);
	}
	
    /**
     * Returns 0 when the window has no camera or the device has no live login, so callers treat 0
     * as "skip the command".
     */
    private long getLoginHandleByIndex(int selectIndex, int def) {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(selectIndex);
        long lLoginID = 0;
        if(null == camera) {
        	lLoginID = 0;
        } else {
        	Device curDevice = DeviceManager.instance().getDeviceByID(
        			Integer.parseInt(camera.loginParam.deviceID));
        	LoginHandle handle = LoginModule.instance().getLoginHandle(curDevice);
        	if(handle.handle == 0) {
        		lLoginID = 0;
        	} else {
        		lLoginID = handle.handle;
        	}
        }
        return lLoginID;
    }
	/**
	 * 获取指定窗口对应的设备
	 */
	public Device getDevcieByWindowIndex(int index) {
		// The device id is held as a string in the login parameters; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		DirectBaseCamera curCamera = (DirectBaseCamera) mPlayWindow
				.getCamera(index);
		Device curDevice = null;
		if (curCamera == null) {
			curDevice = null;
		} else {
			int deviceID = Integer.valueOf(curCamera.loginParam.deviceID);
			curDevice = DeviceManager.instance().getDeviceByID(deviceID);
		}

		return curDevice;
	}

	/**
	 * Negative channel numbers take a separate path: with previewNo 4 the stream type is 7 and the
	 * channel is (-num - 1) * 4, so num -2 gives channel 4; otherwise the type is 10 and the step
	 * is 16, so num -2 gives 16. Non-negative numbers are used directly, with the stream type
	 * mapped from the device's preview type.
	 */
	private DirectRTCamera transferDirCamera(Channel channel) {
		DirectRTCamera directCamera = new DirectRTCamera();
		Device curDevice = DeviceManager.instance().getDeviceByChannelID(
				channel.getId());
		LogHelper.d(TAG, "" + curDevice.getId(), null);
		directCamera.loginParam = LoginModule.instance().getLoginParam(
				curDevice);
	    if (channel.getNum() < 0) {
			if (channel.getPreviewNo() == 4) {
				directCamera.streamType = 7;
				directCamera.channel = (-channel.getNum() - 1) * 4;
			} else {
				directCamera.streamType = 10;
				directCamera.channel = (-channel.getNum() - 1) * 16;
			}
		} else {
			directCamera.channel = channel.getNum();
			directCamera.streamType = StreamTypeUtils.getRealPlayType(curDevice.getPreviewType());
		}
		return directCamera;
	}

	/**
	 * Returns 0 on success. If login failed it returns the login handle's error code; otherwise it
	 * sends control command 254 with the channel and card number and a wait argument of 5000, and
	 * returns INetSDK.GetLastError when that fails.
	 */
	public int unLock(Device device, String cardNo, int chnNum) {
		int errorCode = 0;
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (loginHandle.handle == 0) {
			errorCode = loginHandle.errorCode;
		} else {
			LogHelper.d("door", "" + cardNo + ",channelNum:" + chnNum, null);
			
			NET_CTRL_ACCESS_OPEN param = new NET_CTRL_ACCESS_OPEN();
			param.nChannelID = chnNum;
			param.szTargetID = cardNo;
			if(INetSDK.ControlDevice(loginHandle.handle, 254, param, 5000)) {
				LogHelper.d("door", "", null);
				errorCode = 0;
			} else {
				LogHelper.d("door", "", null);
				errorCode = INetSDK.GetLastError();
			}
			
		}
		return errorCode;
	}
	


	/**
	 * Strips the brother offset, for example 10002 becomes 2; smaller indices are returned
	 * unchanged.
	 */
	public int getRealIndex(int index) {
		if (index >= BASE_BROTHER_INDEX) {
			return index - BASE_BROTHER_INDEX;
		}
		return index;
	}

	/**
	 * Returns false only when the channel id is unknown. The fresh PreviewWinCell stored under
	 * "winCell" is what getPreviewWinCell and isTalking read later.
	 */
	public boolean playChannel(int index, int channelId) {
		boolean ret;
		Channel channel = ChannelManager.instance().getChannelByID(channelId);
		if (channel == null) {
			ret = false;
		} else {
			DirectRTCamera directCamera = this.transferDirCamera(channel);
			mPlayWindow.addCamera(index, directCamera);
			PreviewWinCell winCell = new PreviewWinCell();
			mPlayWindow.addFlag(index, "winCell", winCell);
			mPlayWindow.playAsync(index);
			if (mCallback != null) {
				mCallback.onOpenEvent();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Leaves playback mode without restarting, stops and clears every window, then places the
	 * channels at positions matching list order. An unknown id leaves a gap: with [5, 99, 7] and
	 * 99 missing, windows 0 and 2 are filled. Only the current page is started.
	 */
	public void playChannels(List<Integer> channelIds) {
		stopPlaybackAndStartPreView(mPlaybackIndex, false);
		mPlayWindow.stopCurPageAsync();
		mPlayWindow.clearCameras();
		for (int i = 0; i < channelIds.size(); i++) {
			Channel channel = ChannelManager.instance().getChannelByID(
					channelIds.get(i));
			if (channel == null) {
				continue;
			}
			DirectRTCamera directCamera = this.transferDirCamera(channel);
			mPlayWindow.addCamera(i, directCamera);
			PreviewWinCell winCell = new PreviewWinCell();
			mPlayWindow.addFlag(i, "winCell", winCell);
		}
		mPlayWindow.playCurPageAsync();
		if (mCallback != null) {
			mCallback.onOpenEvent();
		}
	}

	/**
	 * Toggles the selected window between live and playback. Times are in seconds, as the Date
	 * conversion multiplies by 1000: with a current time of 1000 and an interval of 30, playback
	 * covers 970 to 1000. Playback is entered only when the live stream is already playing.
	 */
	public void onRealTimeClick(int interval) {

		int selectIndex = mPlayWindow.getSelectedWindowIndex();

		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
				.getCamera(selectIndex);
		if (camera != null) {
			// The zoom flash is stopped because the window is about to change streams.
			if (isEPTZing(selectIndex)) {
				mPlayWindow.stopToolbarBtnFlash(selectIndex,
						TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
			}
			if (mIsPlayback) {
				LogHelper.d("playback",
						"", null);
				stopPlaybackAndStartPreView(selectIndex, true);// 停止回放，开始监控画面
			} else {
				if (mPlayWindow.isStreamPlayed(selectIndex)) {
					LogHelper.d("playback",
				"", null);
					mIsPlayback = true;
					mPlaybackIndex = -1;
					if (mCallback != null) {
						mCallback.onChangeMenuState(true, selectIndex);
					}
					Camera secondCamera = mPlayWindow
							.getBrotherCamera(selectIndex);
					long eTime = mPlayWindow.getCurTime(selectIndex);
					if (secondCamera == null) {
						LogHelper.d("playback",
								"", null);
						DirectPBCamera pbCamera = new DirectPBCamera();
						pbCamera.loginParam = camera.loginParam;
						pbCamera.channel = camera.channel;
						// The playback stream type is derived from the live camera's stream type.
						pbCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());
						pbCamera.beginTime = eTime - interval;
						pbCamera.endTime = eTime;
						Date d_begin = new Date((eTime-interval) * 1000L);
						Date d_end = new Date(eTime * 1000L);
						LogHelper.d("playback",
								""+ d_begin.toGMTString() +"----"+d_end.toGMTString(), null);
						mPlayWindow.addBrotherCamera(selectIndex,
								BASE_BROTHER_INDEX, pbCamera);
					} else {
						LogHelper.d("playback",
								"", null);
						// An existing brother camera is reused: its time window and stream type
						// are updated, then it is registered again under the same offset.
						DirectPBCamera pbCamera = (DirectPBCamera) secondCamera;
						Time startTime = new Time(mPlayWindow.getCurTime(selectIndex)
								- interval);
						Time endTime = new Time(mPlayWindow.getCurTime(selectIndex));
						pbCamera.beginTime = mPlayWindow.getCurTime(selectIndex)
								- interval;
						pbCamera.endTime = mPlayWindow.getCurTime(selectIndex);
						pbCamera.streamType = StreamTypeUtils
								.getPlayBackTypeByRealPlayType(camera.getStreamType());
						LogHelper.d("playback",
								""+ startTime.toString() +"----"+endTime.toString() +""+pbCamera.streamType, null);
						mPlayWindow.addBrotherCamera(selectIndex,
								BASE_BROTHER_INDEX, pbCamera);
					}
					// Switches the window to its paired camera, then starts that camera
					// asynchronously.
					mPlayWindow.switchPlayer(selectIndex, true);
					mPlayWindow.playAsync(selectIndex);
				}
			}
		}
	}

	public boolean isPlayback() {
		return mIsPlayback;
	}

	public boolean isPlaying() {
		int selectIndex = mPlayWindow.getSelectedWindowIndex();
		return mPlayWindow.isStreamPlayed(selectIndex);
	}

	/**
	 * True for any channel whose previewNo is not -1; false for an empty window.
	 */
	public boolean isZeroWindow() {
		Channel channel = getChannelByCurWindow();
		return channel != null && channel.getPreviewNo() != -1;
	}

	/**
	 * A scale above 1 means the window is zoomed in, which drives the EPTZ button flash.
	 */
	public boolean isEPTZing(int index) {
		return mPlayWindow.getScale(index) > 1 ? true : false;
	}

	public PreviewWinCell getPreviewWinCell(int index) {
		return (PreviewWinCell) mPlayWindow.getFlag(index, "winCell");
	}

	public boolean isRecording() {
		int selectIndex = mPlayWindow.getSelectedWindowIndex();
		return mPlayWindow.isRecording(selectIndex);
	}

	public boolean isTalking(int index) {
		PreviewWinCell winCell = getPreviewWinCell(index);
		return winCell == null ? false : winCell.isTalking();
	}

	/**
	 * Does nothing while sound is off. Closing all audio first keeps only one window audible.
	 */
	public void openAudio(int index) {
		if (mIsSoundOn) {
			mPlayWindow.closeAllAudio();
			mPlayWindow.playAudio(index);
		}
	}

	@Override
	public void switchAudio(int index) {
		if (mPlayWindow == null) {
			return;
		}
		mPlayWindow.closeAllAudio();
		if (mIsSoundOn) {
			mIsSoundOn = false;
		} else {
			mIsSoundOn = true;
			mPlayWindow.playAudio(index);
		}
		if (mCallback != null) {
			mCallback.onAudioChange(mIsSoundOn);
		}
	}

	/**
	 * Returns without a callback when sound is already off, so listeners are not told of an
	 * unchanged state.
	 */
	public void stopAudio() {
		if (mIsSoundOn) {
			mPlayWindow.closeAllAudio();
			mIsSoundOn = false;
			if (mCallback != null) {
				mCallback.onAudioChange(mIsSoundOn);
			}
		}
	}

	/**
	 * The waiting, refreshing and open states stop all three toolbar flashes.
	 */
	public void showWaitingWindow(int index) {
		setIconMode(WIN_STATES.PROGRESS, index, null);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX,
				IWindowComponent.FlashMode.Normal);
	}

	/**
	 * Sets each toolbar flash to match the window's recording, talk and zoom state.
	 */
	public void showPlayingWindow(int index) {
		setIconMode(WIN_STATES.PLAYING, index, null);
		if (mPlayWindow.isRecording(index)) {
			mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX,
					IWindowComponent.FlashMode.Normal);
		} else {
			mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX,
					IWindowComponent.FlashMode.Normal);
		}
		if (isTalking(index)) {
			mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_TALK_INDEX,
					IWindowComponent.FlashMode.Normal);
		} else {
			mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX,
					IWindowComponent.FlashMode.Normal);
		}
		if (isEPTZing(index)) {
			mPlayWindow.startToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX,
					IWindowComponent.FlashMode.Normal);
		} else {
			mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX,
					IWindowComponent.FlashMode.Normal);
		}
	}

	public void showRefreshingWindow(int index) {
		setIconMode(WIN_STATES.REFRESH, index, null);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX,
				IWindowComponent.FlashMode.Normal);
	}

	public void showOpenWindow(int index) {
		setIconMode(WIN_STATES.NORMAL, index, null);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_RECORD_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_TALK_INDEX,
				IWindowComponent.FlashMode.Normal);
		mPlayWindow.stopToolbarBtnFlash(index, TOOLBAR_EPTZ_INDEX,
				IWindowComponent.FlashMode.Normal);
	}

	/**
	 * SDK message hook that returns true only for codes 12291 and 12299, forwarding dwUser to the
	 * matching callback; every other code returns false.
	 */
	@Override
	public boolean invoke(int emMessage, long dwUser, Object pParam,
			String sDevSerial, int nLen) {
		boolean ret = true;
		LogHelper.d("door", ""+emMessage, null);
		switch (emMessage) {
		case 12291:
			if (mCallback != null) {
				mCallback.onAutoTalkStop(dwUser);
			}
			break;
		case 12299:
			if (mCallback != null) {
				mCallback.onAutoTalkFalid(dwUser);
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	/**
	 * Brother indices are accepted and reduced first. With 4 cells per page, page 1 covers
	 * positions 4 to 7, so position 6 counts as current and 8 does not.
	 */
	public boolean checkInCurrentPage(int index) {
		boolean ret = false;
		index = getRealIndex(index);
		if (mPlayWindow.getCamera(index) != null) {
			int winPos = mPlayWindow.getWinPosition(index);
			int curPage = mPlayWindow.getCurrentPage();
			int pageNum = mPlayWindow.getPageCellNumber();
			if ((winPos >= curPage * pageNum)
					&& (winPos < (curPage + 1) * pageNum)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Checks only the windows on the current page. A window bound to this device with no matching
	 * channel reports error 105 with the "channel not exist" text; otherwise it is stopped and
	 * reported with a "device - channel" name. act is used only to read string resources.
	 */
	public void disconnect(int DeviceId, Activity act) {
		int curPage = mPlayWindow.getCurrentPage();
		int pageCellNum = mPlayWindow.getPageCellNumber();
		for (int i = curPage * pageCellNum; i < (curPage + 1) * pageCellNum; i++) {
			int index = mPlayWindow.getWinIndex(i);
			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
					.getCamera(index);
			if (camera != null) {
				if (DeviceId == Integer
						.parseInt(camera.loginParam.deviceID)) {
					Channel channel = getChannelByWindowIndex(index);
					if (channel == null) {
						Bundle data = new Bundle();
						data.putInt("num", index);
						data.putString("textName",
								act.getString(R.string.push_chn_not_exist));
						if (mCallback != null) {
							mCallback.onError(105,
									data);
						}
					} else {
						mPlayWindow.stopAsync(index);
						String chnName = DeviceManager.instance()
								.getDeviceByID(channel.getdId()).getDeviceName()
								+ "-" + channel.getName();
						Bundle data = new Bundle();
						data.putInt("num", index);
						data.putString("textName",
								act.getString(R.string.dev_state_disconnected)
										+ " - " + chnName);
						if (mCallback != null) {
							mCallback.onError(105,
									data);
						}
					}
				}
			}
		}
	}

	/**
	 * With no cameras open, restores the saved split and channels; a saved record with no channels
	 * fires onAutoTalkStop(0) instead, and no record at all does nothing. With cameras open, it
	 * saves and closes them.
	 */
	public void onMemorySwitchClick() {

		if (mPlayWindow.getAllCameras().size() == 0) {
			MemoryChannel memoryChannel = MemoryChannelManager.instance()
					.getMemoryChannel();
			if (memoryChannel != null) {
				int splite = memoryChannel.getSplite();
				List<Integer> channelIds = memoryChannel.getChannelIds();
				if (channelIds.size() == 0) {
					if (mCallback != null) {
						mCallback.onAutoTalkStop(0);
					}
				} else {
					if (mCallback != null) {
						mCallback.onChangeSplit(splite);
					}
					playChannels(channelIds);
				}
			}
		} else {
			saveAndcloseAll();
		}
	}

	/**
	 * With isNeedCameras true an empty grid is not saved, so it cannot overwrite the stored
	 * layout; with false an empty list is stored. Cameras that map to no channel are dropped, and
	 * the page cell count is stored as the split.
	 */
	public void saveAllPlayer(boolean isNeedCameras) {
		if (isNeedCameras) {
			if (mPlayWindow.isCameraMapEmpty()) {
				return;
			}
		}
		if (!mIsPushEvent) {
			MemoryChannel memoryChannel = new MemoryChannel();
			memoryChannel.setSplite(mPlayWindow.getPageCellNumber());
			List<Integer> channleIds = new ArrayList<Integer>();
			Map<Integer, Camera> playCameras = mPlayWindow.getAllCameras();
			for (Integer key : playCameras.keySet()) {
				Channel channel = cameraToChannel((DirectBaseCamera) playCameras.get(key));
				if (channel != null) {
					channleIds.add(channel.getId());
				}
			}
			memoryChannel.setChannelIds(channleIds);
			// There is only one memory record: it is added the first time and updated after that.
			if (MemoryChannelManager.instance().getMemoryChannel() == null) {
				MemoryChannelManager.instance().addMemoryChannel(memoryChannel);
			} else {
				MemoryChannelManager.instance().upDateMemoryChannel(
						memoryChannel);
			}
		}
	}

	@Override
	public void onMoveWindowBegin(int srcIndex) {
		super.onMoveWindowBegin(srcIndex);
		if (mPlayWindow.getCamera(srcIndex) != null) {
			if (mCallback != null) {
				mCallback.onMoveWindowBegin(srcIndex);
			}
		}
	}

	@Override
	public boolean onMoveWindowEnd(int index, float x, float y) {
		if (mPlayWindow.getCamera(index) == null) {
			return super.onMoveWindowEnd(index, x, y);
		}
		if (mCallback != null) {
			mCallback.onMoveWindowEnd(index, x, y);
		}
		return super.onMoveWindowEnd(index, x, y);
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
		super.onMovingWindow(index, x, y);
		if (mPlayWindow.getCamera(index) != null) {
			if (mCallback != null) {
				mCallback.onMovingWindow(index, x, y);
			}
		}
	}

	/**
	 * The work runs on the pool thread, because it sleeps between the two commands. It is skipped
	 * if there is no login, no camera or no playing stream. An interrupted sleep still sends the
	 * stop command.
	 */
	public void onPTZControl(final int selectIndex, final int direction,
			final byte parameter1, final byte parameter2, final boolean isStop) {
		Runnable realTask = new Runnable() {

			@Override
			public void run() {
				long lLoginID = getLoginHandleByIndex(selectIndex, 0);
				if (lLoginID == 0) {
					return;
				}
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(selectIndex);
				if (camera == null) {
					return;
				}
				if (!mPlayWindow.isStreamPlayed(selectIndex)) {
					return;
				}

				// 先发送开始命令，200毫秒后发送停止命令
				INetSDK.SDKPTZControl(lLoginID, camera.channel, direction,
						parameter1, parameter2, (byte) 0, false);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				INetSDK.SDKPTZControl(lLoginID, camera.channel, direction,
						parameter1, parameter2, (byte) 0, true);
			}
		};
		LogHelper.i(TAG, "executorService.submit ret:" + mExecutorService.submit(realTask), null);
	}

	@Override
	public boolean onWindowDBClick(int index, int split) {
		if (mCallback != null) {
			return mCallback.onWindowDBClick(index, split);
		}
		return false;
	}

	@Override
	public void onResumeWindowSize(int srcIndex, int deltaX, int deltaY) {
		super.onResumeWindowSize(srcIndex, deltaX, deltaY);
		if (mCallback != null) {
			mCallback.onResumeWindowSize(srcIndex, deltaX, deltaY);
		}
	}

	@Override
	public void onMaximineWindowSize(int srcIndex, int deltaX, int deltaY) {
		super.onMaximineWindowSize(srcIndex, deltaX, deltaY);
		if (mCallback != null) {
			mCallback.onMaximineWindowSize(srcIndex, deltaX, deltaY);
		}
	}

	@Override
	public void onRecordStop(int index, int mode) {
		super.onRecordStop(index, mode);
		if (mCallback != null) {
			mCallback.onRecordStop(index, mode);
		}
	}

	@Override
	public void onWindowSelected(int index) {
		super.onWindowSelected(index);
		if (mCallback != null) {
			mCallback.onWindowSelected(index);
		}
	}

	@Override
	public void onSwapCell(int first, int second) {
		super.onSwapCell(first, second);
		if (mCallback != null) {
			mCallback.onSwapCell(first, second);
		}
	}

	@Override
	public boolean onWindowLongPressBegin(int index, IWindowListener.Direction direction) {
		if (mCallback != null) {
			return mCallback.onWindowLongPressBegin(index, direction);
		}
		return false;
	}

	@Override
	public void onControlClick(int index, IWindowListener.ControlType type) {
		if (type == IWindowListener.ControlType.Control_Open) {
			if (mIsPushEvent) { // push事件期间，屏蔽掉打开设备列表的事件

			} else {
				if (mIsShowDeviceList) {
					return;
				}
				mIsShowDeviceList = true;
				if (mCallback != null) {
					mCallback.onOpenDeviceList(index);
				}
			}
		} else if (type == IWindowListener.ControlType.Control_Reflash) {
			if (mCallback != null) {
				mCallback.onReflash(index);
			}
		}
	}

	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {
		super.onSlippingBegin(direction);
		if (mCallback != null) {
			mCallback.onSlippingBegin(direction);
		}
	}

	@Override
	public void onSplitNumber(int x, int y, int width, int height) {
		if (mCallback != null) {
			mCallback.onSplitNumber(x, y, width, height);
		}
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {
		super.onSlippingEnd(direction);
		if (mCallback != null) {
			mCallback.onSlippingEnd(direction);
		}
	}

	/**
	 * Maps the player status to a centre icon; any unknown status falls back to NORMAL.
	 */
	public void setCenterIcon(int index) {
		switch (mPlayWindow.getPlayerStatus(index)) {
		case PlayWindow.STATUS_PLAYING:
			setIconMode(WIN_STATES.PLAYING, index, null);
			break;
		case PlayWindow.STATUS_STOPPED:
			setIconMode(WIN_STATES.NORMAL, index, null);
			break;
		case PlayWindow.STATUS_OPENING:
			setIconMode(WIN_STATES.PROGRESS, index, null);
			break;
		case PlayWindow.STATUS_FAILED:
			setIconMode(WIN_STATES.REFRESH, index, null);
			break;
		default:
			setIconMode(WIN_STATES.NORMAL, index, null);
			break;
		}
	}

	@Override
	public void unInit() {
		mCallback = null;
		mExecutorService.shutdown();
		super.unInit();
	}

	@Override
	public void onSelectWinIndexChange(int preIndex, int curIndex) {
		super.onSelectWinIndexChange(preIndex, curIndex);

		if (mCallback != null) {
			mCallback.onSelectWinIndexChange(preIndex, curIndex);
		}
	}

	@Override
	public void onPTZZoomEnd(int selectIndex, IWindowListener.ZoomType zoomType) {
		super.onPTZZoomEnd(selectIndex, zoomType);

		if (mCallback != null) {
			mCallback.onPTZZoomEnd(selectIndex, zoomType);
		}
	}

	@Override
	public void onPlayFinished(final int winIndex) {
		super.onPlayFinished(winIndex);
		mhandler.post(new Runnable() {
			@Override
			public void run() {
				int realIndex = getRealIndex(winIndex);
				LogHelper.d("playback",
				"", null);
				stopPlaybackAndStartPreView(realIndex, true);
			}
		});
	}

	@Override
	public void onPlayerResult(int index, int result, int type) {
		LogHelper.d(TAG, "onPlayerResult:" + index + ",type:"+type, null);
		if (mCallback != null) {
			mCallback.onPlayerResult(index, result, type);
		}
	}

	@Override
	public void onEZooming(int selectIndex, float focus) {
		if (isPlaying() == true) {
			if (focus <= 1.0f) {
				mPlayWindow.stopToolbarBtnFlash(selectIndex, TOOLBAR_EPTZ_INDEX,
						IWindowComponent.FlashMode.Normal);
			} else {
				mPlayWindow.startToolbarBtnFlash(selectIndex, TOOLBAR_EPTZ_INDEX,
						IWindowComponent.FlashMode.Normal);
			}
		}

	}

	@Override
	public void onEZoomEnd(int index) {
		super.onEZoomEnd(index);
	}
	
	/**
	 * Does nothing unless playback mode is on. It clears the mode, resets the index and stops
	 * snapshots; only with isStart true does it switch the window back to live and restart it.
	 * playChannels passes false because it clears the windows right after.
	 */
	public void stopPlaybackAndStartPreView(int index, boolean isStart) {
		if (mIsPlayback) {
			LogHelper.d("playback",
					"", null);
			if (mCallback != null) {
				mCallback.onChangeMenuState(false, index);
			}
			mIsPlayback = false;
			mPlaybackIndex = -1;
			stopSnapShoting();
			if (isStart) {
				mPlayWindow.switchPlayer(index, true);
				mPlayWindow.playAsync(index);
			}
		}
	}
}
