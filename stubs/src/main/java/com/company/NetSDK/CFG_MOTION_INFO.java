/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel's motion detect config (FinalVar.CFG_CMD_MOTIONDETECT).
 */
package com.company.NetSDK;

public class CFG_MOTION_INFO {
	public boolean bEnable;
}
