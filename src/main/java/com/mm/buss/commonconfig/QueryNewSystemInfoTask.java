/*
 * Reads system information for a channel from a logged-in device in the background and reports it
 * through a callback. It builds the same request and response parameter types as the config-get
 * task, but routes them to CommonConfigServer.queryNewSystemInfo. The caller's output object is
 * passed in as the response data, and onPostExecute returns that same reference to the listener on
 * the UI thread together with the result code and channel.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryNewSystemInfoTask extends AsyncTask<String, Integer, Integer>{
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mOutObject;
    private OnQueryNewSystemInfoResultListener mListener;
    
    public QueryNewSystemInfoTask(Device loginDevice, int channelNum, String commond, Object outObject, OnQueryNewSystemInfoResultListener listener){
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mOutObject = outObject;
        mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... arg0) {
        // Resolved on the worker thread; a handle of 0 returns the login error code without
        // querying.
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if(loginHandle.handle == 0){
            return loginHandle.errorCode;
        }
        
        IN_GetNewDevConfig in_config = new IN_GetNewDevConfig();
        in_config.nChannelID = mChannelNum;
        in_config.nStrCommand = mCommond;
        
        OUT_GetNewDevConfig out_config = new OUT_GetNewDevConfig();
        // The listener later receives this same object, so the caller reads the results from the
        // instance it supplied.
        out_config.outData = mOutObject;
                
        boolean result = CommonConfigServer.instance().queryNewSystemInfo(loginHandle.handle, in_config, out_config);
        // Returns 0 on success, otherwise the error code from the response.
        if(result){
            return 0;
        }else{
            return out_config.nErrorCode;
        }        
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnQueryNewSystemInfoResult(result, mChannelNum, mOutObject);
        }
    }
    
    public interface OnQueryNewSystemInfoResultListener{
        void OnQueryNewSystemInfoResult(int result, int channelNum, Object outObject);
    }
}
