/*
 * Writes one channel's encode configuration to a logged-in device on a background thread and
 * reports the result code to a listener on the UI thread.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class SetEncodeInfoTask extends AsyncTask<String, Integer, Integer> {
	private int mChannelNum;
	private OnSetEncodeInfoResultListener mListener;
	private Device mLoginDevice;
	private CFG_ENCODE_INFO mEncodeInfo;

	public SetEncodeInfoTask(Device loginDevice, int channelNum,
			CFG_ENCODE_INFO encodeInfo,
			OnSetEncodeInfoResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		// The caller's object is kept by reference, not copied, so changing it before the task
		// runs changes what gets written.
		mEncodeInfo = encodeInfo;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... arg0) {

		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(
				mLoginDevice);

		long loginHandleID = loginHandle.handle;
		// With a zero handle the login error code is returned and nothing is written to the
		// device.
		if (loginHandleID == 0) {
			return loginHandle.errorCode;
		}
		return EncodeConfigServer.instance().setEncodeInfo(loginHandleID, mChannelNum, mEncodeInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnSetEncodeInfoResult(result);
		}
	}

	public interface OnSetEncodeInfoResultListener {
		public void OnSetEncodeInfoResult(int result);
	}
}
