/*
 * Writes one configuration block to a logged-in device in the background. doInBackground resolves
 * the login handle, packs channel, command string and the caller's data object into the input
 * parameters, and calls CommonConfigServer.setNewDevConfig. Unlike the get tasks, onPostExecute
 * reports only the integer result to the listener.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

public class SetNewDevConfigTask extends AsyncTask<String, Integer, Integer> {
    private int mChannelNum;
    private Device mLoginDevice;
    private String mCommond;
    private Object mInObject;
    private OnSetNewDevConfigResultListener mListener;
    
    public SetNewDevConfigTask(Device loginDevice, int channelNum, String commond, Object inObject, OnSetNewDevConfigResultListener listener){
        mChannelNum = channelNum;
        mLoginDevice = loginDevice;
        mCommond = commond;
        mInObject = inObject;
        mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... arg0) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        // With a zero handle nothing is sent and the login error code is returned.
        if(loginHandle.handle == 0){
            return loginHandle.errorCode;
        }
        
        IN_SetNewDevConfig in_config = new IN_SetNewDevConfig();
        in_config.nChannelID = mChannelNum;
        in_config.nCommand = mCommond;
        // The data object to write travels in the input parameters; the output parameters start
        // empty.
        in_config.nCommandObject = mInObject;
        
        OUT_SetNewDevConfig out_config = new OUT_SetNewDevConfig();
                
        boolean result = CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, in_config, out_config);
        if(result){
            return 0;
        }else{
            // On failure the code comes from the response object, on success 0 is returned.
            return out_config.nErrorCode;
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            // Only the result code is delivered; the listener gets neither the channel nor the
            // object that was written.
            mListener.OnSetNewDevConfigResult(result);
        }
    }
    
    public interface OnSetNewDevConfigResultListener{
        void OnSetNewDevConfigResult(int result);
    }

}
