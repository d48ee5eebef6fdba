/*
 * Converts device capability bit masks into lists for the encode screens. getEncode keeps the
 * compressions set in both the requested mask and the stream's mask. The resolution methods share
 * getResolutions, which maps each set bit to a width and height from ResolutionTransform.
 * getBitRateScope scales a fixed bit-rate range by pixel throughput. All methods are static and
 * keep no state.
 */
package com.mm.buss.encode;

import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.params.Resolution;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the device's capability masks into the lists the encode screens offer.
 */
public class LocalConfigCapUtil {
	/**
	 * Compressions (emCompression values) in the mode mask that the stream supports too; bit n
	 * stands for value n.
	 */
	public static List<Integer> getEncode(int encodeModeMask, NET_STREAM_CFG_CAPS caps) {
		List<Integer> types = new ArrayList<Integer>();
		// Only compressions set in both masks survive; e.g. 0b0101 & 0b0110 gives 0b0100, so the
		// list is [2].
		int mask = encodeModeMask & caps.dwEncodeModeMask;
		for (int i = 0; i < 32; i++) {
			if ((mask & (1 << i)) != 0) {
				types.add(i);
			}
		}
		return types;
	}

	/**
	 * The stream's image sizes when it can encode with this compression, else none.
	 */
	public static List<Resolution> getF6Resolution(int compression, NET_STREAM_CFG_CAPS caps) {
		// compression must be 0..31: Java uses only the low five bits of an int shift count, so 32
		// would test bit 0.
		if ((caps.dwEncodeModeMask & (1 << compression)) == 0) {
			return new ArrayList<Resolution>();
		}
		return getResolutions(caps.dwImageSizeMask);
	}

	/**
	 * Bit n of the mask stands for entry n of ResolutionTransform's table.
	 */
	public static List<Resolution> getResolutionType(int exCapability) {
		// Masking into a long keeps bit 31 a plain bit, so 0x80000000 becomes 2147483648 rather
		// than a negative number, and the loop in getResolutions ends after bit 31.
		return getResolutions(exCapability & 0xffffffffL);
	}

	private static List<Resolution> getResolutions(long mask) {
		List<Resolution> list = new ArrayList<Resolution>();
		// The loop stops once no higher bit is left: mask 0b1001 visits i = 0..3 and adds entries
		// 0 and 3, and a zero mask gives an empty list.
		for (int i = 0; (mask >>> i) != 0; i++) {
			if ((mask & (1L << i)) != 0) {
				int[] size = ResolutionTransform.GetWidthHeight(i, 0);
				list.add(new Resolution(size[0], size[1]));
			}
		}
		return list;
	}

	/**
	 * Fixed-rate range in kbit/s into range[0] (min) and range[1] (max): 256..4096 for a
	 * 704x576 picture at 25 fps, scaled by pixels per second.
	 */
	public static void getBitRateScope(int fps, int iFrameInterval, int width, int height, int compression, int[] range) {
		// Example: 1280x720 at 25 fps gives scale 921600 / 405504, about 2.27, so the range is
		// 581..9309.
		double scale = (double) width * height * fps / (704 * 576 * 25);
		// range must hold at least two ints. The floor of 32 keeps very small or zero-fps pictures
		// from getting a zero minimum, and range[1] is never below range[0].
		range[0] = Math.max(32, (int) (256 * scale));
		range[1] = Math.max(range[0], (int) (4096 * scale));
	}
}
