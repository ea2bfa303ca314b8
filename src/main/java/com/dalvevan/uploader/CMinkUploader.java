/*
 * Runs a multipart file upload for a host Context and reports the outcome back to that Context
 * through IUploadEvent. upload() builds file records from the given paths, then posts a message to
 * mHandler, which starts an UploadFileAsync. That task sends show, progress, hide and result
 * messages back to the same handler. The handler chooses between dialogs and direct callbacks from
 * m_sFlag, so upload() sets the flag and the dialog resources before any message is posted.
 */
package com.dalvevan.uploader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.comm.CMinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * uploader 라이브러리
 */
public class CMinkUploader {
	private final Context m_context;
	private CFileUploadUtils mUtils;
	private CFileManagerDefine.FileUploadDialog m_resData;

	private IUploadEvent iUploadEvent = null;
	public CMinkUploader(Context context)
	{
		this.m_context = context;
		// The Context must implement IUploadEvent, or this cast throws ClassCastException during
		// construction.
		iUploadEvent  = (IUploadEvent)context;
		aryFileInfo = null;
		// Relaxes the calling thread's StrictMode policy so disk and network work on that thread
		// is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitDiskReads().permitDiskWrites().permitNetwork().build();
        StrictMode.setThreadPolicy(policy); 
	}
	
	/**
	 * Records built by makeFileInfo for the current upload; the same list object is handed to the
	 * async task.
	 */
	private ArrayList<CFileData> aryFileInfo = null;
	private String m_sServerURL = "";
	/**
	 * Result-display mode set by upload(); on success any value other than "1" or "2" takes the
	 * dialog path.
	 */
	private String m_sFlag = "0";
	/**
	 * 
	 * @param : sServerURL ( 파일업로드 서버  URL)
	 * @param : fileList ( 업로드하고자하는 파일들의 절대경로 들)
	 * @param : resData ( 업로드 Dialog 언어 Resource)
	 * @param : sFlag ( "0" - 완료 팝업창 표시 후 결과 처리, "1" - 완료 팝업창 없이 결과 처리, "2" - 진행/완료 팝업창 없이 결과 처리 )
	 */
	public void upload(String sServerURL, List<String> fileList, CFileManagerDefine.FileUploadDialog resData, String sFlag)
	{
		m_sServerURL = sServerURL;
		m_fileList = fileList;	
		m_resData = resData;
		m_sFlag = sFlag;
		
		// A fresh helper is made on each call, and it also owns the progress dialog that the
		// handler drives.
		mUtils = new CFileUploadUtils(m_context);
		aryFileInfo = mUtils.makeFileInfo(m_fileList);
		
		// A null or empty record list skips the network task and goes straight to the failure path
		// with the missing-file text.
		if(aryFileInfo != null && aryFileInfo.size() > 0)
			mHandler.sendEmptyMessage(CFileManagerDefine.UPLOAD_FILE_SEND);
		else
		{
			Message msgERROR = new Message();
			msgERROR.what = CFileManagerDefine.UPLOAD_FILE_FAIL;
			msgERROR.obj = m_context.getString(m_resData.getLocal_file_not_exist());
			mHandler.sendMessage(msgERROR);	
		}
		
	}
	
	// 파일을 전송(업로드)한다
	private void fileUpload() {
		// The total byte count is fixed here and becomes the denominator for progress percentages.
		UploadFileAsync asyncTask = new UploadFileAsync(m_context, mHandler, m_sServerURL, mUtils.getFileTotalSize(aryFileInfo));
		asyncTask.setFileInfo(aryFileInfo);
		asyncTask.execute("");
	}
	
