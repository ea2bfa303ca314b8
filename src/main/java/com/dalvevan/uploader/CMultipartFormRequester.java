package com.dalvevan.uploader;

import com.minkcomm.CMinkLogMan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/***************************************************************************************
 * multipart/form-data 전송을 위한 유틸 클래스
 ***************************************************************************************/
public class CMultipartFormRequester {
	private static final String TAG = "MultipartFormRequester";
	private UploadFileAsync thread = null;
	HttpURLConnection conn = null;

	/* constants */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * One fixed boundary serves every request. Multipart parsing requires that it never occur
	 * inside any part's content.
	 */
	private static final String strBoundary = makeDelimiter();
	/**
	 * Multipart header and delimiter lines must end with CRLF.
	 */
	private static final byte[] newLine = "\r\n".getBytes();
	private static final byte[] boundary = strBoundary.getBytes();
	private static final byte[] disposition = "Content-Disposition: form-data; name=".getBytes();
	private static final byte[] quot = "\"".getBytes();
	private static final byte[] contentType = "Content-Type: application/octet-stream".getBytes();
	private static final byte[] fileName = "; filename=".getBytes();
	private static final byte[] twoDashs = "--".getBytes();
	private URL targetURL;

	private final ArrayList<Param> params;

	/**
	 * 기본 생성자 입니다.
	 * 
	 * @param targetURL
	 *            서버 URL주소 문자열
	 */
	public CMultipartFormRequester(String targetURL) throws MalformedURLException {
		this.targetURL = null;
		this.params = new ArrayList<Param>();
		this.targetURL = new URL(targetURL);
	}

	/**
	 * 기본 생성자 입니다.
	 * 
	 * @param targetURL
	 *            서버 URL
	 */
	public CMultipartFormRequester(URL targetURL) {
		this.targetURL = null;
		this.params = new ArrayList<Param>();
		this.targetURL = targetURL;
	}

	/**
	 * multipart 경계(delimeter) 문자열을 생성합니다.
	 * 
	 * @return delimeter 문자열
	 */
	private static final String makeDelimiter() {
		final String userAgent = "MinkMultipartData";
		final String domain = "www.upload.example";
		
		return "-----" + userAgent + "-" + domain + "";
	}

	/**
	 * 전송할 파라메터를 추가합니다.
	 * 
	 * @param name
	 *            파라메터의 이름 문자열
	 * @param value
	 *            파라메터의 값 문자열
	 */
	public void addParam(String name, String value) {
		// A nameless parameter is dropped silently. A null value is sent as an empty string.
		if (name == null || name.length() <= 0) {
			return;
		}

		if (value == null) {
			value = "";
		}

		params.add(new Param(name, value));
	}

	/**
	 * 전송할 파일을 추가합니다.
	 * 
	 * @param name
	 *            파일의 이름 문자열
	 * @param filepath
	 *            파일 경로
	 */
	public void addFile(String name, String filepath) {
		if (name == null || name.length() <= 0) {
			return;
		}

		if (filepath == null || filepath.length() <= 0) {
			return;
		}

		File file = new File(filepath);
		// Missing paths and directories are dropped silently. The request may then carry fewer
		// files than were added, or none at all.
		if (!file.exists() || !file.isFile()) {
			return;
		}

		params.add(new Param(name, file));
	}

	/**
	 * 설정되어 있는 파라메터로 POST로 전송합니다. 단, 멀티파트 엔진으로 multipart/form-data 로 POST 전송합니다.
	 * 
	 * @param thread
	 *            진행률을 전달받을 업로드 작업
	 * @param streamingSize
	 *            전송 크기 (사용하지 않음)
	 * @return 서버 응답 스트림
	 * @throws java.io.IOException
	 */
	public InputStream sendPost(UploadFileAsync thread, int streamingSize) throws IOException {

		InputStream inputStream = null;

	    // Open a HTTP connection to the URL
	    conn = (HttpURLConnection) targetURL.openConnection();       

	    // Use a post method.
	    conn.setRequestMethod("POST");
	    // Must match the delimiter written into the body, without its leading "--".
	    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + strBoundary);

	    // Allow Inputs
	    conn.setDoInput(true);

	    // Allow Outputs
	    conn.setDoOutput(true);

	    // Don't use a cached copy.
	    conn.setUseCaches(false);
	    
	    //Setting the read timeout
	    conn.setReadTimeout(120000);
	    
	  //Setting file streaming size 1024byte = 1 KB
        conn.setChunkedStreamingMode(1024);
        // writeFile reports every buffer through this task, so it must be assigned before any part
        // is written.
        this.thread  = thread;
                
        BufferedOutputStream output = null;
        try {
			output = new BufferedOutputStream(conn.getOutputStream());

			for (Param param : params) {
				writeFormData(output, param.getName(), param.getValue());
			}

			writeEOF(output);

			output.flush();
			CMinkLogMan.WriteT("sendPost() ........................ " );
		} finally {
			// The output stream is closed even when writing fails, and before the answer is read.
			if (output != null) {
				output.close();
			}
		}
		// Completes the request and waits for the response. HttpURLConnection throws an
		// IOException here for error status codes.
		inputStream = conn.getInputStream();
        
