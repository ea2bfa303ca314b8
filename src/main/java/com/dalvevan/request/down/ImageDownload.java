/*
 * Fetches an image URL on a background AsyncTask thread, decodes the response body straight into a
 * Bitmap, and reports it to its own DownloadListener on the main thread. downFile returns null for
 * a non-200 status, for an exception, or for data BitmapFactory cannot decode, and onPostExecute
 * turns null into onLoadingFailed. Nothing is written to disk.
 */
package com.dalvevan.request.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * image url 로부터 이미지 다운로드.
 *
 */
public class ImageDownload extends AsyncTask<String, String, Bitmap>
{
	private static final int INT_CONNECT_TIMEOUT	= 5000;						// 접속시도 시간
	
	public  Context 		mContext;
	public  DownloadListener  mListener;
	
	public ImageDownload(Context context, DownloadListener listener)
	{
		mContext = context;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute()
	{
		
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Only the first argument, the image URL, is used.
		Bitmap bitmap = downFile(params[0]);

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
    	if (isCancelled()) bitmap = null;
    	try
    	{
	    	if (bitmap != null)
	    	{
				mListener.onLoadingComplete(bitmap);		//이미지 로딩 성공
			}
			else
			{
				mListener.onLoadingFailed();				//이미지 로딩 실패
			}
    	}
    	catch(Exception e)
    	{
			// If the listener's onLoadingComplete throws, onLoadingFailed is called as well, so a
			// listener can see both callbacks for one download.
			mListener.onLoadingFailed();
			CMinkLogMan.WriteT("ImageDownload PostExecute Excpetion: " + e.getMessage());
    	}
	}
	
	public Bitmap downFile(String serverUrl)
	{
		HttpURLConnection urlConnection = null;

		try
		{
			// Same encoding as BaseDownload.downFile: characters outside the allowed set are
			// percent-encoded and '%' is left alone.
			URL url = new URL(Uri.encode(serverUrl, "@#&=*+-_.,:!?()/~'%"));

            CMinkLogMan.WriteT("ImageDownload" + " serverUrl : " + serverUrl);
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(INT_CONNECT_TIMEOUT);
			urlConnection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();
			CMinkLogMan.WriteT("ImageDownload getResponseCode : " + responseCode);
			CMinkLogMan.WriteT("ImageDownload Lenght of file: " + urlConnection.getContentLength());

			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());

				// decodeStream reads the whole body and returns null when the data cannot be
				// decoded, which onPostExecute treats as failure.
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();

				return bm;
			}
		}
		catch (Exception e)
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
            CMinkLogMan.WriteE(-4404, "ImageDownload" + " doInBackground ..... " + e.toString());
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
                        "ImageDownload" + " doInBackground ..... " + e.toString());
				}
			}
		}

		// Reached for a non-200 status or after a caught exception.
		return null;
	}
	
	public interface DownloadListener
	{
		public void onLoadingComplete(Bitmap bitmap);				//이미지 로딩 성공
		public void onLoadingFailed();								//이미지 로딩 실패
		public void onProgressUpdating(String[] values);			//값 증감(max, progress 등)
	}
}
