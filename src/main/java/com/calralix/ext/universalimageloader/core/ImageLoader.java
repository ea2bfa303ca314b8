package com.calralix.ext.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.calralix.ext.universalimageloader.core.assist.FailReason;
import com.calralix.ext.universalimageloader.core.assist.ImageScaleType;
import com.calralix.ext.universalimageloader.core.assist.ImageSize;
import com.calralix.ext.universalimageloader.core.assist.LoadedFrom;
import com.calralix.ext.universalimageloader.core.assist.QueueProcessingType;
import com.calralix.ext.universalimageloader.core.assist.ViewScaleType;
import com.calralix.ext.universalimageloader.core.listener.ImageLoadingListener;
import com.calralix.ext.universalimageloader.core.listener.SimpleImageLoadingListener;

import display.BitmapDisplayer;
import display.SimpleBitmapDisplayer;
import imageaware.ImageAware;
import imageaware.NonViewAware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images by URI on a pool of worker threads, decodes them scaled to the target size, keeps
 * them in a memory cache when the options ask for it and reports the result on the main thread.
 * init must be called once before the first load.
 */
public class ImageLoader {
	private static volatile ImageLoader instance;

	private ImageLoaderConfiguration configuration;
	private Executor executor;
	private LruCache<String, Bitmap> memoryCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayer displayer = new SimpleBitmapDisplayer();

	protected ImageLoader() {
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the first configuration is taken; later calls are ignored.
	 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
		}
		if (this.configuration != null) {
			return;
		}
		this.configuration = configuration;
		this.memoryCache = new LruCache<String, Bitmap>(Math.max(1, configuration.memoryCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		BlockingQueue<Runnable> queue = configuration.tasksProcessingType == QueueProcessingType.LIFO
				? new LIFOLinkedBlockingDeque() : new LinkedBlockingQueue<Runnable>();
		this.executor = new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize, 0L,
				TimeUnit.MILLISECONDS, queue, new LoaderThreadFactory());
	}

	/**
	 * Loads the image at uri at most at screen size and hands the bitmap to listener. options and
	 * listener may be null.
	 */
	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		if (configuration == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		final DisplayImageOptions opts = options != null ? options : DisplayImageOptions.createSimple();
		final ImageLoadingListener l = listener != null ? listener : new SimpleImageLoadingListener();
		ImageSize targetSize = new ImageSize(configuration.maxImageWidth, configuration.maxImageHeight);
		final ImageAware aware = new NonViewAware(uri, targetSize, ViewScaleType.CROP);

		if (TextUtils.isEmpty(uri)) {
			l.onLoadingStarted(uri, aware.getWrappedView());
			l.onLoadingComplete(uri, aware.getWrappedView(), null);
			return;
		}

		l.onLoadingStarted(uri, aware.getWrappedView());
		final String cacheKey = uri + "_" + targetSize.getWidth() + "x" + targetSize.getHeight();
		Bitmap cached = opts.isCacheInMemory() ? memoryCache.get(cacheKey) : null;
		if (cached != null && !cached.isRecycled()) {
			displayer.display(cached, aware, LoadedFrom.MEMORY_CACHE);
			l.onLoadingComplete(uri, aware.getWrappedView(), cached);
			return;
		}

		final String imageUri = uri;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				FailReason fail = null;
				try {
					bmp = decode(imageUri, aware, opts);
					if (bmp == null) {
						fail = new FailReason(FailReason.FailType.DECODING_ERROR, null);
					}
				} catch (IOException e) {
					fail = new FailReason(FailReason.FailType.IO_ERROR, e);
				} catch (OutOfMemoryError e) {
					fail = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
				} catch (Throwable e) {
					fail = new FailReason(FailReason.FailType.UNKNOWN, e);
				}
				if (bmp != null && opts.isCacheInMemory()) {
					putInMemoryCache(imageUri, cacheKey, bmp);
				}
				final Bitmap result = bmp;
				final FailReason failReason = fail;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (aware.isCancelled()) {
							l.onLoadingCancelled(imageUri, aware.getWrappedView());
						} else if (failReason != null) {
							l.onLoadingFailed(imageUri, aware.getWrappedView(), failReason);
						} else {
							displayer.display(result, aware, LoadedFrom.NETWORK);
							l.onLoadingComplete(imageUri, aware.getWrappedView(), result);
						}
					}
				});
			}
		});
	}

	private void putInMemoryCache(String uri, String cacheKey, Bitmap bmp) {
		if (configuration.denyCacheImageMultipleSizesInMemory) {
			String prefix = uri + "_";
			for (String key : memoryCache.snapshot().keySet()) {
				if (key.startsWith(prefix) && !key.equals(cacheKey)) {
					memoryCache.remove(key);
				}
			}
		}
		memoryCache.put(cacheKey, bmp);
	}

	private Bitmap decode(String uri, ImageAware aware, DisplayImageOptions opts) throws IOException {
		byte[] data;
		InputStream in = configuration.downloader.getStream(uri, null);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[32 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = opts.getBitmapConfig();
		decodeOptions.inSampleSize = 1;
		if (opts.getImageScaleType() == ImageScaleType.IN_SAMPLE_POWER_OF_2 && bounds.outWidth > 0 && bounds.outHeight > 0) {
			decodeOptions.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight,
					aware.getWidth(), aware.getHeight(), aware.getScaleType());
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	}

	/**
	 * Halves the source while it stays at least as large as the target: in both sides for CROP, in
	 * either side for FIT_INSIDE.
	 */
	private static int computeSampleSize(int srcWidth, int srcHeight, int targetWidth, int targetHeight, ViewScaleType scaleType) {
		int scale = 1;
		if (targetWidth <= 0 || targetHeight <= 0) {
			return scale;
		}
		if (scaleType == ViewScaleType.FIT_INSIDE) {
			while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
				srcWidth /= 2;
				srcHeight /= 2;
				scale *= 2;
			}
		} else {
			while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
				srcWidth /= 2;
				srcHeight /= 2;
				scale *= 2;
			}
		}
		return scale;
	}

	private static class LIFOLinkedBlockingDeque extends LinkedBlockingDeque<Runnable> {
		@Override
		public boolean offer(Runnable e) {
			return super.offerFirst(e);
		}
	}

	private static class LoaderThreadFactory implements ThreadFactory {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader-" + count.getAndIncrement());
			t.setDaemon(false);
			t.setPriority(Thread.NORM_PRIORITY - 2);
			return t;
		}
	}
}
