package base.org.dhb.frame.util;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap: a horizontal then a vertical running average over 2 * radius + 1 pixels,
 * edges repeating the border pixel.
 */
public class FastBlur {

	/**
	 * Returns the blurred bitmap: sentBitmap itself when canReuseInBitmap and it is mutable, else a
	 * blurred copy. A radius below 1 leaves the pixels unchanged.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = sentBitmap;
		if (!canReuseInBitmap || !sentBitmap.isMutable()) {
			Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
			bitmap = sentBitmap.copy(config, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		blurLines(pix, tmp, w, h, 1, w, radius);
		blurLines(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each of `lines` lines of `len` pixels; step is the index distance between pixels of a
	 * line, lineStep the distance between the starts of two lines.
	 */
	private static void blurLines(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int pOut = in[base + clamp(i - r, len) * step];
				int pIn = in[base + clamp(i + r + 1, len) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
