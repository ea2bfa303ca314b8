/*
 * Lets a caller pick gallery images and returns their paths in the result extra "result", shaped
 * "formid|path". onCreate turns the intent extras into quality settings and a target path under
 * the app's external files folder. It then opens the picker once storage write permission is
 * granted. onActivityResult returns several picks as their source paths joined by "^". A single
 * pick goes through getRealPath, which may write a downscaled, EXIF-rotated JPEG copy (plus an
 * optional thumbnail) and returns that copy's path or the source's. The fields carry settings and
 * paths from setup to the result handler, so getIntentParams must run before any pick.
 */
package com.dalvevan.action;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.IMinkDefine;
import com.dalvevan.comm.CMinkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows no layout of its own; it passes control to the system picker and finishes when the pick's
 * result arrives or the permission is refused.
 */
public class CMinkGallery extends Activity {

    /**
     * Echoed back unchanged as the part before "|" in the result, so the caller can match the
     * answer to its request.
     */
    private String      m_sFormId = "";
    /**
     * Holds the full target path built by setImgPath until a pick arrives; onActivityResult then
     * overwrites it with the path reported to the caller.
     */
    private String      m_sFilePath   = "";
    /**
     * Timestamp-named base path, set only when no file name is given; numbered copies are named
     * from it as base + "_N" + extension.
     */
    private String      m_multiFilePath   = "";
    /**
     * One of "high", "medium" or "low", a number string giving the longest side in pixels, or the
     * part before "^"; getRealPath chooses the resize routine from it.
     */
    private String      m_sQuality    = "";
    private String      m_sFileName   = "";
    /**
     * Set when the "multi" extra equals "1"; it adds the allow-multiple flag to the picker intent.
     */
    private boolean     m_bIsMulti   = false;
    /**
     * Longest side for the thumbnail, taken from the part after "^"; a thumbnail is made only for
     * an image source when this is numeric and the main quality is a positive number.
     */
    private String      m_sQuality_thumbnail = "";
    /**
     * Target path plus "_thumbnail", with the source extension appended when no file name was
     * given.
     */
    private String      m_sFilePath_thumbnail = "";

    /**
     * Countdown that gives numbered copies their "_N" suffixes; set to the clip item count on
     * multi picks, and decremented by resizeImage and resizeImageEx when no file name was given.
     */
    private int multiIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        m_sFormId = "";
        m_sFilePath   = "";
        m_sQuality    = "";
        m_sFileName   = "";

        // Parsing must come first: setImgPath creates the target folder and fixes the names before
        // the picker can return.
        getIntentParams();

        // Request code 4001 ties this request to the case in onRequestPermissionsResult; when the
        // permission is already held, the picker opens at once.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4001);

        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4001:
                boolean permissionFlag = true;

