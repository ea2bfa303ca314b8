/*
 * Opens the system image picker, copies or resizes each chosen image into a local work folder, and
 * returns the resulting paths as the activity result. onCreate resets the fields, readIntentParams
 * parses the quality and target path from the launch extras, and openGallery starts the picker
 * with request code 1001. onActivityResult resolves each returned image to a file path and passes
 * it to processImage. processImage uses resizeImageEx for a numeric quality, resizeImage for
 * medium or low, and the original file for high or for non-image files. The outputPath field is
 * shared by all these steps: setupOutputPath builds it, the resize methods append an extension and
 * write to it, and the result string is built from it.
 */
package com.calralix.core.jcore.mink;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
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

public class MBLorsaNixGallery extends Activity{
  /**
   * Echoed as the first |-separated part of the returned result.
   */
  private String formId 	= "";
  private String outputPath	= "";
  private String quality 		= ""; 		//high, medium, low, 해상도
  /**
   * File-name part taken from params; when it is empty, the resize methods append the source
   * extension to outputPath.
   */
  private String folderName 	= "";
  /**
   * Output path without an extension, kept so that multi-select can derive fullPath + index for
   * each image.
   */
  private String fullPath 	= ""; 

  private boolean allowMultiple = false;	//단일, 다중
  /**
   * On API levels above 28, switches the picker to internal-storage images.
   */
  private boolean newOne = false; 

  /**
   * Returns true with outputPath set either to the written file or, when no copy is made, to the
   * source path itself; returns false only if a resize throws. Example: quality 640 and photo.jpg
   * call resizeImageEx and give an outputPath like .../Work/tmp_<stamp>.jpg, while quality high
   * leaves outputPath as the path of photo.jpg.
   */
  private boolean processImage(String imagePath)
  {
    // getExtension runs outside the try, so a path without a dot, or a null path, throws from here
    // to the caller.
    String ext = getExtension(imagePath); 

    try
    {
      String processed = "";

      if(    ext.equalsIgnoreCase(".jpeg")||ext.equalsIgnoreCase(".jpg")
          ||ext.equalsIgnoreCase(".png")||ext.equalsIgnoreCase(".bmp")
          ||ext.equalsIgnoreCase(".gif") )
      {
        if(CMinkUtils.isNumber(quality))
        {
          // A numeric quality of zero leaves processed empty, so the original path is used.
          if(Integer.parseInt(quality) > 0)
          {
            //원본해상도 사용안함
            processed = outputPath;
            resizeImageEx(imagePath);
          }
        }
        else if(quality.equals("high"))
        {
          //고화질 >> 원본사용
        }
        else
        {
          processed = outputPath; 
          resizeImage(imagePath);
        }
      }
      else
      {
        outputPath = imagePath; 
      }

      // processed stays empty for high, for a zero quality and for non-images, and outputPath then
      // points at the untouched source.
      if(processed.equals(""))
      {
        outputPath = imagePath; 
      }

      return true; 
    }
    catch(Exception ex)
    {
      D.err(ex);
    }
    return false;
  }

  /**
   * Returns everything from the last dot, dot included, e.g. .jpg for a/b.jpg; processImage
   * compares it ignoring case.
   */
  private String getExtension(String sPath)
  {
    int pos		=	sPath.lastIndexOf(".");
    String ext 	= 	sPath.substring(pos);
    return ext;
  }

  private String formatTimestamp(long timestamp)
  {
    // Produces a 14-digit stamp: a four-digit year, then month, day, hour, minute and second at
    // two digits each.
    return DateFormat.format("yyyyMMddkkmmss", timestamp).toString();	
  }

  /**
   * Gallery Open
   */
  private void openGallery() 
  {
    try
    {
      Intent target;
      target = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      String title = "Select Picture";

      if(allowMultiple)
        target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

      // Above API 28 the action becomes GET_CONTENT, unless newOne replaces the whole intent with
      // a PICK on internal images, which drops the multiple extra set above; the putExtra below
      // sets it again in either case.
      if(Build.VERSION.SDK_INT > 28)
      { 
        target.setAction(Intent.ACTION_GET_CONTENT); 

        if(newOne)
          target = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
      }
      else
      { 
        title = "다중 선택은 '포토'를 선택하세요.";
      }

      target.setType("image/*");
      target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
      target.setType("vnd.android.cursor.dir/image");
      Intent intent = Intent.createChooser(target, title);

      // Request code 1001 is one of the two codes that onActivityResult handles.
      startActivityForResult(intent, 1001);	
    }
    catch (Exception ex)
    {
      // On failure this only logs; the activity stays open with no result set.
      Log.e("LorsaNix_ActionError", "openGallery Error : " + ex.getMessage()); 		
    }
  }

