/*
 * Stand-in for the device SDK (a native library in the real app):
 * a channel's encode config (FinalVar.CFG_CMD_ENCODE): one main and one extra stream.
 */
package com.company.NetSDK;

public class CFG_ENCODE_INFO {
	public Stream[] stuMainStream = { new Stream() };
	public Stream[] stuExtraStream = { new Stream() };

	public static class Stream {
		public VideoFormat stuVideoFormat = new VideoFormat();
	}

	public static class VideoFormat {
		/** 0 MPEG4, 1 MJPG, 2 H.264, 3 H.265. */
		public int emCompression;
		public int nWidth;
		public int nHeight;
		public float nFrameRate;
		public int nIFrameInterval;
	}
}
