/*
 * Ends a voice-talk session in the background and reports TALK_OK or STOP_TALK_FAIL to a listener
 * on the main thread. For a door station (VTO), it first detaches the call-state callback whose
 * handle StartTalkTask stored in TalkModule. When a disconnect is requested, it also sends a
 * disconnect control to the device using TalkServer's login handle. The results of those two SDK
 * calls are only logged. TalkServer.stopTalk runs in every case and alone decides the result.
 */
package com.mm.buss.talk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_VTP_DISCONNECT;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.IN_StopTalkParam;

/**
 * @brief 关闭语音对讲.
 */
@SuppressLint("UseValueOf")
public class StopTalkTask extends AsyncTask<String, Integer, Integer>
{
    private OnStopTalkResultListener mListener;
    private IN_StopTalkParam mParam;
    
    public StopTalkTask(IN_StopTalkParam param, OnStopTalkResultListener listener)
    {
        mListener = listener;
        mParam = param;
    }
    
    @Override
    protected Integer doInBackground(String... arg0)
    {
    	LogHelper.d("talk", mParam.toString(), null);

    	if(mParam.mIsVTO)
    	{
    		Log.d("door", "stateHandle:" + TalkModule.instance().getStateHandle());
    		
    		boolean bDetachRet = INetSDK.DetachVTPCallState(TalkModule.instance().getStateHandle());
    		
    		Log.d("door", "bDetachRet:" + bDetachRet);
    		
    		if(mParam.mIsDisConnect)
    		{
    			// The call and target IDs from the stop parameters identify which call the device
    			// is asked to end.
    			NET_CTRL_VTP_DISCONNECT disConnect = new NET_CTRL_VTP_DISCONNECT();
        		disConnect.emCallType = 1;
        		disConnect.szCallID = mParam.mCallId;
        		disConnect.szTargetID = mParam.mTargetID;
        		
        		boolean disconRet = INetSDK
    					.ControlDevice(TalkServer.instance().getLoginHandle(), 423, 
    							disConnect, 5 * 1000);
        		
        		Log.d("door", "disconnet:" + disconRet);
    		}
    	}
    	
        if (TalkServer.instance().stopTalk())
        {
            return TalkModule.TALK_OK;
        }
        else
        {
            return TalkModule.STOP_TALK_FAIL;
        }
    }
    
    @Override
    protected void onPostExecute(Integer errorCode)
    {
        if (mListener != null)
        {
            mListener.onStopTalkResult(errorCode);
        }
    }
    
    /**
     * @brief 回调接口
     */
    public interface OnStopTalkResultListener
    {
        public void onStopTalkResult(int errorCode);
    }
}
