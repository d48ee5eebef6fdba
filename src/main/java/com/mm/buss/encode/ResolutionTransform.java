/*
 * Maps between named video resolution presets and pixel sizes using one fixed table, where each
 * entry holds a name, a PAL size and an NTSC size. GetWidthHeight looks up a size either by table
 * index or by exact name. getImageSize goes the other way, from a width and height to the index of
 * the first matching entry, and getImageSizeStr turns that index back into a name. Indices are
 * positions in the table, so reordering or inserting entries changes the meaning of every stored
 * index.
 */
package com.mm.buss.encode;

import com.mm.params.DHResolution;
import com.mm.params.Resolution;

public class ResolutionTransform {
	/**
	 * Most entries use the same size for both standards, but D1, HD1, BCIF, CIF, QCIF and 960H
	 * have a shorter NTSC height; for example, CIF is 352x288 under PAL and 352x240 under NTSC.
	 */
	private static DHResolution[] allDHResolution = new DHResolution[] {
			new DHResolution("D1", new Resolution(704, 576), new Resolution(
					704, 480)),
			new DHResolution("HD1", new Resolution(352, 576), new Resolution(
					352, 480)),
			new DHResolution("BCIF", new Resolution(704, 288), new Resolution(
					704, 240)),
			new DHResolution("CIF", new Resolution(352, 288), new Resolution(
					352, 240)),
			new DHResolution("QCIF", new Resolution(176, 144), new Resolution(
					176, 120)),
			new DHResolution("VGA", new Resolution(640, 480), new Resolution(
					640, 480)),
			new DHResolution("QVGA", new Resolution(320, 240), new Resolution(
					320, 240)),
			new DHResolution("SVCD", new Resolution(480, 480), new Resolution(
					480, 480)),
			new DHResolution("QQVGA", new Resolution(160, 128), new Resolution(
					160, 128)),
			new DHResolution("SVGA", new Resolution(800, 592), new Resolution(
					800, 592)),
			new DHResolution("XVGA", new Resolution(1024, 768), new Resolution(
					1024, 768)),
			new DHResolution("WXGA", new Resolution(1280, 800), new Resolution(
					1280, 800)),
			new DHResolution("SXGA", new Resolution(1280, 1024),
					new Resolution(1280, 1024)),
			new DHResolution("WSXGA", new Resolution(1600, 1024),
					new Resolution(1600, 1024)),
			new DHResolution("UXGA", new Resolution(1600, 1200), new Resolution(
					1600, 1200)),
			new DHResolution("WUXGA", new Resolution(1920, 1200),
					new Resolution(1920, 1200)),
			new DHResolution("LFT", new Resolution(240, 192), new Resolution(
					240, 192)),
			new DHResolution("720", new Resolution(1280, 720), new Resolution(
					1280, 720)),
			new DHResolution("1080", new Resolution(1920, 1080), new Resolution(
					1920, 1080)),
			new DHResolution("1.3M (1280*960)", new Resolution(1280, 960),
					new Resolution(1280, 960)),
			new DHResolution("2.5M (1872*1408)", new Resolution(1872, 1408),
					new Resolution(1872, 1408)),
			new DHResolution("5M (3744*1408)", new Resolution(3744, 1408),
					new Resolution(3744, 1408)),
			new DHResolution("3M (2048*1536)", new Resolution(2048, 1536),
					new Resolution(2048, 1536)),
			new DHResolution("5M (2432*2050)", new Resolution(2432, 2050),
					new Resolution(2432, 2050)),
			new DHResolution("1.2M (1216*1024", new Resolution(1216, 1024),
					new Resolution(1216, 1024)),
			new DHResolution("1408*1024", new Resolution(1408, 1024),
					new Resolution(1408, 1024)),
			new DHResolution("8M (3296*2472)", new Resolution(3296, 2472),
					new Resolution(3296, 2472)),
			new DHResolution("5M (2560*1920)", new Resolution(2560, 1920),
					new Resolution(2560, 1920)),
			new DHResolution("960H", new Resolution(960, 576), new Resolution(
					960, 480)),
			new DHResolution("960*720", new Resolution(960, 720), new Resolution(
							960, 720)),
	        new DHResolution("NHD", new Resolution(640, 360), new Resolution(640, 360)),
	        new DHResolution("QNHD", new Resolution(320, 180), new Resolution(320, 180)),
	        new DHResolution("QQNHD", new Resolution(160, 90), new Resolution(160, 90))
	};

	public static int[] GetWidthHeight(int i, int trueFalse) {
		int[] iWidthHeight = new int[2];
		// trueFalse 0 selects PAL and 1 selects NTSC; any other value returns {0, 0}. An index
		// outside the table throws ArrayIndexOutOfBoundsException.
		if (trueFalse == 0) {
			iWidthHeight[0] = allDHResolution[i].getResolutionPAL().getWidth();
			iWidthHeight[1] = allDHResolution[i].getResolutionPAL().getHeight();
		} else if (trueFalse == 1) {
			iWidthHeight[0] = allDHResolution[i].getResolutionNTSC()
					.getWidth();
			iWidthHeight[1] = allDHResolution[i].getResolutionNTSC()
					.getHeight();
		}

		return iWidthHeight;
	}
	
	public static int[] GetWidthHeight(String name, int trueFalse) {
		int[] iWidthHeight = new int[2];
		int index = 0;
		while (index < allDHResolution.length){
			// Names must match exactly and case-sensitively, and a null name throws. If no entry
			// matches, the loop ends with the array left at {0, 0}; for example, "D1" with
			// trueFalse 1 gives {704, 480}.
			if (name.equals(allDHResolution[index].getName()) == false){
				index++;
				continue;
			}
			if (trueFalse == 0) {
				iWidthHeight[0] = allDHResolution[index].getResolutionPAL().getWidth();
				iWidthHeight[1] = allDHResolution[index].getResolutionPAL().getHeight();
			} else if (trueFalse == 1) {
				iWidthHeight[0] = allDHResolution[index].getResolutionNTSC()
						.getWidth();
				iWidthHeight[1] = allDHResolution[index].getResolutionNTSC()
						.getHeight();
			}
			break;
		}

		return iWidthHeight;
	}


	public static int getImageSize(int width, int height) {
		int index = 0;
		while (index < allDHResolution.length) {
			// The first entry matching either its PAL or its NTSC size wins: 640x480 is VGA at
			// index 5, and 704x480 is D1 at index 0.
			if (allDHResolution[index].getResolutionPAL().equals(width, height)
					|| allDHResolution[index].getResolutionNTSC().equals(
							width, height)) {
				break;
			}
			index++;
		}
		// No match also returns 0, the D1 index, so a caller cannot tell an unknown size from D1.
		if (index >= allDHResolution.length) {
			return 0;
		}

		return index;
	}
	
	public static String getImageSizeStr(int width, int height){
		// Through getImageSize's fallback, an unknown size yields "D1".
		return allDHResolution[getImageSize(width, height)].getName();
	}
}
