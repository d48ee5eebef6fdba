/*
 * Writes a caller-supplied motion detection configuration to one channel of a logged-in device on
 * a background thread, then hands the result code to a listener on the UI thread. The login handle
 * is looked up when the task runs, not when it is built. A handle of 0 skips the write and returns
 * the login's error code.
 */
package com.mm.buss.motiondetect;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**  
 * @Description: 设置动态侦测参数
 */
public class SetMotionDetectTask extends AsyncTask<String, Integer, Integer>
{
    private int           mChannelNum;
    private Device        mLoginDevice;
    /**
     * Holds the caller's object, not a copy, so changes made before the task runs are what gets
     * written.
     */
    private CFG_MOTION_INFO mMotionInfo;
    private OnSetMotionDetectResultListener  mListener;
    public SetMotionDetectTask(Device loginDevice,int channelNum,CFG_MOTION_INFO motionInfo,OnSetMotionDetectResultListener listener)
    {
     
        mLoginDevice = loginDevice;
        mChannelNum = channelNum;
        mMotionInfo = motionInfo;
        mListener = listener;
    }
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle lginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if (0 != lginHandle.handle)
        {
            // The server's result code is returned unchanged as the task result.
            return MotionDetectServer.instance().setMotionDetectConfig(lginHandle.handle, mChannelNum, mMotionInfo);
        }
        else
        {
            return lginHandle.errorCode;
        }
    }
    @Override
    protected void onPostExecute(Integer result)
    {
        if (null != mListener)
        {
            // With a null listener the result is simply dropped.
            mListener.OnSetMotionDetectResult(result);
        }
    }
    
    public interface OnSetMotionDetectResultListener
    {
        /**  
         * @Description: 设置动态侦测信息返回
         * @param result
         */
        void OnSetMotionDetectResult(int result);
    }
}
