/*
 * An immutable picture size, compared against raw numbers.
 */
package com.mm.params;

/**
 * A picture size in pixels.
 */
public class Resolution {
	private int mWidth;
	private int mHeight;

	public Resolution(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Takes raw numbers, not another Resolution; it overloads Object.equals instead of overriding
	 * it, so hash collections still compare by identity.
	 */
	public boolean equals(int width, int height) {
		return mWidth == width && mHeight == height;
	}
}
