/*
 * Helper bound to one Context. It lists a directory's files, builds MiCFileData entries from file
 * paths, sums their byte sizes and resolves a picked gallery image to its file path. It also owns
 * a single ProgressDialog: showProgressDialog creates it on first use or re-shows it.
 * setProgressIncrement and setProgressMsg need that dialog to exist. hideProgressDialog dismisses
 * the dialog and drops it, so the next show builds a new one.
 */
package com.calralix.ext.app.mink.uploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.provider.MediaStore;

import com.dalvevan.comm.CMinkUtils;
import com.calralix.core.jcore.D;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MiCFileUploadUtils
{
	private Context 		m_context;
	ProgressDialog 			m_progressDialog;
	public MiCFileUploadUtils(Context _context)
	{
		m_context = _context;
	}

	/**
	 * Returns null when the path is not a directory; otherwise returns what File.listFiles gives.
	 */
	public File[] getFileInfoList(String strPath)
	{
		File fDir = new File(strPath);
		if (!fDir.isDirectory())
		{
			System.out.println("해당디렉토리는 존재하지 않습니다");
			return null;
		}

		File sFiles[] = fDir.listFiles();
		return sFiles;
	}

	/**
	 * Adds up getFileUnitSize over the list; a null or empty list gives 0.
	 */
	public int getFileTotalSize(ArrayList<MiCFileData> fileDataList)
	{
		int fileTotalSize = 0;
		if (fileDataList != null)
		{
			for (int i = 0; i < fileDataList.size(); i++)
			{
				fileTotalSize += fileDataList.get(i).getFileUnitSize();
			}
		}
		
		D.w("파일의 total size :: " + fileTotalSize);
		return fileTotalSize;
	}

	/**
	 * Reads the MediaStore DATA column for the Uri in the result Intent; loadInBackground runs on
	 * the calling thread. Any exception is logged, and "" is returned.
	 */
	public String getGalleryPath(Activity act, Intent data)
	{

		String galleryPath = "";
		try
		{
			String[] proj ={ MediaStore.Images.Media.DATA };
			Uri imageUri = data.getData();
			CursorLoader loader = new CursorLoader(m_context, imageUri, proj, null, null, null);
			Cursor cursor = loader.loadInBackground();
			cursor.moveToFirst();
			galleryPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();

			D.w("VERSION_CODES " +  VERSION_CODES.HONEYCOMB + "   이상이다");

		}
		catch (Exception e)
		{
			D.w("getGalleryPath Error ::" + e.toString());
		}

		return galleryPath;
	}

	public void hideProgressDialog()
	{
		// Dismisses only a visible dialog; a created but hidden dialog keeps its reference.
		if (m_progressDialog != null && m_progressDialog.isShowing())
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}

	}
		/**
	 * @param paths
	 *            파일 경로 정보
	 * 
	 * @return ArrayList<MiCFileData>
	 * 
	 */
	public ArrayList<MiCFileData> makeFileInfo(List<String> paths)
	{

		// A null or empty path list gives null instead of an empty list.
		if (paths == null || paths.size() == 0)
		{
			return null;
		}

		ArrayList<MiCFileData> dataList = new ArrayList<MiCFileData>();
		for (int i = 0; i < paths.size(); i++)
		{

			D.w("file " + i + " : " + paths.get(i));
	      
			String path = paths.get(i);
			File file = new File(path);
			// A missing path aborts the whole call with null, and entries already built are
			// dropped.
			if (file.exists() == false)
				{
				
				return null;
			} else {

				// A zero-length file is treated like a missing one.
				if (file.length() == 0)
				{
					D.w("해당 경로에 파일이 존재하지 않습니다 " + paths.get(i));
					return null;
				}

				else
				{
					long totalFileSize = 0;
					String fileName = "";
					totalFileSize = file.length();
					// Names are positional, e.g. "file0", "file1", not the real file names.
					fileName = "file" + i;
					MiCFileData fileData = new MiCFileData();
					fileData.setFileName(fileName);
					fileData.setFilePath(path);
					fileData.setFileUnitSize(totalFileSize);
					dataList.add(fileData);
					D.w("파일의 name :: " + fileName);
					D.w("파일의 path :: " + path);
					D.w("파일의 size :: " + totalFileSize);
				}
			}
		}
		return dataList;
	}

	public void setProgressIncrement(int val)
	{
		// Values below 100 show a percentage, e.g. 42 gives "... 42%"; 100 or more switches to a
		// please-wait message.
		if (val < 100)
		{
			m_progressDialog.setMessage("파일 업로드중 입니다. " + val + "%");
		}
		else
		{
			m_progressDialog.setMessage("잠시만 기다려 주세요.       ");
		}

	}

	public void setProgressMsg(String text)
	{

		m_progressDialog.setMessage(text);

	}

	public void showProgressDialog(String strTitle)
	{
		try{
		// The title is applied only when the dialog is created, so later calls with another title
		// only re-show the existing dialog. A theme style is used when getResourceThemeStyle
		// returns a non-negative value, and any exception is only logged.
		if (m_progressDialog == null)
		{
			int style = CMinkUtils.getResourceThemeStyle(m_context,  true);
			if (style < 0) {
				m_progressDialog = new ProgressDialog(m_context);
			} else {
				m_progressDialog = new ProgressDialog(m_context, style);
			}
			
			m_progressDialog.setTitle(strTitle);
			m_progressDialog.setMessage("파일 업로드중 입니다.     ");
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();
			CMinkUtils.setDialogStyle(m_context,  m_progressDialog, true);
			
		}
		else if (!m_progressDialog.isShowing())
		{
			m_progressDialog.show();
		}

	} catch (Exception nE) {
		D.w("showProgressDialog error :: " + nE.toString());
	}	

	} 
}
