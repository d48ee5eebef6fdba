/*
 * Stand-in for the device SDK (a native library in the real app):
 * the encode capabilities GetDevCaps (type 2) answers, per stream.
 */
package com.company.NetSDK;

public class NET_OUT_ENCODE_CFG_CAPS {
	public NET_STREAM_CFG_CAPS[] stuMainFormatCaps = { new NET_STREAM_CFG_CAPS() };
	public NET_STREAM_CFG_CAPS[] stuExtraFormatCaps = { new NET_STREAM_CFG_CAPS() };
}
