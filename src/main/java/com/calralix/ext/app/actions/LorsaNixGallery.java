/*
 * Lets another screen pick one or more images from the device gallery, copies each picked image
 * into a folder under the app's local directory, and sends the resulting paths back as this
 * activity's result. onCreate reads the quality, file name and folder from the launching intent
 * through getIntentParams, which fills the shared fields m_sQuality, m_sFilePath, m_orgFilePath
 * and m_sFileName, and then opens the picker. onActivityResult turns each picked item into a file
 * path and hands it to beforeReturn. beforeReturn picks resizeImage for the keywords medium and
 * low, resizeImageEx for a number, or no copy at all, and leaves the final path in m_sFilePath.
 */
package com.calralix.ext.app.actions;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.dalvevan.comm.CMinkUtils;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.ColorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LorsaNixGallery extends Activity
{
	private String m_sFormId = "";
	private String m_sFilePath = "";
	private String m_sQuality = "";		// 이미지 사이즈(해상도) -> high, medium, low 또는 숫자
	private String m_sFileName = "";	// 인자로 넘어온 이미지명(사용자가 지정)
	
	private String m_orgFilePath = "";
	private boolean m_bIsMulti = false;
		
	/**
	 * Returns false only when resizing throws. When the file is not an image, the quality is high,
	 * or the quality is a number of 0 or less, no copy is made and m_sFilePath becomes the picked
	 * source path itself. getExtension runs before the try, so a path with no dot throws straight
	 * to the caller.
	 */
	private boolean beforeReturn(String sPath) {
		
		String sPathExt = getExtension(sPath);
		
		try {
			String sResize = "";
			if (sPathExt.equalsIgnoreCase(".jpeg") || sPathExt.equalsIgnoreCase(".jpg")
					|| sPathExt.equalsIgnoreCase(".png") || sPathExt.equalsIgnoreCase(".bmp")
					|| sPathExt.equalsIgnoreCase(".gif")) {
				// 이미지인 경우 => 사이즈 줄이기
				if(CMinkUtils.isNumber(m_sQuality)) {
					if(Integer.parseInt(m_sQuality) > 0) {
						sResize = m_sFilePath;
						resizeImageEx(sPath);
					}
				}
				else if(!m_sQuality.equals("high")) {
					sResize = m_sFilePath;
					resizeImage(sPath);
				}
			} else {
				m_sFilePath = sPath;			 // 이미지가 아닌 파일인 경우 path의 확장자를 rename하지 않는다.
			}
			// sResize stays empty exactly when no resize method ran, so this is what makes the
			// source path the result.
			if (sResize.equals("")) {
				m_sFilePath = sPath;
			}
		}
		catch (Exception e) {
			D.err(e);
			return false;
		}
		
		return true;
	}
	
	private String createName(long dateTaken){
		// Gives a 24-hour local timestamp (kk is the hour 1 to 24), used to make default file
		// names unique per second.
		return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
	}
	
	private String getExtension(String sFilePath) {
		// 리턴값은 .png 또는 .jpg 같은 파일 확장자를 리턴한다.(. 도 붙음)
		return sFilePath.substring(sFilePath.lastIndexOf("."));
	}
	
	private void openGallery() {
		try {
			// The action and type below replace these, so the chooser is started with
			// ACTION_GET_CONTENT for any image type.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(m_bIsMulti) {
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);		// 하위버전은 무시되고 기존대로 동작
			}
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, m_bIsMulti);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1001 is one of the two codes onActivityResult accepts.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
		} catch (Exception e) {
			Log.e("LorsaNix_ActionError", "openGallery Error : " + e.getMessage());
		}
	}
	
	private void resizeImage(String sPath) throws Exception {
		Log.d("MinkTrace","resizeImage sPath      : " + sPath);
		Log.d("MinkTrace","resizeImage m_sQuality : " + m_sQuality);

		try {
			// medium gives a 400 px threshold and low gives 200. Any other value gives 600,
			// although beforeReturn sends neither high nor numbers here.
			final int iSize = ( m_sQuality.equals("medium") ? 400 : (m_sQuality.equals("low") ? 200 : 600 ) );
			String sExt = "";

			// With no caller-given name, the default tmp_ name gets the source extension, while
			// the bytes written are always JPEG.
			if (m_sFileName.equals("")) {	// 파일명을 지정한 경우가 아니라면
				sExt = sPath.substring(sPath.lastIndexOf("."));
				m_sFilePath += sExt;
			}
			Log.d("MinkTrace","resizeImage m_sFilePath : " + m_sFilePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the dimensions, so no pixels are loaded before the
			// sample size is chosen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);

			int width = options.outWidth;
			int height = options.outHeight;
			int scale = 1;
			while(true){
				// Halves both sides until the next halving would bring either side to iSize or
				// below, doubling scale per halving. For example, 2400x1800 at iSize 400 goes
				// to 1200x900 and then 600x450, giving scale 4.
				if(width/2 <= iSize || height/2 <= iSize) {
			        break;
			    }
			    width /= 2;
			    height /= 2;
			    scale *= 2;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			// Sets inSampleSize and inPurgeable for the second decode, which loads the pixels.
			options.inPurgeable = true;

			Log.d("MinkTrace","scale : " + scale);
			File fImg = new File(sPath);
			Log.d("MinkTrace","exists : " + fImg.exists());
			if (fImg.exists()) {
				Bitmap bmImg = BitmapFactory.decodeFile(sPath, options);

				FileOutputStream bosImg = new FileOutputStream(m_sFilePath);
				// Writes at JPEG quality 100 to m_sFilePath. Unlike resizeImageEx, this path
				// applies no EXIF rotation.
				bmImg.compress(Bitmap.CompressFormat.JPEG, 100, bosImg);
				bosImg.close();
				bmImg.recycle();
			}
		} catch(Exception e) {
			Log.e("LorsaNix_ActionError", "resizeImage Error : " + e.getMessage());
			// Wraps and rethrows so that beforeReturn reports failure.
			throw new Exception(e);
		}
	}
	
	private void resizeImageEx(String sPath) throws Exception {
		try {
			String sExt = "";
			String sAbsPath = "";

			if (m_sFileName.equals("")) {	// 파일명을 지정한 경우가 아니라면
				sExt = sPath.substring(sPath.lastIndexOf("."));
				m_sFilePath += sExt;
			}

			// 사진 회전 각도 확인
			File imgFile = new  File(sPath);
			Uri imgUri = Uri.fromFile(imgFile);
			sAbsPath = imgUri.getPath();
			ExifInterface exif = new ExifInterface(sAbsPath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int exifDegree = exifOrientationToDegrees(exifOrientation);

			// The number sets the target length of the longer side in pixels.
			int iSize = Integer.parseInt(m_sQuality);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);

			int width = options.outWidth;
			int height = options.outHeight;
			int scale = 1;

			if(iSize < width  || iSize < height) {
				// Integer division gives a rough power-style reduction before decoding. For
				// example, 3000x2000 with iSize 1000 gives scale 3.
				scale = Math.max(width, height) / iSize;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = true;

			Log.d("MinkTrace","scale : " + scale);
			File fImg = new File(sPath);
			Log.d("MinkTrace","exists : " + fImg.exists());
			if (fImg.exists()) {

				Bitmap bmImg = BitmapFactory.decodeFile(sPath, options);
				if (bmImg == null) {
					throw new Exception("decode failed : " + sPath);
				} else {
					int currentWidth = options.outWidth;
					int currentHeight = options.outHeight;

					if(iSize < currentWidth  || iSize < currentHeight) {

						// 긴 쪽을 iSize에 맞추고 비율 유지
						if(currentWidth < currentHeight) {
							// Scales the shorter side by iSize over the longer side. For example,
							// a decoded 1500x1000 gets height 1000 - (int)(1000 * 0.333) = 667 and
							// width 1000.
							currentWidth =  ( currentWidth - (int) (currentWidth * ( 1.0 - ( iSize * 1.0 / currentHeight) )));
							currentHeight = iSize;
						} else {
							currentHeight = ( currentHeight - (int) (currentHeight * ( 1.0 - ( iSize * 1.0 / currentWidth) ))) ;
							currentWidth = iSize;
						}

						bmImg = Bitmap.createScaledBitmap(bmImg, currentWidth, currentHeight,  true);

						if (bmImg == null) {
							return;
						}
					}
				}

				Log.d("MinkTrace","exifDegree : " + exifDegree);
				// 사진 회전
				if ((exifDegree == 90) || (exifDegree == 180) || (exifDegree == 270)) {
					bmImg = rotate(bmImg, exifDegree);
				}

				FileOutputStream bosImg = new FileOutputStream(m_sFilePath);
				// The scaled output is saved at JPEG quality 90.
				bmImg.compress(Bitmap.CompressFormat.JPEG, 90, bosImg);
				bosImg.close();
				bmImg.recycle();
			}
		} catch(Exception e) {
			Log.e("LorsaNix_ActionError", "resizeImageEx Error : " + e.getMessage());
			throw new Exception(e);
		}
	}
	
	// 이미지 회전
	public Bitmap rotate(Bitmap src, int degree) {
		// Rotates around the bitmap centre and recycles the source only when a new bitmap was
		// produced. If memory runs out, the unrotated source is returned.
		if (degree == 0 || src == null) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, src.getWidth() / (float) 2, src.getHeight() / (float) 2);

		try {
			Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			if (src != converted) {
				src.recycle();
				src = converted;
			}
		}

		catch(OutOfMemoryError e) {

		}

		return src;
	}
	
	// EXIF 방향값을 회전 각도로 변환
	public int exifOrientationToDegrees(int exifOrientation) {
		int exifDegree = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			exifDegree = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			exifDegree = 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			exifDegree = 270;
		}
		return exifDegree;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling such as /data/app2 from matching a base of /data/app.
	 */
	private boolean isInsideDir(String sBaseDir, String sPath) {
		try {
			String sBase = new File(sBaseDir + "/").getCanonicalPath();
			String sTarget = new File(sPath).getCanonicalPath();
			String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
			return sTarget.equals(sBase) || sTarget.startsWith(sPrefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds the output path as the local directory plus a folder, then a file name or a tmp_
	 * timestamp. For example, the folder photos becomes /photos/. The folder is reset to /Work/ if
	 * it would leave the local directory, and the name is cleared if it would leave the folder.
	 * m_orgFilePath keeps this base for multi-select suffixes.
	 */
	private void setImgPath(String sFilePath, String sFileName) {
		
		String sLocalDir = MyBuilderCoreView.GetLocalDir();
		m_sFilePath = sLocalDir;
		
		String sDirectoryPath = "/Work/";
		
		if(sFilePath != null && sFilePath.length() > 0) {
			sDirectoryPath = sFilePath;
			if(!sFilePath.startsWith("/")) {
				sDirectoryPath = "/" + sFilePath;
			}
			if(!sFilePath.endsWith("/")) {
				sDirectoryPath = sDirectoryPath + "/";
			}
		}
		m_sFilePath += sDirectoryPath;
		if (!isInsideDir(sLocalDir, m_sFilePath)) {
			m_sFilePath = sLocalDir + "/Work/";
		}
		
		File file = new File(m_sFilePath);
		if(file.exists() == false){ 
			// Creates missing parent folders so that the later FileOutputStream can open its file.
			file.mkdirs();
		}		

		if (sFileName != null && sFileName.length() > 0 && !isInsideDir(m_sFilePath, m_sFilePath + sFileName)) {
			sFileName = "";
		}
		m_sFileName = sFileName;
		D.w("make folder : " + m_sFilePath + "    " + m_sFileName);

		// 파일명 지정
		String sFullPath = "";
		if(sFileName != null && sFileName.length() > 0) {
			sFullPath = m_sFilePath + m_sFileName;
		} else {
			long dateTaken = System.currentTimeMillis();
			sFullPath = m_sFilePath + "tmp_" + createName(dateTaken);
		}
		m_sFilePath = sFullPath;
		m_orgFilePath = m_sFilePath;
		
		D.w("make fullPath : " + m_sFilePath);
	}

	/**
	 * A numeric value is kept as given. high, medium and low are matched in any case and
	 * lowercased. Anything else, including null or an empty value, falls back to medium.
	 */
	private void setImgScale(String sQuality)
	{
		if(sQuality != null && !sQuality.equals("")) {
			if(CMinkUtils.isNumber(sQuality)) {
				m_sQuality = sQuality;
			}
			else if(sQuality.compareToIgnoreCase("high") == 0 || sQuality.compareToIgnoreCase("medium") == 0 || sQuality.compareToIgnoreCase("low") == 0) {
				m_sQuality = sQuality.toLowerCase();
			}
			else {
				m_sQuality = "medium";
			}
		}
		else {
			m_sQuality = "medium";
		}
	}

	/**
	 * params is split on | as quality|name|folder. Java's split drops trailing empty parts, so
	 * 800|| counts as one part. With no params, or more than three parts, setImgPath never runs
	 * and m_sFilePath stays empty.
	 */
	public void getIntentParams() {
		Bundle bun = getIntent().getExtras();
		m_sFormId = bun.getString("formid");
		String sParam = bun.getString("params");

		String sIsMulti = bun.getString("multi");
		if(sIsMulti != null && sIsMulti.equals("1")) {
			m_bIsMulti = true;
		}

		if(sParam != null)
		{
			String[] arrDel = sParam.split("\\|");
			if(arrDel != null)
			{
				if(arrDel.length == 1) {
					setImgScale(arrDel[0]);
					setImgPath("","");
				}
				else if(arrDel.length == 2) {
					setImgScale(arrDel[0]);
					setImgPath("", arrDel[1]);
				}
				else if(arrDel.length == 3) {
					setImgScale(arrDel[0]);
					String sFileName = arrDel[1];
					setImgPath(arrDel[2], sFileName);
				}
			}
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("MinkTrace", "requestCode : " + requestCode);
		Log.d("MinkTrace", "resultCode : " + resultCode);
		// 1001 is the code used by openGallery.
		if (requestCode == 413 || requestCode == 1001) {
			
			boolean bResult = false;
			StringBuilder sbReturn = new StringBuilder();

			try {
				if (resultCode == RESULT_OK) {
					
					// A single pick arrives as getData with no ClipData, while multi-select fills
					// ClipData.
					if(data.getClipData() == null) {
						// 단일 선택: 실제 파일 경로 조회
						String[] filePath = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(data.getData(), filePath, null, null, null);
						
						String sRealPath = "";
						if( cursor == null ) {
							sRealPath = data.getDataString();
							if (sRealPath.startsWith("file://")){
								sRealPath = sRealPath.substring(7, sRealPath.length()); // file:// 제거
							}
							sRealPath = sRealPath.replace("%20", " ");
						}
						else {
						    cursor.moveToFirst();
						    
						    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						    Log.d("MinkTrace","CMinkGallery Path : " + cursor.getString(columnIndex));
						    sRealPath = cursor.getString(columnIndex);
						    cursor.close();
						}
						
						if (!beforeReturn(sRealPath)) {
							Intent intent = getIntent();
							intent.putExtra("result", "");
							setResult(RESULT_CANCELED, intent);
							finish();
							return;
						}
						sbReturn.append(m_sFilePath);
					}
					else 
					{
							ClipData clipData = data.getClipData();
							if(clipData.getItemCount() > 0) {
								 
								for (int i = 0; i < clipData.getItemCount(); i++) {
							
								    ClipData.Item item = clipData.getItemAt(i);
							
								    Uri uri = item.getUri();

								    // Each item gets the base path plus its index, for example
								    // tmp_<stamp>0, tmp_<stamp>1, so the items never overwrite
								    // each other. Items whose beforeReturn fails are left out of
								    // the result.
								    m_sFilePath = m_orgFilePath + i;
								    
									if(beforeReturn(ColorUtil.getFilePathFromUri(this, uri)) == true) {
										if(i == 0)
											sbReturn.append(m_sFilePath);
										else
											sbReturn.append("|").append(m_sFilePath);
									}
								}
								
							}
					}
					// A multi-select pick counts as success even when no item could be processed.
					bResult = true;
				}
			} catch (Exception e) {
				Log.e("LorsaNix_ActionError", "CMinkGallery Exception : " + e.getMessage());
			}
			
			if (bResult) {
				Intent intent = getIntent();
				// The result is the form id followed by |-separated paths. Any exception above
				// ends in the canceled branch instead.
				intent.putExtra("result", m_sFormId + "|" + sbReturn.toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = getIntent();
				intent.putExtra("result", "");
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fields are cleared before reading params. getIntentParams must run before openGallery
		// because the picker reads m_bIsMulti.
		m_sFormId = "";
		m_sFilePath = "";
		m_sQuality = "";
		m_sFileName = "";
		
		getIntentParams();
		openGallery(); 
	}
}