  /**
   * params is split on |: one part gives the quality, two parts add the file name, and three add
   * the root folder. Example: 640|photo|Docs gives quality 640 and outputPath <local
   * dir>/Docs/photo. If params is null or has more than three parts, setupOutputPath is never
   * called, and outputPath and fullPath stay empty.
   */
  public void readIntentParams()
  {
    Bundle extras = getIntent().getExtras();
    formId = extras.getString("formid");

    String params = extras.getString("params");	          //EX)640
    String multi  = extras.getString("multi");		      //0, 1 
    String newone = extras.getString("newone");			//0, 1	

    if(multi != null && multi.equals("1"))
      allowMultiple = true;

    if(newone != null && newone.equals("1"))
      newOne = true;

    if(params != null)
    {
      String [] arrParam = params.split("\\|");
      if(arrParam != null && arrParam.length == 1)
      {
        applyQuality(arrParam[0]);
        setupOutputPath("",""); 
      }
      else if(arrParam.length == 2)
      { 
        applyQuality(arrParam[0]);
        setupOutputPath("",arrParam[1]);
      }
      else if(arrParam.length == 3)
      { 
        applyQuality(arrParam[0]);
        setupOutputPath(arrParam[2],arrParam[1]);
      }
    }	
  }

  /**
   * Rotates by orientation degrees about the bitmap's centre; returns the input unchanged for 0,
   * for null, or when createBitmap runs out of memory.
   */
  public Bitmap rotateBitmap(Bitmap bitmap, int orientation) 
  {
    if(orientation == 0)
      return bitmap; 

    if(bitmap == null)
      return bitmap; 

    Matrix matrix = new Matrix();
    matrix.setRotate(orientation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
    try 
    {
      Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // it seems you cannot recycle your original image, because it might be returned if no transformation 
      // is made, so we'd better check here , otherwise you are in jeopardy!!!
      if (bitmap != bmRotated)
      {
        bitmap.recycle();
        bitmap = bmRotated;
      }
    }
    catch(OutOfMemoryError e)
    { 
    }
    return bitmap;
  }

  /**
   * Builds <local dir> + folder + file name, with the folder normalised to start and end with a
   * slash and defaulting to /Work/. Example: root Docs with no name gives <local
   * dir>/Docs/tmp_<stamp>, still without an extension. The folder is created on disk here.
   */
  private void setupOutputPath(String sRootDir,String sFileName)
  {
    String sFolder = "";
    outputPath = MyBuilderCoreView.GetLocalDir();

    if(sRootDir != null && sRootDir.length() > 0)
    { 
      sFolder = sRootDir; 

      if(!sRootDir.startsWith("/"))
        sFolder = "/" + sRootDir; 

      if(!sRootDir.endsWith("/"))
        sFolder += "/"; 
    }
    else
    {
      sFolder = "/Work/";
    }


    outputPath += sFolder; 

    File folder = new File(outputPath);
    if(!folder.exists())
    {
      folder.mkdirs();
    }	

    folderName = sFileName; 
    D.w("make folder : " + outputPath + "    " + folderName);

    if(sFileName != null && sFileName.length() > 0)
    {
      outputPath += folderName;
    }
    else
    {
      long dateTaken = System.currentTimeMillis();
      String filename = "tmp_" + formatTimestamp(dateTaken);

      outputPath += filename;
    }  
    // fullPath keeps this extensionless base for the multi-select loop.
    fullPath = outputPath;
    D.w("make fullPath : " + outputPath);
  }

  /**
   * Downsamples by a power of two, halving while both halves would still exceed the demand (200
   * for low, 400 for medium, otherwise 600), and writes a JPEG at quality 100. Example: 4000x3000
   * with medium halves to 2000x1500, then 1000x750, and stops because 375 is not above 400;
   * inSampleSize is 4 and the saved image is about 1000x750.
   */
  private void resizeImage(String sPath) throws Exception 
  {
    Log.d("MinkTrace", "resizeImage sPath      : " + sPath);
    Log.d("MinkTrace", "resizeImage m_sQuality : " + quality);

    try
    {
      int inSampleSize = 1;

      int demand = 600;
      if(quality.equals("medium"))
        demand = 400;
      else if(quality.equals("low"))
        demand = 200;

      // Without a given file name the source extension is appended, though the data written below
      // is always JPEG.
      if(folderName.equals(""))
      {
        int pos = sPath.lastIndexOf(".");
        String ext 	= sPath.substring(pos);
        outputPath+=ext;
      }

      Log.d("MinkTrace", "resizeImage m_sFilePath : " + outputPath); 

      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(sPath, o);
      int w = o.outWidth;
      int h = o.outHeight;
      while ((w / 2) > demand && (h / 2) > demand) 
      {
        w /= 2;
        h /= 2;
        inSampleSize *= 2;
      }
      o.inJustDecodeBounds = false;
      o.inSampleSize = inSampleSize;
      o.inPurgeable = true;
      Log.d("MinkTrace", "scale : " + inSampleSize);

      File f = new File(sPath);
      Log.d("MinkTrace", "exists : " + f.exists());
      // A missing source writes nothing and does not throw, so processImage still returns
      // outputPath.
      if(f.exists())
      {
        Bitmap photo = BitmapFactory.decodeFile(sPath, o);

        FileOutputStream fout = new FileOutputStream(outputPath);
        photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        fout.close();
        photo.recycle();
      }
    }
    catch(Exception ex)
    {
      Log.e("LorsaNix_ActionError", "resizeImage Error : " + ex.getMessage()); 
      // Rethrown wrapped, so that the catch in processImage returns false.
      throw new Exception(ex);
    }
  } 

  /**
   * quality 값 만큼 이미지의 긴쪽을 줄입니다 (원본비율은 유지)
   */

  private void  resizeImageEx(String sPath) throws Exception 
  {
    try 
    {    
      if(folderName.equals(""))
      {
        int pos = sPath.lastIndexOf(".");
        String ext 	= sPath.substring(pos);
        outputPath+=ext;
      }

      Uri uri = Uri.fromFile( new File(sPath) );
      ExifInterface exifInterface = new ExifInterface(uri.getPath());
      int attributeInt = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

      int exifDegree = exifToDegrees(attributeInt); 
      // processImage calls this only after isNumber passes and the value is above zero, so demand
      // is positive.
      int demand = Integer.parseInt(quality);

      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(sPath, o); 

      int width    = o.outWidth;
      int height   = o.outHeight; 

      int inSampleSize = 1;  	
      if(demand < width || demand < height)  	
        inSampleSize =  Math.max(width,height) / demand;  //  demand = 해상도

      o.inJustDecodeBounds = false;
      o.inSampleSize = inSampleSize;
      o.inPurgeable = true;
      Log.d("MinkTrace", "scale : " + inSampleSize);

      File f = new File(sPath);
      Log.d("MinkTrace", "exists : " + f.exists());
      if(f.exists())
      {
        Bitmap photo = BitmapFactory.decodeFile(sPath, o);

        if (photo == null){
          // A failed decode returns without writing, and processImage still returns true.
          return;
        }

        // After a real decode, outWidth and outHeight give the size of the sampled bitmap, not of
        // the file.
        width    = o.outWidth;
        height   = o.outHeight;

        if(demand < width || demand < height )
        {
          double dRatio = demand * 1.0;
          int newScaleWidth  = 0;
          int newScaleHeight = 0; 

          // The longer side is set to demand and the other side is shrunk by the same fraction; a
          // square image takes the else branch.
          if(width < height)
          {
            dRatio = 1 - (dRatio / height); 
            newScaleHeight = demand;
            newScaleWidth  = width - (int)(width * dRatio);
          }
          else
          {
            dRatio = 1 - (dRatio / width); 
            newScaleHeight = height - (int)(height * dRatio);
            newScaleWidth  = demand;
          }
          photo = Bitmap.createScaledBitmap(photo, newScaleWidth, newScaleHeight, true);
          if (photo == null){
            return;
          } 
        }

        Log.d("MinkTrace", "exifDegree : " + exifDegree);
        // Rotation runs after scaling, so a 90 or 270 degree turn swaps the final width and
        // height.
        if(exifDegree == 90 || exifDegree == 180 || exifDegree == 270)
        {
          photo = rotateBitmap( photo, exifDegree );
        }  

        FileOutputStream fout = new FileOutputStream(outputPath);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, fout);
        fout.close();
        photo.recycle();
      }
    }
    catch (Exception ex) 
    {
      Log.e("LorsaNix_ActionError", "resizeImageEx Error : " + ex.getMessage()); 
      throw new Exception(ex);
    }
  }

