/*
 * Sends one file to a server as a multipart/form-data POST that it builds by hand over
 * HttpURLConnection. The constructor stores the URL and the path and registers the file as the
 * single form part. upload writes that part through writeFormData, which hands File values to
 * writeFile, then writes the closing delimiter with writeEOF. It returns the whole response body,
 * decoded as UTF-8. All delimiters and headers come from the shared static byte arrays, and
 * getTotalStreamingSize adds up the same arrays to predict the body length.
 */
package com.calralix.ext.app.mink.uploader.mgr;

import android.util.Log;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public  class HttpFileUpload {

	private static final String strBoundary = makeDelimeter();

	private static final byte[] newLine = "\r\n".getBytes();
	/**
	 * The same boundary text goes into the Content-Type header in upload and, after two dashes,
	 * into the body, so both must come from strBoundary.
	 */
	private static final byte[] boundary = strBoundary.getBytes();
	private static final byte[] disposition = "Content-Disposition: form-data; name=".getBytes();
	private static final byte[] quot = "\"".getBytes();
	private static final byte[] contentType = "Content-Type: application/octet-stream".getBytes();
	private static final byte[] fileName = "; filename=".getBytes();
	private static final byte[] twoDashs = "--".getBytes();
	private static final String TAG = "MultipartFormRequester";
	/**
	 * 서버에 전송 할 때 사용할 기본 인코딩 형식. 기본값은 UTF-8입니다.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * 서버에 전송 할 폼데이터를 저장 합니다.
	 */
	private final ArrayList<Param> params ;

	FileInputStream mFileInputStream = null;
	int totalFileSize = 0;
	String SERVER_URL = "";
	String FILE_PATH = "";

	/**
	 * If either argument is empty, or the path is not an existing regular file, no part is
	 * registered and upload returns "ERROR".
	 */
	public HttpFileUpload ( String serverUrl, String uploadName, String fileName ) {
		params = new ArrayList<>(1);
		totalFileSize = 0;
		SERVER_URL = serverUrl ;
		FILE_PATH = fileName ;
		this.addFile ( uploadName , fileName ) ;
	}

	private class Param implements Serializable{
		private String name;
		private Object value;

		/**
		 * POST로 전송 할 폼 파라미터 데이터를 구성합니다.
		 * @param name
			 POST로 전송 할 파라미터의 이름
		 * @param value
			 POST로 전송 할 데이터. 데이터 객체는 String 또는
			 반드시 {@link File} 객체여야 합니다.
		 */
		public Param(String name, Object value) {
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return name;
		}
		public Object getValue() {
			return value;
		}
	}

	private static final String makeDelimeter() {
		String delimeter = "-----MultipartData-www.vendor.example"; // 생성 구분자
		return delimeter;
	}

	/**
	 * Multipart syntax needs this close delimiter, --boundary--, after the last part.
	 */
	private void writeEOF(OutputStream os) throws IOException {
		//
		// Every multipart HTTP body part ends with a “–” and then the boundary on it’s own line.
		//
		os.write(twoDashs);
		os.write(boundary);
		os.write(twoDashs);
		os.write(newLine);
	}

	/**
	 * Continues the Content-Disposition line that writeFormData left open. It adds the filename
	 * parameter, which holds the absolute path in the default charset, then the binary content
	 * type and a blank line. After that come the raw bytes in 4096-byte chunks and the CRLF that
	 * ends the part.
	 */
	private void writeFile(OutputStream os, String name, File file) throws IOException {
		os.write(fileName);
		os.write(quot);
		os.write(file.getAbsolutePath().getBytes());
		os.write(quot);
		os.write(newLine);

		os.write(contentType);
		os.write(newLine);
		os.write(newLine);

		BufferedInputStream bis = null;
		try {
			byte[] buffer = new byte[4096];
			int readLen;
			bis = new BufferedInputStream(new FileInputStream(file));
			while ((readLen = bis.read(buffer)) != -1){
				CMinkLogMan.WriteT("  writeFile  LEN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+readLen);
				os.write(buffer, 0, readLen);
			}
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (IOException ioe) {
				}
		}
		os.write(newLine);
	}

	/**
	 * Stops right after the closing quote of the field name, without a CRLF, so that writeFile can
	 * add the filename parameter on the same header line.
	 */
	private void writeFormData(OutputStream os, String name, Object value) throws IOException {
		//
		// Every multipart HTTP body part starts boundary and content-disposition on it’s own line
		//
		os.write(twoDashs);
		os.write(boundary);
		os.write(newLine);

		os.write(disposition);
		os.write(quot);
		os.write(name.getBytes(DEFAULT_ENCODING));
		os.write(quot);

		// simple form field    : delimeter + CRLF
		// file attached        : delimeter + CRLF
		// file content type    : CRLF
		// file data            : CRLF + data
		// end of part          : CRLF

		if (value instanceof File) {
			writeFile(os, name, (File) value);
		} else {
			// For a String value the header line ends here, followed by the blank separator line,
			// the UTF-8 value and its CRLF. Any value that is neither a File nor a String fails
			// the cast.
			os.write(newLine);
			os.write(newLine);
			os.write(((String) value).getBytes(DEFAULT_ENCODING));
			os.write(newLine);
		}
	}
	/* 업로드할 파일의 총 사이즈 */
	private int getTotalStreamingSize( int buffsize ) throws UnsupportedEncodingException {
		// Sums the bytes that writeFormData and writeEOF emit and leaves the file contents to
		// buffsize. A String part named "a" with value "xy" gives 2+B+2+D+3+2+2+2+2 = B+D+15,
		// where B is the boundary length and D the disposition length. The closing delimiter adds
		// B+6.
		int requestSize = 0;
		int sTwoDashsLen = twoDashs.length;
		int sBoundaryLen = boundary.length;
		int sNewLine = newLine.length;
		int sDispositionLen = disposition.length;
		int squotLen = quot.length;
		int scontentTypeLen = contentType.length;
		int sfileNameLen = fileName.length;
		for ( Param param : params ) {
			/* 파일을 쓰기 위해서 각종 기본 헤더값들이 들어감 */
			int plen = sTwoDashsLen ;
			plen += sBoundaryLen ;
			plen += sNewLine ;
			plen += sDispositionLen ;
			plen += squotLen + param.getName().getBytes("UTF-8").length + squotLen ;
			if (param.getValue() instanceof File) {
				plen += sfileNameLen  ;
				plen += squotLen + ((File) param.getValue()).getAbsolutePath().getBytes().length + squotLen ;
				plen += sNewLine  ;
				plen += scontentTypeLen  ;
				plen += sNewLine ;
				plen += sNewLine ;
			}
			else {
				plen += sNewLine  ;
				plen += sNewLine  ;
				plen += ((String) param.getValue()).getBytes ( "UTF-8" ).length  ;
			}
			plen += sNewLine;
			requestSize += plen;
		}
		requestSize += sTwoDashsLen + sBoundaryLen + sTwoDashsLen + sNewLine ;
		requestSize += buffsize ;
		CMinkLogMan.WriteT ( "sendPost() 전송 사이즈: ........................ " + requestSize ) ;
		return requestSize;
	}

	public void addFile(String uploadName, String filePath) {
		try {
			if (uploadName == null || uploadName.length() <= 0 || filePath == null || filePath.length() <= 0) {
				return;
			}
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				totalFileSize = (int) file.length();
				params.add(new Param(uploadName, file));
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Only params.get(0) is sent. Any exception, such as a missing file or an HTTP error status
	 * that makes getInputStream throw, returns the literal "ERROR".
	 */
	public String upload( ) {

		String result;
		try {
			Log.d("Test" , "upload start ......................................" ) ;
			Log.d("Test" , "upload FILE_PATH ......................................" + FILE_PATH ) ;
			// If the file cannot be opened here, upload fails before any connection is made.
			// writeFile reads the file again on its own.
			FileInputStream mFileInputStream = new FileInputStream(FILE_PATH);
			URL connectUrl = new URL(SERVER_URL);
			Log.d("Test", "mFileInputStream  is " + mFileInputStream);
			// open connection
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary );
			// write data
			BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());

			writeFormData(bos, params.get(0).getName(), params.get(0).getValue());

			writeEOF(bos);
			Log.e("Test", "File is written");
			mFileInputStream.close();
			// The flush pushes the buffered body out before getInputStream sends the request and
			// waits for the reply.
			bos.flush();
			Log.d("Test" , "upload ready inputstream ......................................" ) ;
			// request finish
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream b =new ByteArrayOutputStream();
			// The response bytes are collected first and then decoded as UTF-8, so multi-byte
			// characters stay whole.
			for (int ch = 0; (ch = is.read()) != -1; ) {
				b.write(ch);
			}
			String s=b.toString(DEFAULT_ENCODING);
			Log.e("Test", "result = " + s);
			bos.close();
			result =  s;
			return result ;
		} catch (Exception e) {
			Log.d("Test", "exception " + e.getMessage());
			result = "ERROR";
		}
		return result;
	}

}
