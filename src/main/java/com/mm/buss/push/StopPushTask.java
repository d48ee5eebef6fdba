/*
 * Stops push notifications for one device on a background thread and reports the result to a
 * listener on the UI thread. The login handle is resolved from the device when the task runs, and
 * the caller's IN_PushAlarmStop is passed with it to PushConfigServer.stopPushAlarm. A handle of 0
 * skips the request and reports the login's error code instead.
 */
package com.mm.buss.push;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarmStop;

public class StopPushTask extends AsyncTask<String, Integer, Integer>
{
    /**
     * Carries the register ID, app ID and protocol version copied into the delete request.
     */
    private IN_PushAlarmStop	        mInStopPushAlarm;
    private Device		                mLoginDevice;
    private OnStopPushResultListener	mListener;
    
    public StopPushTask(Device loginDevice, IN_PushAlarmStop inStopPushAlarm, OnStopPushResultListener listener)
    {
        this.mLoginDevice = loginDevice;
        this.mInStopPushAlarm = inStopPushAlarm;
        this.mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle lginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if (0 != lginHandle.handle)
        {
            // Returns 0 on success or the SDK's last error code, the same convention StartPushTask
            // uses.
            return PushConfigServer.instance().stopPushAlarm(lginHandle.handle, mInStopPushAlarm);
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
            mListener.OnStopPushResult(result);
        }
    }
    
    public interface OnStopPushResultListener
    {
        /**  
         * @Description: 结束推送
         * @param result
         */
        void OnStopPushResult(int result);
    }
    
}
