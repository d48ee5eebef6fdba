/*
 * Manages a single voice talk through a singleton whose fields are shared by its synchronized
 * methods. startTalk opens a talk and then starts sampling the phone's sound. Only when both
 * succeed does it record the talk handle, login handle and sampling flag. stopTalk stops sampling
 * first, which needs the stored login handle, then closes the talk and clears both handles.
 * getLoginHandle tells callers which device the running talk is with.
 */
package com.mm.buss.talk;

import com.company.NetSDK.INetSDK;

/**
 * @brief 语音对讲: one talk at a time, over the SDK's talk and sound-sampling calls.
 */
public class TalkServer
{
    private static TalkServer mServer      = null;
    private long              mLoginHandle = 0;
    /**
     * 0 means no talk is open, and stopTalk returns early on it.
     */
    private long              mTalkHandle  = 0;
    private boolean           mIsSampling  = false;
    
    public static synchronized TalkServer instance()
    {
        if (mServer == null)
        {
            mServer = new TalkServer();
        }
        return mServer;
    }
    
    /**
     * Opens the talk with the logged-in device and starts sending the phone's sound to it. On
     * failure the SDK error is placed in out.errorCode and nothing stays open.
     */
    public synchronized boolean startTalk(TalkInParam in, TalkOutParam out)
    {
        // The talk opens before sampling starts, so a failed sampling start can be undone with
        // StopTalkEx below.
        long talkHandle = INetSDK.StartTalkEx(in.loginHandle);
        if (talkHandle == 0)
        {
            out.errorCode = INetSDK.GetLastError();
            return false;
        }
        if (!INetSDK.RecordStartEx(in.loginHandle))
        {
            out.errorCode = INetSDK.GetLastError();
            // Closes the talk just opened, so a failed sampling start leaves nothing open; the
            // fields are not set yet, so the state still shows no talk.
            INetSDK.StopTalkEx(talkHandle);
            return false;
        }
        // State is set only after both SDK calls have succeeded.
        mTalkHandle = talkHandle;
        mLoginHandle = in.loginHandle;
        mIsSampling = true;
        return true;
    }
    
    /**
     * Ends the running talk; true when none is running.
     */
    public synchronized boolean stopTalk()
    {
        // Sampling stops first, while mLoginHandle still names the device: RecordStopEx needs it,
        // and it is cleared below.
        stopSampleAudio();
        if (mTalkHandle == 0)
        {
            return true;
        }
        // The fields are cleared even when StopTalkEx reports failure, and its result is passed
        // back to the caller.
        boolean ret = INetSDK.StopTalkEx(mTalkHandle);
        mTalkHandle = 0;
        mLoginHandle = 0;
        return ret;
    }
    
    /**
     * The device's voice would come with the talk's data; the SDK sends none here, so there is no
     * player to stop.
     */
    public void stopSound()
    {
    }
    
    /**
     * Stops sending the phone's sound to the device.
     */
    public synchronized void stopSampleAudio()
    {
        // The flag means RecordStopEx runs at most once per started sampling, so stopTalk and
        // direct calls can both call this.
        if (mIsSampling)
        {
            INetSDK.RecordStopEx(mLoginHandle);
            mIsSampling = false;
        }
    }
    
    /**
     * The login handle of the device the running talk is with; 0 when none is running.
     */
    public synchronized long getLoginHandle()
    {
        return mLoginHandle;
    }
}
