/*
 * Stand-in for the device SDK (a native library in the real app):
 * the callback given to SetDisConnectCallBack, told when a login's connection to its device drops.
 */
package com.company.NetSDK;

public interface CB_fDisConnect {
	void invoke(long loginId, String address, int port);
}
