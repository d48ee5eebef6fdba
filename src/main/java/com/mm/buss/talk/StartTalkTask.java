/*
 * Starts a voice-talk session with a device on a background thread and reports the outcome through
 * OnStartTalkResultListener. After the login handle is resolved, a door-station (VTO) target first
 * has its call state queried, and it must be in the calling state. A call-state callback is then
 * attached and its handle stored in the TalkModule singleton. StopTalkTask and this task's failure
 * path read that handle to detach the callback. TalkServer.startTalk then opens the session, and
 * mTalkOutParam travels to the listener with the status code.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_VTP_CALLSTATE;
import com.company.NetSDK.NET_IN_VTP_CALL_STATE_ATTACH;
import com.company.NetSDK.NET_OUT_VTP_CALL_STATE_ATTACH;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;
import com.mm.params.IN_StartTalkParam;

/**
 * @brief 开启语音对讲.
 */
@SuppressLint("UseValueOf")
public class StartTalkTask extends AsyncTask<String, Integer, Integer>
{
    private OnStartTalkResultListener mListener;
    private IN_StartTalkParam         mTalkInParam;
    private TalkOutParam              mTalkOutParam;
    
    public StartTalkTask(IN_StartTalkParam inParam, OnStartTalkResultListener listener)
    {
        mTalkInParam   = inParam;
        mListener  = listener;
        mTalkOutParam = new TalkOutParam();
    }
    
    @Override
    protected Integer doInBackground(String... arg0)
    {
    	LogHelper.d("talk", mTalkInParam.toString(), null);
    	
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mTalkInParam.mLoginDevice);
        if (loginHandle.handle == 0)
        {
            // On login failure, the login module's code goes into the out param while the task
            // returns LOGIN_FAIL, so the listener sees both.
            mTalkOutParam.errorCode = loginHandle.errorCode;
            return TalkModule.LOGIN_FAIL;
        }

        TalkInParam param = new TalkInParam();
        param.loginHandle = loginHandle.handle;
        
        if (mTalkInParam.mIsVTO)
        {
        	// Only talk routed through a channel carries a target ID into the talk parameters; a
        	// directly connected VTO leaves mTargetID null.
        	if(mTalkInParam.mTalkWithChannel)
        	{
        		LogHelper.d("door", "VTO属于NVR转发,TargetID:" + mTalkInParam.mTargetID, null);
        		param.mTargetID = mTalkInParam.mTargetID;
        	}
        	else
        	{
        		LogHelper.d("door", "VTO属于直连", null);
        	}
        	
        	LogHelper.d("door", "VTO,先判断呼叫状态:", null);
        	
        	NET_GET_VTP_CALLSTATE state = new NET_GET_VTP_CALLSTATE();
			state.szCallID = mTalkInParam.mCallID;
			state.szTargetID = mTalkInParam.mTargetID;
			state.emCallType = 1;
			
			boolean stateRet = INetSDK
					.QueryDevState(loginHandle.handle,
							5487, state, 5000);
			
			// A failed state query and a station that is not calling both stop here, before any
			// callback is attached, so there is nothing to detach.
			if (!stateRet)
			{
				LogHelper.d("door", "获取VTO状态失败", null);
				mTalkOutParam.errorCode = 4;
				return TalkModule.START_TALK_FAIL;
			}
			
			LogHelper.d("door", "callState:" + state.emCallState, null);
			
			if (state.emCallState != FinalVar.NET_VTP_CALL_STATE_CALLING)
			{
				LogHelper.d("door", "VTO不处于呼叫状态", null);
				mTalkOutParam.errorCode = 4;
				return TalkModule.START_TALK_FAIL;
			}
        	
        	LogHelper.d("door", "开始绑定门口机：", null);
        	
        	//绑定VTO.
        	NET_IN_VTP_CALL_STATE_ATTACH attachIn = new NET_IN_VTP_CALL_STATE_ATTACH();
			attachIn.emCallType = 1;
			attachIn.szTargetID = mTalkInParam.mTargetID;
			
			NET_OUT_VTP_CALL_STATE_ATTACH attachOut = new NET_OUT_VTP_CALL_STATE_ATTACH();
			long stateHandle = INetSDK.AttachVTPCallState(loginHandle.handle, 
					attachIn, mTalkInParam.mCallStateCallBack, attachOut, 5 * 1000);
			
			// Kept in the singleton so a later stop, run by another task, can detach it; each VTO
			// start overwrites the previous handle.
			TalkModule.instance().setStateHandle(stateHandle);
			
			LogHelper.d("door", "stateHandle:" + stateHandle, null);
        }
        
        param.isTalkWithChannel = mTalkInParam.mTalkWithChannel;
        if (TalkServer.instance().startTalk(param, mTalkOutParam))
        {
            return TalkModule.TALK_OK;
        }
        else
        {
        	// When the talk does not open, the call-state callback attached above is detached
        	// again rather than being left bound to a failed attempt.
        	if(mTalkInParam.mIsVTO)
			{
        		LogHelper.d("door", "对讲失败，取消断线回调绑定：" 
        				+ TalkModule.instance().getStateHandle(), null);
        		
				boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule
						.instance().getStateHandle());
				LogHelper.d("door", "bDetachRet:" + bDetachRet, null);
			}

            return TalkModule.START_TALK_FAIL;
        }
    }
    
    @Override
    protected void onPostExecute(Integer errorCode)
    {
        if (mListener != null)
        {
            mListener.onStartTalkResult(errorCode, mTalkInParam.mIndex, mTalkInParam.mLoginDevice.getId(), mTalkOutParam);
        }
    }
    
    /**
     * @brief 回调接口
     */
    public interface OnStartTalkResultListener
    {
        public void onStartTalkResult(int errorCode, int index, int deviceID, TalkOutParam out);
    }
}
