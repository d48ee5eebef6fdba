/*
 * Writes caller-supplied video color settings to one channel of a logged-in device in the
 * background and reports a single result code on the UI thread. The settings travel as the command
 * object of a ConfigManager set call that uses the video-color command and the channel number.
 */
package com.mm.buss.color;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.FinalVar;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetVideoColorTask extends AsyncTask<String, Integer, Integer>{
	
	public interface SetVideoColorListener {
		public void onSetVideoColorListener(int ret);
	}
	
	private Device mLoginDevice;
	private int mChannelNum;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	private SetVideoColorListener mListener;
	
	public SetVideoColorTask(Device loginDevice, int channelNum, AV_CFG_ChannelVideoColor ColorInfo, SetVideoColorListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mVideoColorInfo = ColorInfo;
		mListener = listener;
	}

	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... params) {
	
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		
		// No login means nothing is sent and the handle's error code is reported.
		if (loginId == 0L) {
			return loginHandle.errorCode;
		}
		
	    IN_SetNewDevConfig in = new IN_SetNewDevConfig();
		in.nCommand = FinalVar.CFG_CMD_VIDEOCOLOR;
		in.nChannelID = mChannelNum;

		// The caller's object is sent as given; no null check is made here.
		in.nCommandObject = mVideoColorInfo;
		
		OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
		
        // Success maps to 0; otherwise the error code is taken from the output parameter.
        return ConfigManager.instance().setNewDevConfig(loginId, in, out) ? 0 : out.nErrorCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (null != mListener) {
			mListener.onSetVideoColorListener(result);
		}
	}

}
