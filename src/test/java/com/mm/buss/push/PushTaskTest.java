/*
 * Runs StartPushTask and StopPushTask against a simulated NVR and then looks into the push
 * subscriptions that INetSDK keeps for its address. AsyncTask work runs inline on the test thread.
 * Each helper drains the paused main looper, so the result listener has fired before the helper
 * returns the code it stored. The cases are both protocol versions, a failed login and an unknown
 * version.
 */
package com.mm.buss.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModuleTest;
import com.mm.db.Device;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushTaskTest
{
    /**
     * 99 is a value no listener sets. The field is not reset between calls within a test, so a
     * listener that never fired would make a helper return the previous call's result.
     */
    private int mResult = 99;
    private Device mNvr;
    
    @Before
    public void setUp()
    {
        // Background work then runs on the test thread itself. That matters because INetSDK keeps
        // its last error per thread, which the unknown-version case relies on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A freshly added device with its own address, so subscriptions and logins made on other
        // tests' devices are not seen here.
        mNvr = TalkModuleTest.device("admin", false);
    }
    
    private int start(Device d, int version, String registerId)
    {
        IN_PushAlarm in = new IN_PushAlarm();
        in.nProtocolVersion = version;
        in.strRegisterId = registerId;
        in.nPeriodOfValidity = 86400;
        in.strConfigName = "cfg";
        in.strAppID = "app";
        in.mapPushList = new HashMap<String, ArrayList<Integer>>();
        in.mapPushList.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0, 3)));
        new StartPushTask(d, in, new StartPushTask.OnStartPushResultListener()
        {
            @Override
            public void OnStartPushResult(int result)
            {
                mResult = result;
            }
        }).execute();
        // Runs what was posted to the main looper, so mResult holds this task's result.
        shadowOf(Looper.getMainLooper()).idle();
        return mResult;
    }
    
    private int stop(int version, String registerId)
    {
        IN_PushAlarmStop in = new IN_PushAlarmStop();
        in.nProtocolVersion = version;
        in.strRegisterID = registerId;
        in.strAppID = "app";
        new StopPushTask(mNvr, in, new StopPushTask.OnStopPushResultListener()
        {
            @Override
            public void OnStopPushResult(int result)
            {
                mResult = result;
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return mResult;
    }
    
    @Test
    public void subscriptionIsKeptAndRemovedForBothProtocols() throws Exception
    {
        for (int version = 1; version <= 2; version++)
        {
            assertEquals(0, start(mNvr, version, "reg" + version));
            // INetSDK keeps each subscription under its RegisterID. So both versions must send the
            // register ID given here, plus the period, code and indexes from the push list.
            JSONObject cfg = INetSDK.getPushSubscriptions(mNvr.getIp()).get("reg" + version);
            assertEquals(86400, cfg.getLong("PeriodOfValidity"));
            JSONObject sub = cfg.getJSONArray("Subscribes").getJSONObject(0);
            assertEquals("VideoMotion", sub.getString("Code"));
            assertEquals(3, sub.getJSONArray("Indexs").getInt(1));
            
            assertEquals(0, stop(version, "reg" + version));
            assertFalse(INetSDK.getPushSubscriptions(mNvr.getIp()).containsKey("reg" + version));
        }
    }
    
    @Test
    public void loginErrorAndUnknownVersionSendNothing()
    {
        LoginModule.instance().getLoginHandle(mNvr);
        // This device's password does not match, so the task's login fails and its SDK code comes
        // back through the listener.
        assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, start(TalkModuleTest.device("wrong", false), 1, "reg"));
        // An unknown version sends nothing and reports the thread's last SDK error.
        assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, start(mNvr, 3, "reg"));
        // Neither failed start left a subscription on the NVR.
        assertTrue(INetSDK.getPushSubscriptions(mNvr.getIp()).isEmpty());
    }
}
