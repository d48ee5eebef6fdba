/*
 * Stand-in for the device SDK (a native library in the real app):
 * one alarm input or output and its state (0 = off, 1 = on), for QueryIOControlState and IOControl.
 */
package com.company.NetSDK;

public class ALARM_CONTROL {
	public int index;
	public int state;
}
