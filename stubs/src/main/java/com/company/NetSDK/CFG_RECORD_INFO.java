/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel's record plan config (FinalVar.CFG_CMD_RECORD).
 */
package com.company.NetSDK;

public class CFG_RECORD_INFO {
	/** Seconds recorded before an event. */
	public int nPreRecTime;
}
