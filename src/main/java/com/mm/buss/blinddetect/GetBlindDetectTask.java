/*
 * Loads the blind-detect (shelter) configuration of one channel together with the device's
 * alarm-output count, then returns both to a listener. The count query is best-effort. The config
 * read through BlindDetectServer decides the result code. The handle, count and config object are
 * kept in fields so onPostExecute can pass them on.
 */
package com.mm.buss.blinddetect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetBlindDetectTask extends AsyncTask<String, Integer, Integer>
{
	public interface OnGetBlindDetectResultListener
	{
		public void OnGetBlindDetectResult(int ret, LoginHandle handle, int nAlarmOutCount, CFG_SHELTER_INFO blindInfo);
	}
	
	private Device mLoginDevice;
	private CFG_SHELTER_INFO mBlindInfo;
	private int	mChannelNum;
	private LoginHandle mLoginHandle;
	private Integer mAlarmOutCount;
	private OnGetBlindDetectResultListener mListener;
	
	public GetBlindDetectTask(Device loginDevice, int channelNum, OnGetBlindDetectResultListener listener){
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		// The config object exists before the task runs, so the listener never receives a null
		// blindInfo, even after a failed login.
		this.mBlindInfo = new CFG_SHELTER_INFO();
		mAlarmOutCount = new Integer(0);
	}
	@Override
	protected Integer doInBackground(String... arg0)
	{
		mLoginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = mLoginHandle.handle;
		
		if (loginId == 0L) {
			return mLoginHandle.errorCode;
		}
		
		//获取报警输出通道个数
		boolean state = INetSDK.QueryIOControlState(loginId, 2, null, mAlarmOutCount, 5000);
		if(!state)
		{
			// A failed count query does not abort the task; the count becomes 0 and the config
			// read still runs.
			mAlarmOutCount = 0;			
		}
        
		return BlindDetectServer.instance().getBlindDetectConfig(loginId, mChannelNum, mBlindInfo);
	}
	@Override
	protected void onPostExecute(Integer ret) {
		if (mListener != null) {
			// mLoginHandle is passed even when login failed, so the listener can read its
			// errorCode alongside ret.
			mListener.OnGetBlindDetectResult(ret, mLoginHandle, mAlarmOutCount, mBlindInfo);
		}
	}

}
