/*
 * Reads the five form fields into a Device, then logs in on a background task. It copies the
 * login's channel count, serial number and door-station flag into the device and stores it to get
 * its id. It then stores one Channel per channel under that id. The progress dialog opened before
 * the task is closed in onPostExecute, which either shows the login error or finishes with
 * RESULT_OK.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a device: logs in to it to learn its serial number (kept as its UID), whether it is a door
 * station, and its channels with their names, then stores it with them.
 */
public class DeviceTypeActivity extends BaseActivity {
	private EditText[] mFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_add);
		// The order of these ids sets what values[0..4] mean in save: name, address, port, user,
		// password.
		int[] ids = {R.id.dev_name, R.id.dev_address, R.id.dev_port, R.id.dev_user, R.id.dev_password};
		mFields = new EditText[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mFields[i] = (EditText) findViewById(ids[i]);
		}
		findViewById(R.id.dev_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String[] values = new String[mFields.length];
		for (int i = 0; i < mFields.length; i++) {
			values[i] = mFields[i].getText().toString().trim();
			// Any field that is empty after trimming stops the save before a Device is built.
			if (values[i].length() == 0) {
				showToast(R.string.dev_input_empty);
				return;
			}
		}
		Device device = new Device();
		device.setDeviceName(values[0]);
		device.setIp(values[1]);
		device.setPort(Integer.parseInt(values[2]));
		device.setUserName(values[3]);
		device.setPassWord(values[4]);
		showProgressDialog(R.string.common_msg_connecting, false);
		new AddDeviceTask().execute(device);
	}

	private class AddDeviceTask extends AsyncTask<Device, Void, Integer> {
		/** Returns 0 once the device and its channels are stored, else the login's error code. */
		@Override
		protected Integer doInBackground(Device... params) {
			Device device = params[0];
			LoginHandle handle = LoginModule.instance().getLoginHandle(device);
			// A zero handle means the login failed, and nothing is stored then.
			if (handle.handle == 0) {
				return handle.errorCode;
			}
			device.setChannelCount(handle.channelNumber);
			device.setUid(handle.serialNumber);
			device.setHasVTO(handle.isVTO);
			// The device is stored first because its new id is needed as each channel's dId.
			int did = DeviceManager.instance().addDevice(device);
			List<String> names = new ArrayList<String>();
			ChannelNameModule.instance().getChannelNames(handle, -1, names);
			for (int i = 0; i < handle.channelNumber; i++) {
				Channel channel = new Channel();
				channel.setdId(did);
				channel.setNum(i);
				// Names are taken in channel order. Channels past the end of the names list get
				// the label and a 1-based number: with two names and four channels, channels 2 and
				// 3 become "<label> 3" and "<label> 4".
				channel.setName(i < names.size() ? names.get(i) : getString(R.string.remote_chn_num) + " " + (i + 1));
				channel.setVTO(handle.isVTO);
				ChannelManager.instance().addChannel(channel);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer error) {
			hindProgressDialog();
			// Any non-zero result is treated as a login error code and turned into a message by
			// ErrorHelper.
			if (error != 0) {
				showToast(ErrorHelper.getError(error, DeviceTypeActivity.this));
				return;
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
