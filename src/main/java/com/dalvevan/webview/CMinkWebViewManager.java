/*
 * Builds and runs a WebView screen inside a given Activity. initUI sets the layout named by the
 * CWebViewResource ids, configures the WebView and installs its clients, and it must run before
 * any load, navigation or progress call, because those use the views it looks up. The chrome
 * client posts page progress as a Message to m_handler, and OnHandlerMsg then updates or hides the
 * progress bar on the handler's thread. Links with the mailto, geo, tel and sms schemes go to
 * other apps through an ACTION_VIEW intent, and "mink:" links go to the registered ViewListener.
 * JavaScript alert and confirm calls appear as themed native dialogs.
 */
package com.dalvevan.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.webview.resource.CWebViewResource;

public class CMinkWebViewManager 
{
	/**
	 * Holds the layout, WebView and ProgressBar resource ids that initUI reads.
	 */
	CWebViewResource m_resData;
	private WebView mWebView;
	private Context m_context;
	private Activity m_act;
	/**
	 * Latest progress value, 0 to 100, from onProgressChanged. OnHandlerMsg sets the bar from this
	 * field, not from arg1.
	 */
	private int m_nProgressIncrement;
	private ProgressBar m_progressbar;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * manager. Any exception from OnHandlerMsg is dropped here, for example when m_progressbar is
	 * still null before initUI.
	 */
	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				OnHandlerMsg(msg);
			}
			catch(Exception ex)
			{

			}
		}
	};

	/**
	 * The listener is optional. When none is set, mink: URLs are still consumed but nothing else
	 * happens.
	 */
	public void setViewListener(ViewListener l){mViewListener = l;};
	private ViewListener mViewListener;
	public interface ViewListener
	{
		void protocol(String url);
	}
	
	/**
	 * Only stores the references. No view is touched until initUI runs.
	 */
	public CMinkWebViewManager(Activity a, Context c,CWebViewResource data) 
	{
		m_context = c;
		m_act = a;
		m_resData = data; 
	}

	public void initUI()
	{
		// Replaces the Activity's whole content view. The findViewById calls below find their
		// views only if this layout contains the ids held in m_resData.
		m_act.setContentView(m_resData.getLayout());
		
		mWebView = (WebView)m_act.findViewById(m_resData.getWebview());
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    mWebView.getSettings().setAppCacheEnabled(true); 
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// 줌 컨트롤사용
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(true);
		
		mWebView.getSettings().setDatabaseEnabled(true);
	    // The path is built from the package name and passed to setDatabasePath, alongside
	    // setDatabaseEnabled and DOM storage.
	    String databasePath = "/data/data/"+m_context.getPackageName()+"/databases";
	    mWebView.getSettings().setDomStorageEnabled(true);
	    mWebView.getSettings().setDatabasePath(databasePath);
				
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		
		// Installed before any load, so shouldOverrideUrlLoading sees scheme links from the first
		// page on.
		mWebView.setWebViewClient(new CustomWebViewClient());
		
		// history clear
		mWebView.clearHistory();

		mWebView.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The value is kept in the field and also copied into arg1. The handler uses arg1
				// to choose visibility and the field to set the bar's value.
				m_nProgressIncrement = newProgress;
				Message msg = new Message();
				msg.what = IMinkWebViewDefine.MSG_PROGESSBAR_INCREMENT;
				msg.arg1 = m_nProgressIncrement;
				m_handler.sendMessage(msg);
			}
			/**
			 * 알러트 대응
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) 
			{
				// 인터페이스 프로톨 처리
				if(message.startsWith("mink://minkReturnByWeb"))
				{
					// When the alert message begins with the mink return prefix, the page URL is
					// shown in a toast and the JsResult is confirmed at once, so the page script
					// resumes without any dialog.
					Toast.makeText(m_context, url, Toast.LENGTH_LONG).show();
										
					result.confirm();
					return true;
				}
				
				else
				{
					// The dialog context is wrapped in the theme style id that CMinkUtils resolves
					// for the view's context.
					final int nDlgStyle = CMinkUtils.getResourceThemeStyle(view.getContext());
		        	ContextThemeWrapper newCtx = new ContextThemeWrapper(view.getContext(), nDlgStyle);
		        	
		        	// alert dlg받으면 안드로이드 기본 dialog를 출력한다
					final AlertDialog dlg =  new AlertDialog.Builder(newCtx)
					.setTitle("정보")
					.setMessage(message)
							.setPositiveButton(
									android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									})
							.setCancelable(false)
							.create();
					// The page script stays blocked until result.confirm runs from the OK click.
					// Because of setCancelable(false), OK is the only way to release it.
					dlg.show();
					
				// 다이얼로그 스타일 적용
					CMinkUtils.setDialogStyle(view.getContext(), dlg);
					
				return true;
				}
			}
			
			
			/**
			 * confirm 대응
			 * 
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) 
			{			
				// OK calls confirm, so the script's confirm() returns true; 취소 calls cancel, so it
				// returns false. The dialog cannot be cancelled, so one of the two buttons always
				// ends the wait.
				final int nDlgStyle = CMinkUtils.getResourceThemeStyle(view.getContext());
	        	ContextThemeWrapper newCtx = new ContextThemeWrapper(view.getContext(), nDlgStyle);
	        	
	        	// alert dlg받으면 안드로이드 기본 dialog를 출력한다
				final AlertDialog dlg =  new AlertDialog.Builder(newCtx)
						.setTitle("정보")
						.setMessage(message)

						.setPositiveButton("확인",
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton("취소",
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								}).setCancelable(false)

						.create();
					dlg.show();
					
				// 다이얼로그 스타일 적용
					CMinkUtils.setDialogStyle(view.getContext(), dlg);
				
				// Returning true tells WebView that the dialog is handled here, so its default
				// dialog is not shown as well.
				return true;
			}
		});
	
		// 위젯에 포커스 요청
		mWebView.requestFocus(View.FOCUS_DOWN);

		// On press or release, focus is requested if the view lacks it. Returning false leaves the
		// touch to WebView's own handling, so scrolling and links still work.
		mWebView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) 
					{
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});


		// The bar starts visible with a maximum of 100, which matches the 0 to 100 range that
		// onProgressChanged reports.
		m_progressbar = (ProgressBar)m_act.findViewById(m_resData.getProgressBar());
		m_nProgressIncrement = 0;
		m_progressbar.setVisibility(ProgressBar.VISIBLE);
		m_progressbar.setMax(100);
		
		mWebView.clearView();

	}
	/**
	 * html 데이터를 로드한다
	 * @param data
	 */
	public void loadData(String data)
	{
    	// Uses a null base URL and a null history URL, and treats the content as UTF-8 HTML.
    	mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
	
	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}
	
	public boolean isCanGoBack()
	{
		return mWebView.canGoBack();
	}
	
	public void goBack()
	{
		mWebView.goBack();
	}
	
	public String getCurrentPageUrl()
	{
		return mWebView.getUrl();
	}
	
	/**
	 * Afterwards mWebView is null, so loadData, loadUrl, goBack, isCanGoBack and getCurrentPageUrl
	 * throw NullPointerException until initUI runs again.
	 */
	public void finishWebView()
	{
		if(mWebView != null)
		{
			mWebView.stopLoading();
			
			// history clear
			mWebView.clearHistory();
			
			mWebView = null;
		}

		mWebView = null;
	}
	
