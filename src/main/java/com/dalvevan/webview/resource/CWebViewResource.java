/*
 * A Serializable holder for the page URL and for the layout, WebView and ProgressBar resource ids
 * that CMinkWebViewManager.initUI looks up. The ids default to -1 and the URL to an empty string
 * until set, so callers set the ids before initUI.
 */
package com.dalvevan.webview.resource;

import java.io.Serializable;

public class CWebViewResource implements Serializable
{
	private String pageUrl = "";
	private int layout = -1;
	private int webview = -1;
	private int progressBar = -1;
	
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public int getLayout() {
		return layout;
	}
	public void setLayout(int layout) {
		this.layout = layout;
	}
	public int getWebview() {
		return webview;
	}
	public void setWebview(int webview) {
		this.webview = webview;
	}
	public int getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(int progressBar) {
		this.progressBar = progressBar;
	}
	

	
	
}
