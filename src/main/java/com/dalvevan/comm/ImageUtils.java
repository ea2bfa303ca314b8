package com.dalvevan.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.minkutil.encryption.EncryptionKey;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
	
	// 이미지를 그레이 처리하는 루틴
	public static void grayImage(String sImagePath) {

		try {
			BitmapFactory.Options options=new BitmapFactory.Options();
			// BlackAndWhiteAdaptive changes the bitmap in place.
			options.inMutable = true;
			
			File file = new File(sImagePath);
			boolean exists = (file.exists());
			Log.d("MinkTrace", "grayImage exists : " + exists);
			if (exists) {

				//Load the image
				Bitmap img= BitmapFactory.decodeFile(sImagePath, options);

				//Gray.
				EncryptionKey.BlackAndWhiteAdaptive(img);

				int height = img.getHeight();
				int width = img.getWidth();

				//Save the image
				FileOutputStream fout = new FileOutputStream(sImagePath);
				// Overwrites the source file as JPEG at quality 50, whatever its extension.
				img.compress(Bitmap.CompressFormat.JPEG,50,fout);

				//Recycle the bitmap, free ram.
				img.recycle();
			}
		} catch (Exception ex) {
			Log.e("MinkError", "grayImage Error : " + ex.getMessage());
		}

	}
	
	// 이미지 사이즈를 구하는 루틴
	public static String sizeImage(String sImagePath) {
		String sResult = "";
		int nWidth = 0;
		int nHeight = 0;

		try {
			BitmapFactory.Options options=new BitmapFactory.Options();
			File file = new File(sImagePath);
			boolean exists = (file.exists());
			Log.d("MinkTrace", "rotateImage exists : " + exists);
			if (exists) {
				// Bounds-only decode returns no bitmap and fills just outWidth/outHeight. The
				// result is "width|height", or "" when the file is missing.
				options.inJustDecodeBounds = true;

				//Load the image bounds only, does not throw an out of memory exception.
				Bitmap img = BitmapFactory.decodeFile(sImagePath, options);

				nWidth = options.outWidth;
				nHeight = options.outHeight;
				
				options.inJustDecodeBounds = false;

				sResult = nWidth + "|" + nHeight;
			}
		} catch (Exception ex) {
			Log.e("MinkError", "rotateImage Error : " + ex.getMessage());
		}
		
		return sResult;
	}

	// 이미지를 회전하는 루틴
	public static void rotateImage(String sImagePath, int nDegree) {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			File file = new File(sImagePath);
			boolean exists = (file.exists());
			Log.d("MinkTrace", "rotateImage exists : " + exists);
			if (exists) {

				//Load the image
				Bitmap img = BitmapFactory.decodeFile(sImagePath, options);

				//Rotate
				Bitmap rotatedImg = ImageUtils.rotate(img, nDegree);

				//Save the image
				FileOutputStream fout = new FileOutputStream(sImagePath);
				// Overwrites the source file as lossless PNG, whatever its extension.
				rotatedImg.compress(Bitmap.CompressFormat.PNG, 100, fout);

				//Recycle the bitmap, free ram.
				rotatedImg.recycle();
			}
		} catch (Exception ex) {
			Log.e("MinkError", "rotateImage Error : "
					+ ex.getMessage());
		}

	}

	// 회전한 이미지를 실제 처리하는 부분..	
	private static Bitmap rotate(Bitmap bitmap, int degree) {

	       // Degree 0 or a null bitmap returns the same instance without copying.
	       if (degree == 0 || bitmap == null) {
	           return bitmap;
	       }
	 
	       Matrix m = new Matrix();
	       m.setRotate(degree);
	 
	       try {
	           Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
	           // The input bitmap is recycled once a new one is made, so callers must use only the
	           // returned reference.
	           if (bitmap != newBitmap) {
	               bitmap.recycle();
	               bitmap = newBitmap;
	           }
	       } catch (OutOfMemoryError ex) {
	           // We have no memory to rotate. Return the original bitmap.
	       }
	 
	       return bitmap;
	   }

	// 이미지 에디션... exif 값을 보고 얼굴 방향을 조정한다.
	public static String resizeImage(String sOrgPath, String sNewPath, int nSize) throws Exception {
		Log.d("MinkTrace", "resizeImage sOrgPath      : " + sOrgPath);
		Log.d("MinkTrace", "resizeImage size : " + nSize);
		try {
			int nWidth = 0;
			int nHeight = 0;

			String uri = Uri.fromFile(new File(sOrgPath)).getPath();
	        ExifInterface exif = new ExifInterface(uri);
	        int nOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	        // Only the three plain rotations map to degrees. Flipped orientations give 0.
	        int exifDegree = exifOrientationToDegrees(nOrientation);

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;

	        //Load the image bounds only, does not throw an out of memory exception.
	        Bitmap img = BitmapFactory.decodeFile(sOrgPath, options);

	        nWidth = options.outWidth;
	        nHeight = options.outHeight;

	        int scale = 1;
	        
	        // 사이즈 넣었으면 그놈에 맞춰서.에러 없이.
	        if (nSize != 0) {
		        // Decoding is subsampled only when a side exceeds nSize. For example, 4000 wide
		        // with nSize 1024 gives 4000/1024 = 3, which BitmapFactory rounds down to 2, so
		        // the decode is 2000 wide.
		        if ((nSize < nWidth) || (nSize < nHeight))
		        {
		        	// 가로 세로에서 큰쪽을 기준으로 줄인다.
		        	int nBigger = 0;
		        	nBigger = Math.max(nWidth, nHeight);
		        	
		        	scale = (int) Math.floor(nBigger / nSize);
		        }
	        }
	        
	        // Solves OOM: Decode the image with least memory.
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = scale;
	        options.inPurgeable = true;
	        
	        Log.d("MinkTrace", "scale : " + scale);
	        
			File file = new File(sOrgPath);
			boolean exists = (file.exists());
			Log.d("MinkTrace", "exists : " + exists);
			if (exists) {

				//Load the image
				img = BitmapFactory.decodeFile(sOrgPath, options);
				if (img == null) {
					return "";
				}

				// After the real decode these are the subsampled dimensions.
				int width = options.outWidth;
		        int height = options.outHeight;

				// 사이즈 넣었으면 그놈에 맞춰서.에러 없이.
		        if (nSize != 0) {
					if ((nSize < width) || (nSize < height)) {
						// 긴 쪽을 nSize 에 맞추고 비율을 유지한다.
						if (width < height) {
							// The longer side becomes nSize and the other side keeps the ratio. A
							// 2000x1500 decode with nSize 1000 becomes 1000x750.
							nWidth = width
									- (int) (width * (1.0 - (nSize * 1.0
											/ height)));
							nHeight = nSize;
						} else {
							nWidth = nSize;
							nHeight = height
									- (int) (height * (1.0 - (nSize * 1.0
											/ width)));
						}

						img = Bitmap.createScaledBitmap(img, nWidth, nHeight,
								true);
						if (img == null) {
							return "";
						}
					}
		        }

				Log.d("MinkTrace", "exifDegree : " + exifDegree);

		        // 90, 180 and 270 degrees are applied. 0 keeps the pixels as decoded.
		        if (exifDegree != 0) {
					img = rotate(img, exifDegree);
				}
		        
				//Save the image
				FileOutputStream fout = new FileOutputStream(sNewPath);
				// Compress writes no EXIF, so the saved file carries no orientation tag.
				img.compress(Bitmap.CompressFormat.JPEG,100,fout);

				//Recycle the bitmap, free ram.
				img.recycle();
								
			} else {
				return "";
			}
			
			return sNewPath;
			 
		} catch (Exception ex) {
			Log.e("MinkError", "resizeImageEx Error : " + ex.getMessage());
			// Returns sNewPath on success, or "" when the source is missing or fails to decode.
			// Any exception is logged and rethrown wrapped.
			throw new Exception(ex);
		} 
	}
	
	private static int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0; 
	}
   
}
