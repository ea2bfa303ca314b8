/*
 * Downloads one URL to a file on a background AsyncTask thread and reports the saved path to a
 * DownloadListener on the main thread. doInBackground resolves the target directory from its
 * second argument, creates it if missing, and hands off to downFile. downFile streams the response
 * body to storePath/fileName and returns the full path, or an empty string on any failure.
 * onPostExecute sends that empty string to onLoadingFailed and anything else to onLoadingComplete,
 * and ResourceDownload reuses downFile with its own argument layout.
 */
package com.dalvevan.request.down;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * URL 로 파일 다운로드.. 
 *
 */
public class BaseDownload extends AsyncTask<Object, String, String>
{
	private static final int INT_CONNECT_TIMEOUT					= 5000;						// 접속시도 시간
	
	public  Context 	  mContext;
	public  DownloadListener  mListener;

	public BaseDownload(Context context, DownloadListener listener)
	{
		mContext = context;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
	
	}
	
	protected void onPostExecute(String sResult)
	{
    	if (isCancelled())
    	{
    		sResult = null;
    	}
    	if (sResult.equals(""))	
    	{
			mListener.onLoadingFailed();		//로딩 실패
		} 
    	else  										//로딩 성공
    	{
			mListener.onLoadingComplete(sResult, null);
		}
    }
	
	//requestPath,  전송 파일 위치
	//storePath,    저장위치 
	//fileName,     저장 파일명 
	@Override
	protected String doInBackground(Object... params) 
	{
    	String storePath = "";
    	String fileName = "";
    	// params[1] is the relative folder; a leading "{ExternalRoot}" puts it under the app's
    	// external files dir instead of the internal one.
    	String orgPath  = params[1].toString();
    	String variable = "{ExternalRoot}";
    	
    	if(orgPath.startsWith(variable) == true)
    	{
    		storePath = mContext.getExternalFilesDir(null).getAbsolutePath();
    		// Drops the 14-character prefix plus one more character, normally the separator, so
    		// "{ExternalRoot}/img" becomes "img"; the prefix must therefore be followed by at
    		// least one character.
    		orgPath = params[1].toString().substring(15);
    	}
    	else 
    	{
    		// Mode 0 is Context.MODE_PRIVATE, so this resolves to the internal files dir.
    		storePath = getBasePath(mContext,0);
    		orgPath  = params[1].toString();
    	}

		fileName = (String) params[2];
		File f = new File(storePath + "/" + orgPath);
		CMinkLogMan.WriteT("BaseDownload make dir ........................................" + storePath + "/" + orgPath);
		   
		
		if(f.exists() == false)
		{
			// mkdir creates only the last level; downFile later calls mkdirs, which also creates
			// any missing parents.
			makeDirectory(storePath + "/" + orgPath);
		}
    	
		String retVal = downFile((String) params[0], storePath + "/" + orgPath,  fileName);

    	return retVal;
	}

