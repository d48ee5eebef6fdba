/*
 * Static helpers for screens, with no shared state. Each reads what it needs from the Context,
 * Fragment or path it is given, or from the external storage directory.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.db.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIUtility {
	/**
	 * Dims a view to a third and keeps it so (a disabled button).
	 */
	public static Animation changeAlpha() {
		// Start and end alpha are equal and fill-after is on, so the view jumps to 0.3 and stays
		// there until the animation is cleared.
		AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		return alpha;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Opens the main menu of the activity the fragment is shown in.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		// A detached fragment's getActivity is null, which fails instanceof, so nothing happens
		// then.
		if (fragment.getActivity() instanceof MainActivity) {
			((MainActivity) fragment.getActivity()).showMenu();
		}
	}

	/**
	 * The edition of the app, the end of its version name after a '-' ("2.0-plus" is the plus
	 * edition); "" when the version name names none.
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Takes the part after the final '-': "1.2-beta-plus" gives "plus".
			return name == null || name.indexOf('-') < 0 ? "" : name.substring(name.lastIndexOf('-') + 1);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Whether the SD card has room (more than 30 MB) for what the app writes.
	 */
	public static boolean checkSDCard() {
		// 31457280 bytes is 30 × 1024 × 1024.
		return Environment.getExternalStorageDirectory().getUsableSpace() > 31457280L;
	}

	/**
	 * Saves the bitmap as a JPEG at path, creating its folder.
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String path) {
		// The path must include a folder part, since getParentFile supplies the folder that is
		// created.
		new File(path).getParentFile().mkdirs();
		// try-with-resources closes the stream even when compress throws, and a failure is only
		// printed.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the app's database for a screen if it is not open yet.
	 */
	public static void checkInit(Context context) {
		if (DBHelper.instance() == null) {
			DBHelper.init(context);
		}
	}

	/**
	 * Deletes the folder with all it holds.
	 */
	public static void DeleteFolder(String path) {
		// Recurses depth-first so each folder is already empty when it is deleted. For a plain
		// file or a missing path, listFiles returns null and only delete runs.
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFolder(child.getPath());
			}
		}
		file.delete();
	}
}
