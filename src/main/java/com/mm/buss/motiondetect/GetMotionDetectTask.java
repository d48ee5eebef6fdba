/*
 * Reads one channel's motion detection settings and the device's alarm-output count on a
 * background thread, then hands both to a listener on the UI thread. doInBackground fills
 * mLoginHandle, mAlarmOutCount and mMotionInfo, and onPostExecute only reads them, so the listener
 * sees the values only once the task has finished. If the device has no login handle, both SDK
 * queries are skipped and the login's error code becomes the result.
 */
package com.mm.buss.motiondetect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**  
 * @Description: 获取动态侦测参数,获取传入通道号所对应的是否存在报警输出状态
 */
@SuppressLint("UseValueOf")
public class GetMotionDetectTask extends AsyncTask<String, Integer, Integer>
{
    private int           mChannelNum;
    /**
     * Created in the constructor, so it is never null. It stays empty if there is no login.
     */
    private CFG_MOTION_INFO mMotionInfo;
    private Device          mLoginDevice;
    /**
     * Starts at 0 and is set back to 0 when the state query fails, so the listener gets 0 rather
     * than a partial value.
     */
    private Integer       mAlarmOutCount;
    private LoginHandle   mLoginHandle;
    private OnGetMotionDetectResultListener mListener;
    
    public GetMotionDetectTask(Device loginDevice , int channelNum , OnGetMotionDetectResultListener listener)
    {
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mListener = listener;
        mMotionInfo = new CFG_MOTION_INFO();
        mAlarmOutCount = new Integer(0);
    }
    @Override
    protected Integer doInBackground(String... params)
    {
        // Kept in a field rather than a local because onPostExecute passes the handle to the
        // listener.
        mLoginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if (0 != mLoginHandle.handle)
        {
            boolean bSuccess = INetSDK.QueryIOControlState(mLoginHandle.handle, 2, null, mAlarmOutCount, 5000);
            if (!bSuccess)
            {
                mAlarmOutCount = 0;
            }
            // The server's return code becomes the task result. A failed alarm-output query does
            // not change it.
            return MotionDetectServer.instance().getMotionDetectConfig(mLoginHandle.handle, mChannelNum, mMotionInfo);
        }
        else
        {
            return mLoginHandle.errorCode;
        }
    }
    @Override
    protected void onPostExecute(Integer result)
    {
        if (null != mListener)
        {
            // In the no-login branch the listener still gets the empty motion info and a count of
            // 0, so callers should check result first.
            mListener.OnGetMotionDetectResult(result, mLoginHandle,mAlarmOutCount,mMotionInfo);
        }
    }
    public interface OnGetMotionDetectResultListener
    {
        /**  
         * @Description: 获取动态侦测信息返回
         * @param result
         */
        void OnGetMotionDetectResult(int result, LoginHandle handle,int alarmOutCount,CFG_MOTION_INFO motionInfo);
    }
}
