/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel title config (FinalVar.CFG_CMD_CHANNELTITLE), UTF-8, NUL-padded.
 */
package com.company.NetSDK;

public class AV_CFG_ChannelName {
	public byte[] szName = new byte[64];
}
