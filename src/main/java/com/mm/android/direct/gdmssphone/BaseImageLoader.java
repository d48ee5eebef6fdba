/*
 * Displays a local file in an ImageView through the Universal Image Loader singleton.
 */
package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Shows pictures kept on the phone through the image loader, which is set up on first use.
 */
public class BaseImageLoader {
	public static void display(ImageView view, String path, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader must be initialised before displayImage. The default configuration is built
		// from the application context, not from the view's activity context.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		// The loader takes URIs, so the plain path is wrapped in the file scheme.
		loader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), view, options);
	}
}