	//파일을 다운로드한다.
	public String downFile(String serverUrl, String storePath, String fileName)
	{
		HttpURLConnection urlConnection = null;
		StringBuilder sb = new StringBuilder();
		
		try
		{
			// Percent-encodes every character outside the allowed set, so a space becomes %20; '%'
			// is allowed, so sequences that are already escaped are kept as they are.
			URL url = new URL(Uri.encode(serverUrl, "@#&=*+-_.,:!?()/~'%"));

            CMinkLogMan.WriteT("BaseDownload" + " serverUrl : " + serverUrl);
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(INT_CONNECT_TIMEOUT);
			urlConnection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();
			CMinkLogMan.WriteT("BaseDownload getResponseCode : " + responseCode);
			CMinkLogMan.WriteT("BaseDownload Lenght of file: " + urlConnection.getContentLength());

			// Any status other than 200 skips the write and falls through to return an empty
			// string.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{

				//set the path where we want to save the file
				String PATH = storePath;
				File file = new File(PATH);
				
				//create the directory if it does not exist
				if (!file.exists())
				{
					file.mkdirs();
				}
				File outputFile = new File(PATH + "/" + fileName);
				// An existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(outputFile);
				
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());

				//Read InputStream
				int read;
				byte[] buffer = new byte[65536];
				long lTotal = 0;
				while ((read = is.read(buffer)) != -1)
				{
					lTotal += read;
					fos.write(buffer, 0, read);
					
					CMinkLogMan.WriteT("BaseDownload" + " down ing............" + lTotal);
				}
				
				fos.flush();
				fos.close();
				is.close();

				// The full saved path is the success result, and onPostExecute passes it to
				// onLoadingComplete.
				sb.append(PATH + "/" + fileName);
				return sb.toString(); 			
			}
		}
		catch (Exception e)
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			CMinkLogMan.WriteE(-4404, "BaseDownload" + " doInBackground ..... " + e.toString());
		}
		finally
		{
			if (urlConnection != null)
			{
				try
				{
					urlConnection.disconnect();
				}
				catch (Exception e)
				{
					CMinkLogMan.WriteE(
                        -4405,
                        "BaseDownload" + " doInBackground ..... " + e.toString());
				}
			}
		}
		
		// An empty string is the failure signal, and onPostExecute checks for exactly this value.
		return "";
	}
	
	/** 경로에서 디렉토리만 추출한다.
	 * @param path : 파일을 포함한 경로 (예: /abc/efg/filename.txt)
	 * @return : 디렉토리만 추출 (예: /abc/efg)
	 */
	private String getDirectory(String path)
	{
		String retVal = "";
		
		try
		{
			if(!path.startsWith("/"))
			{
				path = "/" + path;
			}
			// Example: "abc/efg/x.txt" becomes "/abc/efg/x.txt" and then "/abc/efg"; the added
			// leading slash means lastIndexOf always finds one.
			retVal = path.substring(0, path.lastIndexOf("/"));
		}
		catch(Exception e)
		{
			
		}
		
		return retVal;
	}
	
	/** 경로에서 파일명을 추출한다.
	 * @param path : 파일을 포함한 경로 (예: /abc/efg/filename.txt)
	 * @return : 파일명만 추출 (예: filename.txt)
	 */
	private String getFileName(String path)
	{
		String retVal = "";
		
		try
		{
			// With no slash, lastIndexOf gives -1, so the whole string is returned; "/abc/x.txt"
			// gives "x.txt".
			retVal = path.substring(path.lastIndexOf("/")+1, path.length());
		}
		catch(Exception e)
		{
			
		}
		
		return retVal;
	}
	
	private void makeDirectory(String path)
	{
		CMinkLogMan.WriteT("BaseDownload" + " make dir..........." + path);
		File directory = new File(path);
	    
		if(!directory.exists())
		{        
			directory.mkdir();
		}
	}
	
	private Map<String, String> getQueryMap(String query)
	{  
	    Map<String, String> map = new HashMap<String, String>();
	    if(query != null)
	    {
		    String[] params = query.split("&");  
		    
		    for (String param : params)
		    {
		    	// Only exact key=value pairs are kept, so for "a=1&b=&c=2=3" just a→1 survives; a
		    	// repeated key keeps its last value.
		    	if(param.split("=").length == 2)
		    	{
		    		map.put(param.split("=")[0], param.split("=")[1]);  
		    	}
		    	
		    }
	    }
	    
	    return map;
	}  
	
	public static String getBasePath(Context ctx, int mode)
	{		
		// Only mode 0 (MODE_PRIVATE) selects internal storage, and every other value selects the
		// external files dir.
		if (mode == Context.MODE_PRIVATE)
		{
			return ctx.getFilesDir().getAbsolutePath();  
		}
		else
		{
			return ctx.getExternalFilesDir(null).toString();
		}
	}
	
	public interface DownloadListener
	{
		public void onLoadingComplete(String result, Object arg);		//로딩 성공
		public void onLoadingFailed();								//로딩 실패
		/**
		 * Receives the values that subclasses such as ResourceDownload pass to publishProgress.
		 */
		public void onProgressUpdating(String[] values);			//값 증감(max, progress 등)
	}
}