	/**
	 * Shown for every failure whatever the flag; the host's uploadFail runs only when the user
	 * taps OK.
	 */
	private void showErrorDialog(String errMsg) {

        String title = m_context.getResources().getString(m_resData.getLocal_file_upload());
		String btnOK = m_context.getResources().getString(m_resData.getLocal_ok());
		int thememode = CMinkUtils.getResourceThemeStyle(m_context); 
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(m_context, thememode))
        .setTitle(title)
        .setMessage(errMsg)
        .setCancelable(false)
        .setPositiveButton(btnOK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
        		iUploadEvent.uploadFail();
            }
        })
        .create();
        alertDialog.show();
        CMinkUtils.setDialogStyle(m_context, alertDialog);
    }
	
	/**
	 * The host's uploadSuccess runs only after the user confirms, and it receives the server reply
	 * unchanged.
	 */
	private void showUploadFileCompletedDialog(final String sbLine) {
		
		String title = m_context.getResources().getString(m_resData.getLocal_file_upload());
		String message = m_context.getResources().getString(m_resData.getLocal_file_upload_complete());
		String btnOK = m_context.getResources().getString(m_resData.getLocal_ok());
		int thememode = CMinkUtils.getResourceThemeStyle(m_context); 
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(m_context, thememode))
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(btnOK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
        		iUploadEvent.uploadSuccess(sbLine.toString());
            }
        })
        .create();
        alertDialog.show();
        CMinkUtils.setDialogStyle(m_context, alertDialog);
	}
	/**
	 * Created with the looper of the thread that builds this object, so message handling, dialogs
	 * and callbacks all run on that thread.
	 */
	Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 파일 정보 준비 완료 -> 업로드 시작
                case CFileManagerDefine.UPLOAD_FILE_SEND:
                	fileUpload();
                    break;
                // 업로드 성공
                case CFileManagerDefine.UPLOAD_FILE_SUCCESS:
                    String responseMsg = (String) msg.obj;

                    if (responseMsg != null && responseMsg.length() > 0) {
                    	// Flags "1" and "2" report at once; otherwise the completion dialog defers
                    	// the callback.
                    	if(m_sFlag.equals("1") || m_sFlag.equals("2"))
                    		iUploadEvent.uploadSuccess(responseMsg.toString());
                    	else
                    		showUploadFileCompletedDialog(responseMsg);                   		
                        
                    } else {
                        // An empty or null server reply counts as failure even though the task
                        // reported success.
                        showErrorDialog("File Upload Error.");
                    }
                            
                    // Runs after the callback or dialog is set up, so the record list is emptied
                    // whatever the outcome.
                    if(aryFileInfo != null) {
                        aryFileInfo.clear();
                        
                    }
                    break;
                // 업로드 오류
                case CFileManagerDefine.UPLOAD_FILE_FAIL:
                    String errMsg = (String) msg.obj;
                    showErrorDialog(errMsg);
                            
                    if(aryFileInfo != null)
                    	aryFileInfo.clear();
                    break;
                // 업로드 진행률
                case CFileManagerDefine.UPLOAD_FILE_LOADING:
                	// Flag "2" hides all progress UI, so show, update and hide messages are
                	// dropped.
                	if(m_sFlag.equals("2"))
                		break;
                    // arg1 holds the percentage computed by the task, e.g. 40 after 8192 of 20000
                    // bytes.
                    int value = msg.arg1;
                    CMinkLogMan.WriteT("UPLOAD_FILE_LOADING  .........% " + value);
                    mUtils.setProgressIncrement(value);
                    break;
                // 업로드 시작
                case CFileManagerDefine.UPLOAD_FILE_SHOW_PROGRESS:
                	if(m_sFlag.equals("2"))
                		break;
                	String title = m_context.getResources().getString(m_resData.getLocal_file_upload());
                	mUtils.showProgressDialog(title);
                	break;
                // 업로드 종료
                case CFileManagerDefine.UPLOAD_FILE_HIDE_PROGRESS:
                	if(m_sFlag.equals("2"))
                		break;
                	mUtils.hideProgressDialog();
                	break;
            }
        }

    };
	
	private List<String> m_fileList = new ArrayList<String>();
	
}
