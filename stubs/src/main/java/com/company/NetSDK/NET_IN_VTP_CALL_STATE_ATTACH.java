/*
 * Stand-in for the device SDK (a native library in the real app):
 * AttachVTPCallState input.
 */
package com.company.NetSDK;

public class NET_IN_VTP_CALL_STATE_ATTACH {
	public int emCallType;
	public String szTargetID;
}
