/*
 * Queries hard disk state from a logged-in device on a background thread through
 * INetSDK.QueryDevState, filling an SDK_HARDDISK_STATE owned by the task. onPostExecute passes the
 * result code, the device's id and that state object to the listener on the UI thread.
 */
package com.mm.buss.disk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

public class QueryDiskInfoTask extends AsyncTask<String, Integer, Integer>{
    private Device mLoginDevice;
    private OnQueryDiskInfoListener mListener;
    private SDK_HARDDISK_STATE mDiskInfo = new SDK_HARDDISK_STATE();
    
    public QueryDiskInfoTask(Device loginDevice, OnQueryDiskInfoListener listener){
        mLoginDevice = loginDevice;
        mDiskInfo = new SDK_HARDDISK_STATE();
        mListener = listener;
    }
    
    @Override
    protected Integer doInBackground(String... arg0) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        // A zero handle means no login, so its error code is returned before any SDK query.
        if(loginHandle.handle == 0){
            return loginHandle.errorCode;
        }
        
        // 4: hard disk state query
        boolean result = INetSDK.QueryDevState(loginHandle.handle, 4, mDiskInfo, 5000 );
        // On failure the SDK's last error is returned; on success mDiskInfo holds the state the
        // listener receives.
        if(result){
            return 0;
        }else{
            return INetSDK.GetLastError();
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mListener != null){
            // The device id is taken from the Device object, so the listener can tell which device
            // the result belongs to.
            mListener.onQueryDiskInfoResult(result, mLoginDevice.getId(), mDiskInfo);
        }
    }
    
    public interface OnQueryDiskInfoListener{
        void onQueryDiskInfoResult(int result, int deviceId, SDK_HARDDISK_STATE diskInfo);
    }
}
