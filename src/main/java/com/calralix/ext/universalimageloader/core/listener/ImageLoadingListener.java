package com.calralix.ext.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.calralix.ext.universalimageloader.core.assist.FailReason;

/**
 * Callbacks of one image load, called on the main thread. view is null when no View backs the load.
 */
public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
