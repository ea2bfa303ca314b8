package com.dalvevan.comm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.minkutil.Base64;

/**
 * Writes a bitmap as a 1-bit monochrome BMP.
 */
public class BmpMonochromeUtil {

	/**
	 * The bitmap as a monochrome BMP file in Base64. A pixel is black when it is mostly opaque and
	 * its luminance is below half; every other pixel, transparent ones too, is white.
	 */
	public String save(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = ((width + 31) / 32) * 4;
		int imageSize = rowBytes * height;
		int offset = 14 + 40 + 8;
		int fileSize = offset + imageSize;

		byte[] bmp = new byte[fileSize];
		// BITMAPFILEHEADER
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, fileSize);
		putInt(bmp, 10, offset);
		// BITMAPINFOHEADER
		putInt(bmp, 14, 40);
		putInt(bmp, 18, width);
		putInt(bmp, 22, height);
		bmp[26] = 1;	// planes
		bmp[28] = 1;	// bits per pixel
		putInt(bmp, 34, imageSize);
		putInt(bmp, 38, 2835);	// 72 dpi
		putInt(bmp, 42, 2835);
		putInt(bmp, 46, 2);		// colours used
		// Palette: index 0 black, index 1 white (B, G, R, reserved)
		bmp[58] = (byte) 0xFF;
		bmp[59] = (byte) 0xFF;
		bmp[60] = (byte) 0xFF;

		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			// Rows are stored bottom-up.
			int rowStart = offset + (height - 1 - y) * rowBytes;
			for (int x = 0; x < width; x++) {
				int c = pixels[x];
				int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				boolean black = Color.alpha(c) >= 128 && lum < 128;
				if (!black) {
					bmp[rowStart + (x >> 3)] |= (byte) (0x80 >> (x & 7));
				}
			}
		}
		return new String(Base64.encode(bmp));
	}

	private static void putInt(byte[] buf, int pos, int value) {
		buf[pos] = (byte) value;
		buf[pos + 1] = (byte) (value >> 8);
		buf[pos + 2] = (byte) (value >> 16);
		buf[pos + 3] = (byte) (value >> 24);
	}
}
