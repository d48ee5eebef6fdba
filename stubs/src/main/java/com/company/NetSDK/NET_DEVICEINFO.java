/*
 * Stand-in for the device SDK (a native library in the real app):
 * what LoginEx tells of the device.
 */
package com.company.NetSDK;

public class NET_DEVICEINFO {
	public int byChanNum;
	public int byAlarmInPortNum;
	public int byAlarmOutPortNum;
	public int byDiskNum;
	/** The device is (or has) a door station. */
	public boolean bIsVTO;
}
