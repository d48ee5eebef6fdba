/*
 * Stand-in for the device SDK (a native library in the real app):
 * AttachVTPCallState output (nothing is answered in it).
 */
package com.company.NetSDK;

public class NET_OUT_VTP_CALL_STATE_ATTACH {
}
