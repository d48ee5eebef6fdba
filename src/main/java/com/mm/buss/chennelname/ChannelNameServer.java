/*
 * Works out how many video channels a logged-in device has and reads their names through the
 * NetSDK. The channel count tries up to three sources, chosen by the handle's reported channel
 * number, and yields 0 if every query fails. Names are first read in one bulk call as fixed
 * 32-byte slots. When that call fails, they are read channel by channel through ConfigManager and
 * appended to the caller's list.
 */
package com.mm.buss.chennelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

import java.util.List;

public class ChannelNameServer
{
    private static ChannelNameServer mInstance;

    public static ChannelNameServer instance() {
        if (mInstance == null) {
            mInstance = new ChannelNameServer();
        }
        return mInstance;
    }

	public int getChannelCount(LoginHandle handle) {
		int count = 0;

		// 通道数为0xff时，用QueryProductionDefinition查询产品规格获取通道总数
		if ((handle.channelNumber & 0xff) == 0xff) {
			SDK_PRODUCTION_DEFNITION sysAttr = new SDK_PRODUCTION_DEFNITION();
			if (INetSDK.QueryProductionDefinition(handle.handle, sysAttr, 5000)) {
				// The total is local video inputs plus the maximum number of remote inputs.
				count = sysAttr.nVideoInChannel + sysAttr.nMaxRemoteInputChannels; // 返回整个NVR或（数字+模拟）DVR最大视频输入通道数
			}
		} else {
			IN_GetDevConfig in = new IN_GetDevConfig();
			in.nCommand = 1;
			in.nChannelID = 0;
			
			OUT_GetDevConfig out = new OUT_GetDevConfig();
			out.outData = new Object[1];
			out.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
			// 使用此接口能获取模拟通道数目，一般是 视频输入口的个数
	        if (ConfigManager.instance().getDevConfig(handle.handle, in, out)) {
	        	SDKDEV_SYSTEM_ATTR_CFG info_SysAttr = (SDKDEV_SYSTEM_ATTR_CFG)out.outData[0];
	        	// Masking turns the signed byte into 0–255, so a raw byte of -1 counts as 255
	        	// channels.
	        	count = info_SysAttr.byVideoCaptureNum & 0xff;
	        } else {
				// Reached only when the system-attribute config read fails; if this query also
				// fails, count stays 0.
				NET_DEV_CHN_COUNT_INFO info = new NET_DEV_CHN_COUNT_INFO();
				if (INetSDK.QueryDevState(handle.handle, 
						82, info, 5000)) {
					count = info.stuVideoIn.nMaxTotal;
				}
	        }
		}
		return count;
	}
	
	public int getChannelNames(LoginHandle handle, int channelId, List<String> names) {
		int ret = -1; // 失败
		
		int nChannelCount = handle.channelNumber;
		// With no known channels nothing is queried and -1 is returned.
		if (nChannelCount <= 0) {
			return ret;
		}
		
		// channelId 为 -1 时获取全部通道名称，否则只获取该通道名称
		int start = (channelId == -1) ? 0 : channelId;
		// Example: channelId 3 gives the range 3..4, a single name; -1 with 8 channels gives 0..8,
		// all names.
		int end = (channelId == -1) ? nChannelCount : channelId + 1;
		
		ret = 0; 
		// Each name occupies a 32-byte slot; with 4 channels the buffer is 128 bytes and channel 2
		// starts at offset 64.
		byte[] channelnames = new byte[nChannelCount * 32];
		if (INetSDK.QueryChannelName(handle.handle, channelnames, nChannelCount * 32, 5000)) {
			for (int i = start; i < end; i++) {
				byte[] channelname = new byte[32];
				System.arraycopy(channelnames, i * 32, channelname, 0, 32);
				names.add(StringUtility.byteArray2String(channelname));
			}
			
		} else {
			for (int i = start; i < end; i++) {
				IN_GetNewDevConfig in = new IN_GetNewDevConfig();
				in.nStrCommand = FinalVar.CFG_CMD_CHANNELTITLE;
				in.nChannelID = i;
				
				OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
				out.outData = new AV_CFG_ChannelName();
				
				// Channels whose config read fails are skipped, so the list can be shorter than
				// the range and indexes no longer match channel numbers.
				if (ConfigManager.instance().getNewDevConfig(handle.handle, in, out)) {
					names.add(StringUtility.byteArray2String(((AV_CFG_ChannelName)out.outData).szName));
				}
			}
		}
		// Once the channel count is positive the result is 0, even if no name was added.
		return ret;
	}
}
