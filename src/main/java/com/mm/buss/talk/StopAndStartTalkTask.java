/*
 * Switches voice talk to another device in one background task. The current session is stopped
 * through TalkServer, and only if that succeeds is a new one started on mLoginDevice. The new
 * session always has isTalkWithChannel false and involves no door-station handling. onPostExecute
 * sends a stop failure to the stop listener and every other result, including login and start
 * failures, to the start listener.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * @brief 停止语音对讲,开启语音对讲,
 */
@SuppressLint("UseValueOf")
public class StopAndStartTalkTask extends AsyncTask<String, Integer, Integer>
{
    private Device             mLoginDevice;
    private int                mIndex;
    private StopTalkTask.OnStopTalkResultListener  mStopListener;
    private StartTalkTask.OnStartTalkResultListener mStartListener;
    private TalkOutParam              mTalkOutParam;
    
    public StopAndStartTalkTask(Device loginDevice, int index, StopTalkTask.OnStopTalkResultListener StopListener,
            StartTalkTask.OnStartTalkResultListener startListener)
    {
        mLoginDevice   = loginDevice;
        mIndex         = index;
        mStopListener  = StopListener;
        mStartListener = startListener;
        mTalkOutParam  = new TalkOutParam();
    }
    
    @Override
    protected Integer doInBackground(String... arg0)
    {
        // 停止对讲
        if (TalkServer.instance().stopTalk())
        {
            // A login failure after a successful stop leaves talk stopped. LOGIN_FAIL goes to the
            // start listener with the login error code in mTalkOutParam.
            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
            if (loginHandle.handle == 0)
            {
                mTalkOutParam.errorCode = loginHandle.errorCode;
                return TalkModule.LOGIN_FAIL;
            }

            TalkInParam param = new TalkInParam();
            param.loginHandle = loginHandle.handle;
            param.isTalkWithChannel = false;

            if (TalkServer.instance().startTalk(param, mTalkOutParam))
            {
                return TalkModule.TALK_OK;
            }
            else
            {
                return TalkModule.START_TALK_FAIL;
            }
        }
        else
        {
            return TalkModule.STOP_TALK_FAIL;
        }
    }
    
    @Override
    protected void onPostExecute(Integer errorCode)
    {
        // TalkModule passes itself as both listeners, so when created there, both branches reach
        // its single TalkCallBack.
        if (errorCode == TalkModule.STOP_TALK_FAIL)
        {
            if (mStopListener != null)
            {
                mStopListener.onStopTalkResult(errorCode);
            }
        }
        else
        {
            if (mStartListener != null)
            {
                mStartListener.onStartTalkResult(errorCode, mIndex, mLoginDevice.getId(), mTalkOutParam);
            }
        }
    }
    
}
