/*
 * Queries the state of one type of peripheral I/O on a logged-in device off the UI thread.
 * doInBackground resolves the login handle, builds the query parameters from the type and the
 * caller's object array, and calls CommonConfigServer.queryIOStatus. onPostExecute passes the
 * result code, type and that same array to the listener on the UI thread.
 */
package com.mm.buss.commonconfig;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_QueryIOControl;

/**
 * 查询外设状态<br/>
 */
public class QueryIOControlTask extends AsyncTask<String, Integer, Integer>{
    private Device mLoginDevice;
    private int nEmType;
    private Object[] mOutObject;
    private OnQueryIOControlResultListener mListener;
    
    public QueryIOControlTask(Device device,int nEmType, Object[] outobject, OnQueryIOControlResultListener listener){
        mLoginDevice = device;
        this.nEmType = nEmType;
        mOutObject = outobject;
        mListener = listener;
    }
    @Override
    protected Integer doInBackground(String... arg0) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        // A zero handle aborts the query and returns the login error code.
        if(loginHandle.handle == 0){
            return loginHandle.errorCode;
        }
        
        IN_QueryIOControlState in_config = new IN_QueryIOControlState();
        in_config.nEmType = nEmType;
        // The caller's array goes into the input parameters, not the output ones; the listener
        // receives this same array reference.
        in_config.objects = mOutObject;
        
        // The response object here serves only to carry nErrorCode back when the query fails.
        OUT_QueryIOControl out_config = new OUT_QueryIOControl();
        
        boolean result = CommonConfigServer.instance().queryIOStatus(loginHandle.handle, in_config, out_config);
        if(result){
            return 0;
        }else{
            return out_config.nErrorCode;
        }        
    }
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            mListener.OnQueryIOControlResult(result, nEmType,mOutObject);
        }
    }
    
    public interface OnQueryIOControlResultListener{
        void OnQueryIOControlResult(int result, int nEmType,Object outObject);
    }

}
