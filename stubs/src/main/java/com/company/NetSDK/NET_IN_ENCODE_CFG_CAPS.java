/*
 * Stand-in for the device SDK (a native library in the real app):
 * what GetDevCaps (type 2) is asked: encode capabilities of a channel for a packed config.
 */
package com.company.NetSDK;

public class NET_IN_ENCODE_CFG_CAPS {
	public int nChannelId;
	public int nStreamType;
	public byte[] pchEncodeJson;
}