  /**
   * set Quality
   */
  private void applyQuality(String sQuality)
  {
    if(sQuality == null || sQuality.equals(""))
    {
      quality = "medium";
      return;
    }	

    if(CMinkUtils.isNumber(sQuality) ) 
    {
      quality = sQuality;
    }  
    else if(sQuality.compareToIgnoreCase("high") == 0 ||
        sQuality.compareToIgnoreCase("medium") == 0 ||
        sQuality.compareToIgnoreCase("low") == 0)
    {
      quality = sQuality.toLowerCase();
    }
    else
    {
      quality = "medium";
    }
  }

  /**
   * Mirrored and transposed orientations map to 0 and so get no rotation.
   */
  public int exifToDegrees(int exifOrientation) 
  {
    int iResult = 0;
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
      iResult = 90;                     
    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
      iResult = 180;              
    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
      iResult = 270;                
    return iResult;
  }

  @Override 
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data); 
    Log.d("MinkTrace", "requestCode : " + requestCode); 
    Log.d("MinkTrace", "resultCode : " + resultCode); 

    // Handles 413 as well as the 1001 used by openGallery; any other code leaves the activity
    // open.
    if(requestCode == 413 || requestCode == 1001)
    {
      if (resultCode == RESULT_OK) 
      { 
        try
        { 
          StringBuilder data2 = new StringBuilder(); 

          // No ClipData means a single image arrives in getData().
          if(data.getClipData() == null)
          {
            String[] murl = { MediaStore.Images.Media.DATA };
            // managedQuery is tied to this activity; a null cursor falls back to the raw URI
            // string.
            Cursor cur = managedQuery(data.getData(), murl, null, null, null);

            String sPath = "";
            if(cur == null) 
            {
              String sUrl = data.getDataString();
              sPath 		= sUrl;
              if(sUrl.startsWith("file://"))
                sPath = sUrl.substring(7);

              sPath = sPath.replace("%20", " ");

            }
            else
            {
              int column_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
              cur.moveToFirst();
              Log.d("MinkTrace", "CMinkGallery Path : " + cur.getString(column_index));

              sPath = cur.getString(column_index);
              cur.close();
            }

            if(!processImage(sPath))
            {
              Intent returnIntent = getIntent();
              returnIntent.putExtra("result","");
              setResult(Activity.RESULT_CANCELED,returnIntent);		

              finish();
              return; 
            }

            data2.append(outputPath);
          }
          else	
          {
            // Item i is written to fullPath + i, e.g. tmp_<stamp>0 and tmp_<stamp>1, plus the
            // extension when no file name was given; resetting outputPath for each item keeps
            // extensions from piling up.
            ClipData cd = data.getClipData();
            if(cd.getItemCount() > 0)
            { 
              for(int i=0; i<cd.getItemCount(); ++i)
              { 
                ClipData.Item cdItem = cd.getItemAt(i);
                Uri uri = cdItem.getUri(); 
                outputPath = fullPath + i;

                // Only items that process successfully are added, joined with |.
                if(processImage(ColorUtil.getFilePathFromUri(this, uri))) 
                    data2.append(i==0 ? outputPath : "|" + outputPath);
              }  
            }
          }

          Intent returnIntent = getIntent();
          // The result is formId|path, or formId|path0|path1 and so on for several images.
          returnIntent.putExtra("result",formId + "|" + data2.toString());
          setResult(Activity.RESULT_OK,returnIntent);

        }
        catch(Exception ex)
        {
          // Any exception, including one thrown by the extension lookup in processImage, returns
          // RESULT_CANCELED with an empty result.
          Log.e("LorsaNix_ActionError", "CMinkGallery Exception : " + ex.getMessage()); 

          Intent returnIntent = getIntent();
          returnIntent.putExtra("result","");
          setResult(Activity.RESULT_CANCELED,returnIntent);
        }
      }
      else
      { 
        Intent returnIntent = getIntent();
        returnIntent.putExtra("result","");
        setResult(Activity.RESULT_CANCELED,returnIntent);
      }	

      // Once the request code has matched, finish runs for both success and cancellation.
      finish(); 
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)  
  {
    super.onCreate(savedInstanceState);	

    // Clears the string state before readIntentParams rebuilds it; if the params extra is missing,
    // outputPath stays empty.
    formId 	= "";
    outputPath	= "";
    quality 	= ""; 	  
    folderName 	= "";	

    readIntentParams(); 

    openGallery(); 		
  }
}
