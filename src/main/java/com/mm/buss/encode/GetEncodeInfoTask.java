/*
 * Reads one channel's encode configuration, then its capabilities and video standard, on a
 * background thread, and passes the result code and the three objects to a listener on the UI
 * thread.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

public class GetEncodeInfoTask extends AsyncTask<String, Integer, Integer> {
	private int mChannelNum;
	private OnGetEncodeInfoResultListener mListener;
	private Device mLoginDevice;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private VideoStandar mVideoStandar;

	public GetEncodeInfoTask(Device loginDevice, int channelNum,
			OnGetEncodeInfoResultListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mListener = listener;
		mEncodeInfo = new CFG_ENCODE_INFO();
		mVideoStandar = new VideoStandar();
		mEncodeCapabilities = new EncodeCapabilities();
	}

	@Override
	protected Integer doInBackground(String... arg0) {

		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(
				mLoginDevice);

		long loginHandleID = loginHandle.handle;
		// A zero handle means the device is not logged in, so its error code becomes the result
		// and neither config read is made.
		if (loginHandleID == 0) {
			return loginHandle.errorCode;
		}
		
		int findErrorID = EncodeConfigServer.instance().getEncodeInfo(loginHandleID, mChannelNum, mEncodeInfo);
		if (findErrorID != 0){
			return findErrorID;
		}
		
		// This is reached only when the config read succeeded, and mEncodeInfo is passed in
		// already filled by it.
		findErrorID = EncodeConfigServer.instance().getEncodeCaps(loginHandleID, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
		
		if (findErrorID != 0){
			return findErrorID;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The result is 0 only when login and both reads succeeded; otherwise the objects may
		// still hold the defaults created in the constructor.
		if (mListener != null) {
			mListener.OnGetEncodeInfoResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
		}
	}

	public interface OnGetEncodeInfoResultListener {
		public void OnGetEncodeInfoResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar);
	}
}
