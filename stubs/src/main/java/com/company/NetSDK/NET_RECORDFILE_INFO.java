/*
 * Stand-in for the device SDK (a native library in the real app):
 * one recording QueryRecordFile found.
 */
package com.company.NetSDK;

public class NET_RECORDFILE_INFO {
	public NET_TIME starttime = new NET_TIME();
	public NET_TIME endtime = new NET_TIME();
}
