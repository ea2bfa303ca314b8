package com.dalvevan.action;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.DocumentProfile;
import com.dorvedex.DocumentView;
import com.dorvedex.himageview.IViewEvent;
import com.dalvevan.AuthDefine;
import com.dalvevan.request.down.ImageDownload;

public class CMinkImageView extends Activity implements IViewEvent{

	String m_sImagePath ;
	DocumentView mDocView;
	private Context		m_context	= null;
	/**
	 * Zoom toggle state: true after a double tap has zoomed in, with fZoomX and fZoomY keeping
	 * that tap point so the zoom-out call uses the same centre.
	 */
	boolean			mbZoom		= false;
	float			fZoomX = 0; 
	float			fZoomY = 0; 
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
        // Must run before setContentView below, because Android accepts window features only
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//매체 설정에 따른 스크린 락 설정...
		if(AuthDefine.PROPERTY_DOCVIEW_SCREENLOCK) {
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays when the
			// build property asks for it.
			getWindow().addFlags (WindowManager.LayoutParams.FLAG_SECURE);
		}        
		
		m_context = this;
		
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle == null)
		{
			// Without extras there is no image path, so the activity closes before building any
			// view.
			finish();
			return ;
		}
		

		m_sImagePath = bundle.getString("imagepath");
		
		LinearLayout ll = new LinearLayout(this); 
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		ll.setBackgroundColor(Color.BLACK);
				
		mDocView = new DocumentView(this);
		mDocView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		ll.addView(mDocView);	

		setContentView(ll);
		
		// The activity registers itself as the IViewEvent listener, so double taps arrive in
		// onDoubleTap below.
		mDocView.onSetListener(this, null);
		DocumentProfile pfofile = new DocumentProfile("", "", null);
		mDocView.Initialize(pfofile , -1);
          
		if (m_sImagePath.startsWith("http://") || m_sImagePath.startsWith("https://"))
		{
			//다운로드 버전... 
			try {
				// The download runs asynchronously and its callbacks decide the outcome; the catch
				// covers only failures while creating or starting the task.
				new ImageDownload(this, new ImageDownload.DownloadListener(){

					@Override
					public void onProgressUpdating(String[] result) {
					}
					
					@Override
					public void onLoadingComplete(Bitmap _bitmap) {
						
						boolean bFlag = mDocView.setImageBitmap(_bitmap);
						
						// A false result from setImageBitmap means the view did not take the
						// bitmap, so the activity closes instead of showing an empty screen.
						if (!bFlag)
							finish();
					}
					
					@Override
					public void onLoadingFailed() {
						
						finish();
					}
					
				}).execute(m_sImagePath,"LorsaNix","imageview_picture.jpg");
			} catch (Exception e) {
				finish();
			}
		}
		else
		{
			//일반 버전 ... 
			boolean bFlag = mDocView.setImageBitmap(m_sImagePath);
			if (!bFlag)
				finish();
			
		}

			
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onPause.....");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestart.....");
	}

	@Override
	protected void onResume() {
		super.onResume();   
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onResume.....");
	}

	@Override
	protected void onStart() {
		super.onStart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStart.....");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStop.....");
	}

	
    @Override
    protected void onDestroy() {    	
    	CMinkLogMan.WriteT("__________________DocumentViewActivity..............onDestroy.....");
    	
    	// Disposed before super.onDestroy(), and any exception from Dispose is swallowed so
    	// teardown continues.
    	clearMinkViewer();

        super.onDestroy();
    }

    private void clearMinkViewer(){
    	try{
    		if(mDocView != null){
    			mDocView.Dispose();	
    			mDocView = null;
    		}
    		
    	}catch(Exception ignore){}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity explicitly, and the key is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public void onReadyMoveNextImage() {
	}

	@Override
	public void onCancelMoveNextImage() {
	}

	@Override
	public void onEndMoveNextImage() {
	}

	@Override
	public void onReadyMovePrevImage() {
	}

	@Override
	public void onCancelMovePrevImage() {
	}

	@Override
	public void onEndMovePrevImage() {
	}
	
	@Override
	public void onDoubleTap(float _fX, float _fY) {
		
		// The first double tap zooms to 7 at the tapped point and records that point. The next one
		// calls SetZoom at the recorded point with 0.001f and clears the state, so taps alternate
		// between zoomed and not zoomed.
		if (mbZoom == false)
		{
			mDocView.SetZoom(_fX, _fY, 7, 500);

			mbZoom  = true;
			fZoomX	= _fX;
			fZoomY	= _fY;
		}
		else
		{
			mDocView.SetZoom(fZoomX, fZoomY, 0.001f, 500);
			mbZoom  = false;
			fZoomX	= 0;
			fZoomY	= 0;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onSingleTap(float _fX, float _fY) {  
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// Reset so that the next double tap after a configuration change starts a fresh zoom-in
		// instead of zooming out around an earlier point.
		mbZoom = false;
		fZoomX = 0; 
		fZoomY = 0;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        
        return result;
    }	
	
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

    	CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestoreInstanceState.....");
    	
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onSaveInstanceState.....");
		
		super.onSaveInstanceState(outState);
		
		
	}	

	
	
}
