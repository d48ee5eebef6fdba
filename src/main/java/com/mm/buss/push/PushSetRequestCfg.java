/*
 * Builds the version 2 push subscription request: a JSON object with method
 * configManager.setConfig, whose params store a MobilePushNotificationCfg table entry keyed by
 * m_configNmae, returned as UTF-8 bytes. Callers fill the public fields and then call Serialize,
 * which is what PushConfigServer.startPushAlarm does before sending the bytes to the SDK. Each map
 * entry becomes one object in a Subscribes array, followed by a single callNoAnswered entry.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequestCfg
{
    public String	                   m_strAuthServerAddr;
    public String	                   m_strPushServerAddr;
    public String	                   m_strPushServerAddrMain;
    public int	                       m_nAuthServerPort;
    public int	                       m_nPushServerPort;
    public int	                       m_nPushServerPortMain;
    public String	                   m_strDevName;
    public String	                   m_strDevID;
    public String	                   m_strAPPID;
    public long	                       m_periodOfValidity;
    public String	                   m_email;
    public String	                   m_passWord;
    public String	                   m_registerId;
    /**
     * Used as the only key under table, so the whole subscription sits beneath this name.
     */
    public String	                   m_configNmae;
    /**
     * Written once, as Number inside the trailing callNoAnswered entry of Subscribes.
     */
    public String	                   m_strNoAnsweredNumbers;
    /**
     * Each key is an event code, optionally followed by '&' and a sub-code. Each value is a list
     * of indexes, or null.
     */
    public HashMap<String, ArrayList<Integer>>	m_pushList;
    
    /**
     * The empty map made first is replaced by pushList, so a null pushList leaves m_pushList null.
     */
    public PushSetRequestCfg(String registerid, long period, String email, String password,
            HashMap<String, ArrayList<Integer>> pushList)
    {
        m_pushList = new HashMap<String, ArrayList<Integer>>();
        m_registerId = registerid;
        m_periodOfValidity = period;
        m_email = email;
        m_passWord = password;
        m_pushList = pushList;
    }
    
    /**
     * Starts with an empty map, so Serialize emits only the callNoAnswered entry when no codes are
     * added.
     */
    public PushSetRequestCfg()
    {
        m_pushList = new HashMap<String, ArrayList<Integer>>();
    }
    
    /**
     * Returns the request's UTF-8 bytes, or null if building the JSON throws; an encoding failure
     * also leaves the result null.
     */
    public byte[] Serialize()
    {
        JSONObject json = null;
        try
        {
            JSONObject temp = new JSONObject();
            temp.put("ServerType", "Android");
            temp.put("PeriodOfValidity", m_periodOfValidity);
            // A null String field drops its key rather than writing JSON null, because org.json's
            // put with a null value removes the mapping.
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
            temp.put("AppID", m_strAPPID);
            JSONArray jray = new JSONArray();
            for (Map.Entry<String, ArrayList<Integer>> en : m_pushList.entrySet())
            {
                JSONObject ob = new JSONObject();
                // Key "A&B" gives Code A and SubCode B, while key "A" gives Code A and SubCode
                // JSON null. Anything after a second '&' is ignored.
                String str[] = en.getKey().split("&");
                ob.put("Code", str[0]);
                if (str.length > 1)
                {
                    ob.put("SubCode", str[1]);
                }
                else
                {
                    ob.put("SubCode", JSONObject.NULL);
                }
                if (en.getValue() == null)
                {
                    // Unlike SubCode, a null index list omits the Indexs key entirely, since put
                    // with null removes the key.
                    ob.put("Indexs", null);
                }
                else
                {
                    // Copies the list's integers, so a list of 1 and 3 becomes Indexs [1,3].
                    JSONArray index = new JSONArray(en.getValue());
                    ob.put("Indexs", index);
                }
                jray.put(ob);
            }
            // Appended after every event entry, so Subscribes always ends with this object, even
            // when the map is empty.
            JSONObject callNoAnswered = new JSONObject();
            JSONObject number = new JSONObject();
            number.put("Number", m_strNoAnsweredNumbers);
            callNoAnswered.put("callNoAnswered", number);
            jray.put(callNoAnswered);
            temp.put("Subscribes", jray);
            
            JSONObject eventHandler = new JSONObject();
            eventHandler.put(m_configNmae, temp);
            JSONObject data = new JSONObject();
            data.put("table", eventHandler);
            data.put("name", "MobilePushNotificationCfg");
            data.put("channel", -1);
            
            json = new JSONObject();
            json.put("method", "configManager.setConfig");
            json.put("params", data);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            return null;
        }
        
        // Reached only when the JSON was built without an exception.
        String strResult = json.toString();
        byte[] retBuf = null;
        try
        {
            retBuf = strResult.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retBuf;
    }
}
