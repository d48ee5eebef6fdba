/*
 * Singleton wrapper over the SDK's new-style config calls for the motion-detect command. Both
 * methods take the login id from an earlier login and a channel, and fill or send a
 * CFG_MOTION_INFO. They turn the SDK's boolean result into 0, or into the code GetLastError
 * returns right after the failing call.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;

/**
 * Reads and writes a channel's motion-detect config; each call returns 0 or the SDK's error code.
 */
public class MotionDetectServer
{
    private static MotionDetectServer mServer = null;

    public static synchronized MotionDetectServer instance()
    {
        if (mServer == null)
        {
            mServer = new MotionDetectServer();
        }
        return mServer;
    }

    /**
     * out is created by the caller and filled in place by the SDK; only a 0 result means it holds
     * the channel's config.
     */
    public int getMotionDetectConfig(long loginId, int channel, CFG_MOTION_INFO out)
    {
        if (!INetSDK.GetNewDevConfig(loginId, FinalVar.CFG_CMD_MOTIONDETECT, channel, out, 5000))
        {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    public int setMotionDetectConfig(long loginId, int channel, CFG_MOTION_INFO in)
    {
        if (!INetSDK.SetNewDevConfig(loginId, FinalVar.CFG_CMD_MOTIONDETECT, channel, in, 5000))
        {
            return INetSDK.GetLastError();
        }
        return 0;
    }
}
