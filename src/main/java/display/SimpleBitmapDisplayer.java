/*
 * Shows a bitmap by passing it straight to the target's setImageBitmap; the load source is ignored
 * and nothing else is done.
 */
package display;

import android.graphics.Bitmap;

import com.calralix.ext.universalimageloader.core.assist.LoadedFrom;

import imageaware.ImageAware;

/**
 * 
 * 
 * <p>기본 비트맵 출력 클래스</p>
 *
 */

public final class SimpleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);
	}

}
