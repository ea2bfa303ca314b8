/*
 * Runs one multipart upload off the main thread and reports each stage to the handler it was
 * given. onPreExecute sends 7000 to show progress. doInBackground builds a
 * MiCMultipartFormRequester from the stored URL, extra parameters and file list, sends it and
 * collects the server's reply. onPostExecute sends 7001, then either 4000 with the joined IDs or
 * 4004 with an error text. setFileInfo must be called before execute, since a null list ends the
 * background work with an error, and byte counts from the request arrive through
 * callPublishProgress and become 6000 percentage messages.
 */
package com.calralix.ext.app.mink.uploader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.calralix.core.jcore.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class MiUploadFileAsync extends AsyncTask<String, Integer, Long> 
{
	/**
	 * Any non-null value makes onPostExecute report failure, whatever reply was read.
	 */
	private String mErrorMsg		= null;

	int mTotalValue					= 0;
	private Context m_context;
	private String m_serverurl;

	private Handler m_handler;
	int m_totalFileSizes;
	String m_Params;

	private ArrayList<MiCFileData> aryFileInfo;

	/**
	 * Holds the server's reply lines joined by "^"; it stays null until a response is read.
	 */
	private StringBuffer sbLine = null;
	
	public MiUploadFileAsync(Context c, Handler h, String url,int totalFileSizes,String Params)
	{		
		m_context = c;
		m_handler = h;
		m_serverurl = url;
		m_totalFileSizes = totalFileSizes;
		m_Params = Params;
	}	
	
	private void clearFileList()
	{
		aryFileInfo = null;
	}
	
	
	/**
	 * Public bridge so the request, which cannot call AsyncTask's protected publishProgress, can
	 * report bytes written.
	 */
	public void callPublishProgress(int progress)
	{
		publishProgress(progress);
	}	
	
	@Override
	protected Long doInBackground(String... params) 
	{	
		D.w("doInBackground().....................................................");
		
		BufferedReader br = null;
	
		String httpUrl = this.m_serverurl;
		
		D.w("FileUpload Server URL : "+httpUrl);

		if (aryFileInfo == null)
		{
			mErrorMsg = "FilePath Info is null";			
			return null;
		}
		
		MiCMultipartFormRequester request = null;	
		
		try
		{																					
			// 서버 전송
			request = new MiCMultipartFormRequester(httpUrl);
			
			// The extra parameters go in a text part named "file" ahead of the file parts, which
			// are named file0, file1 and so on in list order.
			if(m_Params.isEmpty() == false)
				request.addParam("file", m_Params);
		}
		catch (MalformedURLException e)
		{
			mErrorMsg = e.getMessage();
			D.w("doInBackground error :: "+mErrorMsg);
			return null;
		}
		
		for (int i=0;i < aryFileInfo.size();i++ )
		{
			request.addFile("file"+i, aryFileInfo.get(i).getFilePath());	
			D.w("파일의 Path 를 MultiPart 데이터에 세팅 :: "+aryFileInfo.get(i).getFilePath());						
		}
		
		D.w("파일의 전체 Total Size :: "+m_totalFileSizes);
		
		try 
		{						
			final InputStream response = request.sendPost(new MiUploadFileAsync(this.m_context, this.m_handler, this.m_serverurl, this.m_totalFileSizes,this.m_Params), m_totalFileSizes);


			br = new BufferedReader(new InputStreamReader(response));
			String line = "";
			sbLine = new StringBuffer();
			
			// Each line loses everything up to and including its first "=", and lines are joined
			// with "^", so "id=12" and "id=34" become "12^34". A line without "=" is kept whole,
			// because indexOf returns -1 and substring(0) returns the full line.
			while ((line = br.readLine()) != null)
			{
				// 업로드 된 파일의 ID 값을 가져온다. ^ 로 잇는다.
				if(sbLine.toString().equals("") == false)
						sbLine.append("^");
				
				try
				{
					line = line.substring(line.indexOf("=")+1);	
				}
				catch (Exception e)
				{
				}				
				
				sbLine.append(line);
				D.w("서버에서 받은 업로드 attach ID : "+line);	
			}
			// Returning here still runs the finally block, which disconnects and closes the
			// reader.
			return null;
		} 
		catch (IOException e)
		{	
			D.w("Error :: "+e.toString());
			mErrorMsg = e.getMessage();			
		}
		
		
		finally 
		{
			// request is non-null here because a malformed URL returns before this try.
			request.disconnect();
			
			if (br != null)
			{
				try
				{
					br.close();
				} 
				catch (Exception e)
				{
					D.w("Error :: "+e.toString());
     				mErrorMsg = e.getMessage();
					return null;
				} 
			}
		}

		// onPostExecute ignores this value; the outcome is decided by mErrorMsg and sbLine.
		return (long) 0;
	}
	
	@Override
	protected void onPostExecute(Long result) 
	{
		D.w("===== onPostExecute().....................................................");

		// 파일 리스트를 클리어 한다.
		clearFileList();
		
		// The handler processes messages in the order sent, so the progress dialog is gone before
		// the result dialog for 4000 or 4004 appears.
		m_handler.sendEmptyMessage(7001);
		
		Message msg = new Message();
		
		if (mErrorMsg != null)
		{
			msg.what = 4004; 
			msg.obj  = mErrorMsg;   				
		}
		else
		{
			// -------------------------
			// 성공시 업로드한 파일에 대한 ATTACH ID를 전달한다.
			if (sbLine != null && sbLine.length() > 0)
			{
				String attachIds = sbLine.toString();
				msg.what = 4000; 
				msg.obj  = attachIds;		
				D.w("======= Upload Completed."+ sbLine.toString());
			}
			else
			{
				msg.what = 4004; 
				msg.obj  = mErrorMsg;   				
			}
		}
		
		m_handler.sendMessage(msg);											
				
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		int currentVolueme = Integer.parseInt(values[0].toString());
		mTotalValue += currentVolueme;
		
		
		D.w( "onProgressUpdate()========================================");
		D.w( "파일의 전체 value :: "+currentVolueme);		
		D.w( "파일의 전체 mTotalValue :: "+mTotalValue);
		D.w( "파일의 전체 m_totalFileSize :: "+m_totalFileSizes);
		
		
		// Gives the percent of the expected total; for example, 4096 of 16384 bytes gives 25. A
		// total of zero makes the division infinite or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		float progress = (((float)mTotalValue/(float)(m_totalFileSizes*1.0)) * 100);

		Message msg = new Message();			
		msg.what = 6000;   
		msg.arg1  = (int) progress;

		m_handler.sendMessage(msg);
					
		D.w("progress per :: "+progress+"/"+m_totalFileSizes);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() 
	{
		D.w("onPreExecute().....................................................");
		
		// 프로그레스를 보여주도록 한다.
		m_handler.sendEmptyMessage(7000);

		super.onPreExecute();
	}

	public void setFileInfo(ArrayList<MiCFileData> list)
	{
		this.aryFileInfo = list;
	}	
}
