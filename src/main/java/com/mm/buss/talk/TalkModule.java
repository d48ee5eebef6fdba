/*
 * Lazily created singleton through which the app starts, switches and stops voice talk. Each
 * public action launches an AsyncTask with this object as its listener. Results are forwarded to
 * the one TalkCallBack set through setCallback, and are dropped when none is set. It also holds
 * the VTO call-state handle that StartTalkTask writes and StopTalkTask reads.
 */
package com.mm.buss.talk;

import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

public class TalkModule implements StartTalkTask.OnStartTalkResultListener, StopTalkTask.OnStopTalkResultListener
{
    /**
     * The negative values are the task-level results the talk tasks return; 0 means the requested
     * action succeeded.
     */
    public static final int TALK_OK                 = 0;
    public static final int LOGIN_FAIL              = -3;
    public static final int START_TALK_FAIL         = -2;
    public static final int STOP_TALK_FAIL          = -1;
    public static final int TALK_TIME_OUT = 1;
    public static final int TALK_NOT_SUPPORT = 2;
    public static final int TALK_FORMAT_NOT_SUPPORT = 3;
    public static final int TALK_OPENED = 4;						//对讲已开启
    public static final int TALK_FAILED = 5;						//对讲失败
    private static TalkModule mModule      = null;
    private TalkCallBack mCallBack = null;
    
    /**
     * Stays 0 until StartTalkTask stores the handle of an attached call-state callback.
     */
    private long mStateHandle = 0;
    
    public static TalkModule instance()
    {
        if (mModule == null)
        {
            mModule = new TalkModule();
        }
        return mModule;
    }

    public long getStateHandle() {
		return mStateHandle;
	}
    
    @Override
    public void onStartTalkResult(int errorCode, int index, int deviceID, TalkOutParam out)
    {
        if(mCallBack != null)
        {
            mCallBack.onStartTalkResult(errorCode, index, deviceID, out);
        }
    }
    
    @Override
    public void onStopTalkResult(int errorCode)
    {
        if(mCallBack != null)
        {
            mCallBack.onStopTalkResult(errorCode);
        }
    }
    
    public void setCallback(TalkCallBack callback)
    {
        mCallBack = callback;
    }

	public void setStateHandle(long stateHandle) {
		mStateHandle = stateHandle;
	}
    
    /**
     * @brief 开始语音对讲
     * @param param 开启语音对讲参数
     */
    public void startTalk(IN_StartTalkParam param)
    {
        new StartTalkTask(param, this).execute();
    }
    
    /**
     * @brief 先停止语音对讲,然后再开启语音对讲.
     * @param loginDevice 切换到的语音对讲设备
     * @param index 窗口索引
     */
    public void stopAndStartTalk(Device loginDevice, int index)
    {
        // Passing this twice routes both a stop failure and all start results to the same
        // callback.
        new StopAndStartTalkTask(loginDevice,index, this, this).execute();
    }
    
    /**
     * @brief 停止语音对讲,需要与「开启语音对讲」配合使用
     */
    public void stopTalk(IN_StopTalkParam param)
    {
    	// Audio playback and capture are stopped at once on the calling thread, before the
    	// background task tears down the session.
    	TalkServer.instance().stopSound();
    	TalkServer.instance().stopSampleAudio();
        new StopTalkTask(param, this).execute();
    }
    
    /**
     * @brief 语音对讲回调接口
     */
    public interface TalkCallBack
    {
        public void onStartTalkResult(int errorCode, int index, int deviceID, TalkOutParam out);
        public void onStopTalkResult(int errorCode);
    }
}
