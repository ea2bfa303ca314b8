/*
 * Renders a barcode or QR code to a PNG under the app cache directory and hands its path back to
 * the calling activity. onCreate parses the "params" extra into type, data, orientation, size and
 * colour fields. It then either runs exec at once or waits for onRequestPermissionsResult after
 * asking for storage write access. exec picks a ZXing format, builds the bitmap through
 * createQRCODE or createBarcode, rotates it for portrait, writes it under getPath with a name from
 * getDstFileName, sets the result and finishes. The value "clear" instead passes that same path to
 * CMinkFile.deletePaths and finishes.
 */
package com.dalvevan.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.IMinkDefine;
import com.minkutil.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class CMinkBarcodeCreator extends Activity {
    /**
     * Parsed request state read later by exec, which may run from onCreate or from the permission
     * callback. A width or height of 0 means the caller gave no size.
     */
    String[] arrParams = null;
    String barcodeType = "";
    String barcodeData = "";
    String orientation = "";
    int width = 0;
    int height = 0;
    int bgColor = Color.WHITE;
    int fgColor = Color.BLACK;
    String sFormId = "";
    
    /**
     * Opaque ARGB defaults, used when the caller gives no colours or when they fail to parse.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        sFormId = extras.getString("formid");
        String sParams = extras.getString("params");
        
        Log.d("MinkTrace", "sParams : " + sParams);
        
        // Finishing without setResult leaves the caller with the default canceled result and no
        // data.
        if(sParams == null || sParams.equals("")) {
            finish();
        }
        else {
            if(sParams.equalsIgnoreCase("clear")) {
                clear();
                finish();
                return;
            }
            // Splits on a literal pipe. String.split drops trailing empty fields, so "code128|"
            // yields one field and is read as Code 39 data "code128". Four or more fields match no
            // branch and leave type, data and orientation empty.
            arrParams = sParams.split("\\|");
            // One field means the whole string is the data, drawn as Code 39 in landscape with
            // width and height left at 0.
            if(arrParams.length == 1) {
                barcodeType = "code39";
                barcodeData = arrParams[0];
                orientation = "landscape";
            }
            else if(arrParams.length == 2) {
                barcodeType = arrParams[0];
                barcodeData = arrParams[1];
                orientation = "landscape";
            }
            else if(arrParams.length == 3) {
                barcodeType = arrParams[0];
                barcodeData = arrParams[1];
                // The third field is the orientation, optionally followed by :width:height and
                // then :bg:fg. For example, "qrcode|hello|portrait:200:150" gives a 200x150 QR
                // code rotated for portrait. Two or four sub-fields match no branch and keep size
                // 0 and the default colours.
                String[] arrTmpParam = arrParams[2].split("\\:");
                if(arrTmpParam.length == 1) {
                    orientation = arrTmpParam[0];
                    width = 100;
                    height = 100;
                    bgColor = WHITE;
                    fgColor = BLACK;
                }
                else if(arrTmpParam.length == 3) {
                    orientation = arrTmpParam[0];
                    try {
                        width = Integer.parseInt(arrTmpParam[1]);
                        height = Integer.parseInt(arrTmpParam[2]);
                    }
                    catch(Exception e) {
                        width = 0;
                        height = 0;
                    }
                    
                    // A zero, negative or unparsable size becomes 100. "portrait:-5:50" gives
                    // 100x50, while "portrait:abc:50" fails on the width, resets both and gives
                    // 100x100.
                    if (width <= 0) {
                    	width = 100;
                    }
                    if (height <= 0) {
                    	height = 100;
                    }
                    
                    bgColor = WHITE;
                    fgColor = BLACK;
                }
                else if(arrTmpParam.length == 5) {
                    orientation = arrTmpParam[0];
                    try {
                        width = Integer.parseInt(arrTmpParam[1]);
                        height = Integer.parseInt(arrTmpParam[2]);
                    }
                    catch(Exception e) {
                        width = 0;
                        height = 0;
                    }
                    
                    if (width <= 0) {
                    	width = 100;
                    }
                    if (height <= 0) {
                    	height = 100;
                    }
                    
                    // Colours accept #RRGGBB or #AARRGGBB through Color.parseColor, or a decimal
                    // int taken as raw ARGB, so "-16777216" is opaque black. If either value
                    // fails, both revert to black on white.
                    try {
                    if (arrTmpParam[3].startsWith("#")) {
                    	bgColor = Color.parseColor(arrTmpParam[3]);
                    }
                    else {
                    	bgColor = Integer.parseInt(arrTmpParam[3]);
                    }
                    if (arrTmpParam[4].startsWith("#")) {
                    	fgColor = Color.parseColor(arrTmpParam[4]);
                    }
                    else {
                    	fgColor = Integer.parseInt(arrTmpParam[4]);
                    }
                    }
                    catch(Exception e) {
                        bgColor = WHITE;
                        fgColor = BLACK;
                    }
                    
                }
            }

            // The PNG is only written once storage write access is held; otherwise exec waits for
            // onRequestPermissionsResult under this request code.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // we do not have the permission.. request it
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, IMinkDefine.PERMISSION_REQUEST_CAMERA);
            }
            else {
                exec();
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case IMinkDefine.PERMISSION_REQUEST_CAMERA :
                // 0 is PackageManager.PERMISSION_GRANTED, and every returned result must be
                // granted before exec runs. An empty array, which means the request was
                // interrupted, finishes without a result.
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    boolean bAllow = true;
                    for (int nResult : grantResults) {
                        if (nResult != PackageManager.PERMISSION_GRANTED) {
                            bAllow = false;
                            break;
                        }
                    }
                    if (bAllow) {
                        exec();
                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }
            break;
    
            default:
            break;
        }
    }

    private void clear() {
        CMinkFile.deletePaths(getPath());
    }
    
    private void exec() {
        try {
            // Any failure below, including a null bitmap from a rejected format making compress
            // throw, lands in the catch and returns RESULT_CANCELED with "formid|".
            File file = new File(getPath(), getDstFileName(barcodeData));
            OutputStream outstream = new FileOutputStream(file);
    
            Bitmap bm = null;
            if(barcodeType.equalsIgnoreCase("qrcode")) {
                bm = createQRCODE(barcodeData, width, height, bgColor, fgColor);
            }
            else {
                BarcodeFormat bcFormat;
                if(barcodeType.equalsIgnoreCase("code128")) {
                    bcFormat = BarcodeFormat.CODE_128;
                }
                else if(barcodeType.equalsIgnoreCase("code39")) {
                    bcFormat = BarcodeFormat.CODE_39;
                }
                else if(barcodeType.equalsIgnoreCase("itf")) {
                    bcFormat = BarcodeFormat.ITF;
                }
                else {
                    // Unknown types fall back on data length. 8 characters give EAN-8, 13 give
                    // EAN-13 (e.g. "ean|4901234567894"), and anything else gives Code 39.
                    int len = barcodeData.length();
                    if(len == 8) {
                        bcFormat = BarcodeFormat.EAN_8;
                    }
                    else if(len == 13) {
                        bcFormat = BarcodeFormat.EAN_13;
                    }
                    else {
                        bcFormat = BarcodeFormat.CODE_39;
                    }
                }
                bm = createBarcode(barcodeData, bcFormat, width, height, bgColor, fgColor);
            }
            
            // Only "portrait" rotates; any other orientation, including an empty one, keeps the
            // bitmap as encoded.
            if(orientation.equalsIgnoreCase("portrait")) {
                bm = rotate(bm, 270);
            }

            // PNG is lossless, so the quality value has no effect. The bitmap is recycled right
            // after compress, so bm must not be used past this point.
            bm.compress(Bitmap.CompressFormat.PNG, 100, outstream);
            bm.recycle();
            outstream.flush();
            outstream.close();

            Intent in = new Intent();
            // The result is the form id and the absolute PNG path joined by a pipe; on failure the
            // path part is empty.
            in.putExtra("result", sFormId + "|" + file.getAbsolutePath());
            setResult(RESULT_OK, in);
        }
        catch(Exception e) {
            e.printStackTrace();
            Intent in = new Intent();
            in.putExtra("result", sFormId + "|");
            setResult(RESULT_CANCELED, in);
        }
        finish();
    }

    /**
     * Returns null instead of throwing when ZXing rejects the contents, so exec must cope with a
     * null bitmap.
     */
    private Bitmap createBarcode(String contents, BarcodeFormat bcFormat, int width, int height, int bgColor, int fgColor) {
        Bitmap bitmap = null;
        try {
            try {
                bitmap = encodeAsBitmap(contents, bcFormat, width, height, bgColor, fgColor);
            }
            catch (WriterException e) {
            	e.printStackTrace();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bit matrix into a row-major ARGB array, where pixel (x,y) sits at y*width+x; in a
     * 3-wide matrix, (1,2) is index 7. It then copies the array in one setPixels call. Returns
     * null for null contents or for a format the writer rejects with IllegalArgumentException,
     * while WriterException goes up to createBarcode.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight, int bgColor, int fgColor) throws WriterException {
        Bitmap bitmap = null;
        if (contents == null) {
            return null;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        Map<EncodeHintType, String> hints = null;
        // Hints are passed only when some character is above 0xFF. Otherwise the null hints leave
        // the writer on its default character set.
        final String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
        	hints = new EnumMap<>(EncodeHintType.class);
        	hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        // only the height falls back to 100 when a size is missing
        if (desiredWidth == 0 || desiredHeight == 0) {
        	desiredHeight = 100;
        }

        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } 
        catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        final int width = result.getWidth();
        final int height = result.getHeight();
        int[] row = new int[width*height];
        int offset = 0;
        for (int y = 0; y < height; y++) {
            offset = y * width;
            for (int x = 0; x < width; x++) {
                row[offset + x] = result.get(x, y) ? fgColor : bgColor;
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(row, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 at the first character outside Latin-1, else null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
    
    private Bitmap createQRCODE(String contents, int width, int height, int bgColor, int fgColor) {
        Bitmap bitmap = null;
        try {
            // Re-reads the UTF-8 bytes as ISO-8859-1 so each byte becomes one char; QRCodeWriter's
            // default ISO-8859-1 byte mode then emits the original UTF-8 bytes. For example, "é"
            // becomes two chars and two bytes.
            String encodingStr = new String(contents.getBytes("UTF-8"), "ISO-8859-1");

            Writer codeWriter;
            codeWriter = new QRCodeWriter();
            // Unlike the linear path, a width and height of 0 reach this writer unchanged.
            BitMatrix byteMatrix = codeWriter.encode(encodingStr, BarcodeFormat.QR_CODE, width, height);

            bitmap = makeBitmap(byteMatrix, bgColor, fgColor);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Both branches resolve under the app cache directory; only the mounted case adds and creates
     * the mink/tmp subfolder.
     */
    protected String getPath() {
        String path = "";
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getCacheDir().getAbsolutePath() + "/mink/tmp";
            File f = new File(path);
            if(! f.exists()) {
                f.mkdirs();
            } 
        }
        else {
            path = getCacheDir().getAbsolutePath();
        }
        try {
            // A .nomedia file tells media scanners to skip the folder, and its contents do not
            // matter. A write failure is only logged, so the path is still returned.
            File f = new File(path + "/.nomedia");         
            if(! f.exists()) {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write("test string".getBytes());
                fos.close();
            }
        }
        catch(Exception e) {
        	CMinkLogMan.WriteE(-9090, ".nomedia error :: " + e.getMessage());
        }
        return path;
    }

    protected String getDstFileName(String src) {
        String photoId = "";
        try {
            // The name stem is the data's Base64 text without '=' padding, cut to 20 characters.
            // If encoding throws, a random double such as "0.482913" is used instead.
            photoId = new String(Base64.encode(src.getBytes())).replaceAll("=", "");
            if(photoId.length() > 20) {
                photoId = photoId.substring(0, 20);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            photoId = String.format("%f", Math.random());
        }

        long dateTaken = System.currentTimeMillis(); 
        Date date = new Date(dateTaken); 

        // Names take the form barcode_<yyyyMMddHHmmss>_<stem>.png, so two identical requests in
        // the same second map to the same file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
        return "barcode_" + dateFormat.format(date) + "_" + photoId + ".png";
    }
    
    // always rotates by 90 degrees; the degrees argument is not used
    protected Bitmap rotate(Bitmap b, int degrees) {
        int widthOrg = b.getWidth();
        int heightOrg = b.getHeight();

        Matrix m = new Matrix();
        m.setRotate(90, (float)widthOrg / 2, (float)heightOrg / 2); 

        // The new bitmap has width and height swapped, e.g. 300x100 becomes 100x300. The source is
        // recycled only when a distinct bitmap comes back, so callers must use the returned one.
        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, widthOrg, heightOrg, m, true);
        if(b != rotated) {
            b.recycle();
            b = rotated;
        }
        return b;
    }

    /**
     * Sets pixels one by one in column-major order, with set bits becoming fgColor and clear bits
     * bgColor, the same mapping as encodeAsBitmap.
     */
    public Bitmap makeBitmap(BitMatrix matrix, int bgColor, int fgColor) {
        int mWidth = matrix.getWidth();
        int mHeight = matrix.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        for(int x = 0; x < mWidth; x++) {
            for(int y = 0; y < mHeight; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? fgColor : bgColor);
            }
        }
        return bitmap;
    }
}
