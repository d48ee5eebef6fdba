/*
 * Writes a caller-supplied blind-detect configuration to one channel of a logged-in device and
 * reports only the result code. The work is delegated to BlindDetectServer after the login handle
 * is resolved. The listener gets that server's return value, or the handle's error code when no
 * login exists.
 */
package com.mm.buss.blinddetect;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class SetBlindDetectTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnSetBlindDetectResultListener
	{
		public void OnSetBlindDetectResult(int ret);
	}
	
	private Device mLoginDevice;
	private CFG_SHELTER_INFO blindInfo;
	private int	mChannelNum;
	
	private OnSetBlindDetectResultListener mListener;
	
	
	public SetBlindDetectTask(Device loginDevice, int channelNum, CFG_SHELTER_INFO blindInfo, OnSetBlindDetectResultListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		this.blindInfo = blindInfo;
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... arg0)
	{
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		
		// Without a valid login handle the config object is never sent.
		if (loginId == 0L) {
			return loginHandle.errorCode;
		}
        
		// The server's return value is passed unchanged to the listener.
		return BlindDetectServer.instance().setBlindDetectConfig(loginId, mChannelNum, blindInfo);
	}
	
	@Override
	protected void onPostExecute(Integer ret) {
		if (mListener != null) {
			mListener.OnSetBlindDetectResult(ret);
		}
	}
}
