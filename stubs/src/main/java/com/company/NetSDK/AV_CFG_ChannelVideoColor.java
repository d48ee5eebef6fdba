/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel's video colour config (FinalVar.CFG_CMD_VIDEOCOLOR), each 0-100.
 */
package com.company.NetSDK;

public class AV_CFG_ChannelVideoColor {
	public int nBrightness = 50;
	public int nContrast = 50;
	public int nSaturation = 50;
	public int nHue = 50;
}
