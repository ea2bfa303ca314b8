/*
 * Uploads a list of files in one multipart POST on a background thread and passes each stage to a
 * Handler as a message. onPreExecute asks the handler to show progress, and onProgressUpdate turns
 * byte counts into percentages. onPostExecute hides progress and sends either a success message
 * with the parsed server reply or a failure message with the stored error text. setFileInfo must
 * be called before execute, because doInBackground reads that list.
 */
package com.dalvevan.uploader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 멀티파트를 이용한 File 전송 클래스 (기본:AsyncTask)
 */
public class UploadFileAsync extends AsyncTask<String, Integer, Long> {
	private Context m_context;
	private String m_serverurl;
	private Handler m_handler;
	private String mErrorMsg = null;
	private ArrayList<CFileData> aryFileInfo;
	/**
	 * Running sum of bytes reported through callPublishProgress, divided by m_totalFileSizes in
	 * onProgressUpdate.
	 */
	int mTotalValue = 0;
	int m_totalFileSizes;
	/**
	 * Server reply joined with "^"; it stays null if the request fails before the reply is read.
	 */
	private StringBuffer sbLine = null;
	

	public UploadFileAsync(Context context, Handler handler, String sServerURL, int totalFileSizes) {
		m_context = context;
		m_handler = handler;
		m_serverurl = sServerURL;
		m_totalFileSizes = totalFileSizes;
	}

	public void setFileInfo(ArrayList<CFileData> fileInfo) {
		aryFileInfo = fileInfo;
	}

	@Override
	protected Long doInBackground(String... sUrl) {
		
		CMinkLogMan.WriteT("doInBackground().....................................................");
        String strServerURL = m_serverurl;
        BufferedReader input = null;
        CMinkLogMan.WriteT("FileUpload Server URL : " + strServerURL);
        
		// Without setFileInfo the task records an error, and onPostExecute then reports failure.
		if(aryFileInfo == null) {
			mErrorMsg = "FilePath Info is null";
			return null;
		}

		CMultipartFormRequester request = null;

		
		try {
			request = new CMultipartFormRequester(strServerURL);
		} catch (MalformedURLException e) {
			mErrorMsg = e.getMessage();
			CMinkLogMan.WriteT("doInBackground error :: " + mErrorMsg);
			return null;
		} 

		// Each file gets the part name "file0", "file1" and so on, in list order.
		for(int i = 0; i < aryFileInfo.size(); i++)
		{
			request.addFile("file"+i, aryFileInfo.get(i).getFilePath());
			CMinkLogMan.WriteT("파일의 Path 를 MultiPart 데이터에 세팅 :: " + aryFileInfo.get(i).getFilePath());
		}
		CMinkLogMan.WriteT("파일의 전체 Total Size :: " + m_totalFileSizes);

		// 진행률 전달용 작업 객체
		UploadFileAsync thread = new UploadFileAsync(m_context, m_handler, m_serverurl, m_totalFileSizes);
		
		try {
			InputStream response = request.sendPost(thread, m_totalFileSizes);
			input = new BufferedReader(new InputStreamReader(response));
			sbLine = new StringBuffer();
			String line = null;
			while ((line = input.readLine()) != null) {
			    // Only the text after the first "=" of each line is kept, joined with "^": replies
			    // "id=12" and "id=34" give "12^34". A line without "=" stays whole, since indexOf
			    // returns -1 and substring(0) returns the line.
			    if(!sbLine.toString().equals("")) sbLine.append("^");
			    try{
			    	int nFind = line.indexOf("=");
			    	line = line.substring(nFind+1);
			    }catch(Exception  e){	
			    	
			    }
			    sbLine.append(line);
			    CMinkLogMan.WriteT("서버에서 받은 업로드 attach ID : " + line);
			}
		} catch (IOException e) {
			CMinkLogMan.WriteT("Error :: " + e.toString());
			// An IOException's message may be null; then the outcome is decided by whether any
			// reply text was read.
			mErrorMsg = e.getMessage();
			e.printStackTrace();
		} finally{
			//Disconnect the http urlconnection
			request.disconnect();
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					CMinkLogMan.WriteT("Error1 :: " + e.toString());
					mErrorMsg = e.getMessage();
					return null;
				}
			}
		}
		

        // The return value is unused; onPostExecute reads the result from mErrorMsg and sbLine
        // instead.
        return null;
	}

	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Long result) {
		CMinkLogMan.WriteT("onPostExecute().....................................................");

	    clearFileList();
	    
        // Progress is hidden before the result message is queued, so the handler processes them in
        // that order.
        m_handler.sendEmptyMessage(CFileManagerDefine.UPLOAD_FILE_HIDE_PROGRESS);
        Message msgResult = new Message();

       
        if (mErrorMsg != null) {
            msgResult.what = CFileManagerDefine.UPLOAD_FILE_FAIL;
            msgResult.obj = mErrorMsg;
        } else {
            CMinkLogMan.WriteT("Upload Completed.");
            
            if(sbLine!= null && sbLine.length() > 0){
                String responseMsg = sbLine.toString();
                msgResult.what = CFileManagerDefine.UPLOAD_FILE_SUCCESS;
                msgResult.obj = responseMsg;
            }else{
                // No error and no reply text still counts as failure, here with a null message.
                msgResult.what = CFileManagerDefine.UPLOAD_FILE_FAIL;
                msgResult.obj = mErrorMsg;
            }
            
        }
        
        m_handler.sendMessage(msgResult);


		super.onPostExecute(result);
		
	}

	@Override
	protected void onPreExecute() {
	
		CMinkLogMan.WriteT("onPreExecute().....................................................");

		m_handler.sendEmptyMessage(CFileManagerDefine.UPLOAD_FILE_SHOW_PROGRESS);
		
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		final String except = values[0].toString();
		int value = Integer.parseInt(except);
		mTotalValue  += value;
		
		CMinkLogMan.WriteT("onProgressUpdate()========================================");
		CMinkLogMan.WriteT("파일의 전체 value :: " + value);
		CMinkLogMan.WriteT("파일의 전체 mTotalValue :: " + mTotalValue);
		CMinkLogMan.WriteT("파일의 전체 m_totalFileSize :: " + m_totalFileSizes);
		
		// Percentage of all file bytes sent: with 20000 total bytes and 8192-byte reads it gives
		// 40.96, 81.92 and 100, sent as 40, 81 and 100.
		float par = (float)mTotalValue/(m_totalFileSizes*1.0f);
		par = par * 100;
		
		Message msg = new Message();
		msg.what = CFileManagerDefine.UPLOAD_FILE_LOADING;
		msg.arg1 = (int)par;
		m_handler.sendMessage(msg);
		CMinkLogMan.WriteT("progress per :: " + par + "/" + m_totalFileSizes);
		super.onProgressUpdate(values);
	}

	/**
	 * Lets CMultipartFormRequester report each chunk it writes, since publishProgress is
	 * protected.
	 */
	public void callPublishProgress(int value) {
		publishProgress(value);
	}
	
	private void clearFileList()
	{
		// Drops only this task's reference; the list itself is emptied by the handler in
		// CMinkUploader.
		aryFileInfo = null;			
	}
	
}