        //Get Response
        return inputStream;
	}
	
	public void disconnect()
	{
		// Nulling conn makes a repeated call do nothing.
		if(conn != null)
		{
			conn.disconnect();
			conn = null;
		}
	}
	
	/**
	 * Mirrors the bytes written by writeFormData, writeFile and writeEOF, so it must change
	 * whenever they do. The closing delimiter alone is 2 + 41 + 2 + 2 = 47 bytes. fileSizes
	 * supplies the file contents.
	 */
	private int getTotalStreamingSize(int fileSizes) throws UnsupportedEncodingException {
		int totalStreamingSize = 0;		
		final int lenTwoDashs = twoDashs.length;
		final int lenBoundary = boundary.length;
		final int lenNewLine = newLine.length;
		final int lenDisposition = disposition.length;
		final int lenQuot = quot.length;
		final int lenContentType = contentType.length;
		final int lenFileName = fileName.length;

		for (Param param : params) {
			totalStreamingSize += lenTwoDashs
								+ lenBoundary
								+ lenNewLine
								+ lenDisposition
								+ lenQuot
								+ param.getName().getBytes("UTF-8").length
								+ lenQuot
								;
			if (param.getValue() instanceof File) {
				File f = (File) param.getValue();
				
				totalStreamingSize += lenFileName
									+ lenQuot
									+ f.getAbsolutePath().getBytes().length
									+ lenQuot
									+ lenNewLine
									+ lenContentType
									+ lenNewLine
									+ lenNewLine;
			} else {
				totalStreamingSize += lenNewLine
									+ lenNewLine
									+ ((String) param.getValue()).getBytes("UTF-8").length;
			}

			totalStreamingSize += lenNewLine;
		}
		
		totalStreamingSize += lenTwoDashs
							+ lenBoundary
							+ lenTwoDashs
							+ lenNewLine
							+ fileSizes
							;
		CMinkLogMan.WriteT("sendPost() 전송 사이즈: ........................ " + totalStreamingSize);
		return totalStreamingSize;
	}

	/**
	 * multipart 형식에 맞게 스트림에 데이터를 기록합니다.
	 * 
	 * @param os
	 *            대상 스트림
	 * @param name
	 *            이름
	 * @param value
	 *            값
	 * @throws UnsupportedEncodingException
	 * @throws java.io.IOException
	 */
	private void writeFormData(OutputStream os, final String name, Object value) throws UnsupportedEncodingException, IOException {
		os.write(twoDashs);
		os.write(boundary);
		os.write(newLine);
		os.write(disposition);
		os.write(quot);
		os.write(name.getBytes(DEFAULT_ENCODING));
		os.write(quot);

		// Any value that is not a File is cast to String.
		if (value instanceof File) {
			writeFile(os, name, (File) value);
		} else {
			os.write(newLine);
			os.write(newLine);
			os.write(((String) value).getBytes(DEFAULT_ENCODING));
			os.write(newLine);
		}
	}

	/**
	 * multipart의 파일 타입에 맞게 스트림에 파일 데이터를 기록합니다.
	 * 
	 * @param os
	 *            대상 스트림
	 * @param name
	 *            이름
	 * @param file
	 *            파일
	 * @throws IOException
	 */
	private void writeFile(OutputStream os, String name, File file) throws IOException {
		os.write(fileName);
		os.write(quot);
		// The filename sent is the full absolute path, encoded with the platform default charset
		// rather than UTF-8.
		os.write(file.getAbsolutePath().getBytes());
		os.write(quot);
		os.write(newLine);
		os.write(contentType);
		os.write(newLine);
		os.write(newLine);		

		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			// Progress is published per read as a byte count, not a percent. UploadFileAsync
			// accumulates the counts.
			final byte[] buffer = new byte[8192];
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				CMinkLogMan.WriteT("writeFile  LEN : " + len);
				os.write(buffer, 0, len);
				thread.callPublishProgress(len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		} finally {
			if (fis != null) {
				fis.close();
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		// Ends the file content before the next delimiter.
		os.write(newLine);
	}

	/**
	 * multipart의 끝을 스트림에 기록합니다. end_of_file 을 기록합니다.
	 * 
	 * @param os
	 *            대상 스트림
	 * @throws IOException
	 */
	private void writeEOF(OutputStream os) throws IOException {
		// The closing delimiter "--boundary--" marks the end of the body.
		os.write(twoDashs);
		os.write(boundary);
		os.write(twoDashs);
		os.write(newLine);
	}

	/**
	 * 멀티파트 형식의 전송 파라메터 클래스 입니다.
	 * 
	 * @see java.io.Serializable
	 */
	private class Param implements Serializable {
		private String name;
		private Object value;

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
}
