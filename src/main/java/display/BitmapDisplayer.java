/*
 * Declares one callback that hands a loaded bitmap, with its source, to an image target.
 */
package display;

import android.graphics.Bitmap;

import com.calralix.ext.universalimageloader.core.assist.LoadedFrom;

import imageaware.ImageAware;

/**
 * 
 * 
 * <p>비트맵 출력 인터페이스</p>
 *
 */

public interface BitmapDisplayer {
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
