/*
 * Singleton wrapper over the SDK's new-style config calls for the record command, built the same
 * way as MotionDetectServer. Each method passes the login id, channel and a CFG_RECORD_INFO to
 * GetNewDevConfig or SetNewDevConfig. A false result is mapped to GetLastError, so 0 means
 * success.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;

/**
 * Reads and writes a channel's record-plan config; each call returns 0 or the SDK's error code.
 */
public class RecordPlanServer
{
    private static RecordPlanServer mServer = null;

    public static synchronized RecordPlanServer instance()
    {
        if (mServer == null)
        {
            mServer = new RecordPlanServer();
        }
        return mServer;
    }

    /**
     * out must be created by the caller and is filled in place by the SDK; its content counts only
     * when 0 is returned.
     */
    public int getRecordPlanConfig(long loginId, int channel, CFG_RECORD_INFO out)
    {
        if (!INetSDK.GetNewDevConfig(loginId, FinalVar.CFG_CMD_RECORD, channel, out, 5000))
        {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    public int setRecordPlanConfig(long loginId, int channel, CFG_RECORD_INFO in)
    {
        if (!INetSDK.SetNewDevConfig(loginId, FinalVar.CFG_CMD_RECORD, channel, in, 5000))
        {
            return INetSDK.GetLastError();
        }
        return 0;
    }
}
