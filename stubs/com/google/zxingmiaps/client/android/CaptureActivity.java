/*
 * Stand-in for com.google.zxingmiaps.client.android.CaptureActivity, the camera barcode capture
 * screen, which no registry serves. The camera is a device and is not rebuilt here: the screen
 * closes at once with RESULT_CANCELED and no SCAN_RESULT, as when the user backs out.
 */
package com.google.zxingmiaps.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
