/*
 * A singleton whose four methods share one shape. Each passes the in fields to the matching
 * INetSDK call, with 5000 as the last argument, and on a false result stores GetLastError in
 * out.nErrorCode. The boolean is returned as it is, so callers check it first and read nErrorCode
 * only on false; on success nErrorCode is left untouched.
 */
package com.mm.buss.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Reads and writes device configs by command string and channel. On failure the out parameter's
 * nErrorCode holds the SDK's last error.
 */
public class CommonConfigServer {
    private static CommonConfigServer mServer = null;

    public static synchronized CommonConfigServer instance() {
        if (mServer == null) {
            mServer = new CommonConfigServer();
        }
        return mServer;
    }

    public boolean getNewDevConfig(long loginId, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
        // The SDK writes into out.outData, so the caller must have made it the struct the command
        // expects.
        boolean ret = INetSDK.GetNewDevConfig(loginId, in.nStrCommand, in.nChannelID, out.outData, 5000);
        if (!ret) {
            out.nErrorCode = INetSDK.GetLastError();
        }
        return ret;
    }

    public boolean setNewDevConfig(long loginId, IN_SetNewDevConfig in, OUT_SetNewDevConfig out) {
        // in.nCommandObject is the config written to the device for that command and channel.
        boolean ret = INetSDK.SetNewDevConfig(loginId, in.nCommand, in.nChannelID, in.nCommandObject, 5000);
        if (!ret) {
            out.nErrorCode = INetSDK.GetLastError();
        }
        return ret;
    }

    /**
     * Fills the input's state structs (alarm inputs or outputs, by nEmType); the SDK writes the
     * count into a fresh Integer, which is not needed here.
     */
    @SuppressLint("UseValueOf")
    public boolean queryIOStatus(long loginId, IN_QueryIOControlState in, OUT_QueryIOControl out) {
        // Results land in the structs of in.objects, not in out; out only gets the error code on
        // failure.
        boolean ret = INetSDK.QueryIOControlState(loginId, in.nEmType, in.objects, new Integer(0), 5000);
        if (!ret) {
            out.nErrorCode = INetSDK.GetLastError();
        }
        return ret;
    }

    public boolean queryNewSystemInfo(long loginId, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
        // The same pattern as getNewDevConfig, but it goes through QueryNewSystemInfo instead of
        // the config call.
        boolean ret = INetSDK.QueryNewSystemInfo(loginId, in.nStrCommand, in.nChannelID, out.outData, 5000);
        if (!ret) {
            out.nErrorCode = INetSDK.GetLastError();
        }
        return ret;
    }
}
