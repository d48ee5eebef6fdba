/*
 * Stand-in for the device SDK (a native library in the real app):
 * ControlDevice 254 parameter: open a door station's door.
 */
package com.company.NetSDK;

public class NET_CTRL_ACCESS_OPEN {
	public int nChannelID;
	public String szTargetID;
}
