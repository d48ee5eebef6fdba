/*
 * Renames one channel and then writes its encode configuration on a background thread, reporting a
 * single result code to a listener on the UI thread.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class SetEncodeInfoWithNameTask extends AsyncTask<String, Integer, Integer> {
	private int mChannelNum;
	private OnSetEncodeInfoEXResultListener mListener;
	private Device mLoginDevice;
	private CFG_ENCODE_INFO mEncodeInfo;
	private String mChannelName;

	public SetEncodeInfoWithNameTask(Device loginDevice, int channelNum, String channelName, CFG_ENCODE_INFO encodeInfo, OnSetEncodeInfoEXResultListener listener) {
		mChannelNum = channelNum;
		mChannelName = channelName;
		mLoginDevice = loginDevice;
		mEncodeInfo = encodeInfo;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... arg0) {

		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(
				mLoginDevice);

		long loginHandleID = loginHandle.handle;
		if (loginHandleID == 0) {
			return loginHandle.errorCode;
		}
		
		// The name is set first: if that fails, its error is returned and the encode configuration
		// is never written. If the later write fails, the new name stays in place.
		int errorID = EncodeConfigServer.instance().setChannelName(loginHandle.handle, mChannelNum, mChannelName);
		
		if (errorID != 0){
			return errorID;
		}

		// A result of 0 here means both the rename and the configuration write succeeded.
		return EncodeConfigServer.instance().setEncodeInfo(loginHandleID, mChannelNum, mEncodeInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnSetEncodeInfoEXResult(result);
		}
	}

	public interface OnSetEncodeInfoEXResultListener {
		public void OnSetEncodeInfoEXResult(int result);
	}
}
