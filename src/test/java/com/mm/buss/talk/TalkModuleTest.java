/*
 * Drives TalkModule to start, switch and stop an audio talk against simulated devices, and reads
 * back INetSDK's talk and door-station state. The test class is its own TalkCallBack and stores
 * the codes passed to it. AsyncTask work runs inline, and the main looper is drained after each
 * call so the callbacks have arrived before the asserts. device() is also used by PushTaskTest to
 * get a new device at a new address for each call.
 */
package com.mm.buss.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Properties;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_VTP_CALLSTATE;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TalkModuleTest implements TalkModule.TalkCallBack
{
    /**
     * Counter behind device(): each call takes the next number for both the address talk<n> and
     * the Device id.
     */
    private static int sId = 0;
    /**
     * 99 stands for "no callback yet"; mOutCode is the TalkOutParam.errorCode of the last start
     * result.
     */
    private int mStart = 99, mStop = 99, mOutCode;
    
    @Override
    public void onStartTalkResult(int errorCode, int index, int deviceID, TalkOutParam out)
    {
        mStart = errorCode;
        mOutCode = out.errorCode;
    }
    
    @Override
    public void onStopTalkResult(int errorCode)
    {
        mStop = errorCode;
    }
    
    @Before
    public void setUp()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TalkModule.instance().setCallback(this);
        TalkServer.instance().stopTalk();
    }
    
    /** A new simulated device (user admin, password admin), so no earlier login is reused. */
    public static Device device(String password, boolean vto)
    {
        Properties p = new Properties();
        p.setProperty("vto", String.valueOf(vto));
        // Registers the device with INetSDK at talk<n>, port 37777. The keys in p override the
        // settings file's defaults, here only the vto flag, so the user and password come from
        // those defaults.
        INetSDK.addDevice("talk" + ++sId, 37777, p);
        Device d = new Device();
        d.setId(sId);
        d.setIp("talk" + sId);
        d.setPort(37777);
        d.setUserName("admin");
        d.setPassWord(password);
        return d;
    }
    
    private static void start(Device d, boolean vto)
    {
        IN_StartTalkParam in = new IN_StartTalkParam();
        in.mLoginDevice = d;
        in.mIsVTO = vto;
        TalkModule.instance().startTalk(in);
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    private static void stop(boolean vto, boolean disconnect)
    {
        IN_StopTalkParam in = new IN_StopTalkParam();
        in.mIsVTO = vto;
        in.mIsDisConnect = disconnect;
        TalkModule.instance().stopTalk(in);
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void talkStartsMovesAndStops()
    {
        Device first = device("admin", false), second = device("admin", false);
        start(first, false);
        assertEquals(TalkModule.TALK_OK, mStart);
        assertTrue(INetSDK.isTalking(first.getIp()));
        
        // Put back to 99 so the assert below can only pass on a callback from stopAndStartTalk,
        // not on the earlier start's TALK_OK.
        mStart = 99;
        // The switch is judged through INetSDK's talk state alone: afterwards the first device
        // must no longer talk and the second must.
        TalkModule.instance().stopAndStartTalk(second, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TalkModule.TALK_OK, mStart);
        assertFalse(INetSDK.isTalking(first.getIp()));
        assertTrue(INetSDK.isTalking(second.getIp()));
        
        stop(false, false);
        assertEquals(TalkModule.TALK_OK, mStop);
        assertFalse(INetSDK.isTalking(second.getIp()));
    }
    
    @Test
    public void loginFailureIsReported()
    {
        start(device("wrong", false), false);
        assertEquals(TalkModule.LOGIN_FAIL, mStart);
        assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, mOutCode);
    }
    
    @Test
    public void doorStationTalksOnlyWhileCalling()
    {
        Device vto = device("admin", true);
        start(vto, true);
        assertEquals(TalkModule.START_TALK_FAIL, mStart);
        assertEquals(4, mOutCode);
        // The failed start must leave no call-state attachment behind.
        assertEquals(0, INetSDK.getVTPAttachCount(vto.getIp()));
        
        // Plays the door station ringing; INetSDK also tells any attached call-state callbacks.
        INetSDK.setVTPCallState(vto.getIp(), FinalVar.NET_VTP_CALL_STATE_CALLING);
        start(vto, true);
        assertEquals(TalkModule.TALK_OK, mStart);
        // While a door-station talk runs, exactly one call-state attachment exists for the device.
        assertEquals(1, INetSDK.getVTPAttachCount(vto.getIp()));
        assertTrue(INetSDK.isTalking(vto.getIp()));
        
        // In INetSDK, only the hang-up control (ControlDevice type 423) sets this device back to
        // idle. So the idle state checked below shows the disconnecting stop hung up the call as
        // well as detaching.
        stop(true, true);
        assertEquals(TalkModule.TALK_OK, mStop);
        assertEquals(0, INetSDK.getVTPAttachCount(vto.getIp()));
        assertFalse(INetSDK.isTalking(vto.getIp()));
        NET_GET_VTP_CALLSTATE state = new NET_GET_VTP_CALLSTATE();
        // 5487 is the type QueryDevState answers with the door-station call state.
        INetSDK.QueryDevState(LoginModule.instance().getLoginHandle(vto).handle, 5487, state, 0);
        assertEquals(FinalVar.NET_VTP_CALL_STATE_IDLE, state.emCallState);
    }
    
    @Test
    public void failedDoorStationTalkDetaches()
    {
        Device vto = device("admin", true);
        INetSDK.setVTPCallState(vto.getIp(), FinalVar.NET_VTP_CALL_STATE_CALLING);
        // Opens a talk directly, so the device is busy: only one talk per device is allowed, and
        // the module's own start gets NET_TALK_BUSY.
        INetSDK.StartTalkEx(LoginModule.instance().getLoginHandle(vto).handle);
        start(vto, true);
        assertEquals(TalkModule.START_TALK_FAIL, mStart);
        assertEquals(FinalVar.NET_TALK_BUSY, mOutCode);
        // The call-state attachment made for the failed talk is removed again.
        assertEquals(0, INetSDK.getVTPAttachCount(vto.getIp()));
    }
}
