/*
 * A WebView subclass that lets an outside ITouchListener claim each touch event first, then offers
 * the event to an optional GestureDetector, and only then passes it to normal WebView handling.
 */
package com.dalvevan.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView 
{
	private GestureDetector gestureDetector;
	private ITouchListener touchListener;
	public void setTouchListener(ITouchListener listener){touchListener = listener;}

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * If touch() returns true, the event is consumed and neither the detector nor WebView sees it.
	 * The || short-circuits, so when the detector consumes an event, super.onTouchEvent is skipped
	 * for that event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if(touchListener != null && touchListener.touch())
		{
			return true;
		}
		
		// gesture이벤트
		if((gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev)==true) 
		{
			return true;
		}
		else
		{
			return false;			
		}
	}
	
	public interface ITouchListener
	{
		public boolean touch();
	}
	
	public void setGestureDetector(GestureDetector listenr){gestureDetector= listenr;}
}
