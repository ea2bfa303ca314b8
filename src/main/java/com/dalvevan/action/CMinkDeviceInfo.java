package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvevan.comm.CMinkUtils;
import com.minkutil.CDateUtils;

/**
 * Returns the device information for the mink "DeviceInfo" command as "result":
 * "formid|model^os version^device id^language^time zone^tablet(true/false)".
 */
public class CMinkDeviceInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String formId = getIntent().getStringExtra("formid");
		if (formId == null) formId = "";

		String sInfo = CMinkUtils.getDeviceModel()
				+ "^" + CMinkUtils.getReleaseVer()
				+ "^" + CMinkUtils.getDeviceID(this)
				+ "^" + CMinkUtils.getLorsaNix_OS_Language(this)
				+ "^" + CDateUtils.getLocalTimeZone()
				+ "^" + (CMinkUtils.isTabletDevice(this) ? "true" : "false");

		Intent result = new Intent();
		result.putExtra("result", formId + "|" + sInfo);
		setResult(RESULT_OK, result);
		finish();
	}
}
