/*
 * Reads the record-plan configuration of one device channel in the background and hands it to a
 * listener on the main thread. doInBackground resolves the login handle and passes mRecordInfo to
 * RecordPlanServer.getRecordPlanConfig, whose return value becomes the result code. onPostExecute
 * then delivers that code together with the same mRecordInfo object.
 */
package com.mm.buss.recordplan;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * @brief GetRecordPlanTask interface <li>获取录像计划
 */
@SuppressLint("UseValueOf")
public class GetRecordPlanTask extends AsyncTask<String, Integer, Integer>
{
    private OnGetRecordPlanResultListener mListener;
    private CFG_RECORD_INFO               mRecordInfo;
    private Device                        mLoginDevice;
    private int                           mChannelNum;
    
    /**
     * @param device   登入设备
     * @param channelNum  通道编号
     * @param listener   回调接口
     */
    public GetRecordPlanTask(Device device, int channelNum, OnGetRecordPlanResultListener listener)
    {
        mLoginDevice = device;
        mChannelNum  = channelNum;
        mListener    = listener;
        mRecordInfo  = new CFG_RECORD_INFO();
    }
    
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        // With a login handle of 0 the config call is skipped. The listener then receives the
        // login error code and the untouched object created in the constructor.
        if(loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        return RecordPlanServer.instance().getRecordPlanConfig(loginHandle.handle, mChannelNum, mRecordInfo);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        if (mListener != null)
        {
            mListener.OnGetRecordPlanResult(result, mRecordInfo);
        }
    }
    
    /**
     * @brief 回调接口
     */
    public interface OnGetRecordPlanResultListener
    {
        public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordinfo);
    }
}
