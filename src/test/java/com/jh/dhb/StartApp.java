/*
 * Logs in a seed user (dhb.user, default "1"), starts MainActivity, then visits each tab by index.
 * For each tab it idles the main looper so asynchronous loads can land, prints every visible text
 * in the window, and writes the window as a PNG named after the tab.
 */
package com.jh.dhb;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (./start): the stub server, a signed-in seed user, MainActivity in its host (Robolectric); each tab
 * in turn, its visible texts printed and a PNG saved under target/screenshots/ (or -Dshot.dir). Not a test: its
 * name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * Position i is the index passed to showTab and also the PNG's file name, so the order must
	 * follow the tab order.
	 */
	static final String[] TABS = { "home", "map", "bbr", "zrb", "chatings", "nearby", "wode" };

	@Test
	public void start() throws Exception {
		Host.login(System.getProperty("dhb.user", "1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File dir = new File(System.getProperty("shot.dir", "target/screenshots"));
		dir.mkdirs();
		for (int i = 0; i < TABS.length; i++) {
			main.showTab(i);
			// The condition is never true, so this only runs the main looper for the full 1.5 s.
			Host.waitFor(() -> false, 1500);
			View root = main.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			dumpTexts(root, texts);
			System.out.println("=== tab " + TABS[i] + " ===\n" + texts);
			save(root, new File(dir, TABS[i] + ".png"));
		}
	}

	static void dumpTexts(View v, StringBuilder out) {
		// Both INVISIBLE and GONE views are skipped together with all of their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Newlines become spaces so each text stays on one printed line.
			out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dumpTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static void save(View v, File out) throws Exception {
		// createBitmap rejects a zero width or height, so a view that was never laid out still
		// gets a 1x1 image.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		// A white fill keeps unpainted areas from coming out transparent in the PNG.
		c.drawColor(Color.WHITE);
		v.draw(c);
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("wrote " + out);
	}
}
