/*
 * An immutable value pairing a display name with the pixel size to use under each video standard;
 * nothing here chooses between the two.
 */
package com.mm.params;

/**
 * A named resolution with its PAL and NTSC sizes.
 */
public class DHResolution {
	private String mName;
	private Resolution mResolutionPAL;
	private Resolution mResolutionNTSC;

	/**
	 * Stores the references as given; null sizes are accepted and handed back unchanged by the
	 * getters.
	 */
	public DHResolution(String name, Resolution pal, Resolution ntsc) {
		mName = name;
		mResolutionPAL = pal;
		mResolutionNTSC = ntsc;
	}

	public String getName() {
		return mName;
	}

	public Resolution getResolutionPAL() {
		return mResolutionPAL;
	}

	public Resolution getResolutionNTSC() {
		return mResolutionNTSC;
	}
}
