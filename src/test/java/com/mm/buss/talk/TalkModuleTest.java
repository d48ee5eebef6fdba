package com.mm.buss.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
    private static int sId = 100;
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
        INetSDK.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TalkModule.instance().setCallback(this);
        TalkServer.instance().stopTalk();
    }
    
    /** A device not yet logged in (a fresh id each time, so no login is reused). */
    private static Device device(String ip, String user, String password)
    {
        Device d = new Device();
        d.setId(++sId);
        d.setIp(ip);
        d.setPort(37777);
        d.setUserName(user);
        d.setPassWord(password);
        return d;
    }
    
    private static IN_StartTalkParam start(Device d, boolean vto)
    {
        IN_StartTalkParam in = new IN_StartTalkParam();
        in.mLoginDevice = d;
        in.mIsVTO = vto;
        TalkModule.instance().startTalk(in);
        shadowOf(Looper.getMainLooper()).idle();
        return in;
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
        start(device("127.0.0.1", "admin", "admin123"), false);
        assertEquals(TalkModule.TALK_OK, mStart);
        assertTrue(INetSDK.isTalking("127.0.0.1"));
        
        mStart = 99;
        TalkModule.instance().stopAndStartTalk(device("127.0.0.3", "viewer", "ipc123"), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TalkModule.TALK_OK, mStart);
        assertFalse(INetSDK.isTalking("127.0.0.1"));
        assertTrue(INetSDK.isTalking("127.0.0.3"));
        
        stop(false, false);
        assertEquals(TalkModule.TALK_OK, mStop);
        assertFalse(INetSDK.isTalking("127.0.0.3"));
    }
    
    @Test
    public void loginFailureIsReported()
    {
        start(device("127.0.0.1", "admin", "wrong"), false);
        assertEquals(TalkModule.LOGIN_FAIL, mStart);
        assertEquals(FinalVar.NET_LOGIN_ERROR_PASSWORD, mOutCode);
    }
    
    @Test
    public void doorStationTalksOnlyWhileCalling()
    {
        Device vto = device("127.0.0.2", "admin", "vto888");
        start(vto, true);
        assertEquals(TalkModule.START_TALK_FAIL, mStart);
        assertEquals(4, mOutCode);
        assertEquals(0, INetSDK.getVTPAttachCount("127.0.0.2"));
        
        INetSDK.setVTPCallState("127.0.0.2", FinalVar.NET_VTP_CALL_STATE_CALLING);
        start(vto, true);
        assertEquals(TalkModule.TALK_OK, mStart);
        assertEquals(1, INetSDK.getVTPAttachCount("127.0.0.2"));
        assertTrue(INetSDK.isTalking("127.0.0.2"));
        
        stop(true, true);
        assertEquals(TalkModule.TALK_OK, mStop);
        assertEquals(0, INetSDK.getVTPAttachCount("127.0.0.2"));
        assertFalse(INetSDK.isTalking("127.0.0.2"));
        NET_GET_VTP_CALLSTATE state = new NET_GET_VTP_CALLSTATE();
        INetSDK.QueryDevState(LoginModule.instance().getLoginHandle(vto).handle, 5487, state, 0);
        assertEquals(FinalVar.NET_VTP_CALL_STATE_IDLE, state.emCallState);
    }
    
    @Test
    public void failedDoorStationTalkDetaches()
    {
        Device vto = device("127.0.0.2", "admin", "vto888");
        INetSDK.setVTPCallState("127.0.0.2", FinalVar.NET_VTP_CALL_STATE_CALLING);
        INetSDK.StartTalkEx(LoginModule.instance().getLoginHandle(vto).handle);
        start(vto, true);
        assertEquals(TalkModule.START_TALK_FAIL, mStart);
        assertEquals(FinalVar.NET_TALK_BUSY, mOutCode);
        assertEquals(0, INetSDK.getVTPAttachCount("127.0.0.2"));
    }
}
