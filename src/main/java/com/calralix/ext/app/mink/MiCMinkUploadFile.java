/*
 * Activity that reads upload parameters from its launching Intent, turns the filepath extra into a
 * file list plus a flag, and passes them to MiCMinkUploader with itself as the event listener. The
 * uploader reports back through uploadSuccess or uploadFail. Each callback writes a "result" extra
 * onto the launching intent, sets the activity result and finishes, so the caller gets the outcome
 * through onActivityResult. startSingleFileUpload instead sends the first path through
 * HttpUploadFileAsync.
 */
package com.calralix.ext.app.mink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.dalvevan.uploader.CFileManagerDefine;
import com.calralix.ext.app.mink.uploader.MiCMinkUploader;
import com.calralix.ext.app.mink.uploader.MiIUploadEvent;
import com.calralix.ext.app.mink.uploader.mgr.HttpUploadFileAsync;

import java.util.ArrayList;

import app.dialog2.MessageUtil;

public class MiCMinkUploadFile extends Activity implements MiIUploadEvent {
	
	private String 							m_sFormId = "";
	private String 							m_sServerURL = "";
	/**
	 * Stays "0" unless the filepath extra carries a ":flag" suffix.
	 */
	private String 							m_sFlag = "0";
	private String							m_sParams = "";
	private ArrayList<String> 				m_arrFileList = null;
	private CFileManagerDefine.FileUploadDialog      			mResData ; 
	private boolean							isDialog = true;
	
	private void startUpload(String strServerURL, ArrayList<String> arrFileInfo , CFileManagerDefine.FileUploadDialog filedlg)
	{
		MiCMinkUploader minkUploader = new MiCMinkUploader(this);
		minkUploader.upload(strServerURL, arrFileInfo , filedlg, m_sFlag, m_sParams,  isDialog);
		

	}
	private void startSingleFileUpload(String strServerURL, ArrayList<String> arrFileInfo , CFileManagerDefine.FileUploadDialog filedlg)
	{


		if(arrFileInfo != null){
			
			// Uploads only the first entry, so the list needs at least one element.
			String fileNameExtension = getFileNameSubstring(arrFileInfo.get(0));
			
			
			String fileName = arrFileInfo.get(0);
			
			HttpUploadFileAsync async = new HttpUploadFileAsync(this,strServerURL , fileNameExtension , fileName);
			async.setEvent(this);
			async.execute();
		}
		
	}
	
	public String getFileNameSubstring(String fileName)
	{
		// Keeps the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; with no '/' the
		// index is -1 + 1 = 0 and the whole string is kept.
		String strFileNameExtension = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
		
		return strFileNameExtension;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		m_sFormId = intent.getStringExtra("formid");
		m_sServerURL = intent.getStringExtra("serverurl");
		m_sParams    = intent.getStringExtra("params");
		String strFilePath = intent.getStringExtra("filepath");
		String tmpFlag = intent.getStringExtra("dialog");
		// Only a "false" value, in any case, turns the dialog off; a missing or other value keeps
		// it on.
		if((tmpFlag != null) && ( tmpFlag.equalsIgnoreCase("false"))) isDialog = false;
		// The filepath extra must be present and has the form "path^path:flag", e.g.
		// "/a/x.jpg^/a/y.png:1" gives flag "1" and two paths; only the part after the first ':' is
		// used as the flag.
		String filePathTemp[] = strFilePath.split(":");
		if(filePathTemp.length > 1) {
			m_sFlag = filePathTemp[1];
		}
		
		// '^' is a regex metacharacter, so it is escaped for split.
		String filePaths[] = filePathTemp[0].split("\\^");
		m_arrFileList = new ArrayList<String>();
		for(int j =0 ;j < filePaths.length ; j++)
		{
			m_arrFileList.add(filePaths[j]);
		}
		
		mResData = (CFileManagerDefine.FileUploadDialog)intent.getSerializableExtra("dialog_resources");
		startUpload(m_sServerURL, m_arrFileList, mResData);
	}
	@Override
	public void uploadFail() {
		
		MessageUtil.showToastWithContext(this, "업로드 실패 ", Toast.LENGTH_LONG);

		Intent intent = getIntent();
		
		// A failure returns an empty result with RESULT_CANCELED.
		intent.putExtra("result", "");
		setResult(RESULT_CANCELED, intent);

		finish();
		
	}
	@Override
	public void uploadSuccess(String strReslt) {
		Intent intent = getIntent();
		
		// Success returns "formId|serverResult", e.g. "f01|OK".
		intent.putExtra("result", m_sFormId + "|" + strReslt);
		
		setResult(RESULT_OK, intent);

		finish();
	}
		
}
