/*
 * Stand-in for the device SDK (a native library in the real app):
 * one stream's encode capabilities.
 */
package com.company.NetSDK;

public class NET_STREAM_CFG_CAPS {
	/** Bit n set: compression n (an emCompression value: 0 MPEG4, 1 MJPG, 2 H.264, 3 H.265) is supported. */
	public int dwEncodeModeMask;
	/** Bit n set: image size n (the app's resolution table index) is supported. */
	public long dwImageSizeMask;
	/** Highest frame rate, 0 = see nResolutionFPSMax. */
	public int nFPSMax;
	/** Highest frame rate per image size index. */
	public int[] nResolutionFPSMax = new int[64];
	/** Bit-rate range in kbit/s; both 0 = no variable bit rate. */
	public int nMinBitRateOptions;
	public int nMaxBitRateOptions;
}
