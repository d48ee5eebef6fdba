package com.mm.android.direct.utility;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.db.DBHelper;

import java.io.File;

public class UIUtility {
	/**
	 * Dims a view to a third and keeps it so (a disabled button).
	 */
	public static Animation changeAlpha() {
		AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		return alpha;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Opens the main menu of the activity the fragment is shown in.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		if (fragment.getActivity() instanceof MainActivity) {
			((MainActivity) fragment.getActivity()).showMenu();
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
