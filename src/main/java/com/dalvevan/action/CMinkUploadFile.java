/*
 * Uploads the files named in the "filepath" extra to the "serverurl" extra through CMinkUploader,
 * with this activity registered as the IUploadEvent receiver. Each upload callback writes
 * "formid|response" into the launching intent as the result, then closes with no transition
 * animation.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalvevan.uploader.CFileManagerDefine.FileUploadDialog;
import com.dalvevan.uploader.CMinkUploader;
import com.dalvevan.uploader.IUploadEvent;
import com.dalvevan.uploader.mgr.HttpUploadFileAsync;

import java.util.ArrayList;

public class CMinkUploadFile extends Activity implements IUploadEvent
{
	
	private String				m_sFormId = "";
	private String				m_sServerURL = "";
	private FileUploadDialog mResData;
	private String				m_sFlag = "0";
	
	private ArrayList<String> m_arrFileList = null;
	   
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		
		m_sFormId = intent.getStringExtra("formid");		
		m_sServerURL = intent.getStringExtra("serverurl");		
		
		String sFilePath = intent.getStringExtra("filepath");		

		// Example: "/a/x.jpg^/a/y.jpg:1" gives flag "1" and the files "/a/x.jpg" and "/a/y.jpg". A
		// value with no ':' keeps the default flag "0".
		String [] arrTmp = sFilePath.split(":");
		if(arrTmp.length>1)
		{
			m_sFlag = arrTmp[1];
		}
		
		String fPath[] = arrTmp[0].split("\\^");
		m_arrFileList = new ArrayList<String>();
		for(int i=0; i<fPath.length; i++)
			m_arrFileList.add(fPath[i]);
		
		
		// The serializable dialog resources are passed unchanged to the uploader.
		mResData = (FileUploadDialog)intent.getSerializableExtra("dialog_resources");

		startUpload(m_sServerURL, m_arrFileList, mResData);
	}
	
	private void startUpload(final String serverUrl, final ArrayList<String> fileArrayList, FileUploadDialog dialogMessage) 
	{
		CMinkUploader uploader= new CMinkUploader(this);
		
		uploader.upload(serverUrl, fileArrayList, dialogMessage, m_sFlag);		
	}

	/**
	 * This path sends only the first list entry through HttpUploadFileAsync, named by the text
	 * after its last '/'.
	 */
	private void startSingleFileUpload(final String serverUrl, final ArrayList<String> fileArrayList, FileUploadDialog dialogMessage) 
	{
		if(fileArrayList==null)
			return;
		
		String fileName = getFileNameSubstring(fileArrayList.get(0));
	    String filePath = fileArrayList.get(0);
	    HttpUploadFileAsync uploader= new HttpUploadFileAsync(this, serverUrl, fileName, filePath);     
	    uploader.setEvent(this);
	    uploader.execute();
	}	

	@Override
	public void uploadSuccess(String resultData) 
	{
		Intent i = getIntent();
		i.putExtra("result", m_sFormId + "|" + resultData);
		setResult(RESULT_OK, i);
		finish();
	    overridePendingTransition(0, 0);
	}

	@Override
	public void uploadFail() 
	{
		Intent i = getIntent();
		i.putExtra("result", m_sFormId + "|" + "");
		setResult(RESULT_OK, i);
		finish();
	    overridePendingTransition(0, 0);
	}    
	
	public String getFileNameSubstring(String str){
	    // Example: "/a/b/c.jpg" gives "c.jpg". With no '/', lastIndexOf returns -1, the start
	    // becomes 0, and the whole string is returned.
	    return str.substring(str.lastIndexOf('/')+1, str.length());
	}
}
