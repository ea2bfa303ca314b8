/*
 * Downloads document pages from a server over HTTP and turns the server's framed reply into
 * handler messages, saved files and progress callbacks. getPage builds a documentview query and
 * opens a connection. RequestPage prepares that connection and starts a worker thread running
 * SendDataThread, then waits on a CThreadEvent for the response stream. Receive then reads frames
 * that each start with an 11-byte header and acts on the type byte: total page count, session id,
 * page images, server errors, lists and an end marker. Every step records failures in the shared
 * m_nLastErrorCode and m_sLastError, and the synchronized flag that Stop sets makes each stage
 * return early.
 */
package com.dorvedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.minkcomm.CMinkLogMan;
import com.minkutil.CThreadEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import kr.co.lanratra.lorsanix.LorsanixDes3;

public class DocumentRequest {
	protected DocumentProfile mProfile;
	/**
	 * Connect timeout in milliseconds, applied by both RequestPage and reConnect.
	 */
	final int			ConnectionTimeOut	= 20000;
	/**
	 * Read timeout in milliseconds, applied alongside the connect timeout.
	 */
	final int			RequestTimeOut		= 90000;
	/**
	 * Zero means no error. RequestPage checks it when its wait ends, and any negative value found
	 * there makes it throw a DocumentException.
	 */
	int					m_nLastErrorCode	= 0;
	String				m_sLastError		= "";
	
	private String m_AuthKey = "";
	
	IDocumentProgress	mProgress;
	/**
	 * Written by the worker thread in SendDataThread and read by RequestPage after the wait; it
	 * stays null when no stream arrived.
	 */
	InputStream			m_outThreadStream	= null;
	/**
	 * RequestPage waits on this event and SendDataThread signals it. DisconnectHttp also wakes any
	 * waiter and clears it.
	 */
	CThreadEvent		m_hThreadWaitEvent	= null;
	Thread				m_hThreadWaitThread	= null;
	/**
	 * Connection handed to the worker thread; RequestPage sets it before the thread starts.
	 */
	HttpURLConnection	m_ThreadConn		= null;
	/**
	 * RequestPage sets this to nStartPage - 1, and each 'P' frame increments it before use, so
	 * with start page 3 the first image is page 3. It also names the raw file and the thumbnail
	 * file of each page.
	 */
	int					m_nPage;


	/**
	 * Accessed under the instance lock so the caller's thread and the worker thread see the latest
	 * value.
	 */
	boolean				m_bRequestEnd		= false;
	public boolean getRequestEnd() {
		synchronized(this){
			return m_bRequestEnd;
		}
	}
	public void setRequestEnd(boolean b) {
		synchronized(this){
			m_bRequestEnd = b;
		}
	}
	
	public DocumentRequest(DocumentProfile profile, IDocumentProgress progress) {
		mProfile = profile;
		m_nPage = 0;
		mProgress = progress;
	}
	
    /**
     * Only raises the flag; the running request sees it at its next check, and getPage then
     * returns true without calling mProgress.End.
     */
    public void Stop() {
    	setRequestEnd( true );
    }

    /**
     * Delegates with nDPI -1 and an empty password.
     */
    public boolean getPage(char cType, int nStartPage, int nEndPage, String sDocClass, String sDocID, String sAuthKey) {
    	return getPage(cType, nStartPage, nEndPage, sDocClass, sDocID, sAuthKey, -1, "");    	
    }

