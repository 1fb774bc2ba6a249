package ai.mobile.txrMusicGuide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the portal stand-in on port 8089 with the sample data, then the
 * app under Robolectric: MainActivity and its hot tab, their text printed and screenshots saved
 * under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
	{
		// Set in an initializer so it is in place before the @Before method starts the server on
		// it.
		port = 8089;
	}

	@Test
	public void run() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		show(main, "main");
		show(startTab(main, 0), "hot");
	}

	private static void show(Activity a, String name) throws Exception {
		// About three seconds, in steps of 100 ms, for the images to come in.
		for (int i = 0; i < 30; i++) { // images arrive from the image loader's threads
			finishLoads();
			Thread.sleep(100);
		}
		View v = a.getWindow().getDecorView();
		// Laid out at 480×800 by hand to match the bitmap it is drawn into.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The target directory must already exist.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + a.getClass().getSimpleName() + " (target/" + name + ".png)");
		for (String t : texts(v)) System.out.println(t);
	}
}
