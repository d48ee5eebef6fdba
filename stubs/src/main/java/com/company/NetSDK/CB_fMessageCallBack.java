/*
 * Stand-in for the device SDK (a native library in the real app):
 * the message callback given to SetDVRMessCallBack.
 */
package com.company.NetSDK;

public interface CB_fMessageCallBack {
	boolean invoke(int emMessage, long dwUser, Object pParam, String sDevSerial, int nLen);
}
