/*
 * Checks the JSON bytes that PushSetRequestCfg.Serialize produces. The request is a
 * configManager.setConfig of MobilePushNotificationCfg on channel -1. Its table holds one entry
 * under m_configNmae with the register ID, the validity period and one subscription per push-list
 * key, followed by a callNoAnswered entry built from m_strNoAnsweredNumbers.
 */
package com.mm.buss.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSetRequestCfgTest
{
    @Test
    public void serializeBuildsSetConfigRequest() throws Exception
    {
        HashMap<String, ArrayList<Integer>> list = new HashMap<String, ArrayList<Integer>>();
        // A key of the form Code&SubCode is expected to come out as separate Code and SubCode
        // fields, with its list written as Indexs; here that gives VideoMotion, Sub and [0, 2].
        list.put("VideoMotion&Sub", new ArrayList<Integer>(Arrays.asList(0, 2)));
        // A null list is expected to give a SubCode of JSON null and no Indexs key at all.
        list.put("AlarmLocal", null);
        PushSetRequestCfg cfg = new PushSetRequestCfg("reg-1", 3600, "mail", "pw", list);
        cfg.m_configNmae = "cfgName";
        cfg.m_strNoAnsweredNumbers = "123";

        // Serialize gives UTF-8 bytes, which must parse as one JSON object.
        JSONObject json = new JSONObject(new String(cfg.Serialize(), "utf-8"));
        assertEquals("configManager.setConfig", json.getString("method"));
        JSONObject params = json.getJSONObject("params");
        assertEquals("MobilePushNotificationCfg", params.getString("name"));
        assertEquals(-1, params.getInt("channel"));
        JSONObject table = params.getJSONObject("table").getJSONObject("cfgName");
        assertEquals("reg-1", table.getString("RegisterID"));
        assertEquals(3600, table.getLong("PeriodOfValidity"));

        JSONArray subs = table.getJSONArray("Subscribes");
        assertEquals(3, subs.length());
        // HashMap iteration order is not fixed, so the first two subscriptions are told apart by
        // Code rather than by position; the callNoAnswered entry, always third, is checked after
        // the loop.
        for (int i = 0; i < 2; i++)
        {
            JSONObject sub = subs.getJSONObject(i);
            if (sub.getString("Code").equals("VideoMotion"))
            {
                assertEquals("Sub", sub.getString("SubCode"));
                assertEquals(2, sub.getJSONArray("Indexs").getInt(1));
            }
            else
            {
                assertEquals("AlarmLocal", sub.getString("Code"));
                assertTrue(sub.isNull("SubCode"));
                assertFalse(sub.has("Indexs"));
            }
        }
        assertEquals("123", subs.getJSONObject(2).getJSONObject("callNoAnswered").getString("Number"));
    }
}
