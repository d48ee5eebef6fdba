/*
 * Reads the system display density once, when the class is first loaded.
 */
package com.mm.android.direct.widget;

import android.content.res.Resources;

public class Configure {
	/** The screen's density (pixels per dp). */
	public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;
}
