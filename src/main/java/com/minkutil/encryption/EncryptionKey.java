package com.minkutil.encryption;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image helpers kept beside the ciphers.
 */
public class EncryptionKey {

	/**
	 * Turns the bitmap, in place, into black and white with a threshold that adapts to the
	 * neighbourhood: a pixel becomes black when its luminance is more than 15% below the mean of
	 * the square around it (one eighth of the width wide), else white. The bitmap must be mutable.
	 */
	public static void BlackAndWhiteAdaptive(Bitmap img) {
		int width = img.getWidth();
		int height = img.getHeight();
		int[] pixels = new int[width * height];
		img.getPixels(pixels, 0, width, 0, 0, width, height);

		// Integral image of the luminance, one row and column larger than the image.
		long[] integral = new long[(width + 1) * (height + 1)];
		for (int y = 0; y < height; y++) {
			long rowSum = 0;
			for (int x = 0; x < width; x++) {
				int c = pixels[y * width + x];
				rowSum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				integral[(y + 1) * (width + 1) + x + 1] = integral[y * (width + 1) + x + 1] + rowSum;
			}
		}

		int half = Math.max(1, width / 16);
		for (int y = 0; y < height; y++) {
			int y1 = Math.max(0, y - half);
			int y2 = Math.min(height, y + half + 1);
			for (int x = 0; x < width; x++) {
				int x1 = Math.max(0, x - half);
				int x2 = Math.min(width, x + half + 1);
				long sum = integral[y2 * (width + 1) + x2] - integral[y1 * (width + 1) + x2]
						- integral[y2 * (width + 1) + x1] + integral[y1 * (width + 1) + x1];
				long count = (long) (x2 - x1) * (y2 - y1);
				int c = pixels[y * width + x];
				long lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				boolean black = lum * count * 100 < sum * 85;
				pixels[y * width + x] = (c & 0xFF000000) | (black ? 0x000000 : 0xFFFFFF);
			}
		}
		img.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
