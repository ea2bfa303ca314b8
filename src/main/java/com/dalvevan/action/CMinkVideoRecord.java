package com.dalvevan.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import com.dalvevan.IMinkDefine;

// 동영상 촬영 Activity.
public class CMinkVideoRecord extends Activity {
	private String      m_sFormId = "";
	
	Context   m_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d("MinkTrace", "onCreate savedInstanceState : " + savedInstanceState);

		m_context     = this;
		// Launch the camera only on first creation. After a recreation the pending result is
		// delivered to the new instance, and formid comes back through onRestoreInstanceState.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			
			// The caller must start this activity with extras holding "formid". Without any
			// extras, getExtras returns null and this line throws.
			m_sFormId = extras.getString("formid");
			
			openCameraVideo();
		}
	}

	// 화면 조정에 따른 재생성 시에 저장해놓을 데이터가 있다면 넣는다. ///////////////
	public void onSaveInstanceState(Bundle outState) {
		Log.d("MinkTrace", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putString("formid", m_sFormId);
	}
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("MinkTrace", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		m_sFormId = savedInstanceState.getString("formid");
	}
	
	// 카메라 처리 ////////////////////////////////////////////////////////////////
	private void openCameraVideo() {
		Log.d("MinkTrace", "openCameraVideo");
		try {
			// Request code 10021 must match the check in onActivityResult.
			startActivityForResult(new Intent("android.media.action.VIDEO_CAPTURE"), IMinkDefine.MINK_VIDEO_RECORD);
		} catch (Exception ex) {
			Log.e("MinkError", "openCamera Error : " + ex.getMessage());
		}
	}
	
	// 콜백 처리 ////////////////////////////////////////////////////////////////
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("MinkTrace", "requestCode : " + requestCode);
		Log.d("MinkTrace", "resultCode : "  + resultCode);
	
		if (requestCode == IMinkDefine.MINK_VIDEO_RECORD) {
			if (resultCode == RESULT_OK) {
				// 가장 최근의 동영상 정보를 반환한다.
				Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
				Cursor cursor = null;

                String PATH = "";
                
				try {
					Uri returned = (data != null) ? data.getData() : null;
					if (returned != null && "content".equals(returned.getScheme())) {
						uri = returned;
					}
					cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media._ID);
					// The URI returned by the camera is used when present. Otherwise rows are ordered
					// by _ID, so the last row of the external video table is the newest recording.
					if (cursor != null && cursor.moveToLast()) {
						PATH = cursor.getString(0);
						cursor.getInt(1);
						cursor.close();
					} else {
						PATH = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// On success the result is "formid|path". Any failure returns "" with
				// RESULT_CANCELED.
				if (!PATH.equals("")) {
					Intent intent = getIntent();
					intent.putExtra("result", m_sFormId + "|" + PATH);
					setResult(RESULT_OK, intent);
				} else {
					Intent intent = getIntent();
					intent.putExtra("result", "");
					setResult(RESULT_CANCELED, intent);
				}
			} else {
				Intent intent = getIntent();
				intent.putExtra("result", "");
				setResult(RESULT_CANCELED, intent);
			}

			// Finishes only for this request code. Other results leave the activity open.
			finish();
		}
	}
}
