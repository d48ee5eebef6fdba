/*
 * Compares by area computed in long, so large sizes cannot overflow int; equal areas fall back to
 * width, so 480x640 sorts before 640x480.
 */
package com.mm.buss.encode;

import com.mm.params.Resolution;

import java.util.Comparator;

/**
 * Orders resolutions from the fewest pixels to the most; equal areas by width.
 */
public class ResolutionComparator implements Comparator<Resolution> {
	@Override
	public int compare(Resolution lhs, Resolution rhs) {
		int ret = Long.compare((long) lhs.getWidth() * lhs.getHeight(), (long) rhs.getWidth() * rhs.getHeight());
		return ret != 0 ? ret : Integer.compare(lhs.getWidth(), rhs.getWidth());
	}
}
