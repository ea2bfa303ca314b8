package com.calralix.ext.universalimageloader.core;

import android.graphics.Bitmap;

import com.calralix.ext.universalimageloader.core.assist.ImageScaleType;

/**
 * Options of one load: whether the result is kept in the memory cache, the bitmap config to decode
 * into and how the image is scaled down.
 */
public final class DisplayImageOptions {
	private final boolean cacheInMemory;
	private final Bitmap.Config bitmapConfig;
	private final ImageScaleType imageScaleType;

	private DisplayImageOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		bitmapConfig = builder.bitmapConfig;
		imageScaleType = builder.imageScaleType;
	}

	public boolean isCacheInMemory() {
		return cacheInMemory;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public ImageScaleType getImageScaleType() {
		return imageScaleType;
	}

	public static DisplayImageOptions createSimple() {
		return new Builder().build();
	}

	public static class Builder {
		private boolean cacheInMemory = false;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			if (bitmapConfig == null) throw new IllegalArgumentException("bitmapConfig can't be null");
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
