/*
 * Loads, on a background thread, a device's alarm input and output counts and the alarm input
 * configuration for one channel. It then hands all of them, with the login handle, to a listener
 * on the UI thread. Each step stops at the first failure, and that error code becomes the result.
 */
package com.mm.buss.alarmmotion;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetAlarmMotionInfoTask extends AsyncTask<String, Integer, Integer>
{
    private Device mLoginDevice;
    private int mChannelNum;
    private OnGetAlarmInfoResultListener mListener;

    private LoginHandle mLoginHandle; //登入设备句柄

    private CFG_ALARMIN_INFO mAlarmInfo;

    private Integer mAlarmInCount;

    private Integer mAlarmOutCount;

    /**
     * 构造方法
     */
    public GetAlarmMotionInfoTask(Device loginDevice, int channelnum,OnGetAlarmInfoResultListener listener)
    {
        mLoginDevice = loginDevice;
        mChannelNum = channelnum;
        mListener = listener;

        mAlarmInfo = new CFG_ALARMIN_INFO();
        // new Integer gives distinct objects rather than the shared cached instance that valueOf
        // would return. These are the objects passed to the SDK queries and then to the listener.
        mAlarmInCount = new Integer(0);
        mAlarmOutCount = new Integer(0);
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        // Kept in a field because onPostExecute passes it to the listener, even when a later step
        // fails.
        mLoginHandle = LoginModule.instance().getLoginHandle(mLoginDevice); // 登录设备
        long loginID = mLoginHandle.handle;
        if (loginID == 0)
        {
            return mLoginHandle.errorCode;
        }

        //查询输入输出通道的个数
        boolean bRet = INetSDK.QueryIOControlState(loginID, 1, null, mAlarmInCount, 5000);
        if (!bRet)
        {
            return INetSDK.GetLastError();
        }
        bRet = INetSDK.QueryIOControlState(loginID, 2, null, mAlarmOutCount, 5000);
        if (!bRet)
        {
            return INetSDK.GetLastError();
        }

        // The configuration is written into mAlarmInfo, which the listener receives; after any
        // earlier failure it stays as the freshly created default.
        int errorCode = AlarmMotionServer.instance().getAlarmInfo(mAlarmInfo, mLoginDevice, mChannelNum);
        return Integer.valueOf(errorCode);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (mListener != null)
        {
            mListener.OnGetGetAlarmInfoResult(result, mLoginHandle, mAlarmInCount, mAlarmOutCount, mAlarmInfo);
        }
    }

    public interface OnGetAlarmInfoResultListener
    {
        public void OnGetGetAlarmInfoResult(int result, LoginHandle loginHandle, Integer alarmInCount,
                Integer alarmOutCount, CFG_ALARMIN_INFO alarmInfo);
    }
}
