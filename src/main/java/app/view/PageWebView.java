/*
 * A WebView bound to a page control: it reports the control's page index and, unless interactive
 * is set, feeds touches to the page's edit window for scrolling.
 */
package app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.webkit.WebView;

import app.grid.ControlBase;

import app.grid2.PageSource;

import com.calralix.core.jcore.ui.EditWndKeyboard;

public class PageWebView extends WebView implements PageSource 
{
	ControlBase page;
	public boolean interactive = false;
	
	public PageWebView(Context context, ControlBase a)
	{
		super(context);
		page = a;
	}
	
	public int GetPage() { return page.pageIndex; }
	 
	@Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
		// When not interactive, the touch also goes to the edit window's scroll adjustment. In
		// every case the keyboard is dismissed and the WebView still handles the event itself.
		if(!interactive)
		{
	   	    page.getEditWnd().AdjustScrollTouchEvent(event);
		} // if	   
		
		EditWndKeyboard.dismissKeyboard();
	    return super.onTouchEvent(event);
    }  		
	
	@Override
	public void setAnimation(Animation animation)  
	{
	   // The WebView is paused each time an animation is set, before the animation is passed on.
	   onPause();
	   super.setAnimation(animation);  
	}

}
