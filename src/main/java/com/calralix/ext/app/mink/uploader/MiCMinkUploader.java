/*
 * Runs a multipart file upload for a host screen and reports the result back to it. upload()
 * stores the server URL, file list, resource IDs, flag and extra parameters, builds file info
 * through MiCFileUploadUtils, and posts either a start code or a not-found error to mHandler. The
 * handler reacts to numeric codes sent both by this class and by MiUploadFileAsync. It launches
 * the task, then shows, advances and hides a progress dialog. On the final code it either calls
 * the MiIUploadEvent callbacks directly or first shows a confirmation dialog. upload() must run
 * before any handler code that reads m_resData or mUtils.
 */
package com.calralix.ext.app.mink.uploader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;

import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.uploader.CFileManagerDefine;
import com.calralix.core.jcore.D;

import java.util.ArrayList;
import java.util.List;

public class MiCMinkUploader
{
	// Activity
	private final Context m_context;
	
	// Interface
	private MiIUploadEvent MiIUploadEvent = null;
			
	/**
	 * The running task receives this same list through setFileInfo, and the handler empties it
	 * once a result or an error arrives.
	 */
	private ArrayList<MiCFileData> aryFileInfo = null;
    
    private MiCFileUploadUtils mUtils;
    
    private String m_sServerURL = "";
    /**
     * "1" makes a successful upload call uploadSuccess directly and skip the completion dialog.
     */
    private String m_sFlag = "0";
    private List<String> m_fileList = new ArrayList<String>();
    private CFileManagerDefine.FileUploadDialog m_resData;
    String m_Params = "";
    private boolean isShowDialog = true;
    
    
    public MiCMinkUploader(Context context)
	{
		this.m_context = context;
		// The context must also implement MiIUploadEvent; any other context makes this cast throw
		// ClassCastException.
		MiIUploadEvent = (MiIUploadEvent)context;		
		aryFileInfo = null;
		
		// The policy applies only to the thread running this constructor and allows disk and
		// network access on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitDiskReads()
		.permitDiskWrites()
		.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
	}
    
    private void fileUpload()
	{
		// The total size computed by mUtils becomes the denominator the task uses for progress
		// percentages.
		MiUploadFileAsync task = new MiUploadFileAsync(m_context, mHandler, m_sServerURL, mUtils.getFileTotalSize(aryFileInfo), m_Params);
		task.setFileInfo(aryFileInfo);
		task.execute("");
	}
			
    /**
     * Created without a Looper argument, so it dispatches on the looper of the thread that
     * constructs this object. Codes: 3000 starts the upload, 7000 shows progress, 6000 carries a
     * percent in arg1, 7001 hides progress, 4000 carries the joined attach IDs in obj, and 4004
     * carries error text in obj.
     */
    Handler mHandler = new Handler()
	{ 
		
		String sMsg = "";
		public void handleMessage(Message msg)
		{		
			String rst = "";
			
			switch (msg.what)
			{
				//---------------------------------------
				// 업로드 된 파일의 ATTACH ID 수신
				case 4000: 
					sMsg = (String)msg.obj;
					
					// A null or empty ID string counts as a failure even though the task reported
					// success.
					if (sMsg != null && sMsg.length() > 0){						
						// With flag "1" or dialogs turned off, the host gets the IDs at once;
						// otherwise it gets them only after the user presses OK.
						if(m_sFlag.equals("1") || isShowDialog == false){
				    		MiIUploadEvent.uploadSuccess(sMsg);
				    	}else{	
				    		showUploadFileCompletedDialog(sMsg);
				    	}	
					}
					else{
						showErrorDialog("File Upload Error.");						
					}										
					if (aryFileInfo == null) break;
					aryFileInfo.clear();
					break;
					
				//---------------------------------------
				// Exception 처리
				case 4004:	
					sMsg = (String)msg.obj;
					// The text comes either from the task's exception message or from the
					// file-not-exist resource set in upload().
					showErrorDialog(sMsg);					
					if (aryFileInfo == null) break;
					aryFileInfo.clear();
					
					break;
				//---------------------------------------
				// 업로드 시작
				case 3000:	 // 미디어 업로드 시작						
					fileUpload();
					break;
				
				
				case 7000:
					rst = m_context.getResources().getString(m_resData.getLocal_file_upload());
					mUtils.showProgressDialog(rst);
					break;
					
				//---------------------------------------
				// 업로드 프로그레스					
				case 6000:					
					int nPos = msg.arg1;
	
					D.w("UPLOAD_FILE_LOADING  .........% "+nPos);	
					mUtils.setProgressIncrement(nPos);
					break;
					
					//---------------------------------------
					// 업로드 프로그레스 뷰 종료
				case 7001:
					mUtils.hideProgressDialog();
					break;
			}
		}
	};

		
	// 에러 발생에 따른 컨펌 다이알로그 OPEN
	private void showErrorDialog(String erroMsg)
	{
		String title = m_context.getResources().getString(m_resData.getLocal_file_upload());
		String ok_str = m_context.getResources().getString(m_resData.getLocal_ok());
		int m_themaResid = CMinkUtils.getResourceThemeStyle(m_context);
		
		// The dialog is not cancelable, so the OK button is the only way out, and it always
		// reports uploadFail to the host.
		AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(m_context, m_themaResid))
		.setTitle(title) 
				.setMessage(erroMsg) 
				.setCancelable(false) 
				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						MiIUploadEvent.uploadFail();
					}
				}).create();
		dlg.show();
		CMinkUtils.setDialogStyle(m_context, dlg);
	}	
	
	private void showUploadFileCompletedDialog(final String sbLine)
	{
		String title = m_context.getResources().getString(m_resData.getLocal_file_upload());
		String errorMsg = m_context.getResources().getString(m_resData.getLocal_file_upload_complete());
		String ok_str = m_context.getResources().getString(m_resData.getLocal_ok());
		int m_themaResid = CMinkUtils.getResourceThemeStyle(m_context);
		
		AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(m_context, m_themaResid))
		.setTitle(title) 
				.setMessage(errorMsg) 
				.setCancelable(false) 
				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Send File Uploading Completed.
						MiIUploadEvent.uploadSuccess(sbLine.toString());
					}
				}).create();
		dlg.show();
		CMinkUtils.setDialogStyle(m_context, dlg);
	}
	
	
	public void upload(final String strServerURL,final List<String> filelist, CFileManagerDefine.FileUploadDialog resData, String sFlag, String Params,boolean isShowDialog)
	{
		m_sServerURL = strServerURL;
		m_fileList = filelist;
		m_resData = resData;
		m_sFlag = sFlag;
		m_Params = Params;
		this.isShowDialog = isShowDialog;
			
		
		// Replaced on every call, so the handler's progress codes act on whichever instance was
		// set last.
		mUtils = new MiCFileUploadUtils(m_context);
		// 파일 정보 Array 생성
		aryFileInfo = mUtils.makeFileInfo(m_fileList);	
		
		// Only a non-empty list starts the upload; a null or empty list takes the same 4004 path
		// as a failed upload, so the host receives uploadFail after the error dialog.
		if (aryFileInfo != null && aryFileInfo.size() > 0)
		{
			// 파일이 1개 이상이 존재할때만 업로드를 시작한다.
			mHandler.sendEmptyMessage(3000);
		}
		else
		{
			Message msg = new Message();
			msg.what = 4004;
			msg.obj = m_context.getString(m_resData.getLocal_file_not_exist());				
			mHandler.sendMessage(msg);
		}
	}		
}
