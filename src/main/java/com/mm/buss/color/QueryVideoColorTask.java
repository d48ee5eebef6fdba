/*
 * Reads the video color settings of one channel from a logged-in device into a caller-supplied
 * object in the background. Only an error code reaches the listener, so the caller reads the
 * values from the object it passed in. The query goes through ConfigManager with the video-color
 * command and the channel number.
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
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryVideoColorTask extends AsyncTask<String, Integer, Integer>
{
	public interface QueryVideoColorListener
	{
		public void onQueryVideoColorListener(int errorCode);
	}
	
	private Device mLoginDevice;
	private AV_CFG_ChannelVideoColor mVideoColorInfo;
	private int mChannelNum;
	private QueryVideoColorListener mListener;
	
	public QueryVideoColorTask(Device loginDevice, int channelNum, AV_CFG_ChannelVideoColor ColorInfo, QueryVideoColorListener listener)
	{
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mVideoColorInfo = ColorInfo;
		mListener = listener;
	}
	
	@SuppressLint("UseValueOf")
	@Override
	protected Integer doInBackground(String... arg0) 
	{
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		
		if (loginId == 0L) {
			return loginHandle.errorCode;
		}
		
		// If the caller passed null, the result goes into a new object that only this task holds,
		// so the caller cannot read the values.
		if (mVideoColorInfo == null)
		{
			mVideoColorInfo = new AV_CFG_ChannelVideoColor();
		}
		
	    IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = FinalVar.CFG_CMD_VIDEOCOLOR;
		in.nChannelID = mChannelNum;
		
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();

		// The caller's object is the output target, so a successful query writes straight into it.
		out.outData = mVideoColorInfo;
        	
        // Success maps to 0; on failure the error code comes from the output parameter, not from
        // INetSDK.GetLastError.
        return ConfigManager.instance().getNewDevConfig(loginId, in, out) ? 0 : out.nErrorCode ;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if (null != mListener)
		{
			mListener.onQueryVideoColorListener(result);
		}
	}

}
