/*
 * Stand-in for the device SDK (a native library in the real app):
 * ControlDevice 423 parameter: hang up a door-station call.
 */
package com.company.NetSDK;

public class NET_CTRL_VTP_DISCONNECT {
	public int emCallType;
	public String szCallID;
	public String szTargetID;
}
