package com.calralix.ext.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.calralix.ext.universalimageloader.core.assist.FailReason;

/**
 * An ImageLoadingListener that ignores every callback; callers override the ones they need.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
