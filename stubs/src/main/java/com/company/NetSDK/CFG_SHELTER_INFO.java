/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel's video blind (shelter) detect config (FinalVar.CFG_CMD_VIDEOBLIND).
 */
package com.company.NetSDK;

public class CFG_SHELTER_INFO {
	public boolean bEnable;
}
