/*
 * Stand-in for the device SDK (a native library in the real app):
 * an alarm input config (FinalVar.CFG_CMD_ALARMINPUT).
 */
package com.company.NetSDK;

public class CFG_ALARMIN_INFO {
	public boolean bEnable;
}
