/*
 * Plays one video in a full-screen activity. onCreate takes the media path from the "params"
 * extra, inflates the layout named in the "resources" extra, and gives the path to a VideoView
 * that has a MediaController. A loading dialog stays up until the prepared listener starts
 * playback or the error listener reports a failure. Either listener closes the dialog and clears
 * the shared loadingDialog field. An optional watermark view is laid over the video, and onDestroy
 * closes the dialog and stops playback.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.watermark.NativeWaterMark;

public class CMinkPlayerVideo extends Activity {

	private VideoView mVideoView;

	ProgressDialog  loadingDialog   ;

	private String 	m_sProxy_url;
	private String 	current = null;
	private Activity m_activity;
	private Context m_context ;

	private static final String TAG = "VideoViewDemo";

	/**
	 * Five resource ids in a fixed order: layout, VideoView id, dialog title string, dialog
	 * message string and error message string.
	 */
	int[] m_nResources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it is done
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		m_sProxy_url	= "";     
		m_context 		= this;
		m_activity      = this;

		Bundle bdl = getIntent().getExtras();
		if(bdl==null)
		{
			return;
		}

		String strSetParam 	  = bdl.getString("params");

		m_sProxy_url = parsePath(strSetParam);

		// If onCreate returns here or at either other early return, the activity stays open with
		// no layout set and mVideoView still null.
		if(m_sProxy_url==null || m_sProxy_url.length()==0 ) {
			CMinkLogMan.WriteT("m_sProxy_url int null!!");
			return;
		}   

		CMinkLogMan.WriteT("m_sProxy_url ..... "+m_sProxy_url);


		m_nResources = bdl.getIntArray("resources");

		if(m_nResources==null || m_nResources.length != 5) {
			CMinkLogMan.WriteT("error player resource int null!!");
			return;
		}

		setContentView(m_nResources[0]);

		mVideoView = (VideoView) findViewById(m_nResources[1]);

		mVideoView.setVideoPath(m_sProxy_url);        

		MediaController mc = new MediaController(this);
		mVideoView.setMediaController(mc); 

		mVideoView.requestFocus();   



		// The dialog is indeterminate and cancelable, and its title and message come from
		// resources 2 and 3.
		loadingDialog = ProgressDialog.show(this, m_context.getResources().getString(m_nResources[2]), m_context.getResources().getString(m_nResources[3]), true, true);


		mVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() 
		{  
			@Override  
			public void onPrepared(MediaPlayer mp) 
			{  
				if(loadingDialog!=null) {
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				mVideoView.start();  
			} 
		});  

		mVideoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() 
		{  
			// The error text is resolved once, from resource 4, when the listener object is built.
			String errMsg= m_context.getResources().getString(m_nResources[4]);

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{   

				CMinkLogMan.WriteT("setOnErrorListener ........what::  " + what +"extra  :: "+extra);

				Toast.makeText(m_context, errMsg,Toast.LENGTH_SHORT).show();

				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog=null;
				}

				// Returning false lets VideoView carry on with its own default error handling
				// after the toast.
				return false;
			}  
		} ); 


		// 워터마크 처리 
		try{			
			// The overlay is added only when watermarkParams is present, and fSize defaults to
			// "0". A value starting with "SHOW" in any case shows the data at that size, and
			// anything else hides it. Any exception here, such as a non-numeric fSize, is
			// swallowed, and the overlay may already be attached.
			String watermarkParams = getIntent().getStringExtra("watermarkParams");
			String fSize =getIntent().getStringExtra("fSize");
			if (watermarkParams != null && !watermarkParams.isEmpty()){
				if(fSize == null || fSize.isEmpty()){
					fSize = "0";
				}
				NativeWaterMark waterMark = new NativeWaterMark(m_context, 0 , 0, 0, 0, 0, 0, 0, 0, "");
				addContentView(waterMark, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				if(watermarkParams.toUpperCase().startsWith("SHOW")){
					waterMark.SetData(watermarkParams, Float.parseFloat(fSize));
				}else{
					waterMark.SetHide();
				}
			}
		}catch(Exception e){
		}
	}

	@Override
	public void onDestroy() {
		try
		{
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
				loadingDialog=null;
			}
			// The surrounding try also absorbs the case where onCreate returned early and
			// mVideoView was never assigned.
			mVideoView.stopPlayback();
			mVideoView = null;
		}catch(Exception e){}

		super.onDestroy();
	}

	private String parsePath(String params)
	{
		String ret="";		
		try 
		{
			String sParams = "";
			sParams = params; 
		
			String[] arrParams = sParams.split("\\|");
			CMinkLogMan.WriteT("sParams : " + sParams);
			CMinkLogMan.WriteT("arrParams.length : " + arrParams.length);

			for(int i=0; i<arrParams.length; i++)
			{
				CMinkLogMan.WriteT("i : " + i);
				if(arrParams[i].toLowerCase().startsWith("android="))
				{

					ret = arrParams[i].substring(8, arrParams[i].length());

					CMinkLogMan.WriteT("result : " + ret);
					break;
				}
			}
		} catch (Exception e) {
			Log.e("MinkError", "parsePath Error : " + e.getMessage());			
		}

		return ret;

	}



}
