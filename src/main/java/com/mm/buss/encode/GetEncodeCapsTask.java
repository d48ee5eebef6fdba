/*
 * Runs EncodeConfigServer.getEncodeCaps for one channel on a background thread and delivers the
 * outcome on the UI thread. The task creates its own EncodeCapabilities and VideoStandar, which
 * getEncodeCaps fills. The caller's CFG_ENCODE_INFO supplies the current settings the capability
 * query depends on. onPostExecute hands all three objects, the channel and the result code to the
 * listener.
 */
package com.mm.buss.encode;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

/**
 * 获取编码信息能力<br/>
 */
public class GetEncodeCapsTask extends AsyncTask<String, Integer, Integer>{
	private Device mLoginDevice;
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	private VideoStandar mVideoStandar;
	private OnGetEncodeCapsResultListener mListener;
	private int mChannelNum;
	
	public GetEncodeCapsTask(Device loginDevice, int channelNum, CFG_ENCODE_INFO encodeInfo, OnGetEncodeCapsResultListener listener){
		mChannelNum = channelNum;
		mLoginDevice = loginDevice;
		mEncodeInfo = encodeInfo;
		// A fresh capabilities and video standard object per task, so results from separate runs
		// never share state.
		mEncodeCapabilities = new EncodeCapabilities();
		mVideoStandar = new VideoStandar();
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... arg0) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		// With a zero handle the login error code is returned and no capability query is made.
		if(loginHandle.handle == 0){
			return loginHandle.errorCode;
		}
		
		// The result is the code from getEncodeCaps, so -1 can mean missing data as well as a
		// failed call.
		return EncodeConfigServer.instance().getEncodeCaps(loginHandle.handle, mChannelNum, mVideoStandar, mEncodeInfo, mEncodeCapabilities);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			// The listener receives the caller's own encode info object together with the objects
			// this task filled.
			mListener.OnGetEncodeCapsResult(result, mChannelNum, mEncodeInfo, mEncodeCapabilities, mVideoStandar);
		}
	}
	
	public interface OnGetEncodeCapsResultListener{
		void OnGetEncodeCapsResult(int result, int channelNum, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar);
	}
}