                // The permission counts as granted only if the array is non-empty and every entry
                // is granted; the platform gives an empty array when the request is interrupted,
                // and that also finishes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionFlag = false;
                            break;
                        }
                    }

                    if (permissionFlag) {
                        openGallery();
                    } else {
                        // Finishing without setResult leaves the caller with the default canceled
                        // result.
                        finish();
                    }
                } else {
                    finish();
                }

                break;
            default:
                break;

        }
    }


    /**
     * Reads "formid", "multi" and the pipe-separated "params", whose parts are quality|file
     * name|folder. For example, "800^200|photo.jpg|sub" gives quality 800, thumbnail 200, file
     * photo.jpg and folder /sub/ under the base.
     */
    public void getIntentParams(){
        Intent i = getIntent();
        Bundle b = i.getExtras();
        m_sFormId = b.getString("formid");
        String sParams = b.getString("params");
        String isMulti= b.getString("multi");

        if( isMulti!=null && isMulti.equals("1") )
            m_bIsMulti = true;

        // Without params no target path is built, so m_sFilePath stays empty.
        if(sParams == null) return;

        // split never returns null, and an empty string yields one empty part, which setImgScale
        // maps to "medium"; more than three parts match no case below and leave the path unset.
        String[] arrParams = sParams.split("\\|");

        if(arrParams == null) return;

        int nArrCount = arrParams.length;


        // One part means quality only; setImgPath("", "") then uses the default folder and a
        // timestamp name.
        if(nArrCount == 1){
            setImgScale(arrParams[0]);
            setImgPath("", "");
        }else if(nArrCount == 2 ){
            setImgScale(arrParams[0]);
            setImgPath("", arrParams[1]);
        }else if(nArrCount == 3 ){
            setImgScale(arrParams[0]);
            setImgPath(arrParams[2], arrParams[1]);
        }

    }

    /**
     * Null or empty defaults to "medium". A "^" after the first character splits the value into
     * main and thumbnail quality, both stored without checks. Otherwise a number is kept as it is,
     * high, medium or low is lowercased, and anything else becomes "medium"; for example "HIGH"
     * becomes "high" and "big" becomes "medium".
     */
    private void setImgScale(String sParam){

        if(sParam == null || sParam.equals("")){
            m_sQuality = "medium";
            return;
        }

        // indexOf > 0 means a leading "^" is not split and falls through to the checks below.
        if(sParam.indexOf("^") > 0){
            String[] lst = sParam.split("\\^");

            m_sQuality = lst[0];
            m_sQuality_thumbnail = lst[1];
            return;
        }

        if( CMinkUtils.isNumber(sParam) ){
            m_sQuality = sParam;
        }else{
            if(sParam.compareToIgnoreCase("high") == 0
                    || sParam.compareToIgnoreCase("medium") == 0
                    || sParam.compareToIgnoreCase("low") == 0){
                m_sQuality = sParam.toLowerCase();
            }else{
                m_sQuality = "medium";
            }
        }
    }

    /**
     * Builds the target as external files dir + folder + name. A folder "sub" becomes "/sub/" and
     * an empty one "/LorsaNix/". With no name, a 14-digit timestamp from createName is used
     * without an extension, which the resize methods add later.
     */
    private void setImgPath(String sPath, String sFileName){

        String sBasePath = getExternalFilesDir(null).getAbsolutePath();
        m_sFilePath = sBasePath;
        String savePath = "";

        if( sPath!=null && sPath.length()>0 ){
            savePath = sPath;
            // Ensures one slash on each side of the folder so it joins cleanly with the base and
            // the name.
            if( savePath.startsWith("/") == false ) savePath = "/"+savePath;
            if( savePath.endsWith("/") == false ) savePath += "/";
        }else{
            savePath = "/LorsaNix/";
        }

        // A folder that resolves outside the base is replaced by "/LorsaNix/"; a file name that does
        // the same is dropped below.
        if( !isInsideFolder(new File(sBasePath), new File(sBasePath + savePath)) ) savePath = "/LorsaNix/";

        m_sFilePath += savePath;
        File f = new File(m_sFilePath);
        // mkdirs also creates any missing parent folders.
        if( !f.exists()) f.mkdirs();

        // The name is checked against the final folder, so a name like "../x.jpg" resolves beside
        // that folder, is cleared, and is replaced by a timestamp name below.
        if( sFileName != null && sFileName.length() > 0
                && !isInsideFolder(new File(m_sFilePath), new File(m_sFilePath + sFileName)) ) sFileName = "";

        m_sFileName = sFileName;
        CMinkLogMan.WriteT("make folder : "+m_sFilePath+"    "+m_sFileName);

        if( sFileName== null || sFileName.length() <=0 ) {
            long lCurrTime = System.currentTimeMillis();
            // m_multiFilePath is set only here, so numbered copies exist only when no name was
            // given.
            m_multiFilePath = m_sFilePath = m_sFilePath + createName(lCurrTime);
        }else
            m_sFilePath = m_sFilePath + m_sFileName;

        // Derived before any extension is appended, so the thumbnail sits beside the main copy
        // with the same stem.
        m_sFilePath_thumbnail = m_sFilePath + "_thumbnail";

        CMinkLogMan.WriteT("make fullPath : "+m_sFilePath);
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symlinks. The appended separator keeps
     * "/a/bc" from passing as inside "/a/b". The base itself counts as inside, and any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String sBase = base.getCanonicalPath();
            String sTarget = target.getCanonicalPath();
            return sTarget.equals(sBase) || sTarget.startsWith(sBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the picker over external image media; a failure to launch is only logged.
     */
    private void openGallery() {
        try{
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // EXTRA_ALLOW_MULTIPLE lets the picker return a ClipData holding several items instead
            // of a single data URI.
            if( m_bIsMulti ) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, IMinkDefine.MINK_GALLERY);
        } catch (Exception e){
           Log.e("MinkError", "openGallery Error : " + e.getMessage());
        }
    }


    /**
     * Same as openGallery but over video media, with no type filter and no multi flag; it reuses
     * MINK_GALLERY, so onActivityResult handles its result the same way.
     */
    private void openGalleryVideo() {
        try{
            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, videosUri);
            startActivityForResult(intent, IMinkDefine.MINK_GALLERY);
        } catch (Exception e){
            Log.e("MinkError", "openGallery Error : " + e.getMessage());
        }
    }

    /**
     * Picks the video or image collection by the flag; the NewApi suppression silences lint's
     * API-level check for this method.
     */
    @SuppressLint("NewApi")
    private void openGalleryEx(boolean bIsVideo) {
        try{
            Intent intent = null;
            if( bIsVideo )
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            else
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, IMinkDefine.MINK_GALLERY);
        } catch (Exception e){
            Log.e("MinkError", "openGallery Error : " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MinkTrace", "requestCode : "+ requestCode);
        Log.d("MinkTrace", "resultCode : "+ resultCode);

        // Both request codes are handled identically, and every handled result ends in finish.
        if (requestCode == 413 || requestCode == IMinkDefine.MINK_GALLERY) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Only clips with two or more items take this branch; a one-item clip falls
                    // through to getData below.
                    if (data.getClipData() != null && data.getClipData().getItemCount() > 1 ) {
                        multiIndex = data.getClipData().getItemCount();
                        String paths = "";
                        // Source paths are joined with "^" and returned without any resize. An
                        // item whose lookup throws is logged and left out, so three picks with the
                        // second failing give "a^c".
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            ClipData.Item item = data.getClipData().getItemAt(i);
                            // 다중 이미지
                            try {
                                String filePath = getPath(item.getUri());
                                if (!paths.equals("") ) paths += "^";
                                paths += filePath;
                            } catch (Exception e) {
                                Log.e("getClipData", "File select error", e);
                            }
                        }
                        m_sFilePath = paths;
                    } else {
                        // 단일 이미지
                        String sPath = "";

                        // Asks the media store for the file path column of the picked URI;
                        // managedQuery also ties the cursor to the activity's lifecycle.
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery ( data.getData(), proj, null, null, null );

                        if (cursor == null) {
                            sPath = data.getDataString();
                            if (sPath.startsWith("file://")) {
                                sPath = sPath.substring(7);
                            }

                            sPath = sPath.replace("%20", " ");
                        } else {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            Log.d("MinkTrace", "CMinkGallery Path : "+ cursor.getString(column_index) );
                            sPath = cursor.getString(column_index);
                            cursor.close();
                        }

                        // getRealPath may write a resized copy and returns the path to report.
                        m_sFilePath = getRealPath(sPath);
                   }

                    Intent i = getIntent();
                    // Reports whatever m_sFilePath now holds: the copy, a source path, or a
                    // "^"-joined list.
                    i.putExtra("result", m_sFormId+"|"+m_sFilePath);
                    setResult(Activity.RESULT_OK, i);
                }else{
                    Intent i = getIntent();
                    i.putExtra("result", "");
                    setResult(Activity.RESULT_CANCELED, i);
                }
            } catch (Exception e){
                // Any failure, such as a null data intent or a cursor error, is reported as
                // canceled with an empty result.
                Log.e("MinkError", "CMinkGallery Exception : "+ e.getMessage() );
                Intent i = getIntent();
                i.putExtra("result", "");
                setResult(Activity.RESULT_CANCELED, i);
            }

            finish();
        }

    }


    /**
     * Returns the suffix from the last dot, dot included, e.g. ".JPG" for "IMG.JPG", or ".b/c" for
     * "/a.b/c". A name without a dot throws StringIndexOutOfBoundsException, which getRealPath
     * catches.
     */
    private String getExtension(String strFileName)
    {
        return strFileName.substring(strFileName.lastIndexOf("."));
    }

    /**
     * Decides whether and how to copy the source. Images (jpeg, jpg, png, bmp, gif, and heic where
     * allowed) with a positive numeric quality go through resizeImageEx and perhaps a thumbnail.
     * Non-numeric qualities other than "high" go through resizeImage. In every other case the
     * source path itself is returned.
     */
    private String getRealPath(String sPath){
        try{

            String extension = getExtension(sPath);

            boolean is_for_heic = false;

            // VERSION_CODES.P is API 28; below it a .heic source is not treated as an image and
            // its path is returned as it is.
            if (extension.equalsIgnoreCase(".heic") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){
                is_for_heic = true;
            }


            String sResizePath = "";

            if( extension.equalsIgnoreCase(".jpeg") ||
                    extension.equalsIgnoreCase(".jpg") ||
                    extension.equalsIgnoreCase(".png") ||
                    extension.equalsIgnoreCase(".bmp") ||
                    extension.equalsIgnoreCase(".gif") ||
                    is_for_heic
            ){

                // A numeric quality of 0 or less leaves sResizePath empty, so the source path is
                // returned.
                if (CMinkUtils.isNumber(m_sQuality) ){
                    if (Integer.parseInt(m_sQuality) > 0) {

                        sResizePath = m_sFilePath;

                        resizeImageEx(sPath);

                        // The thumbnail is written after the main copy and reads the same source
                        // file.
                        if (CMinkUtils.isNumber(m_sQuality_thumbnail) ){

                            // 썸네일 파일 생성
                            resizeImageEx_thumbnail(sPath);
                        }
                    }

                } else if( m_sQuality.equals("high")  ){

                } else {

                    // sResizePath serves only as a marker that a copy was attempted; the test
                    // below checks whether it is empty.
                    sResizePath = m_sFilePath;

                    resizeImage(sPath);

                }

            }


            // An empty marker means no copy was made, as for "high", non-positive numbers or
            // non-image extensions, so the source path is given back.
            if( sResizePath.equals("") )
                m_sFilePath = sPath;

        } catch (Exception e){
            // 실패 시 현재 m_sFilePath 값을 그대로 반환한다.
        }


        return m_sFilePath;

    }

    /**
     * Builds a ".jpg" output path under m_sFilePath. With m_sFileName "photo.png" it gives
     * m_sFilePath + "photo.jpg". Otherwise the given name loses its extension and every slash, so
     * "dir/a.gif" gives "dira.jpg". With neither, it uses a timestamp name plus ".jpg".
     */
    private String getResizePath(String filename) {
        String m_sResultPath = "";
        // 파일명이 제공된 경우
        if(m_sFileName != null && m_sFileName.length() > 0 ){

            if( m_sFileName.contains(".") )   // 확장자 포함
                m_sResultPath = m_sFilePath + m_sFileName.substring(0, m_sFileName.lastIndexOf('.')) + ".jpg";
            else
                m_sResultPath = m_sFilePath + m_sFileName + ".jpg";

        }else if(filename != null && filename.length() > 0) {
            if( filename.contains(".") )   // 확장자 포함
                filename = filename.substring(0, filename.lastIndexOf('.')) ;
            filename = filename + ".jpg" ;
            filename = filename.replace("/","") ;

            m_sResultPath = m_sFilePath + filename;

        // 파일명이 아무것도 없는 경우
        }else{
            long lCurrTime = System.currentTimeMillis();
            m_sResultPath = m_sFilePath + createName(lCurrTime) + ".jpg";
        }

        return m_sResultPath;
    }

    /**
     * Formats the time as a 14-character stamp with one-second resolution, so two calls in the
     * same second give the same name.
     */
    private String createName(long lCurrTime){
        return DateFormat.format("yyyyMMddkkmmss", lCurrTime).toString();
    }

    /**
     * Writes a quality-100 JPEG copy of the source, shrunk by a power-of-two sample size and
     * turned upright from EXIF. "medium" targets 400 px, "low" 200, and any other value 600.
     * Failures are logged and rethrown wrapped, and getRealPath catches them.
     */
    private void resizeImage(String sPath) throws Exception{
        Log.d("MinkTrace", "resizeImage sPath      : "+ sPath);
        Log.d("MinkTrace", "resizeImage m_sQuality : "+ m_sQuality);

        try{
            final int REQUIRED_SIZE;
            if( m_sQuality.equals("medium")  ) {
                REQUIRED_SIZE = 400;
            } else if( m_sQuality.equals("low")  ) {
                REQUIRED_SIZE = 200;
            } else {
                REQUIRED_SIZE = 600;
            }

            // Without a given name the timestamp path gets the source extension. When multiIndex >
            // 0 it becomes base + "_" + N + extension, e.g. base_3.png, and N counts down for the
            // next call.
            if (m_sFileName.equals("")) {
                String filenameArray = sPath.substring(sPath.lastIndexOf("."));
                if(multiIndex > 0 ) {
                    m_sFilePath = m_multiFilePath + "_" + multiIndex + filenameArray;
                    --multiIndex;
                }else {
                    m_sFilePath = m_sFilePath + filenameArray;
                }
            }

            Log.d("MinkTrace", "resizeImage m_sFilePath : "+ m_sFilePath);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int samplesize = 1;

            // Doubles the sample size while both halves still exceed the limit. A 4000x3000 image
            // at medium (400) goes to 2000x1500 and then 1000x750, and stops because 750/2 is
            // under 400, giving samplesize 4.
            while (true) {
                if (width / 2 <= REQUIRED_SIZE || height / 2 <= REQUIRED_SIZE) {
                    break;
                }
                width /= 2;
                height /= 2;

                samplesize *= 2;
            }

            options.inJustDecodeBounds = false;
            // A sample size of 4 decodes about a quarter of each side. inPurgeable is ignored from
            // Android 5 onward.
            options.inSampleSize = samplesize;
            options.inPurgeable = true;

            Log.d("MinkTrace", "scale : "+ samplesize);

            File file = new File(sPath);

            Log.d("MinkTrace", "exists : "+ file.exists());

            if (file.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(sPath, options);

                // decodeFile does not apply EXIF orientation, so the tag is read separately and
                // applied through rotate.
                ExifInterface exif = new ExifInterface(sPath);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int exifDegree = exifOrientationToDegrees(exifOrientation);
                Log.d("MinkTrace", "exifDegree : "+ exifDegree);
                if (exifDegree == 90 || exifDegree == 180 || exifDegree == 270) {
                    bmp = rotate(bmp, exifDegree);
                }

                // Overwrites any existing file at the target path.
                FileOutputStream out = new FileOutputStream(m_sFilePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                bmp.recycle();
            }
        }catch (Exception e){
            Log.e("MinkError", "resizeImage Error : "+ e.getMessage() );
            throw new Exception(e);
        }
    }



    /**
     * Like resizeImage, but the longest side becomes exactly m_sQuality pixels and the JPEG
     * quality is 90. A sample size of longest side divided by target first shrinks the decode,
     * then createScaledBitmap fits the longest side. A null decode or scale returns without
     * writing.
     */
    private void resizeImageEx(String sPath) throws Exception{
        Log.d("MinkTrace", "resizeImageEx sPath      : "+ sPath);
        Log.d("MinkTrace", "resizeImageEx m_sQuality : "+ m_sQuality);

        try{
            if (m_sFileName.equals("")) {
                String filenameArray = sPath.substring(sPath.lastIndexOf("."));
                if(multiIndex > 0 ) {
                    m_sFilePath = m_multiFilePath + "_" + multiIndex + filenameArray;
                    --multiIndex;
                }else {
                    m_sFilePath = m_sFilePath + filenameArray;
                }
            }

            File file = new File(sPath);
            String sUriPath = Uri.fromFile(file).getPath();

            ExifInterface exif = new ExifInterface(sUriPath);

            int w,h;
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);

            // getRealPath calls this only when m_sQuality passed isNumber and is above zero, so
            // the division below has a positive divisor.
            int REQUIRED_SIZE = Integer.parseInt(m_sQuality) ;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int samplesize = 1;

            // Integer division: 4000x3000 at 1000 gives 4. The decoder rounds other values down to
            // a power of two, so 5 acts as 4.
            if(REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
                samplesize = 1;
            else
                samplesize = Math.max(width,height) / REQUIRED_SIZE ;

            options.inJustDecodeBounds = false;
            options.inSampleSize = samplesize;
            options.inPurgeable = true;

            Log.d("MinkTrace", "scale : "+ samplesize);

            File sourceFile = new File(sPath);

            Log.d("MinkTrace", "exists : "+ sourceFile.exists());

            if (sourceFile.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(sPath, options);
                if( bmp == null )   return;

                // After a real decode, outWidth and outHeight hold the sampled bitmap size, not
                // the file's.
                int Oriw = options.outWidth;
                int Orih = options.outHeight;

                if(REQUIRED_SIZE >= Oriw && REQUIRED_SIZE >= Orih) {

                }else
                {
                    // Sets the longer side to the target and scales the other by target/longer
                    // side. For example, 1200x1600 at 1000 gives h 1000 and w 1200 - (int)(1200 *
                    // 0.375) = 750. A square is handled as landscape.
                    if( Oriw < Orih ) {
                        w = Oriw - ((int)((Oriw*1.0)*(1-((REQUIRED_SIZE*1.0)/(Orih*1.0)))));
                        h = REQUIRED_SIZE;
                    }else {
                        h = Orih - ((int) ((Orih * 1.0) * (1 - ((REQUIRED_SIZE * 1.0) / (Oriw * 1.0)))));
                        w = REQUIRED_SIZE;
                    }
                    bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
                    if( bmp == null )   return;
                }

                Log.d("MinkTrace", "exifDegree : "+ exifDegree);
                // Rotation happens after scaling, so a 90 or 270 turn swaps the final width and
                // height.
                if (exifDegree == 90 || exifDegree == 180 || exifDegree == 270) {
                    bmp = rotate(bmp, exifDegree);
                }

                // JPEG 품질 90으로 저장
                REQUIRED_SIZE = 90 ;
                // Overwrites any existing file at the target path.
                FileOutputStream out = new FileOutputStream(m_sFilePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, REQUIRED_SIZE, out);
                out.close();
                bmp.recycle();
            }
        }catch (Exception e){
            Log.e("MinkError", "resizeImageEx Error : "+ e.getMessage() );
            throw new Exception(e);
        }
    }


    /**
     * Thumbnail counterpart of resizeImageEx, with the same scaling and rotation steps; the target
     * side comes from m_sQuality_thumbnail and the output goes to m_sFilePath_thumbnail.
     */
    private void resizeImageEx_thumbnail(String sPath) throws Exception{
        Log.d("MinkTrace", "resizeImageEx sPath      : "+ sPath);
        Log.d("MinkTrace", "resizeImageEx m_sQuality : "+ m_sQuality);

        try{
            if (m_sFileName.equals("")) {
                String filenameArray = sPath.substring(sPath.lastIndexOf("."));

                if(multiIndex > 0 ) {
                    m_sFilePath = m_multiFilePath + "_" + multiIndex + "_thumbnail" + filenameArray;
                    m_sFilePath_thumbnail = m_sFilePath_thumbnail + filenameArray;
                }else {
                    // Appends the source extension, giving for example NAME_thumbnail.png beside
                    // NAME.png.
                    m_sFilePath_thumbnail = m_sFilePath_thumbnail + filenameArray;
                }
            }

            File file = new File(sPath);
            String sUriPath = Uri.fromFile(file).getPath();

            ExifInterface exif = new ExifInterface(sUriPath);

            int w,h;
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);

            // Reached only after getRealPath found this value numeric.
            int REQUIRED_SIZE = Integer.parseInt(m_sQuality_thumbnail) ;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int samplesize = 1;

            if(REQUIRED_SIZE >= width && REQUIRED_SIZE >= height)
                samplesize = 1;
            else
                samplesize = Math.max(width,height) / REQUIRED_SIZE ;

            options.inJustDecodeBounds = false;
            options.inSampleSize = samplesize;
            options.inPurgeable = true;

            Log.d("MinkTrace", "scale : "+ samplesize);

            File sourceFile = new File(sPath);

            Log.d("MinkTrace", "exists : "+ sourceFile.exists());

            if (sourceFile.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(sPath, options);
                if( bmp == null )   return;

                int Oriw = options.outWidth;
                int Orih = options.outHeight;

                if(REQUIRED_SIZE >= Oriw && REQUIRED_SIZE >= Orih) {

                }else
                {
                    if( Oriw < Orih ) {
                        w = Oriw - ((int)((Oriw*1.0)*(1-((REQUIRED_SIZE*1.0)/(Orih*1.0)))));
                        h = REQUIRED_SIZE;
                    }else {
                        h = Orih - ((int) ((Orih * 1.0) * (1 - ((REQUIRED_SIZE * 1.0) / (Oriw * 1.0)))));
                        w = REQUIRED_SIZE;
                    }
                    bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
                    if( bmp == null )   return;
                }

                Log.d("MinkTrace", "exifDegree : "+ exifDegree);
                if (exifDegree == 90 || exifDegree == 180 || exifDegree == 270) {
                    bmp = rotate(bmp, exifDegree);
                }

                // JPEG 품질 90으로 저장
                REQUIRED_SIZE = 90 ;
                // Writes the thumbnail file, replacing any existing one.
                FileOutputStream out = new FileOutputStream(m_sFilePath_thumbnail);
                bmp.compress(Bitmap.CompressFormat.JPEG, REQUIRED_SIZE, out);
                out.close();
                bmp.recycle();
            }
        }catch (Exception e){
            Log.e("MinkError", "resizeImageEx Error : "+ e.getMessage() );
            throw new Exception(e);
        }
    }


    /**
     * Rotates about the centre with filtering; for 90 and 270 the new bitmap has width and height
     * swapped. The input is recycled only when a new bitmap replaces it, and on OutOfMemoryError
     * the unrotated input is returned. A null bitmap or 0 degrees is returned unchanged.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 변환 할수 없는 상황일 때
                // 비트맵 변환을 포기하고 원본 비트맵을 그대로 return 함.
            }
        }
        return bitmap;
    }

    /**
     * Returns the media store file path for a URI, uri.getPath() when the query gives no cursor,
     * and null for a null URI. managedQuery leaves the cursor to the activity.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row; an empty result makes getString throw, which the multi loop
            // catches for that item.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        return uri.getPath();
    }


    /**
     * Maps only the three pure rotation tags; normal, unknown and mirrored orientations give 0, so
     * no rotation is applied.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
