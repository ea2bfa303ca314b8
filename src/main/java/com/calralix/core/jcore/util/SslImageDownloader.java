package com.calralix.core.jcore.util;

import android.content.Context;
import android.net.Uri;

import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.ext.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The image downloader of ImageCache: https images are taken from the hosts the app's downloads
 * accept (FileDownloader's rule: a host MyBuilderCoreView verifies, or the host of remote_dir).
 */
public class SslImageDownloader extends BaseImageDownloader {

	public SslImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					if (MyBuilderCoreView.getVerifyUrl(hostname))
						return true;
					String host = Uri.parse(CEditWnd.thisWnd.coreView.getRemote_dir()).getHost();
					return host != null && host.equalsIgnoreCase(hostname);
				}
			});
		}
		return conn;
	}
}
