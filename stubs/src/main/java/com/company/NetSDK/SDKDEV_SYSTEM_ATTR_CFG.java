/*
 * Stand-in for the device SDK (a native library in the real app):
 * GetDevConfig 1 answer: system attributes.
 */
package com.company.NetSDK;

public class SDKDEV_SYSTEM_ATTR_CFG {
	public byte byVideoCaptureNum;
	/** 0 = PAL, 1 = NTSC. */
	public byte byVideoStandard;
}
