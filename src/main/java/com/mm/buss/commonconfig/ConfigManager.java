/*
 * A singleton facade. The new-style get and set go straight to CommonConfigServer, so their
 * failures land in out.nErrorCode. getDevConfig calls the SDK directly and returns only its
 * boolean.
 */
package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Device configs for the channel and colour settings: the new-style ones by command string, and
 * the old-style ones by command number.
 */
public class ConfigManager {
    private static ConfigManager mManager = null;

    public static synchronized ConfigManager instance() {
        if (mManager == null) {
            mManager = new ConfigManager();
        }
        return mManager;
    }

    public boolean getNewDevConfig(long loginId, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
        return CommonConfigServer.instance().getNewDevConfig(loginId, in, out);
    }

    public boolean setNewDevConfig(long loginId, IN_SetNewDevConfig in, OUT_SetNewDevConfig out) {
        return CommonConfigServer.instance().setNewDevConfig(loginId, in, out);
    }

    /**
     * Fills the structs in out.outData.
     */
    public boolean getDevConfig(long loginId, IN_GetDevConfig in, OUT_GetDevConfig out) {
        // No error code is stored in out here, so a caller that needs the reason for a false
        // result must ask INetSDK.GetLastError.
        return INetSDK.GetDevConfig(loginId, in.nCommand, in.nChannelID, out.outData, null, 5000);
    }
}
