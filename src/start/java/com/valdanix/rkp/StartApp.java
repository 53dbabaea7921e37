package com.valdanix.rkp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone does, with Robolectric as the host: the stub server on port
 * -Dport (default 8089), the manifest's launcher activity, the splash's 2 s into the tab host,
 * the Home tab. Prints what Home shows and writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServer(Integer.parseInt(System.getProperty("port", "8089")));
		MainActivity main = Host.launch();
		final Activity home = Host.currentTab(main);
		Host.waitFor("Home's sections", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.text)).getText().length() > 0
						&& home.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE;
			}
		});
		// Covers arrive on their own threads.
		Host.waitFor("covers", new Callable<Boolean>() {
			long until = System.currentTimeMillis() + 3000;
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		System.out.println("----- Home -----\n" + Host.screenText(home) + "----------------");
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
