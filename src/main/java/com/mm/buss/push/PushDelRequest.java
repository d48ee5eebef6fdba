/*
 * Serializes a push-unsubscribe request to UTF-8 JSON. The caller sets the register id, app id and
 * protocol version, then calls Serialize. Serialize nests these under params, using the config
 * name that the version selects.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the configManager.deleteConfig request that removes this phone's push subscription:
 * MobilePushNotification for protocol version 1, MobilePushNotificationCfg for 2.
 */
public class PushDelRequest
{
    public String m_strRegisterId;
    public String m_strAPPID;
    public int    nProtocolVersion;
    
    public byte[] Serialize()
    {
        try
        {
            JSONObject data = new JSONObject();
            // Any version other than 1, including 0 when the field is never set, selects
            // MobilePushNotificationCfg.
            data.put("name", nProtocolVersion == 1 ? "MobilePushNotification" : "MobilePushNotificationCfg");
            data.put("RegisterID", m_strRegisterId);
            data.put("AppID", m_strAPPID);
            
            JSONObject json = new JSONObject();
            json.put("method", "configManager.deleteConfig");
            json.put("params", data);
            return json.toString().getBytes("utf-8");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Reached only after a JSON or encoding exception was caught, so callers must handle null.
        return null;
    }
}
