/*
 * Deletes one or more folders on a background thread. Each constructor splits a '^'-separated list
 * of paths and fixes the base directory they are resolved against, and execute hands the list to
 * an AsyncTask. The worker joins each entry to that base and recursively deletes its files and
 * subfolders, counting only deleted files in m_delCount. When a Handler was given, the outcome is
 * posted back from onPostExecute, with the count in arg1.
 */
package com.dalvevan.action;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.minkcomm.CMinkLogMan;

import java.io.File;

public class CMinkRemoveFolder{

	/**
	 * Message.what codes sent to the handler: -404 for an error and 1 for success.
	 */
	int NUM_HANDLER_ERROR	= -404;
	int NUM_HANDLER_SUCCESS	= 1;	


	Handler 	  m_handler 		= null;

	String []     mAryPath			= null;
	String		  extStorageDirectory = "";
	int m_delCount;

	public CMinkRemoveFolder(String sPath)
	{
		CMinkLogMan.WriteT("==========================================================");
		CMinkLogMan.WriteT("CMinkRemoveFolder.........................." + sPath);

		m_handler 		= null;
		m_delCount 		= 0;

		// Example: "cache^docs/tmp" becomes the entries "cache" and "docs/tmp".
		this.mAryPath		    = sPath.split("\\^");
		this.extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	}

	public CMinkRemoveFolder(Handler handler, String sPath)
	{
		CMinkLogMan.WriteT("==========================================================");
		CMinkLogMan.WriteT("CMinkRemoveFolder.........................." + sPath);

		m_handler 		= handler;
		m_delCount 		= 0;

		this.mAryPath		    = sPath.split("\\^");
		this.extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

	}

	
	/**
	 * Inpath picks the base, compared ignoring case. "none" or empty gives "", so entries are used
	 * as absolute paths. "inapp" gives the app's private files directory. Any other value gives
	 * the external storage root. No handler is kept, so the outcome is not reported.
	 */
	public CMinkRemoveFolder(Context context, String Inpath, String sPath)
	{
		CMinkLogMan.WriteT("==========================================================");
		CMinkLogMan.WriteT("CMinkRemoveFolder.........................." + sPath);
		if("none".equalsIgnoreCase(Inpath) || Inpath.length() == 0)
			this.extStorageDirectory = "";
		else if("inapp".equalsIgnoreCase(Inpath))
			this.extStorageDirectory = context.getFilesDir().getAbsolutePath();
		else
			this.extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			
		m_handler 		= null;
		m_delCount 		= 0;
		
		this.mAryPath		    = sPath.split("\\^");

	}

	public void execute()
	{
		if(mAryPath!=null && mAryPath.length > 0){
			// The list becomes the AsyncTask's varargs, and RemoveFolder runs in doInBackground,
			// off the main thread.
			new FileManager().execute(mAryPath);
		}
		else
			CMinkLogMan.WriteT(" folder path 의 param 값이 null 이거나 길이가 0 입니다");
	}

	void RemoveFolder(String [] aryPath)
	{
		for(int i =0; i < aryPath.length; i++){
			String path = "";
			if(aryPath[i].startsWith("/"))
				path = aryPath[i];
			else
				path = "/" + aryPath[i];
			
			// Example: with base "/storage/emulated/0", both "Download/tmp" and "/Download/tmp"
			// resolve to "/storage/emulated/0/Download/tmp".
			path = extStorageDirectory + path;
			
			CMinkLogMan.WriteT(i + ". 디렉토리 PATH ................................." + path);
			DeleteRecursive(new File(path), aryPath[i]);
		}
	}

	// 디렉토리를 재귀적으로 삭제함..
	void  DeleteRecursive(File fileOrDirectory, String folderName) {
		CMinkLogMan.WriteT("DeleteRecursive DELETEPREVIOUS TOP 디랙토리 삭제를 시작.............................." + fileOrDirectory.getPath() );

		try{			
			// A path that is missing or is a plain file is only logged; a file given at the top
			// level is not deleted.
			if(fileOrDirectory.isDirectory()){
				// If list returns null for an unreadable directory, the loop throws, and the catch
				// below logs it and stops that directory's deletion.
				String[] children = fileOrDirectory.list();
				for (int i = 0; i < children.length; i++)
				{
					File childs = new File(fileOrDirectory, children[i]);

					// Subdirectories are emptied by recursion first, because File.delete only
					// removes an empty directory. Each directory's own delete after the loop
					// ignores failure and is not counted.
					if(childs.isDirectory())
					{
						// 하위 디렉토리
						CMinkLogMan.WriteT("DeleteRecursive 하위 디렉토리가 있다..........................." + childs.getPath());
						DeleteRecursive(childs, folderName);
					}
					else
					{
						if(!childs.delete()) {
							CMinkLogMan.WriteT("DeleteRecursive .DELETE File FAIL" );
						}
						else
						{
							// Only files add to the count, so arg1 reports files removed and not
							// folders.
							m_delCount++;
							// 파일 삭제
							CMinkLogMan.WriteT("DeleteRecursive Delete File  SUCCESS......................count ["+m_delCount+"]  " + childs.getPath() );
						}
					}
				}
				// 디렉토리 자신 삭제
				fileOrDirectory.delete();
			}
			else
			{
				CMinkLogMan.WriteT("DeleteRecursive DELETEPREVIOUS TOP 해당 디랙토리가 없다 .............................." + fileOrDirectory.getPath() );
			}
		}catch (Exception e) { 
			CMinkLogMan.WriteT("FileManager DELETE Error :: "+e.toString() );
		}
	}

	class FileManager extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute(){
		}	

		@Override
		protected String doInBackground(String... param) {
			// param --> 디렉토리 삭제			
			RemoveFolder(param);
			return "done";
		}


		@Override
		protected void onPostExecute(String result){

			// A cancelled task has its result treated as null, which leads to the error message.
			if(isCancelled()){
				result = null;
			}

			if(m_handler!=null){

				// doInBackground returns "done" when RemoveFolder finishes, and arg1 carries the
				// file count in both branches.
				if("done".equals(result)){	
					Message msg = new Message();
					msg.what	= NUM_HANDLER_SUCCESS;    
					msg.arg1	= m_delCount;
					m_handler.sendMessage(msg);
				}
				else{			
					Message msg = new Message();
					msg.what	= NUM_HANDLER_ERROR;    
					msg.arg1	= m_delCount;
					m_handler.sendMessage(msg);
				}			
			}

		}
	}


}
