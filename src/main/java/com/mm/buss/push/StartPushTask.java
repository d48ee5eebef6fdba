/*
 * Starts push notifications for one device on a background thread and reports the result to a
 * listener on the UI thread. It looks up the device's login handle and passes it, with the
 * caller's IN_PushAlarm, to PushConfigServer.startPushAlarm. A handle of 0 skips the request and
 * reports the login's error code instead, so the listener gets a single int either way.
 */
package com.mm.buss.push;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarm;

public class StartPushTask extends AsyncTask<String, Integer, Integer>
{
    private Device	        mLoginDevice;
    /**
     * Passed through unchanged; its nProtocolVersion decides which request format PushConfigServer
     * sends.
     */
    private IN_PushAlarm	mInPushAlarm;
    private OnStartPushResultListener	mListener;
    
    public StartPushTask(Device loginDevice, IN_PushAlarm inPushAlarm, OnStartPushResultListener listener)
    {
        mLoginDevice = loginDevice;
        mInPushAlarm = inPushAlarm;
        mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle lginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if (0 != lginHandle.handle)
        {
            // 0 means the subscription was accepted; any other value is the SDK error code from
            // startPushAlarm.
            return PushConfigServer.instance().startPushAlarm(lginHandle.handle, mInPushAlarm);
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
            // Called only when a listener was supplied; otherwise the result is discarded.
            mListener.OnStartPushResult(result);
        }
    }
    
    public interface OnStartPushResultListener
    {
        /**  
         * @Description: 开始推送
         * @param result
         */
        void OnStartPushResult(int result);
    }
    
}
