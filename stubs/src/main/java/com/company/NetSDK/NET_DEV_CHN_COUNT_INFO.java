/*
 * Stand-in for the device SDK (a native library in the real app):
 * QueryDevState 82 answer: channel counts.
 */
package com.company.NetSDK;

public class NET_DEV_CHN_COUNT_INFO {
	public Count stuVideoIn = new Count();

	public static class Count {
		public int nMaxTotal;
	}
}
