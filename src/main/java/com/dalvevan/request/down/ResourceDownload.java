/*
 * Reuses BaseDownload.downFile but takes the storage directory exactly as given, and reports
 * progress to the listener before and after the single download.
 */
package com.dalvevan.request.down;

import android.content.Context;

public class ResourceDownload extends BaseDownload
{
	//request code
	public static final String REQ_RESOURCE_DOWNLOAD = "REQ_RESOURCE_DOWNLOAD";	//리소스 다운로드 요청

	//request path
	public final static String REQ_RESOURCE_INFO = "REQ_RESOURCE_INFO";			//리소스 정보
		
	public ResourceDownload(Context context, DownloadListener listener)
	{
		super(context, listener);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String sResult)
	{
    	if (isCancelled())
    	{
    		sResult = null;
    	}
    	if (sResult.equals(""))	
    	{
			mListener.onLoadingFailed();	//로딩 실패
		} 
    	else  									//로딩 성공
    	{
			mListener.onLoadingComplete(sResult, null);
		}
    }

	@Override
	protected String doInBackground(Object... requestPath)
	{
		// Expects five arguments, in order URL, directory, file name, progress value and max
		// value, and fewer throws; each update is a three-element array ending in null, such as
		// {"max", "10", null}.
		publishProgress("max", requestPath[4].toString(), null);
		
		// There is no "{ExternalRoot}" handling here, so requestPath[1] must already be the full
		// directory path.
		String retVal = downFile(requestPath[0].toString(), requestPath[1].toString(),  requestPath[2].toString());
			
		publishProgress("progress", requestPath[3].toString(), null);
		
		return retVal;
	}
	
	@Override
	protected void onProgressUpdate(String... values)
	{
		mListener.onProgressUpdating(values);		//값 증감(max, progress 등)
	}
}
