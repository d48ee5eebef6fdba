/*
 * Renders the launch screen under Robolectric's native graphics and dumps it. The activity is set
 * up and the main looper drained. The decor view is then drawn into a bitmap and written as a PNG.
 * Last, every shown, non-empty TextView is printed in tree order.
 */
package com.mm.android.direct;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: launches MainActivity, saves target/screens/main.png and prints the texts on screen.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted work, so views filled after setup appear in the picture.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = main.getWindow().getDecorView();
		// Relies on the decor having been laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// mkdirs returns false when the folder already exists; the result is ignored, and the
		// stream below fails if the folder could not be made.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screens/main.png; texts on screen:");
		print(decor);
	}

	private static void print(View view) {
		// isShown checks that the view and all its ancestors are visible, so texts in hidden
		// panels are skipped.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Depth-first recursion prints texts in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
