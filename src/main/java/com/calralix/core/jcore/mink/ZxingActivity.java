/*
 * Launches the zxing CaptureActivity and posts the scanned text to MinkConnect under code 129
 * instead of returning an activity result. onCreate reads formid and params, takes an optional
 * prompt from the second |-separated part, and starts the scan through scanLauncher. The callback
 * posts formId|text on success and finishes in every case.
 */
package com.calralix.core.jcore.mink;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.google.zxingmiaps.client.android.CaptureActivity;
import com.calralix.viewer.R;

public class ZxingActivity extends FragmentActivity {
    private String formId = "";
    private String scan_mode = "";
    String scanMessage = "";

    /**
     * Registered in a field initializer, which runs before onCreate, because
     * registerForActivityResult must be called before the activity starts.
     */
    ActivityResultLauncher scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                public void onActivityResult(ActivityResult activityResult) {
                    int resultCode = activityResult.getResultCode();
                    Intent data = activityResult.getData();
                    // A cancel or missing data posts nothing, but finish still runs.
                    if (resultCode == RESULT_OK && data != null) {
                        Log.d("MinkTrace", "CMinkScan SCAN_RESULT : " + data.getStringExtra("SCAN_RESULT"));
                        try {
                            MinkConnect.postResult(129, formId + "|" + data.getStringExtra("SCAN_RESULT"));
                        } catch (Exception e) {
                            Log.e("MinkError", e.getMessage());
                            // If an exception occurs, an empty string is posted under the same
                            // code.
                            MinkConnect.postResult(129, "");
                        }
                    }
                    finish();
                }
            });

    private void startScan() {
        try{   
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            // The intent always asks for SCAN_MODE ALL; scan_mode is only logged.
            intent.putExtra("SCAN_MODE", "ALL");
            intent.putExtra("msg", scanMessage);
            scanLauncher.launch(intent);     
        } catch(Exception ex) {
            Log.e("MinkError", "openScan Error : " + ex.getMessage());
        } 

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        formId = extras.getString("formid");
        String param = extras.getString("params");
        // Only params equal to qr, in any case, select QR_CODE_MODE, and the assignment after
        // setContentView sets PRODUCT_MODE regardless.
        if(param != null && param.toLowerCase().equals("qr")) {
            scan_mode = "QR_CODE_MODE";
        } else {
            scan_mode = "PRODUCT_MODE";
        }

        // Example: params x|Scan the label gives the scanMessage "Scan the label", which is passed
        // on as the msg extra.
        if (param != null && param.split("\\|").length > 1)
            scanMessage = param.split("\\|")[1];

        setContentView(R.layout.zbar_main);
        scan_mode = "PRODUCT_MODE";
        Log.d("MinkTrace", "///////////////////////////////////////////////////SCAN_MODE : " + scan_mode);
        startScan();        
    }

}
