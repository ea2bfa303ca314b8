/*
 * Contract for an image target: its size and scale type, the wrapped view, cancellation, setters
 * for the image, and an id.
 */
package imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calralix.ext.universalimageloader.core.assist.ViewScaleType;

/**
 * 
 * 
 * <p>이미지 뷰 interface</p>
 *
 */


public interface ImageAware {
	

	int getWidth();
	int getHeight();
	ViewScaleType getScaleType();
	View getWrappedView();
	boolean isCancelled();
	boolean setImageDrawable(Drawable drawable);
	boolean setImageBitmap(Bitmap bitmap);
	int getId();
}
