/*
 * Stand-in for the device SDK (a native library in the real app):
 * QueryDevState 5487 question and answer: a door-station call state (FinalVar.NET_VTP_CALL_STATE_*).
 */
package com.company.NetSDK;

public class NET_GET_VTP_CALLSTATE {
	public String szCallID;
	public String szTargetID;
	public int emCallType;
	public int emCallState;
}
