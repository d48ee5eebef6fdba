/*
 * Stand-in for the device SDK (a native library in the real app):
 * a device time (the device's wall clock, no zone).
 */
package com.company.NetSDK;

public class NET_TIME {
	public int dwYear;
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
