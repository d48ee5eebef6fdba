/*
 * Stand-in for the device SDK (a native library in the real app):
 * the door-station call-state callback given to AttachVTPCallState.
 */
package com.company.NetSDK;

public interface CB_fVTPCallState {
	void invoke(long lLoginID, long lAttachHandle, int emCallState);
}
