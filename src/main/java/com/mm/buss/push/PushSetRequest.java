/*
 * Builds the protocol-1 push subscription request from public fields the caller fills in.
 * Serialize gathers the server addresses and ports, the account, and the device and register ids
 * into a table object. It adds a Subscribes array built from m_pushList and wraps everything in a
 * setConfig call for channel -1. A JSON error and an encoding error are caught in two separate try
 * blocks, and each returns null.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the protocol-1 configManager.setConfig request for MobilePushNotification; the
 * protocol-2 request is PushSetRequestCfg.
 */
public class PushSetRequest
{
    public String	                   m_strAuthServerAddr;
    public String	                   m_strPushServerAddr;
    public String	                   m_strPushServerAddrMain;
    public int	                       m_nAuthServerPort;
    public int	                       m_nPushServerPort;
    public int	                       m_nPushServerPortMain;
    public String	                   m_strDevName;
    public String	                   m_strDevID;
    public long	                       m_periodOfValidity;
    public String	                   m_email;
    public String	                   m_passWord;
    public String	                   m_registerId;
    /**
     * Each key is an alarm code, optionally followed by & and a sub-code. Each value is a list of
     * indexes, or null to send no Indexs.
     */
    public HashMap<String, ArrayList<Integer>>	m_pushList;
    
    public PushSetRequest()
    {
        // Created here so that Serialize can iterate it even when the caller adds nothing; an
        // empty map gives an empty Subscribes array.
        m_pushList = new HashMap<String, ArrayList<Integer>>();
    }
    
    /**
     * Returns UTF-8 JSON shaped
     * {"method":"configManager.setConfig","params":{"name":"MobilePushNotification","table":{...},"channel":-1}};
     * returns null if building the JSON fails.
     */
    public byte[] Serialize()
    {
        JSONObject json = null;
        try
        {
            JSONObject temp = new JSONObject();
            temp.put("ServerType", "Android");
            temp.put("PeriodOfValidity", m_periodOfValidity);
            temp.put("AuthServerAddr", m_strAuthServerAddr);
            temp.put("AuthServerPort", m_nAuthServerPort);
            temp.put("PushServerAddr", m_strPushServerAddr);
            temp.put("PushServerPort", m_nPushServerPort);
            
            JSONObject pushserverMain = new JSONObject();
            pushserverMain.put("Address", m_strPushServerAddrMain);
            pushserverMain.put("Port", m_nPushServerPortMain);
            temp.put("PushServerMain", pushserverMain);
            
            temp.put("User", m_email);
            temp.put("Password", m_passWord);
            temp.put("Certificate", "");
            temp.put("SecretKey", "");
            temp.put("DevName", m_strDevName);
            temp.put("DevID", m_strDevID);
            temp.put("RegisterID", m_registerId);
            JSONArray jray = new JSONArray();
            // HashMap order is not defined, so Subscribes entries may come out in a different
            // order from insertion.
            for (Map.Entry<String, ArrayList<Integer>> en : m_pushList.entrySet())
            {
                JSONObject ob = new JSONObject();
                // Example: key "A&1" gives Code "A" and SubCode "1", and a key without & gives a
                // JSON null SubCode. Only the first two parts are used, so "A&1&2" drops "2".
                String str[] = en.getKey().split("&");
                ob.put("Code", str[0]);
                // JSONObject.NULL keeps the SubCode key in the output with a null value, whereas
                // putting a Java null would leave the key out.
                ob.put("SubCode", str.length > 1 ? str[1] : JSONObject.NULL);
                if (en.getValue() != null)
                {
                    // The list is turned into a JSON array of numbers; e.g. [0, 3] is written as
                    // [0,3].
                    ob.put("Indexs", new JSONArray(en.getValue()));
                }
                jray.put(ob);
            }
            temp.put("Subscribes", jray);
            
            JSONObject data = new JSONObject();
            data.put("name", "MobilePushNotification");
            data.put("table", temp);
            data.put("channel", -1);
            
            json = new JSONObject();
            json.put("method", "configManager.setConfig");
            json.put("params", data);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            // Returning here means the second block never runs with json still null.
            return null;
        }
        
        try
        {
            // getBytes with a charset name declares UnsupportedEncodingException, which is why
            // there is a second catch.
            return json.toString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
