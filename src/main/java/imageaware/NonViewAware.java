/*
 * Image target with no view, holding only a URI, size and scale type; its setters do nothing and
 * report success, it has no wrapped view and is never cancelled.
 */
package imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.calralix.ext.universalimageloader.core.assist.ViewScaleType;

import com.calralix.ext.universalimageloader.core.assist.ImageSize;

/**
 * 
 * 
 * <p>화면으로 못쓰이는 이미지 클래스</p>
 *
 */

public class NonViewAware implements ImageAware {
	protected final ImageSize imageSize;
	protected final String imageUri;
	protected final ViewScaleType scaleType;

	/**
	 * Rejects a null size or scale type, but accepts a null or empty URI, which getId handles.
	 */
	public NonViewAware(String imageUri, ImageSize imageSize, ViewScaleType scaleType) {
		if (imageSize == null) throw new IllegalArgumentException("imageSize must not be null");
		if (scaleType == null) throw new IllegalArgumentException("scaleType must not be null");

		this.imageUri = imageUri;
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		// Do nothing
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// Do nothing
		return true;
	}

	@Override
	public int getId() {
		// With a null or empty URI the id is Object's identity hash of this instance; otherwise
		// targets with equal URIs share the URI's hash as id.
		return TextUtils.isEmpty(imageUri) ? super.hashCode() : imageUri.hashCode();
	}

	@Override
	public int getWidth() {
		return imageSize.getWidth();
	}

	@Override
	public int getHeight() {
		return imageSize.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public View getWrappedView() {
		return null;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
	

}
