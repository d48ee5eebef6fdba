/*
 * Subscribes a device to mobile push notifications, or unsubscribes it, by serializing a request
 * object to bytes and sending it with INetSDK.TransmitInfoForWeb. Both methods return 0 on success
 * and INetSDK.GetLastError() on failure. The reply buffer is parsed into an F6CommonResponse that
 * never reaches the caller. startPushAlarm picks the request format from nProtocolVersion: 1
 * builds a PushSetRequest, and 2 builds a PushSetRequestCfg that also carries the config name, app
 * ID and no-answered numbers.
 */
package com.mm.buss.push;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.F6CommonResponse;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

public class PushConfigServer
{
    /**
     * The single shared instance, created on the first call to instance() and reused after that.
     */
    private static PushConfigServer	pushConfigServer;
    
    public static PushConfigServer instance()
    {
        if (pushConfigServer == null)
        {
            pushConfigServer = new PushConfigServer();
        }
        return pushConfigServer;
    }
    
    /**
     * For any nProtocolVersion other than 1 or 2, no request is sent. bRet stays false, so the
     * method returns whatever GetLastError reports at that moment.
     */
    public int startPushAlarm(long lLoginID, IN_PushAlarm in_PushAlarm)
    {
        boolean bRet = false;
        int iErrorValue = 0;
        F6CommonResponse pRes = new F6CommonResponse();
        // The 10240-byte reply buffer that TransmitInfoForWeb fills. stopPushAlarm uses the same
        // size.
        byte[] buf = new byte[10240];
        if (in_PushAlarm.nProtocolVersion == 1)
        {
            // The version 1 request carries the same fields as version 2, minus the config name,
            // app ID and no-answered numbers.
            PushSetRequest psr = new PushSetRequest();
            psr.m_registerId = in_PushAlarm.strRegisterId;
            psr.m_periodOfValidity = in_PushAlarm.nPeriodOfValidity;
            psr.m_email = in_PushAlarm.strDeveloperEmail;
            psr.m_passWord = in_PushAlarm.strDeveloperPassword;
            psr.m_pushList = in_PushAlarm.mapPushList;
            psr.m_strAuthServerAddr = in_PushAlarm.strAuthServerAddress;
            psr.m_nAuthServerPort = in_PushAlarm.nAuthServerPort;
            psr.m_strPushServerAddr = in_PushAlarm.strPushServerAddress;
            psr.m_strPushServerAddrMain = in_PushAlarm.strPushServerAddressMain;
            psr.m_nPushServerPort = in_PushAlarm.nPushServerPort;
            psr.m_nPushServerPortMain = in_PushAlarm.nPushServerPortMain;
            psr.m_strDevName = in_PushAlarm.strDevName;
            psr.m_strDevID = in_PushAlarm.strDevID;
            bRet = INetSDK.TransmitInfoForWeb(lLoginID, psr.Serialize(), buf, 10000);
        }
        else if (in_PushAlarm.nProtocolVersion == 2)
        {
            PushSetRequestCfg psr = new PushSetRequestCfg();
            psr.m_configNmae = in_PushAlarm.strConfigName;
            psr.m_registerId = in_PushAlarm.strRegisterId;
            psr.m_periodOfValidity = in_PushAlarm.nPeriodOfValidity;
            psr.m_email = in_PushAlarm.strDeveloperEmail;
            psr.m_passWord = in_PushAlarm.strDeveloperPassword;
            psr.m_pushList = in_PushAlarm.mapPushList;
            psr.m_strAuthServerAddr = in_PushAlarm.strAuthServerAddress;
            psr.m_nAuthServerPort = in_PushAlarm.nAuthServerPort;
            psr.m_strPushServerAddr = in_PushAlarm.strPushServerAddress;
            psr.m_strPushServerAddrMain = in_PushAlarm.strPushServerAddressMain;
            psr.m_nPushServerPort = in_PushAlarm.nPushServerPort;
            psr.m_nPushServerPortMain = in_PushAlarm.nPushServerPortMain;
            psr.m_strDevName = in_PushAlarm.strDevName;
            psr.m_strDevID = in_PushAlarm.strDevID;
            psr.m_strAPPID = in_PushAlarm.strAppID;
            psr.m_strNoAnsweredNumbers = in_PushAlarm.strNoAnsweredNumbers;
            bRet = INetSDK.TransmitInfoForWeb(lLoginID, psr.Serialize(), buf, 10000);
        }
        
        // Runs whether or not the call succeeded, and the parsed response does not affect the
        // return value.
        pRes.Deserialize(buf);
        if (!bRet)
        {
            iErrorValue = INetSDK.GetLastError();
            // Only the low 16 bits are logged, so 0x80000017 logs as 23, but the full value is
            // returned.
            LogHelper.d("push", "订阅失败，错误码：" + (iErrorValue & 0xFFFF), null);
            return iErrorValue;
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * There is no version branch here. The caller's protocol version is copied into the delete
     * request along with the register and app IDs.
     */
    public int stopPushAlarm(long lLoginID, IN_PushAlarmStop in_PushAlarmStop)
    {
        boolean bRet = false;
        F6CommonResponse pRes = new F6CommonResponse();
        PushDelRequest pReq = new PushDelRequest();
        byte[] buf = new byte[10240];
        pReq.m_strRegisterId = in_PushAlarmStop.strRegisterID;
        pReq.m_strAPPID = in_PushAlarmStop.strAppID;
        pReq.nProtocolVersion = in_PushAlarmStop.nProtocolVersion;
        bRet = INetSDK.TransmitInfoForWeb(lLoginID, pReq.Serialize(), buf, 10000);
        pRes.Deserialize(buf);
        if (!bRet)
        {
            return INetSDK.GetLastError();
        }
        else
        {
            return 0;
        }
    }
}
