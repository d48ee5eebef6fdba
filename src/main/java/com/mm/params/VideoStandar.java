/*
 * Holds the device's video standard as the caller sets it.
 */
package com.mm.params;

/**
 * The device's video standard: 0 = PAL, 1 = NTSC.
 */
public class VideoStandar {
	private int mVideoStandar;

	public void setVideoStandar(int videoStandar) {
		mVideoStandar = videoStandar;
	}
}
