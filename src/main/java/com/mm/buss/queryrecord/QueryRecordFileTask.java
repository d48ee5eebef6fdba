/*
 * Looks up the recorded-video files of one device channel between two times on a background thread
 * and hands them to a listener on the main thread. doInBackground resolves the login handle and
 * sets device modes, then calls queryRecordFiles. That method fetches results in pages of up to
 * 100, trims each record to the requested window, and recurses when a page comes back full. If the
 * device's configured playback stream yields no records, the query is repeated with the other
 * stream type, and that type is the one reported. mRecordfiles and mPlaybackStreamType are written
 * in the background and read in onPostExecute.
 */
package com.mm.buss.queryrecord;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief QueryRecordFile interface <li>获取指定时间段的录像
 */

public class QueryRecordFileTask extends AsyncTask< String, Integer, Integer> 
{
    private OnQueryRecordResultListener     mListener;                    //回调接口
    private int                             mWindeoIndex        = -1;     //窗口索引
    private Device                          mLoginDevice;                 //查询录像设备
    public Channel                         mChannel;                     //查询的通道
    private NET_TIME                        mStartTime;                   //开始时间
    private NET_TIME                        mEndTime;                     //结束时间
    private List<NET_RECORDFILE_INFO>       mRecordfiles;                 //录像文件List
    private int                             mPlaybackStreamType; //回放码流类型
    /**
     * Size of one SDK result page; a page that comes back exactly this full is taken to mean more
     * records may follow.
     */
    private static final int MAX_RECORDS_SIZE = 100;

    /**
     * @param index        视频窗口索引
     * @param loginDevice  登入设备
     * @param channel      查询录像的通道
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param listener     回调接口
     */
    public QueryRecordFileTask(int index, Device loginDevice, Channel channel, 
            NET_TIME startTime, NET_TIME endTime, OnQueryRecordResultListener listener)
    {
        mWindeoIndex = index;
        mLoginDevice = loginDevice;
        mChannel     = channel;
        mStartTime   = startTime;
        mEndTime     = endTime;
        mListener    = listener;
        mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
    }

    /**
     * Appends the records within [startTime, endTime] to records. A failed SDK call is retried, up
     * to three attempts in all. If every attempt fails, the list is cleared, which also drops
     * pages added by outer recursion levels, and false is returned.
     */
    @SuppressLint("UseValueOf")
	private boolean queryRecordFiles(List<NET_RECORDFILE_INFO> records, long loginHandle,
				int nChannelId, NET_TIME startTime, NET_TIME endTime)
 	{
 		boolean bSuccess = false;
 		int i = 0;
 		
 		final int RETRY_TIMES = 3;
 		int nFreq = 0;
 		
 		boolean bQuery = false;
 		while (nFreq < RETRY_TIMES)
 		{
 			NET_RECORDFILE_INFO[] recordfiles = new NET_RECORDFILE_INFO[MAX_RECORDS_SIZE];
 			for (i = 0; i < recordfiles.length; i++)
 			{
 				recordfiles[i] = new NET_RECORDFILE_INFO();
 			}
 			Integer outRetLength = new Integer(0);
 			bQuery = INetSDK.QueryRecordFile(loginHandle, nChannelId, 0,
 					startTime, endTime, "", recordfiles, outRetLength, 5000, false);
 			
 			if (!bQuery)
 			{
 				nFreq ++;
 				continue;
 			}
 			
 			// Only the first outRetLength entries hold results. Records crossing the window edges
 			// are trimmed: with a window of 10:00–11:00, a file of 09:50–10:20 becomes
 			// 10:00–10:20, and one of 10:50–11:10 becomes 10:50–11:00.
 			for (i = 0; i < outRetLength.intValue(); i++) 
			{
				if (TimeUtils.compareNetTime(startTime, recordfiles[i].starttime) > 0)
				{
					recordfiles[i].starttime = startTime;
				}
				if (TimeUtils.compareNetTime(endTime, recordfiles[i].endtime) < 0)
				{
					recordfiles[i].endtime = endTime;
				}
				records.add(recordfiles[i]);
			}
 			
 			// 返回数量达到上限时,从最后一条录像的结束时间继续查询
 			if(outRetLength.intValue() == recordfiles.length)
 			{
 				bSuccess = queryRecordFiles(records, loginHandle, nChannelId,
 						recordfiles[recordfiles.length - 1].endtime, endTime);
 				break;
 			}
 			
 			bSuccess = true;
 			break;
 		}
 		
 		if (bSuccess == false)
 		{
 			records.clear();
 		}
 		
 		return bSuccess;
 	}
    
    @Override
    protected Integer doInBackground(String... params)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
        if(loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        
        mPlaybackStreamType = mLoginDevice.getPlaybackType();
		INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
		
		INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
		
		boolean isSucess = queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime);
		
        if (!isSucess) 
        {                
            return INetSDK.GetLastError();
        } 
        
        // A successful query with no records is retried on the alternative stream type. If that
        // query finds records, mPlaybackStreamType switches to it, so the listener plays back with
        // the type that actually has them.
        if (mRecordfiles.size() == 0)
        {
        	int streamtype = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
        	INetSDK.SetDeviceMode(loginHandle.handle, 6, streamtype);
			isSucess = queryRecordFiles(mRecordfiles, loginHandle.handle, mChannel.getNum(), mStartTime, mEndTime);
			
			if (!isSucess)
			{
				return INetSDK.GetLastError();
			}
			
			if (mRecordfiles.size() == 0) 
			{
				// 无录像
				return FinalVar.NET_NO_RECORD_FOUND;
			}
			
			mPlaybackStreamType = streamtype;
        }
        
        return 0;
    }
    
    /**
     * Runs on the main thread. The listener gets the result code (0 on success) together with the
     * list, which is empty whenever the code is non-zero.
     */
    @Override
    protected void onPostExecute(Integer result)
    {
        if(mListener != null)
        {
            mListener.onQueryRecordResult(result, mWindeoIndex, mLoginDevice, mChannel.getId(),
                mChannel.getNum(), mRecordfiles, mPlaybackStreamType);
        }
    }
    
    /**
     * @brief 回调接口,返回查询结果和录像文件list
     */
    public interface OnQueryRecordResultListener
    {
        public void onQueryRecordResult(int result, int windowID, Device device, int channelId, int channelNum, 
            List<NET_RECORDFILE_INFO> recordlist, int streamType);
    }
}
