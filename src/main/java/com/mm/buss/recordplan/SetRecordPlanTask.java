/*
 * Writes a caller-supplied record-plan configuration to one device channel in the background and
 * reports only the result code to a listener on the main thread. doInBackground resolves the login
 * handle and returns whatever RecordPlanServer.setRecordPlanConfig returns. A handle of 0 skips
 * the write and returns the login module's error code instead.
 */
package com.mm.buss.recordplan;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * @brief SetRecordPlanTask interface <li>设置录像计划
 */
public class SetRecordPlanTask extends AsyncTask<String, Integer, Integer>
{
    private OnSetRecordPlanResultListener mListener;
    private CFG_RECORD_INFO               mRecordInfo;
    private Device                        mLoginDevice;
    private int                           mChannelNum;
    
    /**
     * @param device   登入设备
     * @param channelNum 通道编号
     * @param recordInfo 参数
     * @param listener   回调接口
     */
    public SetRecordPlanTask(Device device, int channelNum, CFG_RECORD_INFO recordInfo, OnSetRecordPlanResultListener listener)
    {
        mLoginDevice = device;
        mChannelNum  = channelNum;
        // The caller's object is kept by reference, so changes made to it before the background
        // step runs change what gets written.
        mRecordInfo  = recordInfo;
        mListener   = listener;
    }
    
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if(loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        return RecordPlanServer.instance().setRecordPlanConfig(loginHandle.handle, mChannelNum, mRecordInfo);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        if (mListener != null)
        {
            mListener.OnSetRecordPlanResult(result);
        }
    }
    
    /**
     * @brief 回调接口
     */
    public interface OnSetRecordPlanResultListener
    {
        public void OnSetRecordPlanResult(int result);
    }
}
