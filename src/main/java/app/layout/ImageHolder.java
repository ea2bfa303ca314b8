package app.layout;

import android.graphics.Bitmap;

import app.tabs.Cell;

import com.calralix.core.jcore.util.BitmapCache;

/**
 * One image: its bitmap and the file it was read from. A bitmap that is loaded later (for image
 * items in async mode) arrives through setBitmap.
 */
public class ImageHolder {
	public Bitmap bitmap;
	public String path;
	Cell cell;

	public ImageHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Reads the image file at path for cell (which may be null).
	 */
	public ImageHolder(String path, Cell cell) {
		this.path = path;
		this.cell = cell;
		this.bitmap = BitmapCache.loadImageInto(path, this, cell);
	}

	public ImageHolder(ImageHolder other) {
		this.bitmap = other.bitmap;
		this.path = other.path;
		this.cell = other.cell;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Reads the file again, for a bitmap that has been recycled.
	 */
	public void reload() {
		if (path != null)
			bitmap = BitmapCache.loadImageInto(path, this, cell);
	}

	public Bitmap getImage() {
		return bitmap;
	}

	/**
	 * Width of the bitmap in pixels, 0 without one.
	 */
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public int width() {
		return getWidth();
	}

	public int height() {
		return getHeight();
	}
}
