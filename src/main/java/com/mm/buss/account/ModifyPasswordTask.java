/*
 * Changes the password of the account used to log in to a device. The SDK call runs on an
 * AsyncTask background thread, and the error code is reported to an AccountModule.AccountCallBack
 * on the UI thread.
 */
package com.mm.buss.account;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_EX;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ModifyPasswordTask extends AsyncTask<String, Integer, Integer>{
    private Device mLoginDevice;
    private String mOldPassword;
    private String mNewPassword;
    private AccountModule.AccountCallBack mCallBack;
    public ModifyPasswordTask(Device device, String oldPassword, String newPassword, AccountModule.AccountCallBack callBack) {
        mLoginDevice = device;
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
        mCallBack = callBack;
    }
    
    @SuppressLint("UseValueOf")
    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        long loginID = loginHandle.handle;
        // A zero handle means login failed, so its error code is returned without contacting the
        // device.
        if(loginID == 0)
        {
            return loginHandle.errorCode;
        }
        USER_INFO_EX loginInfo = new USER_INFO_EX();
        USER_INFO_EX inParam = new USER_INFO_EX();
        char[] oldPWChar = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
        char[] newPWChar = StringUtility.StringToCharArray(mNewPassword, "UTF-8");
        // The account is identified by the device's stored user name and the old password in
        // loginInfo, while inParam carries only the new password; all of these are converted to
        // UTF-8 char arrays.
        loginInfo.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(), "UTF-8");
        loginInfo.passWord = oldPWChar;
        inParam.passWord = newPWChar;
        boolean bRet = INetSDK.OperateUserInfoEx(loginID, 6, inParam, loginInfo, 5000);
        if(!bRet)
        {
            // Success is reported as 0; otherwise the SDK's last error code is returned.
            return Integer.valueOf(INetSDK.GetLastError());
        }
        return Integer.valueOf(0);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if(mCallBack != null)
        {
            mCallBack.onModifyPW(result);
        }
    }
    public interface ModifyPWListener{
        public void onModifyPW(int error);
    }
    
}
