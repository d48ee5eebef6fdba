/*
 * Builds its layout in code: a single-split PlayWindow takes the free height above a caption
 * TextView. The caption and the camera both come from the "::" fields of the msg extra. The device
 * is looked up by the id in field 1; when it is found, cell 0 gets a live or playback camera and
 * starts playing, and onDestroy stops it.
 */
package com.mm.android.direct.push;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.uc.PlayWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Plays one received alarm's channel, the record in extra "msg" (device name, device id, channel,
 * alarm type, time), with the alarm's text as caption. Extra "pushType" is how it was pushed (an
 * index of push_display_type; 3 = a door-station call): a video push (0) plays the device's
 * recording from the alarm time until now, the others play the channel live.
 */
public class PushEventsTabActivity extends BaseActivity {
	private PlayWindow mPlayWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] msg = getIntent().getStringExtra("msg").split("::");
		int pushType = getIntent().getIntExtra("pushType", 0);
		String[] pushTypes = getResources().getStringArray(R.array.push_display_type);
		// Channels are shown counting from 1, so field 2 = 0 is shown as channel 1.
		String text = msg[0] + "\n" + getString(R.string.remote_chn_num) + " " + (Integer.parseInt(msg[2]) + 1)
				+ "\n" + StringUtility.getAlarmStringByType(this, msg[3]) + "\n" + msg[4];
		// A pushType beyond the label array adds no line instead of failing.
		if (pushType < pushTypes.length) {
			text += "\n" + pushTypes[pushType];
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setTextSize(18);
		view.setText(text);
		mPlayWindow = new PlayWindow(this);
		mPlayWindow.setId(R.id.play_window);
		mPlayWindow.setSplit(1);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the play window fill whatever height the caption leaves.
		layout.addView(mPlayWindow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(view);
		setContentView(layout);
		Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(msg[1]));
		// With an unknown device id no camera is added, and only the caption shows.
		if (device != null) {
			mPlayWindow.addCamera(0, getCamera(device, Integer.parseInt(msg[2]), msg[4], pushType));
			mPlayWindow.playAsync(0);
		}
	}

	private DirectBaseCamera getCamera(Device device, int channel, String time, int pushType) {
		// Starts from the live stream type of the device's preview setting, and a video push
		// converts it to the matching playback type.
		int streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
		DirectBaseCamera camera = new DirectRTCamera();
		if (pushType == 0) {
			DirectPBCamera pbCamera = new DirectPBCamera();
			try {
				// Parses the alarm time in the phone's default time zone to seconds. On a parse
				// error the error is only printed and beginTime is not assigned.
				pbCamera.beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Playback runs from the alarm time to the moment the camera is built, in seconds.
			pbCamera.endTime = System.currentTimeMillis() / 1000;
			streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(streamType);
			camera = pbCamera;
		}
		camera.loginParam = LoginModule.instance().getLoginParam(device);
		camera.channel = channel;
		camera.streamType = streamType;
		return camera;
	}

	@Override
	protected void onDestroy() {
		// Called whether or not a camera was added to cell 0.
		mPlayWindow.stopAsync(0);
		super.onDestroy();
	}
}
