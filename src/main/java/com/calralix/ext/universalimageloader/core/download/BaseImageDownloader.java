package com.calralix.ext.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens http(s) and file URIs. Subclasses may change how the HTTP connection is
 * made through createConnection.
 */
public class BaseImageDownloader implements ImageDownloader {
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;

	protected static final int BUFFER_SIZE = 32 * 1024;
	protected static final int MAX_REDIRECT_COUNT = 5;

	private static final String FILE_PREFIX = "file://";

	protected final Context context;
	protected final int connectTimeout;
	protected final int readTimeout;

	public BaseImageDownloader(Context context) {
		this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
	}

	public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		String lower = imageUri.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return getStreamFromNetwork(imageUri, extra);
		}
		if (lower.startsWith(FILE_PREFIX)) {
			// The path after the scheme is taken as it stands, without decoding percent escapes.
			return new BufferedInputStream(new FileInputStream(imageUri.substring(FILE_PREFIX.length())), BUFFER_SIZE);
		}
		throw new UnsupportedOperationException("Unsupported image URI: " + imageUri);
	}

	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection conn = createConnection(imageUri, extra);
		int redirectCount = 0;
		while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			conn = createConnection(location, extra);
			redirectCount++;
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			int code = conn.getResponseCode();
			conn.disconnect();
			throw new IOException("Image request failed with response code " + code);
		}
		return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
	}

	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
		HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}
}
