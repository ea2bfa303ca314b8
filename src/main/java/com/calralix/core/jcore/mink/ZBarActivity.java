/*
 * Scans barcodes from the camera preview with ZBar and returns formId|data as the activity result.
 * onCreate reads the mode and prompt from params, opens the camera, and configures the scanner for
 * QR only or for every type except QR. It also adds a CameraPreview and two white guide lines.
 * Each preview frame goes through previewCallback; the first frame that yields a symbol sets
 * scanning to false, stops the preview and finishes with the result. autoFocusCallback and
 * autoFocusRunnable repeat autofocus once a second while scanning is true. onPause releases the
 * camera and onResume reopens it.
 */
package com.calralix.core.jcore.mink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minkcomm.CMinkLogMan;
import com.calralix.viewer.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ZBarActivity extends Activity {
    /**
     * Shared by the callbacks and set to null by releaseCamera.
     */
    private Camera camera;
    ImageScanner scanner;
    private Handler handler;
    private CameraPreview preview;
    private String params;
    private String formId;
    private boolean resultFound = false;
    /**
     * Checked by autoFocusRunnable; it is cleared on a hit and on release, which stops the focus
     * loop.
     */
    private boolean scanning = true;
    
    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
	        if (scanning) {
	        	camera.autoFocus(autoFocusCallback);
	        }
        }
    };
    
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
      public void onPreviewFrame(byte[] data, Camera camera) {
         Camera.Parameters parameters = camera.getParameters();
         Camera.Size size = parameters.getPreviewSize();
         // Y800 is ZBar's 8-bit greyscale format, so the scanner reads the first width*height
         // bytes of the frame as luminance.
         Image barcode = new Image(size.width, size.height, "Y800");
         barcode.setData(data);
         // scanImage returns the number of symbols found; 0 means scanning continues on the next
         // frame.
         int result = scanner.scanImage(barcode);
         
         if (result != 0) {
            scanning = false;
            // Clearing the callback before stopping keeps later frames from reaching the scanner.
            ZBarActivity.this.camera.setPreviewCallback(null);
            ZBarActivity.this.camera.stopPreview();

            Symbol sym;
            for (Symbol symbol : scanner.getResults()) {
            	sym = symbol;    	
		    	CMinkLogMan.WriteT(" 바코드 스캔 결과값 :: " + sym.getData());
		    	Intent returnIntent = getIntent();
		        // The result is formId|decoded text.
		        returnIntent.putExtra("result",formId + "|" + sym.getData());
		        setResult(Activity.RESULT_OK,returnIntent);
		    	finish();
		    	resultFound = true;
            }  
         }
      }
   };
   
   Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
      public void onAutoFocus(boolean success, Camera camera) {
        // Posts the next focus attempt 1000 ms later, whether or not focus succeeded.
        handler.postDelayed(autoFocusRunnable, 1000);
      }
   };
    
   /**
    * Returns null if the camera cannot be opened; the exception is dropped.
    */
   public static Camera openCamera() {
      Camera c = null;
      try {
         c = Camera.open();
      } catch (Exception e) {
      }
      return c;
   }
    
   /**
    * Does nothing when camera is already null, so onPause followed by onDestroy releases it only
    * once.
    */
   private void releaseCamera() {
      if (camera != null) {
    	 scanning = false;
     	 camera.setPreviewCallback(null);
         camera.release();
         camera = null;
      }
   }
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Bundle extras = getIntent().getExtras();
      formId = extras.getString("formid");
      params = extras.getString("params");      
      String sMode = "";
      String sMsg = "";
      // params is mode or mode|message; a single part uses a default prompt, and more than two
      // parts leave both mode and message empty.
      if(params != null && !params.equals("")) {        
        String [] mgrParams = params.split("\\|");
        if(mgrParams.length == 1) {
            sMode = mgrParams[0];
            sMsg = "바코드 또는 QR코드를 인식합니다.";
        } else if(mgrParams.length == 2) {
      	  sMode = mgrParams[0];
            sMsg = mgrParams[1];
        }
      }
      setContentView(R.layout.zbar_main);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       
      handler = new Handler();
      
      camera = openCamera();
      
      scanner = new ImageScanner();
      // Config target 0 is Symbol.NONE, so density 3 applies to every symbology and the scanner
      // checks every third row and column.
      scanner.setConfig(0, Config.X_DENSITY, 3);
      scanner.setConfig(0, Config.Y_DENSITY, 3);
      // A mode of qr, in any case, disables all types and then enables QR; any other mode only
      // disables QR.
      if(sMode.equalsIgnoreCase("qr")) {
    	  scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
    	  scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
      } else {
    	  scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 0);
      }   

      preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
      FrameLayout preStage = (FrameLayout) findViewById(R.id.cameraPreview);
      preStage.addView(preview);
      float dp = getResources().getDisplayMetrics().density;
      FrameLayout.LayoutParams para;
  	  FrameLayout line;
  	  line = new FrameLayout(this);  		
  	  line.setBackgroundColor(Color.WHITE);
  	  para = new FrameLayout.LayoutParams(1 , -1, Gravity.LEFT);    	 
  	  para.leftMargin = (int) (20 * dp);
  	  para.topMargin = (int) (30 * dp);
  	  para.bottomMargin = (int) (50 * dp);
  	  preStage.addView(line,para);
  
  	  line = new FrameLayout(this);  		
  	  line.setBackgroundColor(Color.WHITE);
  	  para = new FrameLayout.LayoutParams(1 , -1, Gravity.RIGHT );    	 
      para.rightMargin = (int)(20 * dp);
      para.topMargin = (int) (30 * dp);
      para.bottomMargin = (int) (50 * dp);
  	  preStage.addView(line,para);
  	  
  	  TextView descText = (TextView)findViewById(R.id.descText);
  	  descText.setText(sMsg);
   }
   
    public void onDestroy(){
	    super.onDestroy();
	    this.releaseCamera();
    }
    
	public void onPause() {
         super.onPause();
         // Removing the pending runnable stops the focus loop before the camera is released.
         handler.removeCallbacks(autoFocusRunnable);
         ((FrameLayout) findViewById(R.id.cameraPreview)).removeView(preview);
         this.releaseCamera();
	}

	public void onResume() {
         super.onResume();
         // camera is null only after onPause, so the first onResume keeps the camera from
         // onCreate; the new preview goes in at index 0, beneath the guide lines.
         if (camera == null) {
             camera = openCamera();
             scanning = true;
             preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
             ((FrameLayout) findViewById(R.id.cameraPreview)).addView(preview, 0);
         }
	}
}
