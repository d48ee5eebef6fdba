/*
 * Collects a channel's encoding capabilities and reads or writes its encode and channel-name
 * configuration through the NetSDK and CommonConfigServer, as one shared instance. getEncodeCaps
 * runs a fixed sequence: read the video standard, query the device's encode caps for the current
 * encode settings, then derive compression types, resolution lists, frame rate limits and bit rate
 * ranges into an EncodeCapabilities. Each later step reads from the caps structure filled by
 * getF6EncodeCaps and from the caller's current CFG_ENCODE_INFO. Only index 0 of the main and
 * extra stream arrays is ever read or written.
 */
package com.mm.buss.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class EncodeConfigServer{
    private static EncodeConfigServer mManager;
    
    /**
     * Created on the first call and reused afterwards.
     */
    public static EncodeConfigServer instance() {
        if (mManager == null) {
            mManager = new EncodeConfigServer();
        }
        return mManager;
    }
    
    /**
     * Returns 0 on success, -1 on null arguments, a zero encode mode mask or an empty resolution
     * list, and the SDK last error when a device call fails. stuEncodeInfo must already hold the
     * channel's current settings, since the caps query and the frame rate and bit rate fallbacks
     * all read from it.
     */
    public int getEncodeCaps(long lLoginHandle, int nChannelId, VideoStandar videoStandar, CFG_ENCODE_INFO stuEncodeInfo, EncodeCapabilities encodeCaps){
        if(videoStandar == null || stuEncodeInfo == null || encodeCaps == null){
            return -1;
        }
        
        int result = -1;
        int nWaitTime = 5000;
        boolean bResult = false;
        SDKDEV_SYSTEM_ATTR_CFG[] pstuSystemAttr = new SDKDEV_SYSTEM_ATTR_CFG[1];
        pstuSystemAttr[0] = new SDKDEV_SYSTEM_ATTR_CFG();
        // Only byVideoStandard is used from the system attributes read into this one-element
        // array.
        bResult = INetSDK.GetDevConfig(lLoginHandle, 1, 0, pstuSystemAttr,null, nWaitTime);
        if(!bResult){
            return INetSDK.GetLastError();
        }
        
        //设置视频制式
        videoStandar.setVideoStandar(pstuSystemAttr[0].byVideoStandard);
        
        NET_OUT_ENCODE_CFG_CAPS capsEncode = new NET_OUT_ENCODE_CFG_CAPS();
                
        // The caps request is built from the current encode settings, so the answer depends on
        // what stuEncodeInfo holds.
        bResult = getF6EncodeCaps(capsEncode, lLoginHandle, nChannelId, stuEncodeInfo);
        if(!bResult){
            return INetSDK.GetLastError();
        }
        
        int nEncodeModeMask = capsEncode.stuMainFormatCaps[0].dwEncodeModeMask;     
        if(nEncodeModeMask == 0){//数据为0视为异常情况
            result = -1;
        }else{
	        //压缩标准获取
	        getModeCaps(nEncodeModeMask, capsEncode,encodeCaps);
	        
	        //分辨率获取
	        boolean isF6 = true;
	        // Compression types are written before this check, so encodeCaps is partly filled even
	        // when -1 is returned.
	        getResolutionCaps(isF6, 0, 0, videoStandar, stuEncodeInfo, capsEncode, encodeCaps); 
	        // Frame rate and bit rate are derived only when both the main and the extra resolution
	        // lists are non-empty.
	        if((encodeCaps.extraFormat[0].VideoResolutionTypes.size() != 0) && (encodeCaps.mainFormat[0].VideoResolutionTypes.size() != 0)){
		        //帧率获取
		        getFPSCaps(capsEncode, stuEncodeInfo, encodeCaps);
		        
		        //码率值域获取
		        getBitRateCaps(capsEncode, stuEncodeInfo,encodeCaps);
		        result = 0;
	        }else{
	        	result = -1;
	        }
        }
        return result;
    }
    
    /**
     * Serialises stuEncodeInfo with PacketData into a char buffer of 10 * 1024, copies it to bytes
     * and sends it as the JSON of a GetDevCaps request. If packing fails, false is returned and no
     * caps query is made.
     */
    private boolean getF6EncodeCaps(NET_OUT_ENCODE_CFG_CAPS capsEncode, Long lLoginHandle, int nChannelId, CFG_ENCODE_INFO stuEncodeInfo){
        boolean result = false;       
        char[] pBuffer = new char[10*1024]; 
        byte[] data = new byte[10*1024];
        result = INetSDK.PacketData(FinalVar.CFG_CMD_ENCODE, stuEncodeInfo, pBuffer, pBuffer.length);
        if(result){
            for(int i = 0; i < pBuffer.length; i++){
                // Each char is narrowed to its low 8 bits, so the bytes match the text only for
                // characters below 256.
                data[i] = (byte) pBuffer[i];
            }
            NET_IN_ENCODE_CFG_CAPS inEncodeCaps = new NET_IN_ENCODE_CFG_CAPS();
            inEncodeCaps.nChannelId = nChannelId; 
            inEncodeCaps.nStreamType = 0; //主码流
            inEncodeCaps.pchEncodeJson = data;
            result = INetSDK.GetDevCaps(lLoginHandle, 2, inEncodeCaps, capsEncode, 5000);
        }
        
        return result;
    }
    
    /**
     * Both loops cover index 0 only, and the same mode mask is applied to the main and the extra
     * stream caps.
     */
    private void getModeCaps(int nEncodeModeMask, NET_OUT_ENCODE_CFG_CAPS capsEncode,EncodeCapabilities encodeCaps){
    	//主辅码流压缩标准获取
        for (int i = 0; i < 1; i++){ 
        	encodeCaps.mainFormat[i].VideoCompressionTypes = LocalConfigCapUtil.getEncode(nEncodeModeMask, capsEncode.stuMainFormatCaps[i]);
        }
        for (int i = 0; i < 1; i++){ 
        	encodeCaps.extraFormat[i].VideoCompressionTypes = LocalConfigCapUtil.getEncode(nEncodeModeMask, capsEncode.stuExtraFormatCaps[i]);
        }
    } 
    
    //主辅码流分辨率获取
    private void getResolutionCaps(boolean isF6, int nMainExCapability,
            int nExtraExCapability, VideoStandar videoStandar, 
            CFG_ENCODE_INFO stuEncodeInfo, NET_OUT_ENCODE_CFG_CAPS capsEncode, EncodeCapabilities encodeCaps){
		// The isF6 branch picks resolutions from each stream's caps according to that stream's
		// current compression; both branches sort the lists with ResolutionComparator.
		ResolutionComparator resolutionComparator = new ResolutionComparator();
        if(isF6){
            int nCompression = stuEncodeInfo.stuMainStream[0].stuVideoFormat.emCompression;
            NET_STREAM_CFG_CAPS stuStreamCaps = capsEncode.stuMainFormatCaps[0];
            encodeCaps.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(nCompression, stuStreamCaps);
            Collections.sort(encodeCaps.mainFormat[0].VideoResolutionTypes, resolutionComparator);
            
            nCompression = stuEncodeInfo.stuExtraStream[0].stuVideoFormat.emCompression;
            stuStreamCaps = capsEncode.stuExtraFormatCaps[0];
            encodeCaps.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getF6Resolution(nCompression, stuStreamCaps);
            Collections.sort(encodeCaps.extraFormat[0].VideoResolutionTypes, resolutionComparator);
        }else{
            encodeCaps.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(nMainExCapability);
            Collections.sort(encodeCaps.mainFormat[0].VideoResolutionTypes, resolutionComparator);
            encodeCaps.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(nExtraExCapability);
            Collections.sort(encodeCaps.extraFormat[0].VideoResolutionTypes, resolutionComparator);
        } 
    }
    
    //主辅码流帧率获取
    private void getFPSCaps(NET_OUT_ENCODE_CFG_CAPS capsEncode, CFG_ENCODE_INFO stuEncodeInfo,EncodeCapabilities encodeCaps){
        //主码流帧率
    	if(capsEncode.stuMainFormatCaps[0].nFPSMax != 0){
            encodeCaps.mainFormat[0].FPSMax = capsEncode.stuMainFormatCaps[0].nFPSMax;
        }else{ //取分辨率动态帧率
            int nImageSize = ResolutionTransform.getImageSize(stuEncodeInfo.stuMainStream[0].stuVideoFormat.nWidth, stuEncodeInfo.stuMainStream[0].stuVideoFormat.nHeight);
            if(capsEncode.stuMainFormatCaps[0].nResolutionFPSMax[nImageSize] != 0){
            	encodeCaps.mainFormat[0].FPSMax = capsEncode.stuMainFormatCaps[0].nResolutionFPSMax[nImageSize];
            }else{
            	encodeCaps.mainFormat[0].FPSMax = 25;
            }
        }

        //辅码流帧率
    	if(capsEncode.stuExtraFormatCaps[0].nFPSMax != 0){
    		encodeCaps.extraFormat[0].FPSMax = capsEncode.stuExtraFormatCaps[0].nFPSMax;
        }else{
    		int nImageSize = ResolutionTransform.getImageSize(stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nWidth, stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nHeight);
            if(capsEncode.stuExtraFormatCaps[0].nResolutionFPSMax[nImageSize] != 0){
            	encodeCaps.extraFormat[0].FPSMax = capsEncode.stuExtraFormatCaps[0].nResolutionFPSMax[nImageSize];
            }else{
            	encodeCaps.extraFormat[0].FPSMax = 25;
            }
        }
    }
    
    //主辅码流码率值域获取
    private void getBitRateCaps(NET_OUT_ENCODE_CFG_CAPS capsEncode, CFG_ENCODE_INFO stuEncodeInfo, EncodeCapabilities encodeCaps){        
    	//是否支持可变码率
        if((capsEncode.stuMainFormatCaps[0].nMinBitRateOptions == 0) && (capsEncode.stuMainFormatCaps[0].nMaxBitRateOptions == 0)){ //不支持可变码率
            // The cast to int drops any fractional part of the frame rate.
            int nFramePerSecond = (int) stuEncodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate;
            int[] range = new int[]{0,0};
            LocalConfigCapUtil.getBitRateScope(nFramePerSecond, (nFramePerSecond * 2), stuEncodeInfo.stuMainStream[0].stuVideoFormat.nWidth, stuEncodeInfo.stuMainStream[0].stuVideoFormat.nHeight, stuEncodeInfo.stuMainStream[0].stuVideoFormat.emCompression, range);
            encodeCaps.mainFormat[0].BitRateMin = range[0];
            encodeCaps.mainFormat[0].BitRateMax = range[1];
        }else{
        	// If either option is non-zero, both device values are taken as they are.
        	encodeCaps.mainFormat[0].BitRateMin = capsEncode.stuMainFormatCaps[0].nMinBitRateOptions;
        	encodeCaps.mainFormat[0].BitRateMax = capsEncode.stuMainFormatCaps[0].nMaxBitRateOptions;
        }
        
        if((capsEncode.stuExtraFormatCaps[0].nMinBitRateOptions == 0) && (capsEncode.stuExtraFormatCaps[0].nMaxBitRateOptions == 0)){ //不支持可变码率
            int nFramePerSecond = (int) stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate;
            int[] range = new int[]{0,0};
            LocalConfigCapUtil.getBitRateScope(nFramePerSecond, (nFramePerSecond * 2), stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nWidth, stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nHeight, stuEncodeInfo.stuExtraStream[0].stuVideoFormat.emCompression, range);
            encodeCaps.extraFormat[0].BitRateMin = range[0];
            encodeCaps.extraFormat[0].BitRateMax = range[1];
        }else{
        	encodeCaps.extraFormat[0].BitRateMin = capsEncode.stuExtraFormatCaps[0].nMinBitRateOptions;
        	encodeCaps.extraFormat[0].BitRateMax = capsEncode.stuExtraFormatCaps[0].nMaxBitRateOptions; 
        }
    }   
    
    /**
     * Reads the channel's encode configuration into the caller's object; returns 0 or the error
     * code from the response.
     */
    public int getEncodeInfo(long lLoginHandle, int nChannelID, CFG_ENCODE_INFO stuEncodeInfo){
    	IN_GetNewDevConfig inParam = new IN_GetNewDevConfig();
        inParam.nChannelID = nChannelID;
        inParam.nStrCommand = FinalVar.CFG_CMD_ENCODE;
        
        OUT_GetNewDevConfig outParam = new OUT_GetNewDevConfig();
        outParam.outData = stuEncodeInfo;
                
        boolean result = CommonConfigServer.instance().getNewDevConfig(lLoginHandle, inParam, outParam);
        if(result){
            return 0;
        }else{
            return outParam.nErrorCode;
        }
    }
    
    /**
     * Sends the name as UTF-8 in a 64-byte buffer. Shorter names are zero-padded; a 70-byte name
     * keeps only its first 64 bytes, which can split a multi-byte character. Returns 0, -1 if the
     * encoding is unavailable, or the response error code.
     */
    public int setChannelName(long loginHandle, int nChannelId, String strName){
    	IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
        inParam.nChannelID = nChannelId;
        inParam.nCommand = FinalVar.CFG_CMD_CHANNELTITLE;
        
        AV_CFG_ChannelName channelName = new AV_CFG_ChannelName();
        
        try{
            byte[] tempValue = strName.getBytes("utf-8");
            byte[] szNameBuf = new byte[64];
            System.arraycopy(tempValue, 0, szNameBuf, 0, (tempValue.length > szNameBuf.length ? szNameBuf.length : tempValue.length));
            channelName.szName = szNameBuf;            
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            return -1;
        }
        
        inParam.nCommandObject = channelName;
        
        OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
                
        boolean result = CommonConfigServer.instance().setNewDevConfig(loginHandle, inParam, outParam);
        if(result){
            return 0;
        }else{
            return outParam.nErrorCode;
        }
    }
    
    /**
     * Before sending, both streams' I-frame interval is set to twice their frame rate, changing
     * the caller's object. Example: 25 fps gives 50. On failure this method returns the SDK last
     * error, not the response's nErrorCode.
     */
    public int setEncodeInfo(long lLoginHandle, int nChannelID, CFG_ENCODE_INFO stuEncodeInfo){
        if(stuEncodeInfo == null){
            return -1;
        }
        
        stuEncodeInfo.stuMainStream[0].stuVideoFormat.nIFrameInterval = (int) (stuEncodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate * 2);
        stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nIFrameInterval = (int) (stuEncodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate * 2);
        
        IN_SetNewDevConfig inParam = new IN_SetNewDevConfig();
        inParam.nChannelID = nChannelID;
        inParam.nCommand = FinalVar.CFG_CMD_ENCODE;
        inParam.nCommandObject = stuEncodeInfo;
        
        OUT_SetNewDevConfig outParam = new OUT_SetNewDevConfig();
                
        boolean result = CommonConfigServer.instance().setNewDevConfig(lLoginHandle, inParam, outParam);
        if(result){
            return 0;
        }else{
            return INetSDK.GetLastError();
        }
    }
}
