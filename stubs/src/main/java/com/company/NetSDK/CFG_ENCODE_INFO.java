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
		/** A FinalVar.VIDEO_COMPRESSION_* value. */
		public int emCompression;
		public int nWidth;
		public int nHeight;
		public float nFrameRate;
		public int nIFrameInterval;
	}
}
