package com.mm.logic.utility;

/**
 * Stream types. A device's preview type is 0 (main stream) or 1 (extra stream); real-play types
 * are 2 (main), 3 (extra), 7 and 10 (zero channel, 4 and 16 pictures); playback types (the SDK's
 * record stream mode, SetDeviceMode 6) are 0 (main) and 1 (extra).
 */
public class StreamTypeUtils {
	private static final int PLAYBACK_MAIN = 0;
	private static final int PLAYBACK_EXTRA = 1;
	private static final int REALPLAY_MAIN = 2;
	private static final int REALPLAY_EXTRA = 3;

	/** The other record stream, tried when the first finds no records. */
	public static int getAnotherPlaybackType(int type) {
		return type == PLAYBACK_EXTRA ? PLAYBACK_MAIN : PLAYBACK_EXTRA;
	}

	public static int getRealPlayType(int previewType) {
		return previewType == 1 ? REALPLAY_EXTRA : REALPLAY_MAIN;
	}

	/** Playback of what a window shows live: extra stays extra, anything else plays main. */
	public static int getPlayBackTypeByRealPlayType(int realPlayType) {
		return realPlayType == REALPLAY_EXTRA ? PLAYBACK_EXTRA : PLAYBACK_MAIN;
	}
}