// local class	
	protected class CustomWebViewClient extends WebViewClient 
	{
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) 
		  {
			  // Returns true even when startActivity throws (for example, when no app handles the
			  // scheme), so WebView never tries to load these URLs itself.
			  if (url.startsWith("mailto:")
				  || url.startsWith("geo:")
				  || url.startsWith("tel:")
				  || url.startsWith("sms:"))
			  {
				  // 외부 앱 호출
				  try
				  {
					  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					m_act.startActivity(intent);
				}
				catch(Exception ex)
				{
				}
				return true;
			}
			else if(url.startsWith("mink:"))  // mink url 인경우
			{
				// mink: URLs go to the listener. Returning true stops the WebView from navigating
				// to them.
				protocol(url);
				return true;
			}
			
			// Every other URL falls through to the default handling, which lets the WebView load
			// it.
			return super.shouldOverrideUrlLoading(view, url);
		}	  
	}
	
	/**
	 * Example: with arg1 42 the bar stays visible and shows m_nProgressIncrement (42); with arg1
	 * 100 it is hidden. Messages with any other what code are ignored.
	 */
	public void OnHandlerMsg(Message msg)
	{
		if(msg.what == IMinkWebViewDefine.MSG_PROGESSBAR_INCREMENT)
		{
			if(msg.arg1 >= 100)
			{
				m_progressbar.setVisibility(ProgressBar.GONE);
			}
			else
			{
				m_progressbar.setVisibility(ProgressBar.VISIBLE);
				m_progressbar.setProgress(m_nProgressIncrement);
			}
		}
	}
	
	private void protocol(String url)
	{
		if(mViewListener!=null)mViewListener.protocol(url);
	}
}
