/*
 * Sends a caller-built array of alarm-output control entries to a device in the background and
 * reports the result on the UI thread. doInBackground resolves the device's login handle and stops
 * with that handle's error code when no login exists. Otherwise it passes the array to
 * INetSDK.IOControl. onPostExecute hands the resulting code and the same array back to the
 * listener.
 */
package com.mm.buss.alarmout;

import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class IOControlTask extends AsyncTask<String, Integer, Integer> {
	
	public interface IOControlListener {
		/**
		 * @param ret 返回 0,操作成功
		 * @param ctrl 控制的输出的通道， 以及当前状态
		 */
		public void onControlListener(int ret, ALARM_CONTROL[] ctrl);
	}

	private Device mLoginDevice;
	private ALARM_CONTROL[] mAlarmCtrol;
	private IOControlListener mListener;
	
	public IOControlTask(Device loginDevice, ALARM_CONTROL[] aCtrol, IOControlListener listener) {
		mLoginDevice = loginDevice;
		mAlarmCtrol = aCtrol;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		// A zero handle means the device is not logged in, so the SDK is never called and the
		// handle's error code becomes the result.
		if ( loginId == 0L ) {
			return loginHandle.errorCode;
		}

		// 实际调用设置接口
        boolean state = INetSDK.IOControl(loginId, 2, mAlarmCtrol);
        if (!state) {
			// On failure the SDK's last error code is returned, so the listener sees a nonzero ret
			// only in these two error paths.
			return INetSDK.GetLastError();
        }
        return 0;
	}

	@Override
	protected void onPostExecute(Integer retval) {
		if (mListener != null) {
			mListener.onControlListener(retval, mAlarmCtrol);
		}
	}

}