	public boolean getPage(char cType, int nStartPage, int nEndPage, String sDocClass, String sDocID, String sAuthKey, String sPwd) {
		return getPage(cType,nStartPage,nEndPage,sDocClass,sDocID,sAuthKey,-1,sPwd);
	}

    
	/**
	 * Blocks the calling thread until the whole reply has been read. It returns true on success
	 * and also when the request is cancelled.
	 */
	public boolean getPage(
    		char cType, int nStartPage, int nEndPage, String sDocClass, String sDocID, String sAuthKey, int nDPI, String sPwd) {
		
		// clear error
		boolean bRet = false;
		HttpURLConnection	Conn	= null;
		InputStream outStream = null;
		m_nLastErrorCode = 0;
		m_sLastError = "";

		try {
			if( mProgress != null ) {
				mProgress.Start(nStartPage, nEndPage);
			}

			// The what parameter is a comma-separated list: type character, document URL, class,
			// id and a start-end page range, optionally followed by PASSWORD=. For pages 2 to 4
			// the range reads "2-4" before encoding.
			String sQuery;
			if(sPwd.isEmpty()) {
				sQuery = URLEncoder.encode(String.format("%c,%s,%s,%s,%d-%d",
						cType, mProfile.getDocumentURL(), sDocClass, sDocID, nStartPage, nEndPage), "UTF-8");
			}else{
				sQuery = URLEncoder.encode(String.format("%c,%s,%s,%s,%d-%d,PASSWORD=%s",
						cType, mProfile.getDocumentURL(), sDocClass, sDocID, nStartPage, nEndPage, sPwd), "UTF-8");
			}

			// Without a query in the document URL, restore the twice-encoded '&', '?' and '='
			if ( mProfile.getDocumentURL().indexOf("?") <= 0) {
				// A '?' at index 0 also counts as no query here. For example, a '&' already
				// encoded in the document URL as %26 is encoded again to %2526 and is restored to
				// %26 here.
				sQuery = sQuery.replace("%2526", "%26");
				sQuery = sQuery.replace("%253F", "%3F");
				sQuery = sQuery.replace("%253D", "%3D");
			}
			
			String sStr = String.format("%s/%s?command=documentview&what=%s",
					mProfile.getMinkURL(), mProfile.getSvcName(), sQuery);

			// With a password set, everything from the '?' onward is cut from the logged URL so
			// the password is not written to the log; the auth key is masked too.
			CMinkLogMan.WriteT("  1 doc url :: "+(sPwd.isEmpty() ? sStr : sStr.substring(0, sStr.indexOf('?'))));
			CMinkLogMan.WriteT(" 2 sAuthKey  :: "+((sAuthKey == null || sAuthKey.isEmpty()) ? "" : "****"));


			// This only creates the connection object; the network connect happens later in
			// SendDataThread. On null, ConnectHttp has already recorded the error, and
			// mProgress.End is not called.
			Conn = ConnectHttp(sStr);
			if (Conn == null) {
				return false;
			}

			// A cancel at this point counts as success; the finally block still disconnects.
			if (getRequestEnd()) {
				bRet = true;
				return bRet;
			}

			if( mProgress != null ) {
				mProgress.Request();
			}

			// Blocks until the worker signals, and throws a DocumentException if a negative error
			// code was recorded.
			outStream = RequestPage(Conn, cType, nStartPage, nEndPage, sDocClass, sDocID, sAuthKey);
			if (outStream == null) {
				m_nLastErrorCode = IDocumentDefine.E_Doc_RcvInputStreamNull;
				m_sLastError = "InputStream Null";
			} else {
				bRet = Receive(outStream);
			}
		} catch (DocumentException e) {
			CMinkLogMan.WriteE(e.getCode(), e.getMessage());
			m_nLastErrorCode = e.getCode();
			m_sLastError = e.getMessage();
		} catch (Exception e) {
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_getPage, e.getMessage());
			m_nLastErrorCode = IDocumentDefine.E_Doc_getPage;
			m_sLastError = e.getMessage();
		} finally {
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_getPage, "Close " + e.getMessage());
				}
			// Closes the stream before disconnecting. DisconnectHttp also releases any thread
			// still waiting on the event.
			if (Conn != null) DisconnectHttp(Conn);
		}

		if (getRequestEnd()){
			return true;
		}
		// mProgress.End is skipped when the last error is E_Doc_readFile, so a failed page read
		// ends without an End callback.
		if( mProgress != null && m_nLastErrorCode != IDocumentDefine.E_Doc_readFile ) {
			mProgress.End(bRet, m_nLastErrorCode, m_sLastError);
		}
		return bRet;
	}
	
	/*
	 * Received message
	 * header       : 11 byte, sType followed by sBodyLen
	 * sType        : 1 byte
	 * sBodyLen     : 10 byte
	 * body         : sBodyLen bytes
	 *  */
	protected boolean Receive(InputStream stream) {
		// header holds the type byte plus 10 length characters. sBodyLen has 11 bytes so the
		// length fits with a zero byte after it, and trim strips that byte because it removes
		// every character at or below a space. For example, "P0000004096" gives type 'P' and body
		// length 4096.
		byte[] header = new byte[11]; // header
		byte[] sBodyLen = new byte[11];
		byte[] body = null;
		String sIn = null;
		boolean bNormal = true;
		byte cType;

		boolean status = false;
		// Each pass reads one frame, until a frame sets status, a read fails, a header comes up
		// short or the request is cancelled.
		while (status == false) {
			int nBodyLength = 0;
			int nReadden = 0;
			try {
				try {
					nReadden = stream.read(header);
					// A single read can return fewer than 11 bytes, so reading continues until the
					// header is full or the stream ends.
					while (nReadden > 0 && nReadden < 11) {
						int nMore = stream.read(header, nReadden, 11 - nReadden);
						if (nMore == -1) {
							break;
						}
						nReadden += nMore;
					}
				} catch (Exception e) {
					bNormal = false;
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_Header_Receive, e.getMessage());
					m_nLastErrorCode = IDocumentDefine.E_Doc_Header_Receive;
					m_sLastError = e.getMessage();
					break;
				}

				if( getRequestEnd() ) {
					bNormal = true;
					return bNormal;
				}

				CMinkLogMan.WriteT("* nReadden : "+nReadden);
				
				// A short or empty header ends the loop with bNormal unchanged, so a stream that
				// ends cleanly after successful frames returns true.
				if( nReadden != 11) {
					CMinkLogMan.WriteE(-1, "* nReadden : "+nReadden);
					break;
				} else {
					System.arraycopy(header, 1, sBodyLen, 0, 10);
					sBodyLen[10] = 0;

					String sBodyLenText = new String(sBodyLen).trim();
					try {
						// A length that is not a number is treated as an invalid token: the
						// handler gets Msg_InvalidToken and Receive returns true.
						nBodyLength = Integer.parseInt(sBodyLenText);
					} catch (NumberFormatException e) {
						Message msg = new Message();
						msg.what = Msg_InvalidToken;
						mProfile.mHandler.sendMessage(msg);
						CMinkLogMan.WriteE(-9090, "Invalid Token.");
						bNormal = true;
						status = true;
						return bNormal;
					}

					cType = header[0];
					switch (cType) {
					case 'S': // set profile(total page)
						// The body is the total page count in decimal. It is stored in the profile
						// and persisted before the handler hears of it; a null body ends the loop.
						body = readToByte(stream, nBodyLength);
						if (getRequestEnd()){
							bNormal = true;
							return bNormal;
						}
						
						if (body != null) {
							int nTotalPage = Integer.parseInt(new String(body).trim());
							if( mProgress != null ) {
								mProgress.RcvTotalPage(nTotalPage);
							}
							mProfile.setTotalPage(nTotalPage);
							mProfile.Write();
							if (getRequestEnd()){
								bNormal = true;
								return bNormal;
							}
							Message msg = new Message();
							msg.what = Msg_TotalPage;
							msg.arg1 = nTotalPage;
							mProfile.mHandler.sendMessage(msg);
						} else
							status = true;
						break;

					case 'R': // receive session id
						// The session id is decoded with the platform default charset, stored as
						// the server id and persisted.
						body = readToByte(stream, nBodyLength);
						if (getRequestEnd()){
							bNormal = true;
							return bNormal;
						}
						if (body != null) {
							sIn = new String(body);
							if( mProgress != null ) {
								mProgress.RcvSessionID(sIn);
							}
							
							mProfile.setServerID(sIn);
							mProfile.Write();
							mProfile.mHandler.sendEmptyMessage(Msg_ServerID);
						} else {
							status = true;
						}
						break;
					case 'P': // png image
						if (++m_nPage != 1) { // 1페이지는 딜레이 없이 처리하도록...
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (getRequestEnd()){
							bNormal = true;
							return bNormal;
						}
						
						if( mProgress != null ) {
							mProgress.RcvPage(m_nPage);
						}

						// WriteImgFile consumes exactly nBodyLength bytes, which keeps the stream
						// aligned on the next header. A null result ends the loop with false.
						byte[] pngImage = WriteImgFile(stream, nBodyLength);
						if (pngImage != null) {
							System.gc();

							if (getRequestEnd()){
								bNormal = true;
								return bNormal;
							}
							// Downloaded flags are indexed from 0, so page m_nPage is flagged at
							// m_nPage - 1. The message carries the page number, the client id and
							// the decoded image bytes.
							mProfile.setPageDownloaded(m_nPage - 1, true);
							mProfile.Write();
							
							Message msg = new Message();
							msg.what = Msg_RcvPage;
							msg.arg1 = m_nPage;
							msg.arg2 = (int) mProfile.getClientID();
							msg.obj = pngImage;
							mProfile.mHandler.sendMessage(msg);
						} else {
							bNormal = false;
							status = true;
						}
						break;

					case 'E': // error message
						body = readToByte(stream, nBodyLength);
						if (getRequestEnd()){
							bNormal = true;
							return bNormal;
						}
						if (body != null) {
							if (getRequestEnd()){
								bNormal = true;
								return bNormal;
							}
							// Server error text arrives in EUC-KR. A NeedPassword reply makes the
							// handler get Msg_NeedPassword and Receive return true; every other
							// error frame returns false.
							String sBody = new String(body, "euc-kr");
							Message msg;
							
							if( sBody.startsWith("NeedPassword") ) {
								msg = new Message();
								msg.what = Msg_NeedPassword;
								msg.obj = sBody;
								status = true;
	
								m_nLastErrorCode = IDocumentDefine.E_Doc_ByServer;
								m_sLastError = (String)msg.obj;
								mProfile.mHandler.sendMessage(msg);
								
								bNormal = true;
								break;
							}

							// The document URL holds its id in encoded form, so the search is for
							// "DOCID%3D" up to the next "%26". For example, "...DOCID%3D123%26..."
							// appends "[123]" to the message.
							String docURL = mProfile.getDocumentURL();
							String encodedDocID = URLEncoder.encode(
									"DOCID=", "UTF-8");
							int pos = docURL.indexOf(encodedDocID);
							if (pos >= 0) {
								pos += encodedDocID.length();
								String encodedAnd = URLEncoder.encode("&",
										"UTF-8");
								int end = docURL.indexOf(encodedAnd, pos);
								sBody += "[" + docURL.substring(pos, end) + "]";
							}
						
							// The comparison sees sBody after any suffix, so it matches only when
							// no DOCID was found.
							if (sBody.equals("NO_PD-ID")) {
								CMinkLogMan.WriteE(-9090, "sBody : "+sBody);
								msg = new Message();
								msg.what = Msg_InvalidToken;
							} else {
								msg = new Message();
								msg.what = Msg_Error;
								msg.obj = sBody;
							}

							// For Msg_InvalidToken, obj is null, so m_sLastError becomes null.
							m_nLastErrorCode = IDocumentDefine.E_Doc_ByServer;
							m_sLastError = (String)msg.obj;
							mProfile.mHandler.sendMessage(msg);
						}
						bNormal = false;
						status = true;
						break;

					case 'L': // view list
						body = readToByte(stream, nBodyLength);
						// The list body is decoded as EUC-KR, and this frame ends the loop with
						// the current bNormal.
						String sResult = new String(body, "euc-kr");

						Message msg = new Message();
						msg.what = Msg_List;
						msg.obj = sResult;
						mProfile.mHandler.sendMessage(msg);
						status = true;
						break;
					case 'C': // end of contents
						// The end frame has no body to read.
						mProfile.mHandler.sendEmptyMessage(Msg_End);
						status = true;
						bNormal = true;
						break;
					}
				}
			} catch (Exception e) {
				// Any exception while handling a frame, such as a non-numeric 'S' body, records
				// E_Doc_RcvLogic and returns false.
				m_nLastErrorCode = IDocumentDefine.E_Doc_RcvLogic;
				m_sLastError = e.getMessage();
				bNormal = false;
				break;
			}
		}
		
		return bNormal;
	}

	protected HttpURLConnection ConnectHttp(String urlStr) throws IOException {
		// A malformed URL throws to the caller, where getPage records it. A failure to open the
		// connection is logged here and null is returned.
		URL					url = new URL(urlStr);
		HttpURLConnection	Conn = null;		
    
		try {
			Conn = (HttpURLConnection) url.openConnection();

			if (Conn == null) {
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_HTTP_Connection, "url.openConnection" + mProfile.getMinkURL());
				m_nLastErrorCode = IDocumentDefine.E_Doc_HTTP_Connection;
				m_sLastError = "url.openConnection" + mProfile.getMinkURL();
			}
		} catch ( Exception e ) {
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_ConnectHttp, e.getMessage());
			m_nLastErrorCode = IDocumentDefine.E_Doc_HTTP_Connection;
			m_sLastError = "url.openConnection" + e.getMessage();
		}

		return Conn;
	}
	
	protected void DisconnectHttp(HttpURLConnection Conn) {
		try {
			if( Conn != null )
				Conn.disconnect();
			
			// Clearing the event after signalling means SendDataThread finds nothing left to
			// signal.
			if( m_hThreadWaitEvent != null ) {
				m_hThreadWaitEvent.signalAll();
				m_hThreadWaitEvent = null;
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_DisconnectHttp, e.getMessage());
		}
	}
	
	/*
	 * Decode a downscaled bitmap from image bytes
	 */
	protected Bitmap decodeFile(byte[] imgByte) {
		BitmapFactory.Options o;
		Bitmap bitmap = null;
		int scale = 1;
		
		try {
			o = new BitmapFactory.Options();
			// The first pass reads only the image size, without decoding pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, o);

			// Find the sample size; stop before a side falls below 60 pixels.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			// Each halving doubles scale. For 1000x800: 500x400, 250x200, 125x100, then 62x50
			// stops, giving scale 8.
			while (true) {
				// If either side is under 120 pixels, scale stays 1; for example 100x2000 decodes
				// at full size.
				if (width_tmp / 2 < 60 || height_tmp / 2 < 60) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, o);
		} catch (Exception e) {
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_decodeFile, e.getMessage());
			return null;
		}

		return bitmap;
	}

	/**
	 * readFile saves the raw bytes and returns them. The header is then stripped or the bytes are
	 * passed to DecyperDes3, a thumbnail is written, and the decoded bytes are returned. Any
	 * failure returns null.
	 */
	public byte[] WriteImgFile(InputStream inStream, int nLen){
		byte[] imgByte = null;
		byte[] temp_body = null;
		byte[] dest = null;
		
		try {
			imgByte = readFile(inStream, nLen);
			if( imgByte == null ) {
				return null;
			}
			if( getRequestEnd() ) {
				return null;
			}
			if( mProgress != null ) {
				mProgress.DecodingImage();
			}
			try {
				temp_body = new byte[14];
	
				if (nLen > 14) {
					System.arraycopy(imgByte, 0, temp_body, 0, 14);
					String checkstr = new String(temp_body, "UTF-8");
	
					// a "lanratra" prefix marks an unencrypted image behind a 14 byte header
					if (checkstr.startsWith("lanratra") == true) {
						// For example, a 1014-byte body that starts with "lanratra" yields the
						// 1000 bytes after its header.
						dest = new byte[nLen - 14];
						System.arraycopy(imgByte, 14, dest, 0, nLen - 14);
					} else {
						dest = LorsanixDes3.DecyperDes3(imgByte);
					}
				} else {
					// Bodies of 14 bytes or fewer always go to DecyperDes3.
					if( imgByte != null ) {
						dest = LorsanixDes3.DecyperDes3(imgByte);
					}
				}
	
				if (dest == null) {
					m_nLastErrorCode = IDocumentDefine.E_Doc_WriteImgFile;
					m_sLastError = "WriteImgFile";
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_WriteImgFile, "WriteImgFile");
					return null;
				}
				if (getRequestEnd()){
					return null;
				}
				// A failed thumbnail makes the whole page fail.
				if (!saveThumbnail(dest)) {
					return null;
				}
			} catch (Exception e) {
				m_nLastErrorCode = IDocumentDefine.E_Doc_WriteImgFile;
				m_sLastError = e.getMessage();
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_WriteImgFile, e.getMessage());
				return null;
			}
		} catch (Exception e) {
			m_nLastErrorCode = IDocumentDefine.E_Doc_WriteImgFile;
			m_sLastError = e.getMessage();
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_WriteImgFile, e.getMessage());
			return null;
		}
		
		return dest;
	}
	boolean saveThumbnail(byte[] image) throws IOException {
		FileOutputStream out = null;
		Bitmap b = null;

		try {
			b = decodeFile(image);
			if (b == null) {
				m_nLastErrorCode = IDocumentDefine.E_Doc_saveThumbnail;
				m_sLastError = "갤러리 파일 디코딩 에러";
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_saveThumbnail, m_sLastError);
				return false;
			}

			// For example, client 7 and page 3 give root/7/03_thumNail.png.
			String sThum = mProfile.getRootDir() + String.format("/%d/%02d_thumNail.png", mProfile.getClientID(), m_nPage);

			try {
				out = new FileOutputStream(sThum);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				m_nLastErrorCode = IDocumentDefine.E_Doc_saveThumbnail;
				m_sLastError = e.getMessage();
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_saveThumbnail, e.getMessage());
				return false;
			}

			return true;
		} finally {
			if (b != null){
				// The bitmap is recycled after compress has written it, and the stream is flushed
				// and closed last.
				b.recycle();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Copies nLength bytes both to the file root/clientID/page and to memory. It returns null if
	 * the stream ends early, the request is cancelled or an exception occurs; the first two cases
	 * delete the partial file.
	 */
	public byte[] readFile(InputStream in, int nLength) throws IOException {
		
		FileOutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			String sFileName = mProfile.getRootDir() + String.format("/%d/%02d", mProfile.getClientID(), m_nPage);

			if( mProgress != null ) {
				mProgress.InitStream(nLength);
			}
			
			byte[] bytes;
			// The buffer holds at most 1024 bytes and shrinks for the last chunk so no bytes of
			// the next frame are read. For example, 2500 bytes are read as 1024, 1024, then 452.
			if (nLength < 1024) {
				bytes = new byte[nLength];
			} else
				bytes = new byte[1024];
			int token = 0;
			int nRecvCount = 0;
			File f = new File(sFileName);

			os = new FileOutputStream(f);

			while (true) {
				token = in.read(bytes);
				// A zero-byte read means no data yet, so the loop waits 100 ms and retries.
				if (token == 0) { // not completed
					Thread.sleep(100);
					continue;
				} else if (token == -1) { // stream ended before the full length
					os.flush();
					os.close();

					File file = new File(sFileName);
					if( file.exists() ) {
						file.delete();
					}

					baos = null;
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_readFile, "readFile");
					m_nLastErrorCode = IDocumentDefine.E_Doc_readFile;
					m_sLastError = "readFile";
					os = null;
					break;
				}
				if (getRequestEnd()) {
					os.flush();
					os.close();

					File file = new File(sFileName);
					if( file.exists() ) {
						file.delete();
					}

					baos = null;
					os = null;
					break;
				}
				nRecvCount += token;

				if( mProgress != null ) {
					// Percent received, truncated; for example, 1024 of 2500 bytes gives 40.
					mProgress.RcvStream((int)((float)nRecvCount/(float)nLength * 100.0F));
				}

				baos.write(bytes, 0, token);
				os.write(bytes, 0, token);

				if (nRecvCount >= nLength) { // full
					break;
				} else { // remain
					int nTemp = nLength - nRecvCount;
					if (nTemp < 1024) {
						bytes = new byte[nTemp];
					}
				}
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_readFile, e.getMessage());
			m_nLastErrorCode = IDocumentDefine.E_Doc_readFile;
			m_sLastError = e.getMessage();
			baos = null;
		} finally {
			if (os != null) {
				os.flush();
				os.close();
			}

			if (baos != null) {
				baos.flush();
			}
			// InitStream is called again with the same length once the read finishes, whatever the
			// outcome.
			if( mProgress != null ) {
				mProgress.InitStream(nLength);
			}
		}

		return (baos != null ? baos.toByteArray() : null);
	}
	
	/**
	 * Reads up to nLength bytes and returns fewer if the stream ends after some data. A negative
	 * length, or a positive length with no byte received, returns null. A zero length returns an
	 * empty array without reading.
	 */
	public byte[] readToByte(InputStream inStream, int nLength) throws IOException {
		if (nLength < 0) {
			m_nLastErrorCode = IDocumentDefine.E_Doc_readToByte;
			m_sLastError = "Invalid Length.";
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_readToByte, m_sLastError);
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(nLength, 1024));
		byte[] buf = new byte[Math.min(nLength, 1024)];

		try {
			int nTotal = 0;
			while (nTotal < nLength) {
				// Each read is capped so it never reaches past this body into the next header.
				int nRead = inStream.read(buf, 0, Math.min(buf.length, nLength - nTotal));
				if (nRead == -1) {
					break;
				}
				baos.write(buf, 0, nRead);
				nTotal += nRead;
			}
			if (nLength > 0 && nTotal == 0) {
				m_nLastErrorCode = IDocumentDefine.E_Doc_RcvBody;
				m_sLastError = "Not Found Contents.";
				
				CMinkLogMan.WriteE(IDocumentDefine.E_Doc_RcvBody, "Not Found Contents.");
				return null;
			}
		} catch (Exception e) {
			m_nLastErrorCode = IDocumentDefine.E_Doc_readToByte;
			m_sLastError = e.getMessage();
			CMinkLogMan.WriteE(IDocumentDefine.E_Doc_readToByte, e.getMessage());
			return null;
		}

		return baos.toByteArray();
	}
	
	/**
	 * Runs on the worker thread. It connects, reads the response code (reconnecting once if that
	 * read throws) and stores the input stream only on HTTP 200. The finally block always signals
	 * the waiting thread.
	 */
	protected void SendDataThread()
	{
		// a reconnection replaces only this local connection, not the field
		HttpURLConnection m_ThreadConn = this.m_ThreadConn;
		try {
			CMinkLogMan.WriteT(" ## m_ThreadConn : "+this.m_ThreadConn);
			m_ThreadConn.connect();
			
			if (getRequestEnd()) {
				return;
			}
			
			CMinkLogMan.WriteT(" ## getResponseCode");

			String sStr = null;
			int nResponseCode = 0; 
			try {
				nResponseCode = m_ThreadConn.getResponseCode();
			}
			catch (Exception e)
			{
				CMinkLogMan.WriteE(-10031, "IOException : "+e.getMessage());
				if( m_ThreadConn != null ) {
					sStr = m_ThreadConn.getURL().toString();
					m_ThreadConn.disconnect();
					// If ConnectHttp fails inside reConnect, null comes back, and the call below
					// throws into the catch that records -1003.
					m_ThreadConn = reConnect(sStr);
					
					nResponseCode = m_ThreadConn.getResponseCode();
				}
			}
		
			CMinkLogMan.WriteT(" ## getResponseCode : "+nResponseCode);

			// A non-200 status records -1001 with the server's message, and RequestPage then
			// throws it.
			if ( nResponseCode != HttpURLConnection.HTTP_OK) {
				m_nLastErrorCode = -1001;
				m_sLastError = m_ThreadConn.getResponseMessage();
				
				return;
			}

			m_outThreadStream = m_ThreadConn.getInputStream();
			
		} catch (MalformedURLException e) {
			m_nLastErrorCode = -1001;
			m_sLastError = e.getMessage();
			
		} catch (IOException e) {
			m_nLastErrorCode = -1002;
			m_sLastError = e.getMessage();
			
		} catch (Exception e) {
			m_nLastErrorCode = -1003;
			m_sLastError = e.getMessage();
			
		} finally {
			if( m_hThreadWaitEvent != null )
			{
				m_hThreadWaitEvent.signal();
			}
		}
	}


	/**
	 * Repeats RequestPage's request settings for the same URL, using the stored auth key and
	 * mHttpHeader. If the connection cannot be created, the first setter throws, the exception is
	 * logged and null is returned.
	 */
	private HttpURLConnection reConnect(String removeUrl){
		HttpURLConnection Conn = null;
		try{
			Conn = ConnectHttp(removeUrl);

			Conn.setRequestMethod("GET");
			Conn.setDoOutput(false);
			Conn.setDoInput(true);
			Conn.setUseCaches(false);
			Conn.setDefaultUseCaches(false);
			Conn.setRequestProperty("Content-Type", "application/vnd.syncml+xml");

			if (m_AuthKey != null) {
				if (!m_AuthKey.equals("")){
					Conn.setRequestProperty("Cookie", m_AuthKey);
				}
			}

			if (!TextUtils.isEmpty(mHttpHeader)){
				Map<String, String> queryMap  = getQueryMap(mHttpHeader);
				if (!queryMap.isEmpty()){
					for (String key : queryMap.keySet()){
						Conn.setRequestProperty(key, queryMap.get(key));
					}
				}
			}

			Conn.setConnectTimeout(ConnectionTimeOut);
			Conn.setReadTimeout(RequestTimeOut);

		}catch(Exception e){
			CMinkLogMan.WriteE(-10032, "reConnect Exception : " + e.getMessage());
		}
		return  Conn;
	}

	protected InputStream  RequestPage(HttpURLConnection Conn, char cType, int nStartPage, int nEndPage, String sDocClass, String sDocID, String sAuthKey) throws DocumentException {
		// Stored for reConnect, which needs the cookie again.
		m_AuthKey = sAuthKey;
		InputStream is = null;
		try {
			try {
				m_outThreadStream	= null;
		
				m_hThreadWaitEvent	= null;
				m_hThreadWaitThread	= null;
				
				// Receive increments the counter before each page, so it starts one below the
				// first page.
				m_nPage = nStartPage - 1;
	
				Conn.setRequestMethod("GET");
				Conn.setDoOutput(false);
				Conn.setDoInput(true);
				Conn.setUseCaches(false);
				Conn.setDefaultUseCaches(false);
				Conn.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
				CMinkLogMan.WriteT("DocumentRequest::mHttpHeader = " + mHttpHeader);
				// mHttpHeader is parsed as key=value pairs joined by '&', each becoming a request
				// header; for example "X-A=1&X-B=2" sets two headers.
				if (!TextUtils.isEmpty(mHttpHeader)){
					Map<String, String> queryMap  = getQueryMap(mHttpHeader);
					if (!queryMap.isEmpty()){
                        for (String key : queryMap.keySet()){
                            Conn.setRequestProperty(key, queryMap.get(key));
                        }
                    }
                }
				// The cookie is set after the custom headers, so it replaces any Cookie key that
				// mHttpHeader carried.
				if (sAuthKey != null) {
					if (!sAuthKey.equals("")) {
						Conn.setRequestProperty("Cookie", sAuthKey);
					}
				}
	
		        Conn.setConnectTimeout( ConnectionTimeOut );
		        Conn.setReadTimeout( RequestTimeOut );
		        m_ThreadConn = Conn;
				
				m_hThreadWaitEvent = new CThreadEvent();
	
		        m_hThreadWaitThread = new Thread() {
		            public void run() {
		                SendDataThread();
		            }
		        };
		   
		        m_hThreadWaitThread.start();
		        
		        try {
			        Thread.sleep(10);
	    			// The short sleep gives the worker a head start before the wait on the event
	    			// begins.
	    			m_hThreadWaitEvent.await(100 * 1000);
		        } catch (Exception e) {
					m_nLastErrorCode = IDocumentDefine.E_Doc_RequestPage;
					m_sLastError = e.getMessage();
					CMinkLogMan.WriteE(IDocumentDefine.E_Doc_RequestPage, e.getMessage());
					throw new DocumentException(IDocumentDefine.E_Doc_RequestPage, e.getMessage());
		        } finally {
		        	is = m_outThreadStream;
		        }
			} catch (Exception e) {
				throw new DocumentException(-1003, e.getMessage());
			}
		} finally {
			m_hThreadWaitEvent = null;
			// A negative code recorded by the worker becomes an exception even when a stream was
			// obtained.
			if( m_nLastErrorCode < 0 ) {
				throw new DocumentException(m_nLastErrorCode, m_sLastError);
			}
		}
				
		return is;
	}

	private String mHttpHeader;

	/**
	 * Pairs without exactly one '=' are dropped, such as "a=b=c" or "flag". A null input gives an
	 * empty map, and for a repeated key the last value wins.
	 */
	private Map<String,String> getQueryMap(String queryResult) {
		Map<String, String> map = new HashMap<String, String>();
		
		if(queryResult != null){
			String[] token = queryResult.split("&");
			
			for(String tmp : token){
				if(tmp.split("=").length == 2){
					map.put(tmp.split("=")[0], tmp.split("=")[1]);
				}
			}
		}
		
		return map;
	}


	/**
	 * Values put in Message.what on mProfile.mHandler.
	 */
	public static int Msg_ServerID = 1;			// Server ID
	public static int Msg_TotalPage = 2;		// Total page
	public static int Msg_Error = 3;			// Error
	public static int Msg_End = 4;				// End
	public static int Msg_RcvPage = 5;			// a page received
	public static int Msg_SetOrgImage = 6;		// Setting original image
	public static int Msg_InvalidToken = 7;		// Invalid Token
	public static int Msg_NeedPassword = 8;		// Password
	public static int Msg_List = 9;				// List
	
	/**
	 * Takes effect on the next RequestPage or reConnect.
	 */
	public void setHttpHeader(String httpHeader) {
		mHttpHeader = httpHeader;
	}
	
}
