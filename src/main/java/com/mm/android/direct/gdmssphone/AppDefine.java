/*
 * Holds a device-wide value that other parts of the app read.
 */
package com.mm.android.direct.gdmssphone;

public class AppDefine {
	/** Processor cores of the phone: the preview sizes its worker pool by them. */
	public static int CPU_NUMS = Runtime.getRuntime().availableProcessors();
}
