/*
 * Stand-in for the device SDK (a native library in the real app):
 * QueryDevState 4 answer: the disks and their space.
 */
package com.company.NetSDK;

public class SDK_HARDDISK_STATE {
	public int dwDiskNum;
	public Disk[] stDisks = new Disk[0];

	public static class Disk {
		/** Sizes in MB; dwStatus 1 = working. */
		public int dwVolume;
		public int dwFreeSpace;
		public int dwStatus;
	}
}
