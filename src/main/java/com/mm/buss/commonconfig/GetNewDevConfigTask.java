/*
 * Fetches one configuration block from a logged-in device on a background thread and reports it
 * through a callback. doInBackground looks up the device's login handle, wraps the channel,
 * command string and caller-supplied output object into request/response parameter objects, and
 * calls CommonConfigServer.getNewDevConfig. onPostExecute then runs on the UI thread and hands the
 * result code, channel and that same output object to the listener.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class GetNewDevConfigTask extends AsyncTask<String, Integer, Integer>{
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mOutObject;
    private OnGetNewDevConfigResultListener mListener;
    
    public GetNewDevConfigTask(Device loginDevice, int channelNum, String commond, Object outObject, OnGetNewDevConfigResultListener listener){
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mOutObject = outObject;
        mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... arg0) {
        // A handle of 0 means no usable login, so the login's own error code is returned and no
        // config call is made.
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if(loginHandle.handle == 0){
            return loginHandle.errorCode;
        }
        
        IN_GetNewDevConfig in_config = new IN_GetNewDevConfig();
        in_config.nChannelID = mChannelNum;
        in_config.nStrCommand = mCommond;
        
        OUT_GetNewDevConfig out_config = new OUT_GetNewDevConfig();
        // The caller's object is the output target, and the same reference later goes to the
        // listener, so whatever the call writes into it is what the listener sees.
        out_config.outData = mOutObject;
                
        boolean result = CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, in_config, out_config);
        // Success is reported as 0; a failure returns the error code carried back in the response
        // object.
        if(result){
            return 0;
        }else{
            return out_config.nErrorCode;
        }        
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnGetNewDevConfigResult(result, mChannelNum, mOutObject);
        }
    }
    
    public interface OnGetNewDevConfigResultListener{
        void OnGetNewDevConfigResult(int result, int channelNum, Object outObject);
    }
}
