/*
 * Stand-in for the device SDK (a native library in the real app):
 * what LoginEx tells of the device.
 */
package com.company.NetSDK;

public class NET_DEVICEINFO {
	/** The channel count in one byte; 0xff means 255 or more. */
	public byte byChanNum;
	/** The device is (or has) a door station. */
	public boolean bIsVTO;
	public String sSerialNumber;
}
