/*
 * Caches and loads Android bitmaps in static maps shared by the whole process. It can load from
 * local files, drawable resources, HTTP URLs, byte arrays and an asynchronous image loader. Each
 * loader checks a map first, decodes on a miss, and stores the result under its path, its name or
 * a derived key. memoryCache holds bitmaps keyed by path and is the only map that clearCaches
 * empties and recycles; secondaryCache holds resource bitmaps and "cache" decodes until evicted.
 * Asynchronous loads reach cells through weak references, write the image to disk, record the
 * URI-to-file mapping in pathMap and hand an ImageBuffer to finishLoad for display.
 */
package com.calralix.core.jcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.CodeImageMap;
import com.calralix.ext.universalimageloader.core.assist.FailReason;
import com.calralix.viewer.R;

import app.tabs.Cell;
import app.tabs.LayoutContext;

import app.grid.ItemList;

import app.layout.ImageBuffer;
import app.layout.RectBox;

import app.text2.StringUtil;

import app.layout.ImageHolder;

import com.calralix.ext.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.stream.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BitmapCache {

	
	/**
	 * Keys are file paths, resource names, remote paths and scaled keys. Values are Bitmaps, and
	 * clearCaches recycles every one of them.
	 */
	public static HashMap memoryCache = new HashMap();
	/**
	 * Maps a source image URI to the local file where loadAndCache saved it as PNG; getPath reads
	 * it and clearCaches empties it.
	 */
	public static HashMap pathMap = new HashMap();
	
	/**
	 * Holds decodes made with cache=true, plus resource bitmaps under prefixed keys ("rmiaps"+id,
	 * "rmiaps_blank", "resource"+name). clearCaches does not touch it.
	 */
	public static HashMap secondaryCache = new HashMap();
	/**
	 * Used as a set: each value is true, and only key presence matters to isMarked.
	 */
	public static HashMap markedKeys = new HashMap();
	

	/**
	 * A decode whose longer side exceeds this many pixels is subsampled by sampleSize. For
	 * example, 3000x2000 with sampleSize 2 decodes to 1500x1000.
	 */
	public static int maxDimension = 1000;
	public static int sampleSize = 2;
	

	/**
	 * Marking a key twice has no further effect.
	 */
	public static void markKey(String key) {
		if(markedKeys.get(key)==null)
			markedKeys.put(key, true);
	}


	/**
	 * Tries a drawable named path first, then falls back to decodeBitmap, caching in memoryCache.
	 */
	public static Bitmap loadBitmap(String path) {
		return loadResourceBitmap(path, true);
	}


	/**
	 * A null cell, an unlisted type or any exception gives a subsampled, unrotated file decode.
	 * Type 5 decodes at full size, and type 13 may load asynchronously and return null while the
	 * loader runs.
	 */
	public static Bitmap loadImageInto(final String path, final ImageHolder holder, final Cell cell) {

		if (cell==null) {
			return decodeFileBitmap(path, true, 0);
		}


		try {

			if(cell.getType()==13) {

				// In synchronous mode a cache miss is decoded on the calling thread, with EXIF
				// rotation when the cell has a rotation.
				if(cell.getDocument().isSyncImageLoad()) {


					Bitmap b=(Bitmap) memoryCache.get(path);
					if(b==null)
						return decodeFileBitmap(path, true, cell.getRotation());

					return b;

				}

				Bitmap result= (Bitmap) memoryCache.get(path);
				if (result!=null) {
					return result;
				}
				
				// Captured for the listener, but used only as a flag: the actual angle comes from
				// the file's EXIF orientation.
				final int rotation = cell.getRotation();


				// absolute paths containing '=' are decoded directly instead of going through the loader
				if (path.startsWith(File.separator) && path.indexOf('=') > 0) {
					result= decodeFileBitmap(path, true, rotation);
				} else {
					((LayoutContext) cell).loadFailed=true;

					// Weak references keep a pending load from holding the cell or holder alive.
					// Callbacks skip either one once it has been collected.
					WeakReference itemReference=new WeakReference((LayoutContext) cell);
					WeakReference holderReference=new WeakReference(holder);

					final SimpleImageLoadingListener editImageLoadListener = new SimpleImageLoadingListener() {



						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							LayoutContext item = (LayoutContext)itemReference.get();
							if(item!=null) {
								item.loadFailed=false;
							}

						}	
						@Override
						public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {


							try {

								if(rotation!=0) {

									Bitmap rotated =  rotateBitmap(loadedImage, readExifRotation(path));
									// rotateBitmap has already recycled loadedImage if it produced
									// a new bitmap, so the mutable ARGB_8888 copy replaces both,
									// and the intermediate is recycled.
									loadedImage = rotated.copy(Bitmap.Config.ARGB_8888, true);
									try {
										rotated.recycle();
									} catch (Exception e) {
										D.err(e);
									}
								}
							} catch (Exception e) {
								D.err(e);
							}



							if(holderReference.get()!=null) {
								((ImageHolder)holderReference.get()).setBitmap(loadedImage);
							}
							if(loadedImage!=null) {
								// Stored under the raw path rather than the URI, so the next
								// memoryCache.get(path) above returns it.
								memoryCache.put(path, loadedImage);
							}

							LayoutContext item = (LayoutContext)itemReference.get();
							if (item!=null) {
								// The cached layout is reset before refresh so the cell redraws
								// with the new bitmap.
								item.resetCache();
								item.refresh();
								item.loadFailed=false;
							}



						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {

							LayoutContext item = (LayoutContext)itemReference.get();
							if(item!=null) {
								item.loadFailed=false;
							}
						}

					};

					String uri = path;
					if (!path.startsWith("file")) {
						uri= Uri.decode(Uri.fromFile(new File(path)).toString());
					}

					ImageCache.getInstance().loadImage(uri,
							editImageLoadListener);

				}

				// On the loader path result is still null here; the image arrives later through
				// the holder and the cell.
				if (result==null) {
					return null;
				}

				return result;


			}
			else if(cell.getType()==5) {
				return decodeFileBitmap(path, false, 0);					
			}

		} catch (Exception e) {
			D.err(e);

		}


		return decodeFileBitmap(path, true, 0);

	}



	/**
	 * Looks in memoryCache, then in secondaryCache when cache is true. A fresh decode goes to
	 * secondaryCache if cache is true, otherwise to memoryCache. Paths not starting with "http"
	 * are read as files; others are downloaded.
	 */
	public static Bitmap decodeBitmap(String path, boolean cache) {
		
		if(path==null || StringUtil.isEmptyString(path)) {
			return null;
		}
		
		Bitmap result= (Bitmap) memoryCache.get(path);
		if (result!=null) {
			return result;
		}
		
		
		if (cache) {
			result= (Bitmap) secondaryCache.get(path);
			if(result!=null)
				return result;
		
		}
		
		
		if(!path.startsWith("http")) {

		if(CIO.FileExist(path)!=0) {
					
			result = new BitmapDrawable(path).getBitmap();
			if(cache) {
				secondaryCache.put(path, result);
			}
			else {
				memoryCache.put(path, result);
			}
		}
		else {
			
			// When no file exists at path, it is treated as a name and resolved through
			// CProfile.GetImagePath.
			String filePath= CProfile.GetImagePath(path);
			result= new BitmapDrawable(filePath).getBitmap();
			if(result==null) {
				return null;
			}
			
			if(cache) {
				secondaryCache.put(path, result);
			}
			else {
				memoryCache.put(path, result);
			}
			
		}
		
		if(result !=null && !result.isRecycled()) {
			return result;
		}
		
		return null;
		
		
		} else {

			Log.w("lorsanix", "GetBitmapURL : " + path);
			InputStream input  = null;
			try {
				URL url = new URL(path);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// The user agent must be set before connect(), since request headers cannot change
				// afterwards.
				FileDownloader.setUserAgent(httpConnection);

				httpConnection.connect();
				input = httpConnection.getInputStream();

				result = new BitmapDrawable(input).getBitmap();

				if(result == null)
				{	
					// An undecodable response is replaced by the blank bitmap, so a non-null value
					// is cached for this URL.
					result = loadBlankBitmap();
				}

				if(cache) {
					secondaryCache.put(path, result);

				}
				else {
					memoryCache.put(path, result);
				}

				
				return result;
			} catch (IOException e) {
				D.err(e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}

			
					
		}
		
		
		return null;
		
	}
	
	/**
	 * The first decode for a path wins: a later call with another angle or cache flag gets the
	 * stored bitmap. The result goes into memoryCache whatever cache is.
	 */
	public static Bitmap decodeFileBitmap(String path, boolean cache, int angle) {

		Bitmap result= (Bitmap) memoryCache.get(path);
		if (result!=null) {
			return result;
		}
		
		try {
			
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds pass fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDither = true;
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// Only cache=true decodes are subsampled; otherwise inSampleSize keeps its default.
			if(cache) {
				int scale = Math.max(options.outWidth, options.outHeight);
				if(scale>maxDimension) {
					options.inSampleSize = sampleSize;
				}
				else {
					options.inSampleSize = 1;
				}
			}

			result =  BitmapFactory.decodeFile(path, options);
			
			
			if(angle!=0) {
				// The angle argument only switches rotation on; the degrees come from
				// readExifRotation.
				Bitmap rotated = rotateBitmap(result, readExifRotation(path));
				result = rotated.copy(Bitmap.Config.ARGB_8888, true);
				try {
					rotated.recycle();
				} catch (Exception e) {
					D.err(e);
				}
			
			}
			
			if(result!=null) {
				memoryCache.put(path, result);
			}
			
			
			
			return result;
			
		} catch (Exception e) {
			D.err(e);
		}

		return null;
	}
		

	/**
	 * A null buffer only ends batch updating. With cache true, the buffer is applied in one of two
	 * ways. If the cell's caption matches the page position identity, it goes into the visible
	 * page view. Otherwise, outside batch mode, it is stored as the cell's cached layout. In batch
	 * mode the finally block always clears updating and refreshes.
	 */
	private static void finishLoad(final LayoutContext item, ImageBuffer buffer,
			final String[] uris, boolean cache) {

		if (buffer==null) {
			if(item!=null && item.getDocument()!=null && item.getDocument().isBatchUpdate()) { 
				item.getRenderState().updating = false;
				item.refresh();
			}

			return;
		}
		try {
			
			if(cache && item!=null) {

				if(item.getDocument().isBatchUpdate()) {
					item.getRenderState().updating = true;
				}
				
				// Comparing caption with the page name and row confirms the cell still shows this
				// position before state is restored into it.
				if (item.pageView != null && item.caption.equals(D.NativePosIdentity(item.pageView.pageName, item.getRow()))) { 
					item.restoreState(uris, buffer);
					item.setCacheEnabled(true);
					item.pageView.invalidate();
					item.getRenderState().updating = false;
				}
				else if(!item.getDocument().isBatchUpdate()) {
					
					item.cachedLayout = buffer;
					item.restoreState(uris, buffer);
					item.setCacheEnabled(true);
					item.refresh();
				}

			}
		} catch (Exception e) {
			D.err(e);
		}
		finally {
			if( item!=null &&item.getDocument()!=null && item.getDocument().isBatchUpdate()) { 
				item.getRenderState().updating=false;
				item.refresh();
			}
		}

	}

	/**
	 * Uses the same two-pass, maxDimension-based subsampling as decodeFileBitmap, but the result
	 * is not cached.
	 */
	public static Bitmap decodeBytes(byte[] bytes) {
		ByteArrayInputStream stream= null;
		try {
			
			stream = new ByteArrayInputStream(bytes);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, options);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

		
			int scale = Math.max(options.outWidth, options.outHeight);
			if(scale>maxDimension) {
				options.inSampleSize = sampleSize;
			}
			else {
				options.inSampleSize = 1;
			}

			
			// A second stream is needed because the bounds pass consumed the first.
			ByteArrayInputStream st= new ByteArrayInputStream(bytes);

			
			return BitmapFactory.decodeStream(st, null,	options);
			
			
			
			
		} catch (Exception e) {
			D.err(e);
		}
		
		finally {
			if(stream!=null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

		
		return null;
		
	}

	/**
	 * Overwrites any file at path. Returns false on any decode or write error, and the stream is
	 * closed in every case.
	 */
	public static boolean saveBase64Image(Context context, String path, String base64Image) {
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			StreamUtil.write(Base64.decode(base64Image, Base64.NO_PADDING),fos);
			return true;
		} catch (Exception e) {
			D.err(e);
		}
		finally {
			StreamUtil.closeQuietly(fos);
		}
		
		return false;
		
	}



	/**
	 * If no drawable has this name, the name is passed on to decodeBitmap as a path or URL, and
	 * that result is cached too. An exception during resource decoding takes the same fallback.
	 */
	public static Bitmap loadResourceBitmap(String name, boolean cache) {

		Bitmap result = (Bitmap) memoryCache.get(name);

		if(result != null)
		{
			return result;
		}



		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			result = BitmapFactory.decodeResource(ResourceHelper.getResources(), ResourceHelper.getDrawableId(name));
			if((result!=null) && cache)
			{
				memoryCache.put(name, result);
			}
			if(result != null)
			{
				return result;
			}

			result = loadBitmapUncached(name);
			if((result!=null) && cache)
			{
				memoryCache.put(name, result);
			}


			return result;

		} catch (Exception e) {
			if(result == null) 
			{
				result = loadBitmapUncached(name);
				if((result!=null) && cache)
				{
					memoryCache.put(name, result);
				}
			}
			
		}

		return result;


	}

	/**
	 * Only type-13 cells load. uris[0] is the source URI and uris[1] the local file the image is
	 * written to. Success writes a PNG, caches it under the file path and passes a buffer to
	 * finishLoad. Failure passes the "empty" resource with cache false, so finishLoad applies no
	 * image.
	 */
	public static void loadAndCache(final LayoutContext item, String[] uris) { 

		try {

			if(item.getType()==13) {

				item.loadFailed=true;

				final WeakReference itemReference=new WeakReference(item);
				final WeakReference urisAsRef=new WeakReference(uris);				
				
				ImageCache.getInstance().loadImage(uris[0], new SimpleImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						LayoutContext item= (LayoutContext)itemReference.get();
						if(item!=null) {
							item.loadFailed=false;
						}

					}	
			
					@Override
					public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {

						LayoutContext item= (LayoutContext)itemReference.get();
						String[] uris=(String[])urisAsRef.get();


						if(uris!=null) {

							if (loadedImage!=null) {
								pathMap.put(imageUri, uris[1]);	
							}
							


							// Any existing file is deleted before writing. PNG is lossless, so the
							// quality value 100 has no effect.
							long now= System.currentTimeMillis();
							File file= new File(uris[1]);
							if(file.exists())
								file.delete();

							try {
								FileOutputStream out = new FileOutputStream(file);
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.flush();
								out.close();

								// Cached under the local file path, the same key a later
								// decodeFileBitmap of uris[1] would use.
								memoryCache.put(uris[1], loadedImage);


								ImageBuffer buffer = ImageBuffer.fromBitmap(loadedImage);
								
								
								if(item.getDocument()!=null && item.getDocument().isBatchUpdate()) {
									putPath(uris[0], uris[1].toString());	
								}
								finishLoad(item, buffer, uris, true);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						if(item!=null)
							item.loadFailed=false;

					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						LayoutContext item= (LayoutContext)itemReference.get();

						ImageBuffer buffer= ImageBuffer.fromBitmap(loadResourceByName("empty"));
						String[] uris=(String[])urisAsRef.get();

						if(uris!=null) {
							finishLoad(item, buffer, uris, false);
						}

						if(item!=null)
							item.loadFailed=false;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			D.err(e);
		}

	}


	/**
	 * Cached in secondaryCache under "rmiaps" plus the code. The drawable name comes from
	 * CodeImageMap, and a missing drawable is logged and returns null.
	 */
	public static Bitmap loadResourceById(int iCodeID) {

		Bitmap result = (Bitmap) secondaryCache.get("rmiaps" + iCodeID);
		if(result != null)
		{
			return result;
		}

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			int scale = Math.max(options.outWidth, options.outHeight);
			if(scale>maxDimension) {
				options.inSampleSize = 2;
			}
			else {
				options.inSampleSize = 1;
			}


			String iCodeName = CodeImageMap.getCodeImageName(iCodeID);
			result = BitmapFactory.decodeResource(ResourceHelper.getResources(), ResourceHelper.getDrawableId(iCodeName), options);
		
			if(result != null)
			{
				secondaryCache.put("rmiaps" + iCodeID, result);
			}
			else
			{
				Log.w("lorsanix", "no image id : " + iCodeID); 
			}

		} catch (Exception e) {
			D.err(e);
		}

		return result;



	}
	

	/**
	 * The target size is the box converted with pxToDip. The cache key joins path, width and
	 * height; for example, path "/a.png" with 120 by 80 gives "/a.png120*80". An empty path scales
	 * without caching, and a scaling error on that branch returns the input bitmap.
	 */
	public static Bitmap scaleBitmap(String path, Bitmap bitmap, RectBox box, boolean cache) {

		if(bitmap==null)
			return bitmap;
		
		try {
			if(path==null || StringUtil.isEmptyString(path)) {
				return Bitmap.createScaledBitmap(bitmap, MyBuilderCoreView.pxToDip(box.widthDouble()), 
						MyBuilderCoreView.pxToDip(box.heightDouble()), true);
			}	
		} catch (Exception e) {
				D.err(e);	
				return bitmap;
		}
	
				
		String key=path + MyBuilderCoreView.pxToDip(box.widthDouble()) + "*" + MyBuilderCoreView.pxToDip(box.heightDouble());
	
		Bitmap result= (Bitmap) memoryCache.get(key);
		if (result!=null) {
			return result;
		}
		
		if (cache) {
			result= (Bitmap) secondaryCache.get(key);
			if(result!=null)
				return result;
		
		}
		
		try {
			result = Bitmap.createScaledBitmap(bitmap, MyBuilderCoreView.pxToDip(box.widthDouble()), 
					MyBuilderCoreView.pxToDip(box.heightDouble()), true);
		
			if(result==null) {
				return null;
			}
			
			if(cache) {
				secondaryCache.put(key, result);
			}
			else {
				memoryCache.put(key, result);
			}
			
			return result;
			
		} catch (Exception e) {
			D.err(e);
		}
		
		return null;
		
	}



	/**
	 * Decoded once from R.drawable.blank and reused from secondaryCache afterwards.
	 */
	public static Bitmap loadBlankBitmap() {

		Bitmap result = (Bitmap)secondaryCache.get("rmiaps_blank");
		if(result != null)
		{
			return result;
		}

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;


			int scale = Math.max(options.outWidth, options.outHeight);
			if(scale>maxDimension) {
				options.inSampleSize = 2;
			}
			else {
				options.inSampleSize = 1;
			}
			result = BitmapFactory.decodeResource(ResourceHelper.getResources(), R.drawable.blank, options);
			if(result != null)
			{
				secondaryCache.put("rmiaps_blank", result);
			}

		} catch (Exception e) {
			D.err(e);

		}

		return result;


	}

	/**
	 * Rotates about the bitmap's centre. When a new bitmap results, the input is recycled and must
	 * not be used again. A rotation of 0, a null input or an OutOfMemoryError returns the input
	 * unchanged.
	 */
	public static synchronized Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

		if (rotation != 0 && bitmap != null) {

			Matrix m = new Matrix();
			m.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

			try {
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			} catch (OutOfMemoryError ex) {
			}

		}

		return bitmap;
	}






	/**
	 * Every bitmap in memoryCache is recycled, so any view still holding one must get a new
	 * bitmap. secondaryCache and markedKeys keep their contents.
	 */
	public static void clearCaches(ItemList list) {
		
		for(Iterator i=memoryCache.entrySet().iterator();i.hasNext();) {
			
			Map.Entry e=(Map.Entry) i.next();
			Bitmap b= (Bitmap) e.getValue();
			try {
				b.recycle();
			} catch (Exception e2) {
				D.err(e2);
			}
		
		}
		memoryCache.clear();
		pathMap.clear();

	
	}

	public static void putPath(String url, String string) {
		pathMap.put(url, string);
		
	}

	

	/**
	 * Keyed "resource"+name in secondaryCache; a missing drawable is logged and returns null.
	 */
	public static Bitmap loadResourceByName(String name) {

		Bitmap result = (Bitmap)secondaryCache.get("resource" + name);
		if(result != null)
		{
			return result;
		}

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;


			int scale = Math.max(options.outWidth, options.outHeight);
			if(scale>maxDimension) {
				options.inSampleSize = 2;
			}
			else {
				options.inSampleSize = 1;
			}


			result = BitmapFactory.decodeResource(ResourceHelper.getResources(), ResourceHelper.getDrawableId(name), options);
			if(result != null)
			{
				secondaryCache.put("resource"+name, result);
			}
			else
			{
				Log.w("lorsanix", "no image id : " + name); 
			}

		} catch (Exception e) {
			D.err(e);
		}

		return result;

	}

	public static Bitmap loadBitmapUncached(String path) {
		return decodeBitmap(path, false);
	}
	
	    /**
	     * Converts the EXIF orientation tag to degrees. Only 90, 180 and 270 map to non-zero
	     * values; a missing tag, a mirrored orientation or an unreadable file gives 0.
	     */
	    public static synchronized int readExifRotation(String file){
	        
	        ExifInterface exif = null;
	        try {
	            exif = new ExifInterface(file);
	        } catch (IOException e) {
	            Log.e("TAG", "cannot read exif");
	            e.printStackTrace();
	        }
	        if (exif != null) {
	            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	            if (orientation != -1) {
	                switch(orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    return 90;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    return 180;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    return 270;
	                }
	            }
	        }            
	        return 0;
	    }

	/**
	 * Returns null for a URI that loadAndCache or putPath has not recorded.
	 */
	public static String getPath(String url) {
		return (String) pathMap.get(url);
	}


	public static boolean isMarked(String imageKey) {
		return markedKeys.get(imageKey)!=null;
	}

	/**
	 * Removes the bitmap from memoryCache without recycling it, and leaves secondaryCache as is.
	 */
	public static void evictKey(String imageKey) {
		
		if(markedKeys!=null)
			markedKeys.remove(imageKey);
		
		if(memoryCache!=null)
			memoryCache.remove(imageKey);
	}
    
}
