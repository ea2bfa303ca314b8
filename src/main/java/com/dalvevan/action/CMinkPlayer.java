/*
 * Activity that plays one video. It reads a pipe-separated "params" extra, takes the value after
 * "android=" as the video URI, and plays it in a VideoView with a MediaController. A "resources"
 * extra supplies three string resource ids, and index 1 gives the failure toast text. When
 * playback fails, the error listener posts FINISH_ACTIVITY to the activity's handler, which shows
 * that toast and closes the activity; onPause stops playback and drops the view.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.minkcomm.CMinkLogMan;

public class CMinkPlayer extends Activity {
	
	private VideoView	m_videoView	= null;
	private String 		m_sPath = "";
	private Context		m_context	= null;
	/**
	 * String resource ids taken from the "resources" extra, at indexes 0, 1 and 2 in declaration
	 * order.
	 */
	private int local_movie 				= 0;
	private int local_movie_play_fail 	= 0;
	private int local_movie_loading_wait = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		m_context = this;
		CMinkLogMan.WriteT("CMinkPlayer onCreate()......................................................................start");
		
		Bundle bundle = this.getIntent().getExtras();
		String sParams = bundle.getString("params");
		this.m_sPath = this.parsePath(sParams);
		
		
		int[] nResources = bundle.getIntArray("resources");
		
		//크래쉬방지...
		try{
			// An array of any length other than 3 shows a toast and closes the activity; a null
			// array reaches the indexing below, and the catch turns the resulting exception into
			// finish().
			if(nResources != null){
				if(nResources.length != 3)
				{	
					Toast.makeText(m_context, "리소스에 문제가 있습니다", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
			
			local_movie  			= nResources[0];
			local_movie_play_fail 	= nResources[1];
			local_movie_loading_wait= nResources[2];

		}catch(Exception e){
			finish();
			return;
		}

		// An empty path means no "android=" entry was found or parsing failed, so nothing is
		// played.
		if(m_sPath == null || m_sPath.equals(""))
		{
			finish();
		}
		else
		{
			makeVideoView(m_sPath);
		}
		CMinkLogMan.WriteT("CMinkPlayer onCreate()......................................................................end");
	}
	
	
	/*
	|----------------------------------------------------------------------------------------------------
	|	
	|----------------------------------------------------------------------------------------------------
	*/

	@Override
	protected void onResume() {
		CMinkLogMan.WriteT("CMinkPlayer onResume m_sPath : " + m_sPath);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		try{
			hideProgress();
			
			if(m_videoView != null){
				
				// Playback is stopped and the view dropped on pause; onPrepared checks for null so
				// that a prepare finishing after pause does not restart playback.
				if(m_videoView.isPlaying())
					m_videoView.stopPlayback();	
				
				m_videoView = null;
			}
		}catch(Exception ignore){}
		
		super.onPause();
	}
	
	private String parsePath(String _sParams){
		
		String sPath ="";
		
		try{
			// The pipe is escaped because split takes a regular expression.
			String[] arrParams = _sParams.split("\\|");
			
			CMinkLogMan.WriteT("sParams : " + _sParams);
			CMinkLogMan.WriteT("arrParams.length : " + arrParams.length);
			
			for(int i = 0; i < arrParams.length; i++)
			{
				CMinkLogMan.WriteT("i : " + i);
				
				String sVar = arrParams[i];
				
				if(sVar.toLowerCase().startsWith("android="))
				{
					sPath = sVar.substring(8, sVar.length());
					CMinkLogMan.WriteT("result : " + sPath);
					break;
				}
			}
			
		}catch(Exception e){
			// A null _sParams lands here, leaving the result empty.
			Log.e("MinkError", "parsePath Error : " + e.getMessage());
		}
		
		return sPath;
	}
	
	
	private void makeVideoView(String _sPath)
	{
		CMinkLogMan.WriteT("makeVideoView sPath : " + _sPath);
		
		Uri uri = Uri.parse(_sPath);
		 
		m_videoView = new VideoView(CMinkPlayer.this);
		MediaController mediaController = new MediaController(CMinkPlayer.this);
        mediaController.setAnchorView(m_videoView);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        m_videoView.setLayoutParams(params);
        m_videoView.setMediaController(mediaController);		
		m_videoView.setVideoURI(uri);
		m_videoView.requestFocus();
		
		LinearLayout lay = new LinearLayout(this);
		lay.setGravity(Gravity.CENTER);		
		lay.addView(m_videoView);
		setContentView(lay ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));

		m_context.getResources().getString(local_movie);
		m_context.getResources().getString(local_movie_loading_wait);
		
        // Playback starts only once the media is prepared.
        m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				CMinkLogMan.WriteT("onPrepared");
				
				hideProgress();
				
				if(m_videoView == null) return;
				
				m_videoView.start();
			}
		});
        
        m_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CMinkLogMan.WriteT("onError what : " + what + " extra : " + extra);
				hideProgress();
				// Finishing goes through the handler, so the toast and finish() run from the
				// message queue rather than inside the MediaPlayer callback.
				Message msg = new Message();
				msg.what = FINISH_ACTIVITY;
				handler.sendMessage(msg);
				return false;
			}
		});
        
		
		
	}
	
	private void hideProgress(){
	}
	
	private static final int FINISH_ACTIVITY = 1;
	/**
	 * Created when the activity is constructed, so it uses the looper of that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == FINISH_ACTIVITY){
				
				String msgMsg = m_context.getResources().getString(local_movie_play_fail);
				Toast.makeText(m_context, msgMsg, Toast.LENGTH_LONG).show();
				finish();
			}
			
			super.handleMessage(msg);
		}
	};
}
