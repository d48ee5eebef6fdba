/*
 * Reads one channel's encode configuration, its encode capabilities and the device's channel names
 * on a background thread, then hands them all to a listener on the UI thread. doInBackground gets
 * the device's login handle and fills a channel-name list. It then fills mEncodeInfo, and after
 * that mEncodeCapabilities and mVideoStandar. onPostExecute forwards the result code and these
 * objects.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.chennelname.ChannelNameServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class GetEncodeInfoEXTask extends AsyncTask<String, Integer, Integer> {
	private int mChannelNum;
	private OnGetEncodeInfoEXResultListener mListener;
	private Device mLoginDevice;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private VideoStandar mVideoStandar;
	private ArrayList<String> mChannelNames;

	/**
	 * The holders for encode info, video standard and capabilities are created here, so the
	 * listener never gets null for them, even when a step fails.
	 */
	public GetEncodeInfoEXTask(Device loginDevice, int channelNum,
			OnGetEncodeInfoEXResultListener listener) {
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
		// A handle of 0 means no login: the device's error code is returned, and mChannelNames
		// stays null for the listener.
		if (loginHandleID == 0) {
			return loginHandle.errorCode;
		}
		
		mChannelNames = new ArrayList<String>();
        ChannelNameServer.instance().getChannelNames(loginHandle, -1, mChannelNames);
        
		int findErrorID = EncodeConfigServer.instance().getEncodeInfo(loginHandleID, mChannelNum, mEncodeInfo);
		if (findErrorID != 0){
			return findErrorID;
		}
		
		// This runs only after getEncodeInfo returned 0, and is passed the mEncodeInfo that call
		// just filled.
		findErrorID = EncodeConfigServer.instance().getEncodeCaps(loginHandleID, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
		
		if (findErrorID != 0){
			return findErrorID;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetEncodeInfoEXResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar, mChannelNames);
		}
	}

	public interface OnGetEncodeInfoEXResultListener {
		public void OnGetEncodeInfoEXResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapabilities, VideoStandar videoStandar, ArrayList<String> channelNames);
	}
}
