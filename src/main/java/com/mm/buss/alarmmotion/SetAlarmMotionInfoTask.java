/*
 * Writes an alarm input configuration for one device channel on a background thread, using the
 * same command the AlarmMotionServer read uses. The resulting error code is reported to a listener
 * on the UI thread.
 */
package com.mm.buss.alarmmotion;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetAlarmMotionInfoTask extends AsyncTask<String, Integer, Integer>
{
    private Device mLoginDevice;
    private int mChannelNum;
    private OnSetAlarmInfoResultListener mListener;
    private CFG_ALARMIN_INFO mAlarmInfo;

    /**
     * 构造方法
     */
    public SetAlarmMotionInfoTask(Device device,int channelnum, CFG_ALARMIN_INFO alramInfo,OnSetAlarmInfoResultListener listener)
    {
        mLoginDevice = device;
        mChannelNum = channelnum;
        mListener = listener;
        mAlarmInfo = alramInfo;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice); // 登录设备
        long loginID = loginHandle.handle;
        // A zero handle means login failed, so its error code is returned and nothing is sent.
        if (loginID == 0)
        {
            return loginHandle.errorCode;
        }
        IN_SetNewDevConfig param = new IN_SetNewDevConfig();
        param.nCommand = FinalVar.CFG_CMD_ALARMINPUT;
        param.nChannelID = mChannelNum;
        param.nCommandObject = mAlarmInfo;
        OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
        // Returns 0 on success, otherwise the error code that CommonConfigServer put in
        // out.nErrorCode.
        boolean bSetCfg = CommonConfigServer.instance().setNewDevConfig(loginID, param, out);
        if (!bSetCfg)
        {
            return Integer.valueOf(out.nErrorCode);
        }
        return Integer.valueOf(0);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // The listener may be null, in which case the result is dropped.
        if (mListener != null)
        {
            mListener.OnSetAlarmInfoResult(result);
        }
    }

    public interface OnSetAlarmInfoResultListener
    {
        public void OnSetAlarmInfoResult(int result);
    }
}
