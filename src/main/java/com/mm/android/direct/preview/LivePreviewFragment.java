/*
 * Owns a LivePreviewManager bound to the play window for the life of the view and routes every
 * button through one onClick. It reacts to the manager's callbacks by refreshing the page
 * indicator, button states and window marks. Channels are picked in DeviceListActivity: single
 * mode fills the window that asked, multi mode fills several, and the result comes back through
 * onActivityResult. Talk is started through TalkModule and tracked by the window cell it runs in,
 * so the talk button toggles between starting and stopping.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * The live preview screen: the play window with its page indicator and the preview buttons.
 */
public class LivePreviewFragment extends BaseFragment implements PreviewCallback, View.OnClickListener,
		TalkModule.TalkCallBack {
	/**
	 * The request code checked in onActivityResult; results for other codes are ignored there.
	 */
	private static final int REQUEST_DEVICE_LIST = 1;

	/** Seconds that instant replay goes back. */
	private static final int REPLAY_INTERVAL = 30;

	private LivePreviewManager mManager;
	private PlayWindow mPlayWindow;
	private PageTips mPageTips;
	private View mPtzBar;
	private View mSoundBtn;
	private View mReplayBtn;
	private View mTalkBtn;
	/**
	 * The window that asked for a channel through onOpenDeviceList; a single-channel result is
	 * played into it.
	 */
	private int mOpenIndex;
	/** The window of the running talk, and whether it is with a door station. */
	private PreviewWinCell mTalkCell;
	private boolean mTalkVTO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_preview, container, false);
		view.findViewById(R.id.title_left_image).setBackgroundResource(R.drawable.title_btn_menu);
		view.findViewById(R.id.title_left_image).setOnClickListener(this);
		view.findViewById(R.id.title_right_image).setBackgroundResource(R.drawable.title_add_btn);
		view.findViewById(R.id.title_right_image).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_preview);
		mPlayWindow = (PlayWindow) view.findViewById(R.id.play_window);
		mPageTips = (PageTips) view.findViewById(R.id.page_tips);
		mPtzBar = view.findViewById(R.id.ptz_bar);
		mSoundBtn = view.findViewById(R.id.preview_sound);
		mReplayBtn = view.findViewById(R.id.preview_replay);
		mTalkBtn = view.findViewById(R.id.preview_talk);
		// Every listed view sends its clicks to onClick. The four PTZ arrows fall into its default
		// branch, so each needs a numeric string tag.
		int[] buttons = {R.id.preview_sound, R.id.preview_replay, R.id.preview_ptz, R.id.preview_memory,
				R.id.preview_unlock, R.id.preview_talk, R.id.ptz_up, R.id.ptz_down, R.id.ptz_left, R.id.ptz_right};
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}

		// The manager is built for each view and released in onDestroyView, so a recreated view
		// gets a fresh one.
		mManager = new LivePreviewManager();
		mManager.init(mPlayWindow);
		mManager.setCallBack(this);
		mManager.setHandler(new Handler());
		refreshPageTips();
		return view;
	}

	@Override
	public void onDestroyView() {
		mManager.unInit();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Read once, so every button acts on the window that was selected at the moment of the
		// click.
		int index = mPlayWindow.getSelectedWindowIndex();
		switch (v.getId()) {
		case R.id.title_left_image:
			UIUtility.showLeftMainMenu(this);
			break;
		case R.id.title_right_image:
			openDeviceList(DeviceListActivity.TYPE_MULTI);
			break;
		case R.id.preview_sound:
			mManager.switchAudio(index);
			break;
		case R.id.preview_replay:
			mManager.onRealTimeClick(REPLAY_INTERVAL);
			break;
		case R.id.preview_ptz:
			mPtzBar.setVisibility(mPtzBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.preview_memory:
			mManager.onMemorySwitchClick();
			break;
		case R.id.preview_unlock:
			unLock();
			break;
		case R.id.preview_talk:
			// A non-null mTalkCell means a talk is running, so the same button stops it.
			if (mTalkCell != null) {
				stopTalk();
			} else {
				startTalk(index);
			}
			break;
		default:
			// The PTZ arrows carry the SDK's direction code as their tag.
			mManager.onPTZControl(index, Integer.parseInt((String) v.getTag()), (byte) 0, (byte) 4, false);
			break;
		}
	}

	private void unLock() {
		final Device device = mManager.getDevcieByCurWindow();
		final Channel channel = mManager.getChannelByCurWindow();
		// Nothing happens when the selected window has no device or no channel.
		if (device == null || channel == null) {
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return mManager.unLock(device, "", channel.getNum());
			}

			@Override
			protected void onPostExecute(Integer error) {
				// The result can arrive after the fragment has left its activity; it is then
				// dropped without a toast.
				if (getActivity() != null) {
					showToast(error == 0 ? getString(R.string.preview_unlock_success)
							: ErrorHelper.getError(error, getActivity()));
				}
			}
		}.execute();
	}

	/** Talks with the window's device; a door station through its call (the VTO talk path). */
	private void startTalk(int index) {
		Device device = mManager.getDevcieByWindowIndex(index);
		if (device == null) {
			return;
		}
		IN_StartTalkParam in = new IN_StartTalkParam();
		in.mLoginDevice = device;
		in.mIndex = index;
		in.mIsVTO = device.isHasVTO();
		// Kept so stopTalk passes the same door-station flag as the start and, in that case, also
		// asks for a disconnect.
		mTalkVTO = in.mIsVTO;
		// The callback is set before starting so that onStartTalkResult reaches this fragment.
		TalkModule.instance().setCallback(this);
		TalkModule.instance().startTalk(in);
	}

	private void stopTalk() {
		IN_StopTalkParam in = new IN_StopTalkParam();
		in.mIsVTO = mTalkVTO;
		in.mIsDisConnect = mTalkVTO;
		TalkModule.instance().stopTalk(in);
		// Local talk state is cleared at once; the stop-result callback does nothing here.
		mTalkCell.setTalking(false);
		mTalkCell = null;
		mTalkBtn.setSelected(false);
	}

	@Override
	public void onStartTalkResult(int errorCode, int index, int deviceID, TalkOutParam out) {
		// On failure mTalkCell stays null, so the next tap tries to start again.
		if (errorCode != TalkModule.TALK_OK) {
			showToast(R.string.preview_talk_failed);
			return;
		}
		mTalkCell = mManager.getPreviewWinCell(index);
		mTalkCell.setTalking(true);
		mTalkBtn.setSelected(true);
	}

	@Override
	public void onStopTalkResult(int errorCode) {
	}

	/** The device ended (or failed) the talk of that login: it stops here too and the user is told. */
	private void onTalkEnded(final long loginHandle, final int message) {
		// Runs on the UI thread because it touches views. Events for a login other than the one
		// TalkServer holds, or events arriving when no talk runs, are ignored.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTalkCell != null && loginHandle == TalkServer.instance().getLoginHandle()) {
					stopTalk();
					showToast(message);
				}
			}
		});
	}

	private void openDeviceList(String type) {
		// Database ids of the channels already in windows, sent as openChannels.
		ArrayList<Integer> opened = new ArrayList<Integer>();
		for (int index : mPlayWindow.getAllCameras().keySet()) {
			Channel channel = mManager.getChannelByWindowIndex(index);
			if (channel != null) {
				opened.add(channel.getId());
			}
		}
		Intent intent = new Intent(getActivity(), DeviceListActivity.class);
		intent.putIntegerArrayListExtra("openChannels", opened);
		intent.putExtra("type", type);
		intent.putExtra("source", DeviceListActivity.SOURCE_LIVE);
		startActivityForResult(intent, REQUEST_DEVICE_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every result and before the checks, so a cancelled list also resets the
		// flag.
		mManager.setShowDevList(false);
		if (requestCode != REQUEST_DEVICE_LIST || data == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			// A missing channelId reaches playChannel as -1.
			mManager.playChannel(mOpenIndex, data.getIntExtra("channelId", -1));
		} else if (resultCode == Activity.RESULT_FIRST_USER) {
			// RESULT_FIRST_USER carries a list of ids under gIds, played across several windows.
			mManager.playChannels(data.getIntegerArrayListExtra("gIds"));
		}
	}

	/** One page per split's worth of windows up to the last one in use. */
	private void refreshPageTips() {
		// The selected window counts even when it is empty. Example: split 4, cameras in windows 0
		// and 5, selected window 1 and current page 0 give last 5, so 5/4+1 = 2 pages and tip 1.
		int last = mPlayWindow.getSelectedWindowIndex();
		for (int index : mPlayWindow.getAllCameras().keySet()) {
			last = Math.max(last, index);
		}
		int split = mPlayWindow.getPageCellNumber();
		mPageTips.setCurrentTip(last / split + 1, mPlayWindow.getCurrentPage() + 1, false);
	}

	@Override
	public void onOpenDeviceList(int index) {
		mOpenIndex = index;
		openDeviceList(DeviceListActivity.TYPE_SINGLE);
	}

	@Override
	public void onOpenEvent() {
		refreshPageTips();
	}

	@Override
	public void onCloseAll() {
		refreshPageTips();
	}

	@Override
	public void onSelectWinIndexChange(int preIndex, int curIndex) {
		refreshPageTips();
	}

	@Override
	public void onChangeSplit(int split) {
		// The split is set before refreshing, because the page count depends on getPageCellNumber.
		mPlayWindow.setSplit(split);
		refreshPageTips();
	}

	@Override
	public void onChangeMenuState(boolean isPlayback, int index) {
		mReplayBtn.setSelected(isPlayback);
	}

	@Override
	public void onAudioChange(boolean isSoundOn) {
		mSoundBtn.setSelected(isSoundOn);
	}

	@Override
	public void onError(int code, Bundle data) {
		// The window number and its text come from the "num" and "textName" extras.
		mManager.setIconMode(LivePreviewManager.WIN_STATES.REFRESH, data.getInt("num"), data.getString("textName"));
	}

	@Override
	public void onPlayerResult(int index, int result, int type) {
		mManager.setCenterIcon(index);
	}

	@Override
	public void onReflash(int index) {
		mPlayWindow.playAsync(index);
	}

	@Override
	public void onAutoTalkStop(long loginHandle) {
		// Both automatic endings share onTalkEnded and differ only in the toast text.
		onTalkEnded(loginHandle, R.string.preview_talk_stopped);
	}

	@Override
	public void onAutoTalkFalid(long loginHandle) {
		onTalkEnded(loginHandle, R.string.preview_talk_failed);
	}

	@Override
	public void onDisconnect(int deviceId) {
		mManager.disconnect(deviceId, getActivity());
	}

	/**
	 * The window hooks below do nothing here; onWindowDBClick and onWindowLongPressBegin return
	 * false.
	 */
	@Override
	public void onMoveWindowBegin(int index) {
	}

	@Override
	public void onMoveWindowEnd(int index, float x, float y) {
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
	}

	@Override
	public boolean onWindowDBClick(int index, int split) {
		return false;
	}

	@Override
	public void onResumeWindowSize(int index, int deltaX, int deltaY) {
	}

	@Override
	public void onMaximineWindowSize(int index, int deltaX, int deltaY) {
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
	public boolean onWindowLongPressBegin(int index, IWindowListener.Direction direction) {
		return false;
	}

	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {
	}

	@Override
	public void onSplitNumber(int x, int y, int width, int height) {
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {
	}

	@Override
	public void onPTZZoomEnd(int index, IWindowListener.ZoomType zoomType) {
	}
}
