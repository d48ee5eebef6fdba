/*
 * Builds the face-picture folder path from the external storage root and the last segment of the
 * package name.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.os.Environment;

public class SDCardUtil {
	/**
	 * The folder (ending in "/") of the face pictures fetched for alarm messages, in the app's
	 * folder on the SD card (".name", the last part of the package name).
	 */
	public static String getFacePicturePath(Context context) {
		// The substring starts at the last '.', so the dot is kept: package a.b.app gives
		// "<storage>/.app/facePicture/".
		String packageName = context.getPackageName();
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ packageName.substring(packageName.lastIndexOf(".")) + "/facePicture/";
	}
}
