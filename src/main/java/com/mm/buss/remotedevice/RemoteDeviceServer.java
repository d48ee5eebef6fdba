/*
 * Lazily created single instance offering two blocking device calls: the matrix camera list and a
 * byte-buffer pass-through. Each method resolves the device's login handle and returns the login
 * error code when the handle is 0. Otherwise it calls the SDK and returns INetSDK.GetLastError()
 * on failure or 0 on success.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_MATRIX_GET_CAMERAS;
import com.company.NetSDK.SDK_OUT_MATRIX_GET_CAMERAS;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * 
 * 远程设备服务接口
 * 
 */
public class RemoteDeviceServer
{
    private static RemoteDeviceServer mServer = null;
    
    private RemoteDeviceServer()
    {
        
    }
    
    /**
     * Created on the first call; later calls return the same object.
     */
    public static RemoteDeviceServer instance()
    {
        if (mServer == null)
        {
            mServer = new RemoteDeviceServer();
        }
        return mServer;
    }

    /**
     * <pre>
     * 功能描述 : 查询矩阵信息
     * 参数说明 : 
     * &#064;param device
     * &#064;param out
     * &#064;return result
     * use case : SDK调用失败时返回INetSDK.GetLastError().
     * </pre>
     */
    public int getCameras(Device device, SDK_OUT_MATRIX_GET_CAMERAS out)
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        // The input structure is sent with its default field values. The caller should read the
        // camera data from out only when 0 is returned.
        SDK_IN_MATRIX_GET_CAMERAS in = new SDK_IN_MATRIX_GET_CAMERAS();
        if(!INetSDK.MatrixGetCameras(loginHandle.handle, in, out, 5 * 1000))
        {
            return INetSDK.GetLastError(); 
        }
        
        return 0;
    }
    
    /**
     * <pre>
     * 功能描述 : sdk透传接口
     * 参数说明 : 
     * &#064;param device
     * &#064;param pszInBuffer
     * &#064;param pszOutBuffer
     * &#064;return result
     * use case : SDK调用失败时返回INetSDK.GetLastError().
     *        
     * </pre>
     */
    public int transmitInfoForWeb(Device device, byte[] pszInBuffer, byte[] pszOutBuffer) 
    {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle.handle == 0)
        {
            return loginHandle.errorCode;
        }
        
        // Both caller-allocated buffers go to the SDK as given, so the caller decides how much
        // room the reply has.
        if(!INetSDK.TransmitInfoForWeb(loginHandle.handle, pszInBuffer, pszOutBuffer, 5 * 1000))
        {
            return INetSDK.GetLastError(); 
        }
        
        return 0;
    }
}
