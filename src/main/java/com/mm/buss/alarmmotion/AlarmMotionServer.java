/*
 * Lazily created singleton that reads a device channel's alarm input configuration through
 * CommonConfigServer.
 */
package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class AlarmMotionServer {
    private static AlarmMotionServer mServer = null;
    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized AlarmMotionServer instance(){
        if(null == mServer)
        {
            mServer = new AlarmMotionServer();
        }
        return mServer;
    }
    /**
     * 获取报警布防信息 
     */
    public int getAlarmInfo(CFG_ALARMIN_INFO info, Device loginDevice, int mChannelNum) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);
        long loginID = loginHandle.handle;
        if(loginID == 0) {
            return loginHandle.errorCode;
        } else {
            IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
            inParam.nStrCommand = FinalVar.CFG_CMD_ALARMINPUT;
            inParam.nChannelID = mChannelNum;
            
            OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
            out.outData = info;
            if(!CommonConfigServer.instance().getNewDevConfig(loginID, inParam, out)){
                return out.nErrorCode;
            }
        }
        return 0;
    }
}
