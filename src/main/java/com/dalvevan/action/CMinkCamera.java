/*
 * Captures a photo or video with the system camera app and returns "formid|path" to the calling
 * activity. For photos it also shrinks and rotates the file and can write a thumbnail. onCreate
 * reads the intent extras through getIntentParams, which fills the quality and target-path fields
 * via setImgScale and setImgPath. It then either launches capture or asks for permissions, and
 * onRequestPermissionsResult finishes that step. onActivityResult reads the shared fields to
 * post-process the picture, trigger media scanning and set the result. Those fields are saved and
 * restored across recreation so the result handler still finds the target path.
 */
package com.dalvevan.action;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.IMinkDefine;
import com.dalvevan.comm.CMinkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CMinkCamera extends Activity
{
	/**
	 * The activity itself, assigned in onCreate before getIntentParams runs; setImgPath and the
	 * FileProvider calls dereference it.
	 */
	Context m_context;

	/**
	 * Sent back as the prefix of the result string, before the "|" separator, in both the photo
	 * and video paths.
	 */
	private String m_sFormId = "";
	/**
	 * Holds "high", "medium", "low" or a digit string; onActivityResult turns any non-numeric
	 * value into "0" before resizeImageEx parses it.
	 */
	private String m_sQuality = "";			//이미지 크기 조정 0 : 원본사이즈, 값(px) : 이미지 가로 값 또는 세로값중 긴 쪽의 크기 
	private String m_sFilePath = "";		//이미지 경로
	/**
	 * Stays "" unless the scale parameter contains "^"; a thumbnail is produced only when
	 * CMinkUtils.isNumber accepts this value.
	 */
	private String m_sQuality_thumbnail = "";			//썸네일 이미지 크기 조정 0 : 원본사이즈, 값(px) : 이미지 가로 값 또는 세로값중 긴 쪽의 크기 
	/**
	 * Derived from m_sFilePath by setImgPath, so it always sits in the same folder as the main
	 * image.
	 */
	private String m_sFilePath_thumbnail = "";		//썸네일 이미지 경로


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Called before any content is set, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("MinkTrace", "onCreate savedInstanceState : " + savedInstanceState);
		m_context = this;
		// A recreated instance skips parsing and launching; its fields come back through
		// onRestoreInstanceState, and the pending capture result still arrives in
		// onActivityResult.
		if(savedInstanceState == null) 
		{
			getIntentParams();

			// Both permissions must already be granted to launch directly; if either is missing,
			// both are requested together under the same request code.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				openCameraEx();
			}
			else
			{
				/*
				ActivityCompat.requestPermissions이 수행된 결과 값을 받아 오기 위해서는
				onRequestPermissionsResult를 Override 하여 처리해 주어야 함
				그렇지 않으면 수행된 결과를 받을 수 없다.
				 */
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, IMinkDefine.PERMISSION_REQUEST_CAMERA);
			}
		}
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode)
		{
			case IMinkDefine.PERMISSION_REQUEST_CAMERA:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Capture starts only when every entry is granted. Each denial path calls
					// finish without setResult, so the caller receives the platform default
					// RESULT_CANCELED.
					boolean isGranted = true;                                    //권한 허용 여부를 확인하는 변수
					for (int i = 0; i<grantResults.length; i++)
					{
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
						{
							isGranted = false;
							break;
						}
					}

					if (isGranted)
					{
						openCameraEx();
					}
					else
					{
						finish();
					}

				}
				else
				{
					finish();
				}
				break;
			}
		}
	}

	/* --------------------------------------------------------
	; 파라미터 파싱
	; ------------------------------------------------------*/
	public void getIntentParams() 
	{
		// The "formid" and "params" extras are read without a null check on the bundle; a missing
		// "params" leaves the quality and path fields at their empty defaults.
		Intent oIntent = getIntent();
		Bundle oBundle = oIntent.getExtras();

		m_sFormId = oBundle.getString("formid");
		
		String sParams = oBundle.getString("params");
		

		if(sParams != null)
		{
			// For example "800^200|photo1|pics" splits into quality "800^200", file name "photo1"
			// and folder "pics". Note that the third field is the folder and the second is the
			// file.
			String[] arrParams =  sParams.split("\\|");
			
			if(arrParams != null)
			{
				// One field gives a default folder and a timestamp file name, and two fields add
				// the file name. Any other field count leaves the path unset.
				if(arrParams.length == 1)
				{
					setImgScale(arrParams[0]);	// 이미지 조정 값
					setImgPath("","");
				}
				else if(arrParams.length == 2)
				{
					setImgScale(arrParams[0]);	// 이미지 조정 값
					setImgPath("", arrParams[1]);	// filePath
				}
				else if(arrParams.length == 3)
				{
					setImgScale(arrParams[0]);	// 이미지 조정 값
					setImgPath(arrParams[2], arrParams[1]);	// filePath
				}
			}
		}
	}

	private void setImgScale(String scale)
	{
		// A null or empty scale falls back to "medium".
		if(scale == null || scale.equals(""))
		{
			m_sQuality = "medium";
		}
		else
		{
			// Only a "^" after the first character splits the value: "1024^200" sets the main size
			// to "1024" and the thumbnail size to "200".
			if(scale.indexOf("^") > 0)
			{
				String[] sQualitys = scale.split("\\^");
				m_sQuality = sQualitys[0];
				m_sQuality_thumbnail = sQualitys[1];
			}
			else
			{
				// 숫자인 경우
				if(CMinkUtils.isNumber(scale))
				{
					m_sQuality = scale;
				}
				// 문자인 경우
				else
				{
					// Named levels are matched case-insensitively and stored lower-case, so "HIGH"
					// becomes "high"; any other word becomes "medium".
					if(!(scale.compareToIgnoreCase("high") == 0 || scale.compareToIgnoreCase("medium") == 0 || scale.compareToIgnoreCase("low") == 0))
					{
						m_sQuality = "medium";
					}
					else
					{
						m_sQuality = scale.toLowerCase();
					}
				}
			}
			
		}
	}
	
	private void setImgPath(String sFolderName, String sFileName)
	{
		// All targets live under the app-specific external files directory, which the FileProvider
		// branch in openCameraEx shares with the camera app.
		m_sFilePath = m_context.getExternalFilesDir(null).getAbsolutePath();
		// Normalises the folder to a leading and trailing "/", so "photos" becomes "/photos/".
		// Empty or null uses "/LorsaNix/".
		if(sFolderName != null && sFolderName.length() > 0)
		{
			// 경로를 구분자로 시작하지 않은경우 구분자를 붙여준다.
			if(!sFolderName.startsWith("/"))
			{
				sFolderName = "/" + sFolderName;
			}
			// 경로를 구분자로 끝나지 않는 경우 구분자를 붙여준다.
			if(!sFolderName.endsWith("/"))
			{
				sFolderName = sFolderName + "/";
			}
		}
		else
		{
			sFolderName = "/LorsaNix/";
		}

		// 기본 경로 밖을 가리키는 폴더는 기본 폴더로 대체
		if(!isInsideDir(new File(m_sFilePath), new File(m_sFilePath + sFolderName)))
		{
			sFolderName = "/LorsaNix/";
		}
		
		m_sFilePath += sFolderName;
		File oFlie = new File(m_sFilePath);
		// Stays false when the folder already existed; it is only logged, and a failed mkdirs does
		// not stop the flow.
		boolean bResult = false;
		// 폴더가 없으면 폴더 생성
		if(oFlie.exists() == false)
		{
			bResult = oFlie.mkdirs();
		}

		try 
		{
			//.nomedia 생성
			File oFlieNoMedia = new File(m_sFilePath+"/.nomedia");
			// Only the presence of the .nomedia marker matters to the media scanner, not its
			// content. Folders whose name contains "_showmedia" get no marker, and a write failure
			// is only logged.
			if(oFlieNoMedia.exists() == false &&!sFolderName.contains("_showmedia")) 
			{
				FileOutputStream fos;
				byte data[] = ("test string").getBytes();
				fos = new FileOutputStream(oFlieNoMedia);
				fos.write(data);
				fos.close();
			}
		} 
		catch (Exception e) 
		{
			CMinkLogMan.WriteE(-9090, ".nomedia error :: " + e.getMessage());
		}

		CMinkLogMan.WriteT("make folder : " + m_sFilePath + "    " + bResult);


		// Any extension is replaced, so "a.b.png" becomes "a.b.jpg" and "scan" becomes "scan.jpg".
		if(sFileName != null && sFileName.length() > 0)
		{
			// 확장자가 있는지 파악
			if(sFileName.contains("."))
			{
				int dotPos = sFileName.lastIndexOf('.');
				sFileName = sFileName.substring(0, dotPos) + ".jpg";
			}
			else
			{
				sFileName += ".jpg";
			}
			// Slashes are stripped after the extension step, so "x/y" becomes "xy.jpg" and cannot
			// point into a subfolder.
			sFileName = sFileName.replace("/", "");
			m_sFilePath += sFileName;
		}
		// 파일명이 없으면 현재 시각으로 파일명 생성
		else
		{
			// Without a given name, the current time formatted by createName becomes the file
			// name.
			long dateTaken = System.currentTimeMillis();
			String filename = createName(dateTaken) + ".jpg";
			
			m_sFilePath += filename;
		}
		// Every ".jpg" in the full path is replaced, e.g. ".../LorsaNix/photo1.jpg" becomes
		// ".../LorsaNix/photo1_thumbnail.jpg".
		m_sFilePath_thumbnail = m_sFilePath.replace(".jpg", "_thumbnail.jpg");
		CMinkLogMan.WriteT("make fullPath : " + m_sFilePath);
	}
	
	private static boolean isInsideDir(File oBase, File oTarget)
	{
		try
		{
			// Canonical paths resolve ".." and symbolic links before the comparison.
			String sBase = oBase.getCanonicalPath();
			String sTarget = oTarget.getCanonicalPath();
			// Appending the separator keeps a sibling such as "/base2" from passing as inside
			// "/base"; an IOException counts as outside.
			return sTarget.equals(sBase) || sTarget.startsWith(sBase + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private String createName(long dateTaken) 
	{
		return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
	}
	
	@Override
	public void onSaveInstanceState(Bundle oBundle) 
	{
		Log.d("MinkTrace","onSaveInstanceState");
		super.onSaveInstanceState(oBundle);
		// Path, quality, form id and the thumbnail path and size survive recreation.
		oBundle.putString("filePath", m_sFilePath);
		oBundle.putString("quality", m_sQuality);
		oBundle.putString("formid", m_sFormId);
		oBundle.putString("quality_thumbnail", m_sQuality_thumbnail);
		oBundle.putString("filePath_thumbnail", m_sFilePath_thumbnail);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle oBundle) 
	{
		Log.d("MinkTrace","onRestoreInstanceState");
		super.onRestoreInstanceState(oBundle);
		m_sFilePath = oBundle.getString("filePath");
		m_sQuality = oBundle.getString("quality");
		m_sFormId = oBundle.getString("formid");
		// The thumbnail keys default to "" when the saved bundle lacks them; the other three keys
		// have no default.
		m_sQuality_thumbnail = oBundle.getString("quality_thumbnail", "");
		m_sFilePath_thumbnail = oBundle.getString("filePath_thumbnail", "");
	}
	
	/**
	 * Launches the image-capture app with a plain file URI for m_sFilePath; unlike openCameraEx,
	 * it has no FileProvider branch.
	 */
	private void openCamera() 
	{
		Log.d("MinkTrace","openCamera");
		try 
		{
			String sFileName = getDir();
			Log.d("MinkTrace","m_sFilePath : " + sFileName);
			
			Intent oCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			oCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sFileName)));
			startActivityForResult(oCameraIntent, IMinkDefine.MINK_CAMERA);
		} 
		catch (Exception e) 
		{
			Log.e("MinkError","openCamera Error : " + e.getMessage());
		}
	}

	private void openCameraEx()
	{
		Log.d("MinkTrace","openCamera");
		try
		{
			String sFileName = getDir();
			Log.d("MinkTrace","m_sFilePath : " + sFileName);

			Intent oCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			oCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sFileName)));

			// The EXTRA_OUTPUT set above is replaced by whichever branch below runs.
			File oFile = new File(m_sFilePath);

			if (Build.VERSION.SDK_INT > 23)
			{
				oCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				oCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(m_context, m_context.getPackageName() + ".fileprovider", oFile));
			}
			else
			{
				oCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(oFile));
			}
			startActivityForResult(oCameraIntent, IMinkDefine.MINK_CAMERA);
		}
		catch (Exception e)
		{
			Log.e("MinkError","openCamera Error : " + e.getMessage());
		}
	}

	/**
	 * No output extra is given, so the recorder picks the location; onActivityResult finds the
	 * recording through MediaStore.
	 */
	private void openCameraVideo() 
	{
		Log.d("MinkTrace","openCameraVideo");
		try 
		{
			Log.d("MinkTrace","m_sFilePath : " + getDir());
				
			Intent oVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(oVideoIntent, IMinkDefine.MINK_VIDEO_RECORD);
			
		} 
		catch (Exception e) 
		{
			Log.e("MinkError","openCamera Error : " + e.getMessage());
		}
	}
	
	/**
	 * Returns the full target file path, including the file name, not just its folder.
	 */
	public String getDir() 
	{
		return m_sFilePath;
	}
	
	/* --------------------------------------------------------
	; 디바이스에서 받아온 정보로 파일위치 확인
	; ------------------------------------------------------*/
	@Override
	protected void onActivityResult(int callingActivity, int resultCode, final Intent dataIntent) 
	{
		super.onActivityResult(callingActivity, resultCode, dataIntent);
		Log.d("MinkTrace","requestCode : " + callingActivity);
		Log.d("MinkTrace","resultCode : " + resultCode);
		
		// Request code 413 is handled the same way as MINK_CAMERA; every other code is ignored.
		if(callingActivity != 413 && callingActivity != IMinkDefine.MINK_CAMERA && callingActivity != IMinkDefine.MINK_VIDEO_RECORD) { return; }
		
		if(callingActivity == IMinkDefine.MINK_CAMERA || callingActivity == 413)
		{
			if(resultCode == RESULT_OK) 
			{
				// 마지막으로 등록된 이미지 정보 조회
				Uri URL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// No sort order is passed, so the last row is whatever the provider returns last.
				// Its id and byte size are compared with the captured file below.
				String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE};
				
				long lSize = 0;
				int iId = -1;
	
				try 
				{
					Cursor oCursor = getContentResolver().query(URL, projection, null, null, null);
					if(oCursor!=null && oCursor.moveToLast()) 
					{
						oCursor.getString(0);
	
						//조회한 사진 필요한 정보 가져오기 (id,파일크기)
						iId = oCursor.getInt(1);
						lSize = oCursor.getLong(2);
	
						oCursor.close();
					}		
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					File oFile = new File(m_sFilePath);
					//파일 크기가 같으면 갤러리에 등록된 항목 삭제
					if(lSize == oFile.length())
					{
						// The gallery row is deleted when its size equals the captured file's
						// size. If the query found nothing, lSize stays 0 and iId stays -1, so
						// only an empty file matches, and the delete then targets _ID=-1.
						getBaseContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID +"="+iId, null);
					}
					// Numeric qualities go straight to resizeImageEx. Named levels become "0",
					// which keeps the original dimensions and only applies EXIF rotation and
					// re-encoding.
					String sResult = m_sFilePath;
					Log.d("MinkTrace", "desc path : " + sResult);

					//이미지 크기 조정
					if(CMinkUtils.isNumber(m_sQuality))
					{
						if(Integer.parseInt(m_sQuality) > 0)
						{
							resizeImageEx(sResult);
						}
						else
						{
							resizeImageEx(sResult);
						}
					}
					else
					{
						m_sQuality = "0";
						resizeImageEx(sResult);
					}

					// Runs after the main image has been rewritten, so the thumbnail is cut from
					// the already resized and rotated file and written to m_sFilePath_thumbnail.
					if(CMinkUtils.isNumber(m_sQuality_thumbnail))
					{
						resizeImageEx_thumbnail(m_sFilePath_thumbnail);
					}

					int targetSdkVersion = -1;

					try
					{
						final PackageInfo info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
						targetSdkVersion = info.applicationInfo.targetSdkVersion;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					//미디어 갱신
					if(Build.VERSION.SDK_INT > 23 && targetSdkVersion > Build.VERSION_CODES.N)
					{
						// The content-URI scan broadcast goes out as explicit copies, one per
						// receiver that sendImplicitBroadcast resolves.
						Uri uriFile = FileProvider.getUriForFile(m_context, m_context.getApplicationContext().getPackageName() + ".fileprovider", oFile);
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFile);
						sendImplicitBroadcast(m_context, scanIntent);
					}
					else
					{
						m_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oFile)));
					}

					// This second, connection-based scan runs asynchronously and can finish after
					// the activity has called finish.
					new MediaScanning(m_context, oFile);

					// The launching intent is reused as the result, so its original extras travel
					// back alongside "result", e.g. "form1|/.../LorsaNix/photo1.jpg".
					Intent oRstIntet = getIntent();

					CMinkLogMan.WriteT("result : " + m_sFormId +"|"+ sResult);
					oRstIntet.putExtra("result", m_sFormId +"|"+ sResult);
					setResult(RESULT_OK, oRstIntet);

					finish();
					return;
				}
				catch(Exception e)
				{
					// Any failure while resizing or scanning falls through to the cancelled result
					// below.
					Log.e("MinkError", e.getMessage());
				}
			}

			// Reached both when capture was not RESULT_OK and when post-processing threw.
			Intent oRstIntent = getIntent();
			oRstIntent.putExtra("result", "");
			setResult(RESULT_CANCELED, oRstIntent);

			finish();
		}
		else if(callingActivity == IMinkDefine.MINK_VIDEO_RECORD)
		{
			if (resultCode == RESULT_OK) 
			{
				Uri oVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String sResult = "";
				
				String[] arrColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
				
				try 
				{
					// Only a content-scheme URI replaces the default video table; any other scheme
					// keeps the table query.
					Uri returned = (dataIntent != null) ? dataIntent.getData() : null;
					if (returned != null && "content".equals(returned.getScheme())) {
						oVideoUri = returned;
					}
					Cursor oCursor = getContentResolver().query(oVideoUri, arrColumns, null, null, MediaStore.Video.Media._ID);

					// The URI returned by the camera is used when present. Otherwise rows are ordered
					// by _ID, so the last row is the newest recording; an empty path cancels.
					if(oCursor!=null && oCursor.moveToLast()) 
					{
						sResult = oCursor.getString(0);
						oCursor.getInt(1);
						oCursor.close();
					}		
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(!sResult.equals(""))
				{
					// The path returned here is the recording's DATA column, not m_sFilePath.
					Intent oRstIntent = getIntent();
					oRstIntent.putExtra("result", m_sFormId +"|"+ sResult);
					setResult(RESULT_OK, oRstIntent);
					
					finish();
				}
				else
				{
					Intent oRstIntent = getIntent();
					oRstIntent.putExtra("result", "");
					setResult(RESULT_CANCELED, oRstIntent);
					
					finish();
				}
			}
			else
			{
				Intent oRstIntent = getIntent();
				oRstIntent.putExtra("result", "");
				setResult(RESULT_CANCELED, oRstIntent);
				
				finish();
			}
		}
	}

	private static void sendImplicitBroadcast(Context ctxt, Intent i)
	{
		// Each matching receiver gets its own copy of the intent, addressed by package and class
		// name; with no matches nothing is sent.
		PackageManager pm = ctxt.getPackageManager();
		List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

		for (ResolveInfo resolveInfo : matches)
		{
			Intent explicit = new Intent(i);
			ComponentName cn=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

			explicit.setComponent(cn);
			ctxt.sendBroadcast(explicit);
		}
	}

	
	/* --------------------------------------------------------
	; 이미지 크기 조절하기
	; ------------------------------------------------------*/
	private void resizeImage(String sPath) throws Exception 
	{
		// Maps the quality to a target of 600 (medium), 400 (low) or 800 (anything else), then
		// halves the dimensions while both halves still exceed the target.
		Log.d("MinkTrace","resizeImage sPath      : " + sPath);
		Log.d("MinkTrace","resizeImage m_sQuality : " + m_sQuality);

		try {				
			File oFile = new File(sPath);
			Uri oUri = Uri.fromFile(oFile);

			String sFilePath = oUri.getPath();			
			ExifInterface oExif = new ExifInterface(sFilePath);
			int iExifOrientation = oExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int iExifDegree = exifOrientationToDegrees(iExifOrientation);
			int iResizeValue = 0;
			if(m_sQuality.equals("medium")) 
			{
				iResizeValue = 600;
			} 
			else if(m_sQuality.equals("low")) 
			{
				iResizeValue = 400;
			}	
			else 
			{
				// 그 외의 값은 high로 처리
				iResizeValue = 800;
			}
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
	        oOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(sPath, oOptions);			           
	        
	        int iWidth = oOptions.outWidth;
	        int iHeight = oOptions.outHeight;
	        int scale = 1;
	        // Each halving adds 1 to scale rather than doubling it. For 4000x3000 at 600, the loop
	        // passes 2000x1500 and 1000x750, then stops with scale 3.
	        while (true) {
	            if (iWidth/2 <= iResizeValue || iHeight/2 <= iResizeValue) 
	            {
	                break;
	            }
	            iWidth /= 2;
	            iHeight /= 2;
	            scale++;
	        }
	        
	        oOptions.inJustDecodeBounds = false;
	        // The decoder rounds inSampleSize down to a power of two, so scale 3 decodes at half
	        // size, e.g. 2000x1500.
	        oOptions.inSampleSize = scale;
	        oOptions.inPurgeable = true;
			Log.d("MinkTrace","scale : " + scale);
			Log.d("MinkTrace","exists : " + oFile.exists());
			if(oFile.exists()) {
				Bitmap oBitmap = BitmapFactory.decodeFile(sPath, oOptions);			
				if(oBitmap == null) {
					return;
				}
				Log.d("MinkTrace","exifDegree : " + iExifDegree);
				if(iExifDegree == 90 || iExifDegree == 270) {
					oBitmap = rotate(oBitmap, iExifDegree);
				}		
				
				// Overwrites the source file at JPEG quality 100; only 90 and 270 degree
				// orientations are corrected in this variant.
				FileOutputStream oOut = new FileOutputStream(sPath);
				oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oOut);
				oBitmap.recycle();
			}		
			return;
		} 
		catch (Exception e) {
			Log.e("MinkError","resizeImage Error : " + e.getMessage());
			throw new Exception(e);
		}
	}

	/* --------------------------------------------------------
	; 이미지 크기 조절하기
	; ------------------------------------------------------*/
	private void resizeImageEx(String sPath) throws Exception
	{
		Log.d("MinkTrace","resizeImageEx sPath      : " + sPath);
		Log.d("MinkTrace","resizeImageEx m_sQuality : " + m_sQuality);

		try
		{
			File oFile = new File(sPath);
			Uri oUri = Uri.fromFile(oFile);

			String sFilePath = oUri.getPath();
			ExifInterface oExif = new ExifInterface(sFilePath);
			int iExifOrientation = oExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int iExifDegree = exifOrientationToDegrees(iExifOrientation);
			// The target is the length of the long side in pixels; 0 keeps the original size.
			int iResizeValue = Integer.parseInt(m_sQuality);

			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, oOptions);

			int iWidth = oOptions.outWidth;
			int iHeight = oOptions.outHeight;
			// The coarse integer ratio of the long side to the target becomes inSampleSize. For
			// 4000x3000 at 1024 that is 3, which the decoder applies as 2, giving 2000x1500.
			int scale = 1;
			// 0 : 원본사이즈, 설정값이 사진보다 크면 원본 크기 사용
			if(iResizeValue != 0 && (iResizeValue < iWidth || iResizeValue < iHeight))
			{
				// 크기를 설정한 값이 사진의 가로 세로보다 작은 경우 큰변을 기준으로 비율을 맞춤
				scale = Math.max(iWidth, iHeight) / iResizeValue;
			}
				
			oOptions.inJustDecodeBounds = false;
			oOptions.inSampleSize = scale;
			oOptions.inPurgeable = true;
			Log.d("MinkTrace","scale : " + scale);
			Log.d("MinkTrace","exists : " + oFile.exists());
			if(oFile.exists())
			{
				Bitmap oBitmap = BitmapFactory.decodeFile(sPath, oOptions);
				if(oBitmap == null) 
				{
					return;
				}				

				// 디코딩된 비트맵 크기
				iWidth = oOptions.outWidth;
				// After decoding, the options hold the sampled size rather than the file's size,
				// so the exact scaling below starts from the decoded bitmap.
				iHeight = oOptions.outHeight;

				// 가로 / 세로 직접입력 처리 추가 
				int iNewWidth = iResizeValue;
				int iNewHeight = iResizeValue;
				// The long side is set to the target and the short side shrinks in proportion. For
				// 2000x1500 at 1024, the height is 1500 - (int)(1500*0.488) = 768, giving
				// 1024x768. A target at least as large as both sides skips scaling.
				if(iResizeValue != 0 && ( iResizeValue < iWidth || iResizeValue < iHeight ) )
				{
					if(iWidth < iHeight) 
					{
						iNewWidth = iWidth -(int)(iWidth*(1.0 - iResizeValue*1.0/iHeight));
						
						// 비트맵으로 받은 객체를 변경한다.
						oBitmap = Bitmap.createScaledBitmap(oBitmap, iNewWidth, iNewHeight, true);					
						
						if(oBitmap == null) 
						{
							return;
						}
					} 
					else 
					{
						iNewHeight = iHeight -(int)(iHeight*(1.0 - iResizeValue*1.0/iWidth));
						
						// 비트맵으로 받은 객체를 변경한다.
						oBitmap = Bitmap.createScaledBitmap(oBitmap, iNewWidth, iNewHeight, true);
						if(oBitmap == null) 
						{
							return;
						}
					}
				}
				
				// Rotation happens after scaling, so a portrait EXIF image keeps the target on its
				// long side; the re-encoded JPEG carries no orientation tag.
				Log.d("MinkTrace","exifDegree : " + iExifDegree);
				if(iExifDegree == 90 || iExifDegree == 180|| iExifDegree == 270) 
				{
					oBitmap = rotate(oBitmap, iExifDegree);		
				}		

				FileOutputStream oOut = new FileOutputStream(sPath);
				oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oOut);
				oBitmap.recycle();
				oOut.close();
			}		
			return;
		}
		catch (Exception e)
		{
			Log.e("MinkError","resizeImageEx Error : " + e.getMessage());
			throw new Exception(e);
		}
	}

	/* --------------------------------------------------------
	; 원본 이미지로 썸네일 이미지 만들기
	; ------------------------------------------------------*/
	private void resizeImageEx_thumbnail(String sPath) throws Exception
	{
		Log.d("MinkTrace","resizeImageEx sPath      : " + sPath);
		Log.d("MinkTrace","resizeImageEx m_sQuality : " + m_sQuality);

		try
		{
			// The source is always m_sFilePath; only the output goes to sPath, which leaves the
			// main image untouched.
			File oFile = new File(m_sFilePath);
			Uri oUri = Uri.fromFile(oFile);

			String sFilePath = oUri.getPath();
			ExifInterface oExif = new ExifInterface(sFilePath);
			int iExifOrientation = oExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int iExifDegree = exifOrientationToDegrees(iExifOrientation);
			int iResizeValue = Integer.parseInt(m_sQuality_thumbnail);

			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			oOptions.inJustDecodeBounds = true;
			// Same sampling and proportional scaling as resizeImageEx, but driven by
			// m_sQuality_thumbnail.
			BitmapFactory.decodeFile(m_sFilePath, oOptions);

			int iWidth = oOptions.outWidth;
			int iHeight = oOptions.outHeight;
			int scale = 1;
			// 0 : 원본사이즈, 설정값이 사진보다 크면 원본 크기 사용
			if(iResizeValue != 0 && (iResizeValue < iWidth || iResizeValue < iHeight))
			{
				// 크기를 설정한 값이 사진의 가로 세로보다 작은 경우 큰변을 기준으로 비율을 맞춤
				scale = Math.max(iWidth, iHeight) / iResizeValue;
			}

			oOptions.inJustDecodeBounds = false;
			oOptions.inSampleSize = scale;
			oOptions.inPurgeable = true;
			Log.d("MinkTrace","scale : " + scale);
			Log.d("MinkTrace","exists : " + oFile.exists());
			if(oFile.exists())
			{
				Bitmap oBitmap = BitmapFactory.decodeFile(m_sFilePath, oOptions);
				if(oBitmap == null)
				{
					return;
				}

				// 디코딩된 비트맵 크기
				iWidth = oOptions.outWidth;
				iHeight = oOptions.outHeight;

				// 가로 / 세로 직접입력 처리 추가
				int iNewWidth = iResizeValue;
				int iNewHeight = iResizeValue;
				if(iResizeValue != 0 && ( iResizeValue < iWidth || iResizeValue < iHeight ) )
				{
					if(iWidth < iHeight)
					{
						iNewWidth = iWidth -(int)(iWidth*(1.0 - iResizeValue*1.0/iHeight));

						// 비트맵으로 받은 객체를 변경한다.
						oBitmap = Bitmap.createScaledBitmap(oBitmap, iNewWidth, iNewHeight, true);

						if(oBitmap == null)
						{
							return;
						}
					}
					else
					{
						iNewHeight = iHeight -(int)(iHeight*(1.0 - iResizeValue*1.0/iWidth));

						// 비트맵으로 받은 객체를 변경한다.
						oBitmap = Bitmap.createScaledBitmap(oBitmap, iNewWidth, iNewHeight, true);
						if(oBitmap == null)
						{
							return;
						}
					}
				}

				Log.d("MinkTrace","exifDegree : " + iExifDegree);
				if(iExifDegree == 90 || iExifDegree == 180|| iExifDegree == 270)
				{
					oBitmap = rotate(oBitmap, iExifDegree);
				}

				FileOutputStream oOut = new FileOutputStream(sPath);
				oBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oOut);
				oBitmap.recycle();
				oOut.close();
			}
			return;
		}
		catch (Exception e)
		{
			Log.e("MinkError","resizeImageEx Error : " + e.getMessage());
			throw new Exception(e);
		}
	}
	
	/**
	 * Returns a rotated copy and recycles the input when the platform produced a new bitmap; an
	 * angle of 0 or a null bitmap is returned as given.
	 */
	public Bitmap rotate(Bitmap oBitmap, int iDegrees) 
	{
		if(iDegrees != 0 && oBitmap != null) 
		{
			Matrix oMatrix = new Matrix();
			oMatrix.setRotate(iDegrees); 
			
			try 
			{
				Bitmap tmpBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(), oMatrix, true);

				if(oBitmap != tmpBitmap) 
				{
					oBitmap.recycle();
					oBitmap = tmpBitmap;
				}
			} 
			catch(OutOfMemoryError e)
			{
				// 메모리 부족 시 원본 비트맵 유지
			}
		}

		return oBitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// The platform calls this only for changes the activity declares it handles itself;
		// otherwise it recreates the activity, and the saved-state path applies.
		super.onConfigurationChanged(newConfig);
		CMinkLogMan.WriteT("#########################################" + newConfig.orientation);
	}

	/**
	 * Needs at least two sizes, since the candidate starts as the second entry and temp as the
	 * first.
	 */
	private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int w, int h)
	{

		Camera.Size temp = sizes.get(0);
		Camera.Size res = sizes.get(1);

		for (Camera.Size s : sizes)
		{
			int dw = Math.abs(s.width - w); // 현재 크기와 요청 width 의 차이
			int dh = Math.abs(s.height - h); // 현재 크기와 요청 height 의 차이

			int mindw= Math.abs(temp.width - w);
			int mindh = Math.abs(temp.height - h);

			int maxdw = Math.abs(res.width - w); // 선택된 크기와 요청 width 의 차이
			int maxdh = Math.abs(res.height - h); // 선택된 크기와 요청 height 의 차이

			// A size becomes the candidate when one dimension is closer than the previously
			// visited size and the other is no farther than the current candidate; temp then moves
			// to this size.
			if (dw < mindw && dh <= maxdh)
			{
				res = s;
			}
			if (dh < mindh && dw <= maxdw)
			{
				res = s;

			}
			temp = s;

		}

		return res;

	}

	/**
	 * Flipped, transposed, normal and undefined orientations all map to 0, so they get no
	 * rotation.
	 */
	public int exifOrientationToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Connects itself to the media scanner and scans one file, then disconnects when the scan is
	 * done.
	 */
	static class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient
	{

		private MediaScannerConnection mConnection;
		private File mTargetFile;

		public MediaScanning(Context context, File targetFile)
		{
			// Connecting at construction means callers only need to create the object; the
			// callbacks do the rest.
			mTargetFile = targetFile;
			mConnection = new MediaScannerConnection(context, this);
			mConnection.connect();
		}

		@Override
		public void onMediaScannerConnected()
		{
			// A null MIME type lets the scanner infer the type from the file extension.
			mConnection.scanFile(mTargetFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			// Disconnecting here ends the connection opened in the constructor once this single
			// scan is done.
			mConnection.disconnect();
		}
	}
}
