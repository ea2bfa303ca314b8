package com.calralix.ext.universalimageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calralix.ext.universalimageloader.core.assist.QueueProcessingType;
import com.calralix.ext.universalimageloader.core.download.BaseImageDownloader;
import com.calralix.ext.universalimageloader.core.download.ImageDownloader;

/**
 * Settings of the ImageLoader: worker thread count, task order, memory cache size, the downloader
 * and the largest size an image is decoded at.
 */
public final class ImageLoaderConfiguration {
	final Context context;
	final int threadPoolSize;
	final QueueProcessingType tasksProcessingType;
	final int memoryCacheSize;
	final boolean denyCacheImageMultipleSizesInMemory;
	final ImageDownloader downloader;
	final int maxImageWidth;
	final int maxImageHeight;

	private ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		threadPoolSize = builder.threadPoolSize;
		tasksProcessingType = builder.tasksProcessingType;
		int percentage = builder.memoryCacheSizePercentage > 0 ? builder.memoryCacheSizePercentage : 100 / 8;
		memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * (percentage / 100f));
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
		downloader = builder.downloader != null ? builder.downloader : new BaseImageDownloader(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxImageWidth = metrics.widthPixels;
		maxImageHeight = metrics.heightPixels;
	}

	public static class Builder {
		public static final int DEFAULT_THREAD_POOL_SIZE = 3;

		private final Context context;
		private int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
		private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
		private int memoryCacheSizePercentage = 0;
		private boolean denyCacheImageMultipleSizesInMemory = false;
		private ImageDownloader downloader = null;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			this.tasksProcessingType = tasksProcessingType;
			return this;
		}

		/**
		 * The memory cache gets this share (1..99) of the largest heap the app may use.
		 */
		public Builder memoryCacheSizePercentage(int availableMemoryPercent) {
			if (availableMemoryPercent <= 0 || availableMemoryPercent >= 100) {
				throw new IllegalArgumentException("availableMemoryPercent must be in range (0 < % < 100)");
			}
			this.memoryCacheSizePercentage = availableMemoryPercent;
			return this;
		}

		public Builder imageDownloader(ImageDownloader imageDownloader) {
			this.downloader = imageDownloader;
			return this;
		}

		/**
		 * Keeps one size of an image in the memory cache: caching a new size drops the others.
		 */
		public Builder denyCacheImageMultipleSizesInMemory() {
			this.denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
