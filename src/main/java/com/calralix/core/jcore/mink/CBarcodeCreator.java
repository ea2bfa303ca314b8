/*
 * Activity that renders one barcode or QR code as a PNG in the app cache and returns the file path
 * to its caller. onCreate reads the "formid" and "params" extras and splits params on '|' and ':'
 * into a type, data, orientation, size and colors, which it keeps in fields. It then calls
 * saveResult, which picks a ZXing format and draws the bitmap through encodeQr or through
 * encodeSafely and encodeBarcode. saveResult may then rotate the bitmap, write it under
 * getCacheFolder with a name from buildFileName, set the result intent and finish. A params value
 * of "clear" deletes the cache folder instead, and the permission callback for request 4001 reruns
 * saveResult once every permission is granted.
 */
package com.calralix.core.jcore.mink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minkcomm.CMinkLogMan;
import com.dalvevan.action.CMinkFile;
import com.minkutil.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class CBarcodeCreator  extends Activity {

    /**
     * Filled by onCreate from the "params" extra and read by saveResult; the size and color
     * defaults hold when params has fewer than three parts.
     */
    String[] params = null;
    String barcodeType = "";
    String barcodeData = "";
    String orientation = "";

    int width = 0;
    int height = 0;
    /**
     * Painted where the matrix has no module, while set modules take backgroundColor, so these
     * defaults give dark bars on a white field.
     */
    int foregroundColor = Color.WHITE;
    int backgroundColor = Color.BLACK;
    String formId = "";

    /**
     * Passes the cache folder to CMinkFile.deletePaths; getCacheFolder first creates the folder
     * and its .nomedia file if they are missing.
     */
    private void deleteCache(){
        CMinkFile.deletePaths(getCacheFolder());
    }

    /**
     * Returns null for null contents or when the writer rejects the contents or format with
     * IllegalArgumentException; a WriterException propagates to the caller.
     */
    Bitmap encodeBarcode(String contents, BarcodeFormat format, int img_width, int img_height, int foreColor, int backColor) throws WriterException {
        Bitmap bitmap = null;
        if (contents == null) {
            return null;
        }
        // Hints are sent only when some character lies above 0xFF; otherwise null lets the writer
        // use its default character set.
        String encoding = requiredCharset(contents);
        Map<EncodeHintType,Object> hints = null;
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        // Height falls back to 100 unless both dimensions are nonzero; for example, a 0x0 request
        // passes width 0 and height 100, and the writer widens the matrix to the code's own
        // minimum.
        int height = img_height;
        if(img_width != 0 && img_height != 0){
            height = img_height;
        }else{
            height = 100;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, img_width, height, hints);
        } catch (IllegalArgumentException iae) {
            return bitmap;
        }
        // The matrix can be larger than requested, so the bitmap takes its size from the result
        // rather than from the arguments.
        int width = result.getWidth();
        height = result.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are filled row by row into one array at offset y * width, so setPixels can copy
        // the whole image in one call.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? backColor:foreColor;
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }


    /**
     * Turns any failure from encodeBarcode, checked or not, into a null result, which saveResult
     * then meets when it compresses the bitmap.
     */
    private Bitmap encodeSafely(String contents, BarcodeFormat format, int img_width, int img_height, int foreColor, int backColor) {

        try {
            Bitmap result = null;

            try {
                result = encodeBarcode(contents, format, img_width, img_height, foreColor, backColor);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap encodeQr(String contents, int img_width, int img_height, int foreColor, int backColor){

        Bitmap result = null;

        try {


            QRCodeWriter writer = new QRCodeWriter();
            // Reading the UTF-8 bytes back as ISO-8859-1 gives one char per byte, so the writer's
            // Latin-1 default stores the UTF-8 bytes unchanged; width and height pass through with
            // no fallback.
            BitMatrix bitMatrix = writer.encode(new String(contents.getBytes("UTF-8"), "ISO-8859-1"), BarcodeFormat.QR_CODE, img_width, img_height);

            result = toBitmap(bitMatrix, foreColor, backColor);


        } catch (Exception e) {
            // Null contents or any encoding error leaves the result null.
            e.printStackTrace();
        }
        return result;
    }

    private void saveResult(){

        try{
            // The output file goes into the cache folder under a name derived from the data and
            // the current time.
            File file = new File(getCacheFolder(), buildFileName(barcodeData));
            OutputStream stream = new FileOutputStream(file);

            Bitmap bitmap = null;
            // Type names match case-insensitively; "qrcode" goes to encodeQr and every other type
            // to a one-dimensional format.
            if(barcodeType.equalsIgnoreCase("qrcode")) {
                bitmap = encodeQr(barcodeData, width, height, foregroundColor, backgroundColor);
            }else{
                BarcodeFormat barcodeFormat = null;
                if(barcodeType.equalsIgnoreCase("code128")) {
                    barcodeFormat = BarcodeFormat.CODE_128;
                }else if(barcodeType.equalsIgnoreCase("code39")){
                    barcodeFormat = BarcodeFormat.CODE_39;
                }else if(barcodeType.equalsIgnoreCase("itf")){
                    barcodeFormat = BarcodeFormat.ITF;
                }else{
                    // Unknown types choose by data length: 8 characters give EAN-8 and 13 give
                    // EAN-13, so "4006381333931" becomes EAN-13 while "12345" falls back to Code
                    // 39.
                    int len = barcodeData.length();
                    if(len == 8){
                        barcodeFormat = BarcodeFormat.EAN_8;
                    }else if(len == 13){
                        barcodeFormat = BarcodeFormat.EAN_13;
                    }else{
                        barcodeFormat = BarcodeFormat.CODE_39;
                    }
                }

                bitmap = encodeSafely(barcodeData, barcodeFormat, width, height, foregroundColor, backgroundColor);
            }

            // Only "portrait" rotates the bitmap; any other orientation, including an empty one,
            // keeps it as encoded.
            if(orientation.equalsIgnoreCase("portrait")){
                bitmap = rotate(bitmap, 270);
            }

            // A null bitmap from a failed encode throws here and lands in the catch that cancels
            // the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bitmap.recycle();
            stream.flush();
            stream.close();

            Intent intent = new Intent();
            // On success the result is "<formId>|<absolute path>"; on failure the path part is
            // empty.
            intent.putExtra("result", formId + "|" + file.getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);

        }catch(Exception e){
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra("result", formId + "|");
            setResult(Activity.RESULT_CANCELED, intent);
        }

        // Runs on both success and failure, so the caller always receives the result set above.
        finish();
    }

    /**
     * Builds "barcode_<yyyyMMddHHmmss>_<name>.png"; for data "ABC" the name is the Base64 text
     * QUJD, with '=' padding stripped and long names cut to 20 characters.
     */
    protected String buildFileName(String data){
        String name = "";

        try {
            byte[] strbyte = data.getBytes();
            name = new String(Base64.encode(strbyte));
            name = name.replaceAll("=", "");

            if(name.length() > 20){
                name = name.substring(0, 20);
            }
        }catch (Exception e){
            e.printStackTrace();
            // If encoding fails, the name becomes a random fraction formatted with %f, such as
            // 0.123456.
            name = String.format("%f", Math.random());
        }


        Date now = new Date(System.currentTimeMillis());
        // The timestamp has second resolution, so two calls with the same data within one second
        // build the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowdate = format.format(now);

        String filename = "barcode_" + nowdate + "_" + name + ".png";

        return filename;
    }

    /**
     * Only characters above 0xFF call for UTF-8; text that fits in Latin-1 returns null.
     */
    private static String requiredCharset(CharSequence contents) {
        int i, length = contents.length();
        for (i = 0; i < length; i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Sets pixels one at a time, giving set modules the third argument and empty ones the second,
     * so encodeQr's call paints modules with backgroundColor just as encodeBarcode does.
     */
    public Bitmap toBitmap(BitMatrix matrix, int backgroundColor, int matrixColor){
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                bmp.setPixel(x, y, matrix.get(x,y) ? matrixColor : backgroundColor);
            }
        }
        return bmp;
    }

    /**
     * Turns the image 90 degrees about its centre with filtering; the source is recycled whenever
     * a new bitmap comes back, so callers must keep only the returned one.
     */
    protected Bitmap rotate(Bitmap bytedata, int orientation){

        Bitmap rotatedBitmap = null;
        int width = bytedata.getWidth();
        int height = bytedata.getHeight();

        Matrix matrix = new Matrix();

        matrix.setRotate(90, (float)width/2, (float)height/2);
        rotatedBitmap = Bitmap.createBitmap(bytedata, 0, 0, width, height, matrix, true);

        if (bytedata != rotatedBitmap) {
            bytedata.recycle();
        }


        return rotatedBitmap;
    }

    protected String getCacheFolder(){
        String cacheFolder = null;

        // Both branches sit under the app's internal cache directory; the mounted check only
        // decides whether the mink/tmp subfolder is used and created.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == true){
            cacheFolder = getCacheDir().getAbsolutePath() + "/mink/tmp";

            File cache = new File(cacheFolder);
            if(!cache.exists()){
                cache.mkdirs();
            }
        }else{
            cacheFolder = getCacheDir().getAbsolutePath();
        }

        try {
            // A .nomedia file tells media scanners to skip the folder; a failure to write it is
            // logged with code -9090 and otherwise ignored.
            File file = new File(cacheFolder + "/.nomedia");

            if(file.exists() == false) {
                FileOutputStream fos = new FileOutputStream(file);

                String content = "test string";
                fos.write(content.getBytes());
                fos.close();
            }
        }catch(Exception e){
            CMinkLogMan.WriteE(-9090, ".nomedia error :: " + e.getMessage());
        };

        return cacheFolder;
    }


    @Override
    public void onCreate(Bundle savedState)  {
        super.onCreate(savedState);

        Intent getIntent = getIntent();
        Bundle bundle = getIntent.getExtras();


        formId = bundle.getString("formid");

        String sParams = bundle.getString("params");

        Log.d("MinkTrace", "sParams : " + sParams);

        // Without params the activity closes without setting any result.
        if(sParams == null || sParams.equals("")){
            finish();
            return;
        }

        // The literal "clear", in any letter case, deletes cached barcodes instead of creating
        // one.
        if(sParams.equalsIgnoreCase("clear")){
            deleteCache();
            finish();
            return;
        }

        // Params take the form type|data|options; a single part such as "12345" is encoded as Code
        // 39 in landscape.
        this.params = sParams.split("\\|");

        // With one or two parts, size stays 0 and the default black-on-white colors apply; encodeBarcode
        // then uses height 100.
        if(this.params.length == 1){
            this.barcodeType = "code39";
            this.barcodeData = this.params[0];
            this.orientation = "landscape";
        }else if(this.params.length == 2){
            this.barcodeType = this.params[0];
            this.barcodeData = this.params[1];
            this.orientation = "landscape";
        }else if(this.params.length == 3){
            this.barcodeType = this.params[0];
            this.barcodeData = this.params[1];

            // Options split on ':' into orientation[:width:height[:fore:back]], for example
            // "portrait:300:80:#000000:#FFFFFF".
            String[] tmpParams = this.params[2].split("\\:");
            // Sub-field counts other than 1, 3 or 5 keep the blank orientation (no rotation), size
            // 0 and the default black-on-white colors.
            if(tmpParams.length == 1){
                // An orientation given alone comes with a 100x100 size.
                this.orientation = tmpParams[0];
                this.width = 100;
                this.height = 100;
                this.foregroundColor = Color.WHITE;
                this.backgroundColor = Color.BLACK;
            }else if(tmpParams.length == 3){
                this.orientation = tmpParams[0];
                // A non-numeric value zeroes both sizes before the checks below, so
                // "landscape:abc:50" ends as 100x100.
                try {
                    this.width = Integer.parseInt(tmpParams[1]);
                    this.height = Integer.parseInt(tmpParams[2]);
                }catch (Exception e){

                    this.width = 0;
                    this.height = 0;
                }

                if(this.width <= 0){
                    this.width = 100;
                }

                if(this.height <= 0){
                    this.height = 100;
                }

                this.foregroundColor = Color.WHITE;
                this.backgroundColor = Color.BLACK;

            }else if(tmpParams.length == 5){
                this.orientation = tmpParams[0];
                try {
                    this.width = Integer.parseInt(tmpParams[1]);
                    this.height = Integer.parseInt(tmpParams[2]);
                }catch (Exception e){
                    this.width = 0;
                    this.height = 0;
                }

                if(this.width <= 0){
                    this.width = 100;
                }

                if(this.height <= 0){
                    this.height = 100;
                }

                // Colors starting with '#' go through Color.parseColor; others are read as decimal
                // ARGB integers, for example -16777216 for opaque black.
                if(tmpParams[3].startsWith("#")){
                    this.foregroundColor = Color.parseColor(tmpParams[3]);
                }else {
                    this.foregroundColor = Integer.parseInt(tmpParams[3]);
                }

                if(tmpParams[4].startsWith("#")){
                    this.backgroundColor = Color.parseColor(tmpParams[4]);
                }else {
                    this.backgroundColor = Integer.parseInt(tmpParams[4]);
                }
            }
        }

        // Runs on every path past the checks above, including params with more than three parts,
        // where type and data stay empty.
        saveResult();

    }

    @Override
    public void onRequestPermissionsResult(int a_nRequestCode, String[] a_sPermissions, int[] a_nGrantResults) {

        // Only request code 4001 is handled; saveResult runs only when every grant succeeded, and
        // otherwise the activity closes without a result.
        if (a_nRequestCode == 4001) {
            boolean bPermissionAllowed = true;

            if(a_nGrantResults[0] == PackageManager.PERMISSION_GRANTED){
                for (int i = 0; i <a_nGrantResults.length; i++) {
                    // Grant필드의 승인정보값이 Permission Denied인 경우(승인되지 않은 권한정보인 경우 해당 권한을 체크)
                    if (a_nGrantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bPermissionAllowed = false;
                        break;
                    }
                }
            }else{
                bPermissionAllowed = false;
            }


            if(bPermissionAllowed) {
                saveResult();
            }else{
                finish();
            }
        }
    }

}
