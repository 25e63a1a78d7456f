package com.melnenix.android.cnr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melnenix.android.cnr.ui.AllIndicatorsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the app on Robolectric against the
 * stand-in server, then prints the indicators screen and saves it as target/allindicators.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends CnrTestCase {

	@Test
	public void start() throws Exception {
		AllIndicatorsActivity screen = startApp();
		View root = screen.getWindow().getDecorView();
		for (String text : texts(root)) {
			if (text.length() > 0) {
				System.out.println("| " + text.replace("\n", ""));
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "allindicators.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("| Screenshot: " + png.getAbsolutePath());
	}
}
