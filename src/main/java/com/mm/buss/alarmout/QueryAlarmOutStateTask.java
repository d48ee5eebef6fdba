/*
 * Reads the current state of every alarm output on a logged-in device in two SDK passes and
 * delivers it with the device id. The first query passes no array and only learns how many outputs
 * exist. That count sizes a freshly allocated array, which the second query fills. Any failure
 * stops the task with an error code instead.
 */
package com.mm.buss.alarmout;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class QueryAlarmOutStateTask extends AsyncTask<String, Integer, Integer> {

	public interface OnQueryAlarmOutStateListener {
		public void onQueryResult(int ret, int id, ALARM_CONTROL[] ctrl);
	}
	
	private Device mLoginDevice;
	private ALARM_CONTROL[] mAlarmCtrol;
	private OnQueryAlarmOutStateListener mListener;
	
	public QueryAlarmOutStateTask(Device loginDevice, OnQueryAlarmOutStateListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginId = loginHandle.handle;
		if (loginId == 0L) {
			return loginHandle.errorCode;
		}
		
		// 查询报警输出通道 ,先询问报警输出通道的个数
		Integer OutNum = new Integer(0);
		// The count the SDK reports in OutNum sizes the array below.
		boolean state = INetSDK.QueryIOControlState(loginId,
												2, 
												null, 
												OutNum, 
												5000);
		if (!state) {
			return INetSDK.GetLastError();
		}
		
		// 实例化返回对象的报警输出个数的数组
		mAlarmCtrol = new ALARM_CONTROL[OutNum.intValue()];
		// Each slot gets its own object so the second query receives no null elements.
		for (int i = 0; i < mAlarmCtrol.length; i++) {
			mAlarmCtrol[i] = new ALARM_CONTROL();
		}
		
		state = INetSDK.QueryIOControlState(loginId,
											2,
											mAlarmCtrol, 
											OutNum, 
											5000);
		if (!state) {
			return INetSDK.GetLastError();
		}
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer retval) {
		if (mListener != null) {
			// mAlarmCtrol is still null when login or the first query failed, so listeners must
			// check ret before reading ctrl.
			mListener.onQueryResult(retval, mLoginDevice.getId(), mAlarmCtrol);
		}
	}
}
