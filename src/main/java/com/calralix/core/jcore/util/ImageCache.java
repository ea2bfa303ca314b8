/*
 * Merges image loads by URL: the first loadImage for a URL starts one load through a shared
 * ImageLoader, and later calls for that URL only add their listener to the pending entry. On
 * completion, failure or cancel the entry is removed and every queued listener is told, with an
 * empty URI and null view.
 */
package com.calralix.core.jcore.util;

import android.graphics.Bitmap;
import android.view.View;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.ext.universalimageloader.core.DisplayImageOptions;
import com.calralix.ext.universalimageloader.core.ImageLoader;
import com.calralix.ext.universalimageloader.core.ImageLoaderConfiguration;
import com.calralix.ext.universalimageloader.core.assist.FailReason;
import com.calralix.ext.universalimageloader.core.assist.ImageScaleType;
import com.calralix.ext.universalimageloader.core.assist.QueueProcessingType;

import com.calralix.ext.universalimageloader.core.listener.ImageLoadingListener;
import com.calralix.ext.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * url별 이미지 로드 요청을 모아 한 번만 로드하고, 완료되면 등록된 콜백 모두에 결과를 전달한다.
 */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ImageCache {
	public static ImageCache instance = null;

	// Maps URL to PendingRequest; an entry exists only while its load is running.
	public Map pendingRequests = new HashMap();
	DisplayImageOptions displayOptions = null;

	// Runs during construction after displayOptions is set to null, so the low-RAM options
	// assigned inside survive; otherwise they stay null and the loader's defaults apply.
	public ImageLoader imageLoader = getImageLoader();

	public ImageLoader getImageLoader() {

		if (imageLoader != null)
			return imageLoader;

		if (MyBuilderCoreView.IsLowRam()) {
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyBuilderCoreView.activity).threadPoolSize(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSizePercentage(10)
				.imageDownloader(new SslImageDownloader(MyBuilderCoreView.activity, 3 * 1000, 5 * 1000))
				.denyCacheImageMultipleSizesInMemory().build();

		// ImageLoader.getInstance returns one process-wide loader, which is configured here.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		return imageLoader;
	}

	public void loadImage(String url, ImageLoadingListener cb) {

		// A second request for a URL already loading does not start another load, it only waits on
		// the first.
		PendingRequest req = (PendingRequest) pendingRequests.get(url);
		if (req == null) {
			req = new PendingRequest(url);
			req.addCallback(cb);
			pendingRequests.put(url, req);
			imageLoader.loadImage(url, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					notifyLoaded(url, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					notifyFailed(url, failReason);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					notifyFailed(url, null);
				}
			});
		} else {
			req.addCallback(cb);
		}
	}

	public void notifyLoaded(String url, Bitmap bmp) {
		// The entry is removed before callbacks run, so a loadImage for the same URL from a
		// callback starts a fresh load.
		PendingRequest req = (PendingRequest) pendingRequests.remove(url);
		ArrayList cbList = req.callbacks;
		for (int i = 0; i < cbList.size(); ++i) {
			ImageLoadingListener cb = (ImageLoadingListener) cbList.get(i);
			cb.onLoadingComplete("", null, bmp);
		}
		cbList.clear();
	}

	private void notifyFailed(String url, FailReason failReason) {
		PendingRequest req = (PendingRequest) pendingRequests.remove(url);
		ArrayList cbList = req.callbacks;
		for (int i = 0; i < cbList.size(); ++i) {
			ImageLoadingListener cb = (ImageLoadingListener) cbList.get(i);
			// A null reason marks a cancelled load, reported through onLoadingCancelled.
			if (failReason != null)
				cb.onLoadingFailed("", null, failReason);
			else
				cb.onLoadingCancelled("", null);
		}
		cbList.clear();
	}

	static public ImageCache getInstance() {
		// Created on first call and reused afterwards.
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	class PendingRequest {
		String url;
		ArrayList callbacks = new ArrayList();

		PendingRequest(String url) {
			this.url = url;
		}

		void addCallback(ImageLoadingListener cb) {
			callbacks.add(cb);
		}
	}
}
