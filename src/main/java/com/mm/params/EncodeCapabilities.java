/*
 * Holder for the encoder limits of a channel's main and extra streams, filled in by whoever reads
 * the capabilities.
 */
package com.mm.params;

import java.util.ArrayList;
import java.util.List;

/**
 * What a channel's main and extra streams can be set to.
 */
public class EncodeCapabilities {
	/**
	 * Each array starts with one empty Format, so index 0 can be read before anything is filled
	 * in; its numbers are 0 and its lists empty.
	 */
	public Format[] mainFormat = new Format[] { new Format() };
	public Format[] extraFormat = new Format[] { new Format() };

	public static class Format {
		/** Compression values (CFG_ENCODE_INFO emCompression) the stream supports. */
		public List<Integer> VideoCompressionTypes = new ArrayList<Integer>();
		public List<Resolution> VideoResolutionTypes = new ArrayList<Resolution>();
		public int FPSMax;
		public int BitRateMin;
		public int BitRateMax;
	}
}
