/*
 * Uploads one file as a multipart POST off the UI thread and reports the outcome to a listener.
 * The constructor stores the URL, form field name and path, records the file size, installs a
 * StrictMode policy that only logs disk and network access, and shows a progress dialog at once.
 * doInBackground hands the stored values to HttpFileUpload and returns its result. onPostExecute
 * closes the dialog and calls uploadFail or uploadSuccess on the listener from setEvent, which
 * must be set before the task finishes.
 */
package com.dalvevan.uploader.mgr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.action.CMinkUploadFile;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.uploader.IUploadEvent;

import java.io.File;

/**
 *
 * 파일 업로드를 수행하는 AsyncTask 상속 클래스
 * 
 *
 */
public class HttpUploadFileAsync extends AsyncTask<String, Integer, String>
{
  Context m_context;
  private IUploadEvent iUploadEvent = null;
  String urlString = "";
  String fileName = "";
  String filePath = "";
  
  int mTotalValue;			// 현재 진행된 value 값.
  int m_totalFileSizes;	// 전송할 모든 파일의 크기
  
  //업로드 진행사항을 표시해주는 다이얼로그
  ProgressDialog	m_ProgressDlg = null;
  
  //
  // 생성자
  //
  public HttpUploadFileAsync(Context context, String serverURL, String fname, String fpath)
  {
    m_context = context;
    mTotalValue = 0;
    m_totalFileSizes=0;
    
    //디스크/네트워크 접근을 감지하여 로그로 남기는 정책 설정
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
    // The policy applies to whichever thread runs the constructor, normally the UI thread, and
    // violations are only logged.
    StrictMode.setThreadPolicy(policy);
    
    urlString = serverURL;
    
    fileName = fname;
    filePath = fpath;
    
    // Only records the size into m_totalFileSizes. The file itself is opened again by
    // HttpFileUpload during doInBackground.
    addFile(fname, fpath);
    
    // The dialog appears as soon as the task is constructed, so construction must happen on a
    // thread that can create UI.
    showProgress("파일을 업로드 중입니다.");
  }
  //
  // 이벤트 클래스 설정해주기
  //
  public void setEvent(CMinkUploadFile eventListener)
  {
	  iUploadEvent = eventListener;
  }
  
  //
  // 전송할 파일의 크기 저장
  //
  public void addFile(String name, String filePath)
  {
      try
      {
          if(name != null && name.length() > 0
                  && filePath != null && filePath.length() > 0)
          {
              File file = new File(filePath);
              if(file.exists() && file.isFile())
              {
            	  // Cast to int. A missing path, a directory or an empty name leaves the size at
            	  // 0.
            	  m_totalFileSizes = (int) file.length();
              }
          }
      }
      catch(Exception ignored){}
  }
  
  //
  // 모든 action 실행이 종료
  //
  @Override
  protected void onPostExecute(String result)
  {
	  CMinkLogMan.WriteT("onPostExecute().....................................................");
	  CMinkLogMan.WriteT(result);
	  
	  hideProgress();
	  
	  if(result != null)
	  {
	      // upload() returns the literal "ERROR" when it catches any exception; otherwise it
	      // returns the response body decoded as UTF-8.
	      if("ERROR".equals(result))
	    	  iUploadEvent.uploadFail();
	      else
	    	  iUploadEvent.uploadSuccess(result);
	  }
  }

  //
  // background 실행되고 있는 steps 결과를 return
  //
  @Override
  protected void onProgressUpdate(Integer... values) 
  {
	  int value = Integer.parseInt(values[0].toString());
	  
	  // Each value is treated as a byte increment added to the running total.
	  mTotalValue += value;
	  
	  CMinkLogMan.WriteT( "onProgressUpdate()========================================");
	  CMinkLogMan.WriteT( "파일의 전체 value :: " + value );
	  CMinkLogMan.WriteT( "파일의 전체 mTotalValue :: " + mTotalValue );
	  
	  // Example: 2048 of 8192 bytes gives 25.0. If the size is 0, float division yields Infinity
	  // or NaN rather than throwing.
	  float progress = (mTotalValue / (m_totalFileSizes*1.0f)) * 100.0f;
	  CMinkLogMan.WriteT( "progress per :: " + progress +"/"+m_totalFileSizes);
	  
	  super.onProgressUpdate(values);
  }

  //
  // background task 호출되었을때.. 
  // 
  @Override
  protected String doInBackground(String... params)
  {
	// The execute arguments are ignored; the URL, name and path come from the constructor fields.
	HttpFileUpload fileUpload = new HttpFileUpload(urlString,fileName,filePath);
	String result = fileUpload.upload();


	   return result; 
  }

	public void hideProgress()
	{
		// Clearing the reference makes repeat calls do nothing.
		if ( m_ProgressDlg != null )
		{
			m_ProgressDlg.setOnKeyListener(null);
			m_ProgressDlg.dismiss();
			m_ProgressDlg = null;
		}
	}
	
	//
	// Progress 창 띄우기
	//
	void showProgress(String mssage)
	{
		// A negative theme id selects the default dialog style.
		int theme = CMinkUtils.getResourceThemeStyle(m_context, true);
		if ( theme < 0 )
		{
			m_ProgressDlg = new ProgressDialog(m_context);
		}else 
		{
			m_ProgressDlg = new ProgressDialog(m_context,theme);
		}
		
		m_ProgressDlg.setOnKeyListener( new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
			{
				// Consuming back-key presses keeps the dialog open even though setCancelable(true)
				// is set.
				if (event.getAction() == KeyEvent.ACTION_DOWN )
				{
					if (keyCode == KeyEvent.KEYCODE_BACK )
					{
						return true;
					}
				}
				return false;
			}
		});
		m_ProgressDlg.setMessage(Html.fromHtml("<font color=white>"+mssage+"</font>"));
		m_ProgressDlg.setIndeterminate(true);
		m_ProgressDlg.setCancelable(true);
		m_ProgressDlg.show();
		CMinkUtils.setDialogStyle(m_context, m_ProgressDlg, true);
	}
  
}
