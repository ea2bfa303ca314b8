/*
 * Sends one request to a server by HTTP POST and returns the decoded reply as a stream, a string
 * or a parsed XML value object. A caller first stores parameters with setMinkParams or
 * setMinkParamsData, which split the query-style parameter string into class, method, SQL and
 * extra fields. makeMinkXml turns those into a mink XML envelope. getSendDataStream opens the
 * connection, compresses and encrypts the body according to the global encryption type, posts it,
 * and picks a decoder from the response Content-Encoding header. sendData and sendDataMinkXml
 * build on getSendDataStream, and failures travel through the shared m_nErrorCode and m_sErrorMsg
 * fields until those two methods check them.
 */
package com.dalvevan.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.CMinkConfig;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.IMinkErrDefine;
import com.dalvevan.comm.CGlobalCookie;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.comm.encrypt.CRaonEncDec;
import com.dalvevan.exception.CMinkException;
import com.dalvevan.exception.CNetworkException;
import com.dalvevan.listener.IMIAPSFinishListener;
import com.minkutil.encryption.Encryption3Des;
import com.minkutil.encryption.EncryptionAES128;
import com.minkutil.encryption.EncryptionAES256;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps per-request state in instance fields, so one instance serves one request at a time, while
 * both timeouts are static and shared by every instance.
 */
public class CMinkConnection {
	
    /**
     * Request settings; sendData sets this to null after each call, so setMinkParams or
     * setMinkParamsData must run again before the next send.
     */
    private CMinkParams minkParams = null;
    /**
     * Rebuilt from the parameter string on every setMinkParams call; supplies class name, method,
     * SQL and extra params to makeMinkXml.
     */
    private CMidasParams midasParams = null;
    private final Context m_context;
	/**
	 * Connection of the current request; the encoding helpers set headers on it, so it must exist
	 * before they run.
	 */
	private HttpURLConnection m_Conn = null;
	/**
	 * Decoded response body; null after a 302 response.
	 */
	private InputStream m_inputStream = null;
	/**
	 * Final request body: the compressed and encrypted XML, or the raw parameter string when
	 * lorsanix is "no".
	 */
	private byte[] m_btInXmlSend = null;
	private String m_sResult = null;
	
	private static final String HEADERKEY = "headerkey";
	private static final String HEADERVAL = "headerval";
	
	/**
	 * Static, so the most recently constructed instance sets the timeout for all instances; values
	 * are in milliseconds.
	 */
	private static int m_nConnectionTimeout = 60000;
	private static int m_nReadTimeout = 120000;
	
	/**
	 * Taken from the Uncompressed-Content-Length response header and used as the chunk size when
	 * buffering an encrypted body.
	 */
	private int m_nResponseUncompressedContentLength;
	private int m_nResponseContentLength;
	
	/**
	 * Zero means no error; sendData and sendDataMinkXml treat any negative value as a failure.
	 */
	private int m_nErrorCode = 0;
	private String m_sErrorMsg = null;
	
	/**
	 * Host of the last request URL, passed to CGlobalCookie.saveCookie so cookies are stored per
	 * host.
	 */
	private String sDomain = "";
	
	/**
	 * Class id for which makeMinkXml derives the unit mode from classname or the cmd param instead
	 * of using the configured mode.
	 */
	private String LORSANIX_LORSANIX_CLASSID = "lorsanixService";
	
	/**
	 * Reads connect and read timeouts from CMinkConfig; a value that CMinkUtils.isNumber rejects
	 * falls back to the default (60000 for connect, 120000 for read).
	 */
	public CMinkConnection(Context context){
    	m_context = context;
    	
    	CMinkConfig config = new CMinkConfig(m_context);
		
		String strConnectionTimeout = config.getConfigValue("connecttimeout");
		if (CMinkUtils.isNumber(strConnectionTimeout)){
			m_nConnectionTimeout = Integer.parseInt(strConnectionTimeout);
		} else {
			m_nConnectionTimeout = 60000;
		}
		// Catches numeric but unusable values, e.g. "0" or "-1" becomes 60000 here and 120000 for
		// the read timeout below.
		if (m_nConnectionTimeout <= 0) m_nConnectionTimeout = 60000;
		
		String strReadTimeout = config.getConfigValue("readtimeout");
		if (CMinkUtils.isNumber(strReadTimeout)){
			m_nReadTimeout = Integer.parseInt(strReadTimeout);
		} else {
			m_nReadTimeout = 120000;
		}
		if (m_nReadTimeout <= 0) m_nReadTimeout = 120000;
	}
    
    /**
     * Stores the params and stamps a fixed session "session", version "1.1" and this device's id
     * before parsing the parameter string; any failure, including a null parameter string, is
     * rethrown as CMinkException.
     */
    public void setMinkParams(CMinkParams minkParams) throws CMinkException {
    	try {
	    	this.minkParams = minkParams;
			this.minkParams.setSession("session");
			this.minkParams.setVersion("1.1");
			this.minkParams.setDeviceId(CMinkUtils.getDeviceID(m_context));
			
			parseMidasParams(this.minkParams.getMidasParams());
    	} catch (Exception e){
    		throw new CMinkException(IMinkErrDefine.E_Connection_setMinkParams, e.getMessage());
    	}
    }
    
    /**
     * Same as setMinkParams but leaves the caller's session, version and device id untouched.
     */
    public void setMinkParamsData(CMinkParams minkParams) throws CMinkException {
    	try {
	    	this.minkParams = minkParams;
			
			parseMidasParams(minkParams.getMidasParams());
		} catch (Exception e){
    		throw new CMinkException(IMinkErrDefine.E_Connection_setMinkParams, e.getMessage());
    	}
    }
    
    /**
     * Splits an &-separated string into fields. Known keys are matched case-insensitively and go
     * to setters, and the rest go to the extra-params map under their original spelling. For
     * "ClassName=Foo&a=b%20c&x=1=2&flag", classname becomes Foo, a maps to "b c", x maps to "1=2"
     * and flag maps to an empty string.
     */
    private void parseMidasParams(String sParams) throws CMinkException {
    	// A fresh object on each call, so extra params from an earlier call never carry over.
    	midasParams = new CMidasParams();
    	HashMap<String, String> hParams = midasParams.getHashParams();
    	
    	CMinkLogMan.WriteT("sParams : " + sParams);
    	String[] sArrParams = sParams.split("\\&");
    	CMinkLogMan.WriteT("sArrParams.length : " + sArrParams.length);
    	for(int m_nIndex = 0; m_nIndex < sArrParams.length; m_nIndex++){
    		// Skips the empty pieces produced by leading, trailing or doubled ampersands.
    		if (sArrParams[m_nIndex].equals("")) continue;
    		
    		String sKey = "";
    		String sValue = "";
    		
    		// split drops trailing empty strings, so "key=" gives one element and is handled like
    		// a bare key with an empty value.
    		String sKeyValue[] = sArrParams[m_nIndex].split("=");
    		
    		if (sKeyValue.length == 1){
    			sKey = sKeyValue[0].trim();
    		} else if (sKeyValue.length == 2){
    			sKey = sKeyValue[0].trim();
    			
    			// A decode failure, such as a bad percent sequence, is logged and leaves the value
    			// empty; the key is still stored.
    			try {
        			sValue = URLDecoder.decode(sKeyValue[1].trim(), "UTF-8");
				} catch (Exception e) {
					CMinkLogMan.WriteE(-12323, "parseMidasParams error " + e.toString());
				}
    		} else {
    			// Three or more parts means the value itself contains '=', so cutting at the first
    			// '=' keeps the value whole; unlike the branches above, this key is not trimmed.
    			int nEqualIndex = sArrParams[m_nIndex].indexOf("=");
    			sKey = sArrParams[m_nIndex].substring(0, nEqualIndex);
    			
    			try {
    				sValue = URLDecoder.decode(sArrParams[m_nIndex].substring(nEqualIndex + 1).trim(), "UTF-8");
				} catch (Exception e) {
					CMinkLogMan.WriteE(-12323, "parseMidasParams error " + e.toString());
				}
    		}
    		// Drops pieces such as "=value" whose key is empty.
    		if (sKey.equals("")) continue;
        	
        	CMinkLogMan.WriteT("sKey   : " + sKey);
        	CMinkLogMan.WriteT("sValue : " + sValue);
        	
			if(sKey.toLowerCase().equals("classname")){
		  		midasParams.setClassname(sValue);
			} else if(sKey.toLowerCase().equals("methodname")) {
		  		midasParams.setMethodname(sValue);
			} else if(sKey.toLowerCase().equals("autocommit")) {
				midasParams.setAutocommit(sValue);
			} else if(sKey.toLowerCase().equals("target")) {
				midasParams.setTarget(sValue);
			} else if(sKey.toLowerCase().equals("sql")) {
				midasParams.setSql(sValue);
			} else if(sKey.toLowerCase().equals("lorsanix")) {
				midasParams.setUseLorsanix(sValue);
			} else if(sKey.toLowerCase().equals("classid")) {
				minkParams.setClassId(sValue);
			} else if(sKey.toLowerCase().equals("refid")) {
				minkParams.setRefId(sValue);
			} else if(sKey.toLowerCase().equals("autocommit")) {
				minkParams.setAutocommit(sValue);
			} else if(sKey.toLowerCase().equals("target")) {
				minkParams.setTarget(sValue);
			} else if(sKey.toLowerCase().equals("unitmode")) {
				minkParams.setUnitMode(sValue);
			} else {
				// Unrecognised keys become extra param elements in makeMinkXml, emitted in HashMap
				// iteration order.
				hParams.put(sKey, sValue);
			}
    	}
    }
    
    /**
     * Builds and posts one request and returns m_inputStream, which holds the decoded response
     * stream and is null after a 302. Failures are recorded rather than thrown: each catch stores
     * a code and message in the error fields, and sLastExecTag names the last step reached so the
     * error log shows where it stopped.
     */
    public InputStream getSendDataStream() throws CNetworkException {
		String sLastExecTag = "";
		OutputStream outStream = null;
		
		try{
			// Clears the previous call's result and error so a stale failure cannot carry into
			// this request.
			m_sResult = null;
			m_nErrorCode = 0;
			m_sErrorMsg = "";
			m_btInXmlSend = null;
			
			String sServerUrl = minkParams.getUrl().toString();
			CMinkLogMan.WriteT("sServerUrl : " + sServerUrl);
			sLastExecTag = "GET SERVER URL";
			
			URL m_URL = new URL(sServerUrl);
			// The host is kept so cookies from this response can be saved against it.
			sDomain = m_URL.getHost();
			sLastExecTag = "NEW URL";
			
			m_Conn = (HttpURLConnection)m_URL.openConnection();
			m_Conn.setRequestMethod("POST");
			//메소드를 POST 로 사용하겠다 라는 명령
			m_Conn.setDoOutput(true);
			m_Conn.setDoInput(true);
			m_Conn.setUseCaches(false);
			m_Conn.setDefaultUseCaches(false);
			// Redirects are not followed, so a 302 reaches the switch below, where its cookies are
			// handled.
			m_Conn.setInstanceFollowRedirects(false);
			m_Conn.setConnectTimeout(m_nConnectionTimeout);
			m_Conn.setReadTimeout(m_nReadTimeout);
			m_Conn.setAllowUserInteraction(false);
			
			// Extra headers come from a global string in query form, e.g. "X-App=1&X-Mode=2" adds
			// two headers; getQueryMap decides which pieces are dropped.
			String sHeader = GlobalCommonData.instance().getHttpheader();
			if (!TextUtils.isEmpty(sHeader)) {
				Map<String, String> mAddHeader = getQueryMap(sHeader);
				if (!mAddHeader.isEmpty()) {
					Iterator<String> iters = mAddHeader.keySet().iterator();
					while (iters.hasNext()) {
						String sKey = iters.next();
						String sVal = mAddHeader.get(sKey);
						m_Conn.setRequestProperty(sKey, sVal);
					}
				}
			}
					
			sLastExecTag = "OPEN CONNECTION";
			
			String sGlobalCookie = CGlobalCookie.getCookie();
			// Logs the cookie as **** when one is present, so its value stays out of the log.
			CMinkLogMan.WriteT("sGlobalCookie : " + (null == sGlobalCookie || "".equals(sGlobalCookie) ? sGlobalCookie : "****"));
			
			if(null != sGlobalCookie && !"".equals(sGlobalCookie)){
	        	m_Conn.setRequestProperty("Cookie", sGlobalCookie);
	        }
			sLastExecTag = "CHECK GLOBAL COOKIE";
			
			// MINK / LORSANIX 구분
			if(!minkParams.isReturnXml()){
				// Default client type when XML is not wanted; the return-type switch below can
				// replace it, because setRequestProperty overwrites an existing value.
				m_Conn.setRequestProperty("Mink-Client-Type", "lorsanix");
			}
			
			// MINK / LORSANIX / HYBRID 구분
			if(-1 != minkParams.isReturnType()){
				// -1 keeps what the block above set; 0, 1 and 2 choose mink, lorsanix and hybrid,
				// and other values add nothing.
				switch(minkParams.isReturnType()){
					case 1 :
						m_Conn.setRequestProperty("Mink-Client-Type", "lorsanix");
						break;
					case 2 :
						m_Conn.setRequestProperty("Mink-Client-Type", "hybrid");
						break;
					case 0 :
						m_Conn.setRequestProperty("Mink-Client-Type", "mink");
						break;
				}
			}
			
			String sMinkXml;
			// Any lorsanix value other than "no" (in any case) sends the XML envelope encoded per
			// the global encType; "no" sends the raw parameter string, uncompressed and without a
			// Content-Type.
			if(!midasParams.getUseLorsanix().toLowerCase().equals("no")){
				m_Conn.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
				// lorsanix or empty means deflate plus 3DES, aes128 and aes256 mean deflate plus
				// AES, and anything else means Raon encryption followed by deflate. Each helper
				// also sets the length and encoding headers, so this must happen before
				// getOutputStream connects below.
				String encType = GlobalCommonData.instance().getEncType();
				if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					sMinkXml = makeMinkXml();
					m_btInXmlSend = sMinkXml.getBytes("UTF-8");
					m_btInXmlSend = toEncoding(m_btInXmlSend);
				}else if("aes128".equals(encType)){
					sMinkXml = makeMinkXml();
					m_btInXmlSend = sMinkXml.getBytes("UTF-8");
					m_btInXmlSend = toEncodingAES128(m_btInXmlSend);
				}else if("aes256".equals(encType)){
					sMinkXml = makeMinkXml();
					m_btInXmlSend = sMinkXml.getBytes("UTF-8");
					m_btInXmlSend = toEncodingAES256(m_btInXmlSend);
				}else{
					sMinkXml = makeMinkXml();
					m_btInXmlSend = sMinkXml.getBytes("UTF-8");
					m_btInXmlSend = toEncodingRaonDef(m_btInXmlSend);
				}
			}else {
				sMinkXml = minkParams.getMidasParams();
				m_btInXmlSend = sMinkXml.getBytes("UTF-8");
			}
			sLastExecTag = "PARAM GET BYTE";
			
			CMinkLogMan.WriteT("url : " + minkParams.getUrl());
			CMinkLogMan.WriteT("sMinkXml length : " + sMinkXml.length());
			CMinkLogMan.WriteT("m_btInXmlSend : " + m_btInXmlSend);
			
			// Reset before the response arrives, so values from an earlier call are not used when
			// this response lacks those headers.
			m_nResponseContentLength = 0;
			m_nResponseUncompressedContentLength = 0;
			
			CMinkLogMan.WriteT("outStream start_____________________________________");
			// Opens the connection; request headers can no longer be changed after this.
			outStream = m_Conn.getOutputStream();
			CMinkLogMan.WriteT("outStream end  : " + outStream);
			sLastExecTag = "GET OUTPUT STREAM";
			
			if(outStream == null) {
				CMinkLogMan.WriteT("outStream error");
				m_sResult = "";
			}
				
			CMinkLogMan.WriteT("outStream m_btInXmlSend : " + m_btInXmlSend);
			outStream.write(m_btInXmlSend);
			outStream.flush();		    
			// Closing the request body completes the upload before getResponseCode reads the
			// reply.
			outStream.close();
			// already closed, so the finally block must not close it again
			outStream = null;
			sLastExecTag = "OUTPUT STREAM FLUSH";
			
			// Blocks until the server answers or the read timeout passes; a timeout surfaces as an
			// IOException in the catch below.
			int nReturnCode = m_Conn.getResponseCode();
			CMinkLogMan.WriteT("getResponseCode : " + nReturnCode);
			sLastExecTag = "GET RESPONSE CODE";
			
			switch (nReturnCode) {
				case HttpURLConnection.HTTP_OK:

	        		sLastExecTag = "HTTP_OK";
					// 결과를 읽어 들인다
	        		m_inputStream = m_Conn.getInputStream();

		    		sLastExecTag = "GET INPUT STREAM";
		    		
		            // When a cookie is already held, the response only triggers a timeout check,
		            // which can set the cookie-timeout error while still returning the stream.
		            // With no cookie held, the response's cookies are saved for this host.
		            if(null != sGlobalCookie && !"".equals(sGlobalCookie)){
		            	if(CGlobalCookie.checkTimeout()){
		            		m_nErrorCode = IMinkErrDefine.E_Cookie_timeout;
		            		m_sErrorMsg = "Cookie Timeout.";
		            	}
		            }else{
		            	CGlobalCookie.saveCookie(m_Conn, sDomain);
		            }
		            
		            sLastExecTag = "HTTP_OK SAVE COOKIE OR CHECK TIMEOUT";
		    		
					String	m_sUncompressed	= m_Conn.getHeaderField("Uncompressed-Content-Length");
					if(m_sUncompressed != null) {				    
						// This value is also the readContent chunk size, and a zero-length buffer
						// could hold nothing, so 0 is raised to 1024.
						m_nResponseUncompressedContentLength = Integer.parseInt(m_sUncompressed);
						if(m_nResponseUncompressedContentLength == 0)
							m_nResponseUncompressedContentLength = 1024;
						CMinkLogMan.WriteT("m_nResponseUncompressedContentLength : " + m_nResponseUncompressedContentLength);
					}
					String sContentLength = m_Conn.getHeaderField("Content-Length");
					if(sContentLength != null) {	
						m_nResponseContentLength = Integer.parseInt(sContentLength);
					}
					
					// The header names how the body was packed, and the global encType picks the
					// decoder. For each of the five values below, lorsanix or empty means 3DES
					// then inflate. An absent or unknown header leaves the raw stream.
					String sDefDes = m_Conn.getHeaderField("Content-Encoding");
					
					CMinkLogMan.WriteT("sDefDes : " + sDefDes);
					if(sDefDes != null) {
						// For defdes and plain/encrypted, any encType other than lorsanix or empty
						// uses the Raon decoder, which does not inflate.
						if(sDefDes.equals("defdes")){
							String encType = GlobalCommonData.instance().getEncType();
							if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					    		m_inputStream = toDecoding(m_inputStream);
							}else{
					    		m_inputStream = toDecodingRaon(m_inputStream);
							}
						}
						if(sDefDes.equals("defaes128")){
							String encType = GlobalCommonData.instance().getEncType();
							if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					    		m_inputStream = toDecoding(m_inputStream);
							}else{
					    		m_inputStream = toDecodingAES128(m_inputStream);
							}
						}
						if(sDefDes.equals("defaes256")){
							String encType = GlobalCommonData.instance().getEncType();
							if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					    		m_inputStream = toDecoding(m_inputStream);
							}else{
					    		m_inputStream = toDecodingAES256(m_inputStream);
							}
						}
						if(sDefDes.equals("plain/encrypted")){
							String encType = GlobalCommonData.instance().getEncType();
							if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					    		m_inputStream = toDecoding(m_inputStream);
							}else{
					    		m_inputStream = toDecodingRaon(m_inputStream);
							}
						}
						// def/encrypted reverses toEncodingRaonDef: the body is inflated first and
						// the inflated text is then Raon-decrypted.
						if(sDefDes.equals("def/encrypted")){
							String encType = GlobalCommonData.instance().getEncType();
							if("lorsanix".equals(encType) || "".equals(encType) || 0 == encType.length()){
					    		m_inputStream = toDecoding(m_inputStream);
							}else{
					    		m_inputStream = toDecodingRaonBeforeWork(m_inputStream);	
					    		m_inputStream = toDecodingRaon(m_inputStream);
							}
						}
					}
		    		
	                break;

		    	// A 302 yields no body; only cookie handling runs, and the caller gets null.
		    	case HttpURLConnection.HTTP_MOVED_TEMP :
	        		sLastExecTag = "HTTP_MOVED_TEMP";
	            	if(null != sGlobalCookie && !"".equals(sGlobalCookie)){
	            		if(CGlobalCookie.checkTimeout()){
	            			m_nErrorCode = IMinkErrDefine.E_Cookie_timeout;
	            			m_sErrorMsg = "Cookie Timeout.";
	            		}
	            	}else{
	            		CGlobalCookie.saveCookie(m_Conn, sDomain);
	            	}
		            sLastExecTag = "HTTP_MOVED_TEMP SAVE COOKIE OR CHECK TIMEOUT";
	    		
		    		m_inputStream = null;
		    		break;

	            // Any other status ends the request; the exception is handled by the catch blocks
	            // below along with the other failures.
	            default:
		    		throw new CNetworkException(-1, m_Conn.getResponseMessage());
			} // switch
			
	    } catch(MalformedURLException sE) {
			m_nErrorCode = IMinkErrDefine.E_Connection_SendDataThread1;
			m_sErrorMsg = sE.getMessage();
			Log.e("MinkError", "sLastExecTag : " + sLastExecTag);
			CMinkLogMan.WriteE(-4441, sE.toString());
	    } catch(IOException sE) {
			m_nErrorCode = IMinkErrDefine.E_Connection_SendDataThread2;
			m_sErrorMsg = sE.getMessage();
			Log.e("MinkError", "sLastExecTag : " + sLastExecTag);
			CMinkLogMan.WriteE(-4442, sE.toString());
	    } catch(Exception sE) {
			m_nErrorCode = IMinkErrDefine.E_Connection_sendData;
			m_sErrorMsg = sE.getMessage();
			Log.e("MinkError", "sLastExecTag : " + sLastExecTag);
			CMinkLogMan.WriteE(-4443, sE.toString());
	    } finally {
	    	// Reached with an open stream only when writing failed, because the normal path closes
	    	// it and sets it to null.
	    	if (outStream != null) {
	    		try {
	    			outStream.close();
	    		} catch (IOException e) {
	    			m_nErrorCode = IMinkErrDefine.E_Connection_SendDataThread4;
	    			m_sErrorMsg = "outStream Close Error " + e.getMessage();
	    		}
	    	}
		}
		
		return m_inputStream;
    }
    
    /**
     * Sends the request and parses the XML reply into a CMinkXmlVO; a network failure is reported
     * through the object's systemerror field rather than thrown. Each section below sits in its
     * own try, so a missing element leaves that field unset.
     */
    public CMinkXmlVO sendDataMinkXml(){
    	
    	CMinkXmlVO item = new CMinkXmlVO();
    	
    	try{
    		InputStream inputStream = getSendDataStream();
    		// getSendDataStream reports failures only through m_nErrorCode, so the stored code is
    		// checked here and turned into an exception.
    		if (m_nErrorCode < 0) throw new CNetworkException(m_nErrorCode, m_sErrorMsg);
    		
        	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        	
        	Element ele = CMinkParser.parse(inputStream).getDocumentElement();
        	
        	CMinkLogMan.WriteT("----------------------------------");
        	CMinkLogMan.WriteT("Root : " + ele.getNodeName());
        	
        	String sSession = ele.getAttribute("session");
        	String sVersion = ele.getAttribute("version");
        	String sTime = ele.getAttribute("time");
        	String sDeviceid = ele.getAttribute("deviceid");
        	String sUserId = ele.getAttribute("userid");
        	String sPassword = ele.getAttribute("password");

        	String sRetcode = ele.getAttribute("retcode");
        	
        	CMinkLogMan.WriteT("session : " + sSession);
        	CMinkLogMan.WriteT("version : " + sVersion);
        	CMinkLogMan.WriteT("time : " + sTime);
        	CMinkLogMan.WriteT("deviceid : " + sDeviceid);
        	CMinkLogMan.WriteT("userid : " + sUserId);
        	CMinkLogMan.WriteT("password : " + (null == sPassword || "".equals(sPassword) ? sPassword : "****"));

        	CMinkLogMan.WriteT("retcode : " + sRetcode);
        	
        	// Only non-empty attributes are copied; getAttribute returns an empty string for an
        	// attribute that is absent.
        	if(null != sSession && !"".equals(sSession)){
        		item.setSession(sSession);
        	}
        	if(null != sVersion && !"".equals(sVersion)){
        		item.setVersion(sVersion);
        	}
        	if(null != sTime && !"".equals(sTime)){
        		item.setTime(sTime);
        	}
        	if(null != sDeviceid && !"".equals(sDeviceid)){
        		item.setDeviceid(sDeviceid);
        	}
        	if(null != sUserId && !"".equals(sUserId)){
        		item.setUserid(sUserId);
        	}
        	if(null != sPassword && !"".equals(sPassword)){
        		item.setPassword(sPassword);
        	}
        	if(null != sRetcode && !"".equals(sRetcode)){
        		item.setRetcode(Integer.parseInt(sRetcode));
        	}
        	
        	// getElementsByTagName searches the whole tree and returns an empty list when nothing
        	// matches. item(0) is then null, and the access below throws into the empty catch.
        	NodeList cmds = ele.getElementsByTagName("rcmd");
        	NodeList units = ele.getElementsByTagName("runit");
        	NodeList cols = ele.getElementsByTagName("rcolhs");
        	NodeList rows = ele.getElementsByTagName("rcolbs");
        	NodeList errors = ele.getElementsByTagName("systemerror");
        	
            if (cmds != null) {
            	try {
            		// The retcode of the first rcmd replaces the root retcode set above.
            		String sRetcodeTemp = ((Element)cmds.item(0)).getAttribute("retcode").toString();
                	item.setRetcode(Integer.parseInt(sRetcodeTemp));
    		    } catch(Exception e){
    		    	
    		    }
            }
            
            if (units != null) {
            	try {
                	String sMode = ((Element)units.item(0)).getAttribute("mode").toString();
                	item.setMode(sMode);
    		    } catch(Exception e){
    		    	
    		    }
            }
            
            String[] sKeyArray = null;
            if(cols != null){
            	try {
            		// Column names come from the name attribute of each element child of the first
            		// rcolhs. Each name is stored at that child's position among all children, so
            		// whitespace text nodes leave null slots.
            		Element rcolhsRow = (Element)cols.item(0);
            		NodeList resultKey = rcolhsRow.getChildNodes();
                	
                	CMinkLogMan.WriteT("rcolhsRow.getLength() : " + resultKey.getLength());
                	
                	sKeyArray = new String[resultKey.getLength()];
                	
                	for(int nIndex = 0; nIndex < resultKey.getLength(); nIndex++) {
                		Node nodeKey = resultKey.item(nIndex);
                		
                		if (nodeKey.getNodeType() == Node.ELEMENT_NODE) {
                			Element elementKey = (Element) nodeKey;
                	       
                			String sKey = elementKey.getAttribute("name").toString();
                			CMinkLogMan.WriteT("key : " + sKey);
                			sKeyArray[nIndex] = sKey;
            	        }// if
                	}
    		    } catch(Exception e){
    		    	
    		    }
            }
            
            if (rows != null) {
            	try {
            		Element rcolbsRow = (Element)rows.item(0);
            		NodeList rcolbs = rcolbsRow.getChildNodes();
                	
                	// Each child of the first rcolbs adds one map to the list. In element
                	// children, the n-th cell's value is stored under the n-th column name;
                	// non-element children add an empty map.
                	for(int nIndex = 0; nIndex < rcolbs.getLength(); nIndex++) {
                		Node rcolsEle = rcolbs.item(nIndex);
                		
                		HashMap<String, String> hParams = null;
                		
                		hParams = new HashMap<String, String>();
                		
                		if (rcolsEle.getNodeType() == Node.ELEMENT_NODE){
                	        Element rcolEle = (Element) rcolsEle;
                	        NodeList rcolRow = rcolEle.getChildNodes();
                	        
                	        for(int nCol = 0; nCol < rcolRow.getLength(); nCol++) {
                	        	// Reads the first text child of each cell, so a cell containing 42
                	        	// yields "42".
                	        	String sValue = rcolRow.item(nCol).getChildNodes().item(0).getNodeValue();
                	        	CMinkLogMan.WriteT("value : " + sValue);
                	        	hParams.put(sKeyArray[nCol], sValue);
                			}
            	        }// if
                		
                		items.add(hParams);
                	}
                	
                	// The list is set only when every row parsed; one failing row skips it
                	// entirely.
                	item.setList(items);
    		    } catch(Exception e){
    		    	
    		    }
            }
            
            if (errors != null) {
            	try {
            		// Text of the first systemerror element, stored and logged when non-empty.
            		String sErrorMsg = errors.item(0).getChildNodes().item(0).getNodeValue();
            		if (null != sErrorMsg && !"".equals(sErrorMsg)) {
                		item.setSystemerror(sErrorMsg);
                		Log.e("MinkTrace", "systemerror : " + sErrorMsg);
                	}
    		    } catch(Exception e){
    		    	
    		    }
            }
    		
        } catch (CNetworkException e) {
        	// A failed send becomes the systemerror message of the returned object.
        	Log.e("MinkError", "sendDataArrayList Error : " + e.getMessage());
        	item.setSystemerror(e.getMessage());
        }
        
        return item;
    }
    
    /**
     * Sends the request and returns the whole reply as text, or an empty string after a 302. It
     * throws CNetworkException when any step stored a negative code; otherwise it clears the
     * params, connection and error state, so the next call needs fresh params.
     */
    public String sendData() throws CNetworkException {
    	
    	InputStream inputStream = getSendDataStream();
    	
    	try {
    		if (inputStream != null) {
                // readStream keeps line breaks between lines and trims both ends.
                m_sResult = readStream(inputStream);
    		} else {
    			m_sResult = "";
    		}
    		// After logging, a reply starting with "[Error]" may notify the global finish
    		// listener; the text is still returned.
    		CMinkLogMan.WriteT("m_sResult___________________________________________________________________________________ ");
    		CMinkLogMan.WriteT(m_sResult);
    		
			// error 처리
    		serverErrorCode(m_sResult);
    	
    	} catch(IOException e) {
			m_nErrorCode = IMinkErrDefine.E_Connection_SendDataThread3;
			m_sErrorMsg = e.getMessage();
		} finally {
			
		    // Thrown before the reset below, so on failure the params and error fields keep their
		    // values.
		    if (m_nErrorCode < 0) throw new CNetworkException(m_nErrorCode, m_sErrorMsg);
		    
			this.minkParams = null;
			this.midasParams = null;
			m_Conn = null;
			m_inputStream = null;
			m_btInXmlSend = null;
			     
			m_nErrorCode = 0;
			m_sErrorMsg = null;
		}
    	
    	return m_sResult;
    }
    
    /**
     * Returns the XML envelope for the current params without sending it, or "" when building
     * fails, for example before any params were set.
     */
    public String getMakeXml(){
    	String sResult = "";
    	try {
    		sResult = makeMinkXml();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return sResult;
    }
    
    /**
     * Make Mink Protocol
		@return
		@throws Exception
     */
    private String makeMinkXml() throws Exception {
    	// Builds the envelope from the root attributes in minkParams, one cmd with one unit, the
    	// mode-specific params, every extra param as a string param, and an empty result-table
    	// param. Attribute values pass through escapeXmlAttr and param bodies through escapeCData.
    	String classid = "";
    	String unitMode = "";
    	String classRefId = "";
    	String cmdRefId = "";
    	String autocommit = "";
    	String target = "";
    	String session = "";
    	String time = getCurrentTime();
    	String version = "";
    	String deviceid = "";
    	String userid = "";
    	String password = "";
    	String userno = "";
    	String groupid = "";
    	String language = "";
    	String packagenm = "";
    	String platformcd = "";
    	String versionnm = "";
    	String classname = "";
    	String methodname = "";
    	
    	classid = minkParams.getClassId();
    	unitMode = minkParams.getUnitMode();
    	classRefId = minkParams.getClsRefId();
    	cmdRefId = minkParams.getRefId();
    	autocommit = minkParams.getAutocommit();
    	target = minkParams.getTarget();
    	session = minkParams.getSession();
    	version = minkParams.getVersion();
    	deviceid = minkParams.getDeviceId();
    	userid = minkParams.getUserId();
    	password = minkParams.getPassword();
    	userno = minkParams.getUserno();
    	groupid = minkParams.getGroupid();
    	language = minkParams.getLanguage();
    	packagenm = minkParams.getPackageNm();
    	platformcd = minkParams.getPlatformCd();
    	versionnm = minkParams.getVersionNm();
    	
    	classname = midasParams.getClassname();
    	methodname = midasParams.getMethodname();
    	
    	String midasAutocommit = midasParams.getAutocommit();
    	String midasTarget = midasParams.getTarget();
    	
    	// A target or autocommit from the parameter string beats the one in minkParams; autocommit
    	// falls back to "true" when both are empty.
    	if(null != midasTarget && !"".equals(midasTarget)){
    		target = midasTarget;
    	}
		if(null == autocommit || "".equals(autocommit)) {
			autocommit = "true";
		}
		if(null != midasAutocommit && !"".equals(midasAutocommit))
		{
			autocommit = midasAutocommit;
		}
    	
    	HashMap<String, String> hParams = midasParams.getHashParams();
    	String sSql = midasParams.getSql();
    		
		// For the lorsanix service class id, a classname forces runclass mode, with method "run"
		// when none is given. Otherwise a cmd param of select or execute, in any case, picks the
		// mode, and any other cmd keeps the configured mode.
		if(LORSANIX_LORSANIX_CLASSID.equals(classid)){
			if(null != classname && !"".equals(classname)){
				if(null == methodname || "".equals(methodname)){
					methodname = "run";
				}
				unitMode = "runclass";
			}else{
				if("select".equalsIgnoreCase(hParams.get("cmd"))){
					unitMode = "select";
				}else if("execute".equalsIgnoreCase(hParams.get("cmd"))){
					unitMode = "execute";
				}
			}
		}
		
		String sXmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		// Numbered placeholders fill the twelve root attributes in order, and language is written
		// as the lan attribute.
		sXmlStr = sXmlStr + String.format("<mink session=\"%1$s\" version=\"%2$s\" deviceid=\"%3$s\" time=\"%4$s\" userid=\"%5$s\" password=\"%6$s\" userno=\"%7$s\" groupid=\"%8$s\" lan=\"%9$s\" packagenm=\"%10$s\" platformcd=\"%11$s\" versionnm=\"%12$s\">\n", escapeXmlAttr(session), escapeXmlAttr(version), escapeXmlAttr(deviceid), escapeXmlAttr(time), escapeXmlAttr(userid), escapeXmlAttr(password), escapeXmlAttr(userno), escapeXmlAttr(groupid), escapeXmlAttr(language), escapeXmlAttr(packagenm), escapeXmlAttr(platformcd), escapeXmlAttr(versionnm));
		sXmlStr = sXmlStr + String.format("\t<cmd classid=\"%1$s\" refid=\"%2$s\" autocommit=\"%3$s\" target=\"%4$s\">\n", escapeXmlAttr(classid), escapeXmlAttr(classRefId), escapeXmlAttr(autocommit), escapeXmlAttr(target));
		sXmlStr = sXmlStr + String.format("\t\t<unit mode=\"%1$s\" refid=\"%2$s\">\n", escapeXmlAttr(unitMode), escapeXmlAttr(cmdRefId));
		// runclass carries the class and method names as params; select and execute carry the SQL,
		// typed as table and string respectively.
		if ("runclass".equals(unitMode)){
			if (!classname.equals("")) {
				sXmlStr = sXmlStr + "\t\t\t<param name=\"classname\" mode=\"in\" type=\"string\"><![CDATA[";
				sXmlStr = sXmlStr + escapeCData(classname) + "]]></param>\n";
			}
			if (!methodname.equals("")) {
				sXmlStr = sXmlStr + "\t\t\t<param name=\"methodname\" mode=\"in\" type=\"string\"><![CDATA[";
				sXmlStr = sXmlStr + escapeCData(methodname) + "]]></param>\n";
			}
		}else if("select".equals(unitMode)){
			sXmlStr = sXmlStr + "\t\t\t<param mode=\"in\" type=\"table\"><![CDATA[";
			sXmlStr = sXmlStr + escapeCData(sSql);
			sXmlStr = sXmlStr + "]]></param>\n";
		}else if("execute".equals(unitMode)){
			sXmlStr = sXmlStr + "\t\t\t<param mode=\"in\" type=\"string\"><![CDATA[";
			sXmlStr = sXmlStr + escapeCData(sSql);
			sXmlStr = sXmlStr + "]]></param>\n";
		}
		
		// A cmd key, if present, is also sent here as an ordinary param.
		Iterator<String> iterator = hParams.keySet().iterator();
		while (iterator.hasNext()) {
			String sKey = iterator.next();
			String sValue = hParams.get(sKey);
			
			sXmlStr = sXmlStr + "\t\t\t<param name=\"" + escapeXmlAttr(sKey) + "\" mode=\"in\" type=\"string\"><![CDATA[";
			sXmlStr = sXmlStr + escapeCData(sValue);
			sXmlStr = sXmlStr + "]]></param>\n";
		}
		// <param mode="result" type="table" length="0"></param>
		sXmlStr = sXmlStr + "\t\t\t<param mode=\"result\" type=\"table\" length=\"0\"></param>\n";
		sXmlStr = sXmlStr + "\t\t</unit>\n";
		sXmlStr = sXmlStr + "\t</cmd>\n";
		sXmlStr = sXmlStr + "</mink>\n";
		
		return sXmlStr;
    }
    
    /**
     * Local time as a 14-digit yyyyMMddHHmmss string for the time attribute.
     */
    private String getCurrentTime() {
    	Calendar cal = Calendar.getInstance(Locale.getDefault());
    	String sFormat = "yyyyMMddHHmmss";
    	SimpleDateFormat df = new SimpleDateFormat(sFormat);
    	
    	return df.format(cal.getTime());
    }
    
    /**
     * & is replaced first so the entities added afterwards are not escaped again, e.g. a<&b
     * becomes a&lt;&amp;b; null is returned as null.
     */
    private String escapeXmlAttr(String s) {
    	if (s == null) return null;
    	return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }
    
    /**
     * Splits any ]]> across two CDATA sections so the parser restores it: a]]>b becomes
     * a]]]]><![CDATA[>b, which reads back as a]]>b.
     */
    private String escapeCData(String s) {
    	if (s == null) return null;
    	return s.replace("]]>", "]]]]><![CDATA[>");
    }
    
    /**
     * Deflates the XML at best compression and 3DES-encrypts it, setting headers for the raw size
     * and the defdes packing. For a 3000-byte XML, Uncompressed-Content-Length is 3000 and
     * Content-Length is the encrypted size.
     */
    private byte[] toEncoding(byte abInXmlSend[]) throws Exception {
				
	    if (abInXmlSend == null) return null;
				
		m_Conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(abInXmlSend.length));
		m_Conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defdes");
		m_Conn.setRequestProperty("Content-Encoding", "defdes");
				
		// Compress using Deflate
		Deflater compressor	= new Deflater(); 
		compressor.setLevel(Deflater.BEST_COMPRESSION); 		
		compressor.setInput(abInXmlSend);
		compressor.finish();
		    
		// Sized to the input as a first guess; the stream grows when the output is larger.
		ByteArrayOutputStream	cos = new ByteArrayOutputStream(abInXmlSend.length);		
		byte[] buffer = new byte[2048];
		// Each deflate call fills at most 2048 bytes, so the loop repeats until all input has been
		// compressed.
		while (!compressor.finished()) {
		    int nGot = compressor.deflate(buffer);
		    cos.write(buffer, 0, nGot);
		}
				
		byte[] abEncoding = null;
		try {
			abEncoding = Encryption3Des.encrypt(cos.toByteArray());
		} catch (Exception e) {
			Log.e("MinkError", "encrypt error : " + e.getMessage());
		}
		m_Conn.setRequestProperty("Content-Length", Integer.toString(abEncoding.length));
	    		
		return abEncoding;
    }
    
    /**
     * Same steps as toEncoding, with AES-128 and the encoding name defaes128.
     */
    private byte[] toEncodingAES128(byte abInXmlSend[]) throws Exception {
		
	    if (abInXmlSend == null) return null;
				
		m_Conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(abInXmlSend.length));
		m_Conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defaes128");
		m_Conn.setRequestProperty("Content-Encoding", "defaes128");
				
		// Compress using Deflate
		Deflater compressor	= new Deflater(); 
		compressor.setLevel(Deflater.BEST_COMPRESSION); 		
		compressor.setInput(abInXmlSend);
		compressor.finish();
		    
		ByteArrayOutputStream	cos = new ByteArrayOutputStream(abInXmlSend.length);		
		byte[] buffer = new byte[2048];
		while (!compressor.finished()) {
		    int nGot = compressor.deflate(buffer);
		    cos.write(buffer, 0, nGot);
		}
				
		byte[] abEncoding = null;
		try {
			abEncoding = EncryptionAES128.encrypt(cos.toByteArray());
		} catch (Exception e) {
			Log.e("MinkError", "encrypt error : " + e.getMessage());
		}
		m_Conn.setRequestProperty("Content-Length", Integer.toString(abEncoding.length));
	    		
		return abEncoding;
    }
    
    /**
     * Same steps as toEncoding, with AES-256 and the encoding name defaes256.
     */
    private byte[] toEncodingAES256(byte abInXmlSend[]) throws Exception {
		
	    if (abInXmlSend == null) return null;
				
		m_Conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(abInXmlSend.length));
		m_Conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defaes256");
		m_Conn.setRequestProperty("Content-Encoding", "defaes256");
				
		// Compress using Deflate
		Deflater compressor	= new Deflater(); 
		compressor.setLevel(Deflater.BEST_COMPRESSION); 		
		compressor.setInput(abInXmlSend);
		compressor.finish();
		    
		ByteArrayOutputStream	cos = new ByteArrayOutputStream(abInXmlSend.length);		
		byte[] buffer = new byte[2048];
		while (!compressor.finished()) {
		    int nGot = compressor.deflate(buffer);
		    cos.write(buffer, 0, nGot);
		}
				
		byte[] abEncoding = null;
		try {
			abEncoding = EncryptionAES256.encrypt(cos.toByteArray());
		} catch (Exception e) {
			Log.e("MinkError", "encrypt error : " + e.getMessage());
		}
		m_Conn.setRequestProperty("Content-Length", Integer.toString(abEncoding.length));
	    		
		return abEncoding;
    }
    
    /**
     * Raon encryption without compression, labelled plain/encrypted; returns null and sets no
     * headers when the server session id or certificate is null.
     */
    private byte[] toEncodingRaon(byte abInXmlSend[]) throws Exception {
				
	    if (abInXmlSend == null) return null;
				
		String sSId = GlobalCommonData.instance().getServerSid();
		String sCertificate = GlobalCommonData.instance().getServerCertificate();
		
		if(null == sSId || null == sCertificate){
			return null;
		}
	
		m_Conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(abInXmlSend.length));
		m_Conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defdes");
		m_Conn.setRequestProperty("Content-Encoding", "plain/encrypted");
		m_Conn.setRequestProperty("Encoding-Session-Id", sSId);
		
		CMinkLogMan.WriteT("암호화 시작 raon==================================================================" + abInXmlSend.length);
		byte[] abEncoding = CRaonEncDec.encFnc(m_context, sCertificate, sSId, abInXmlSend);
		
		m_Conn.setRequestProperty("Content-Length", Integer.toString(abEncoding.length));
		
		CMinkLogMan.WriteT("암호화 끝 raon ==================================================================" + abEncoding.length);
	    		
		return abEncoding;
    }
    
    /**
     * Raon-encrypts first and deflates the ciphertext afterwards, labelled def/encrypted, with the
     * server session id sent as a header; a null session id or certificate returns null before any
     * header is set.
     */
    private byte[] toEncodingRaonDef(byte abInXmlSend[]) throws Exception {
    	
	    if (abInXmlSend == null) return null;
				
		String sSId = GlobalCommonData.instance().getServerSid();
		String sCertificate = GlobalCommonData.instance().getServerCertificate();
		
		if(null == sSId || null == sCertificate){
			return null;
		}
	
		m_Conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(abInXmlSend.length));
		m_Conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defdes");
		m_Conn.setRequestProperty("Content-Encoding", "def/encrypted");
		m_Conn.setRequestProperty("Encoding-Session-Id", sSId);
		
		CMinkLogMan.WriteT("암호화 시작 raon==================================================================" + abInXmlSend.length);
		byte[] abEncoding = CRaonEncDec.encFnc(m_context, sCertificate, sSId, abInXmlSend);
		CMinkLogMan.WriteT("암호화 끝 raon ==================================================================" + abEncoding.length);
		
		ByteArrayOutputStream	cos = null;
		
		// Compress using Deflate
		Deflater compressor	= new Deflater(); 
		compressor.setLevel(Deflater.BEST_COMPRESSION); 		
		compressor.setInput(abEncoding);
		compressor.finish();
		    
		cos = new ByteArrayOutputStream(abEncoding.length);		
		byte[] buffer = new byte[2048];
		while (!compressor.finished()) {
		    int nGot = compressor.deflate(buffer);
		    cos.write(buffer, 0, nGot);
		}
		
		// Content-Length is the compressed size, which is known only after compression finishes.
		m_Conn.setRequestProperty("Content-Length", Integer.toString(cos.toByteArray().length));

		return cos.toByteArray();
    }
    
    /**
     * Buffers the whole body, 3DES-decrypts it and returns a stream that inflates as it is read;
     * the network stream is closed because its bytes are already in memory.
     */
    private InputStream toDecoding(InputStream inputStream) throws Exception {
    	
		byte[] abDecryption = null;
		byte[] abInXmlRecv = readContent(inputStream, m_nResponseUncompressedContentLength);
		abDecryption = Encryption3Des.decrypt(abInXmlRecv);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abDecryption);
    	InflaterInputStream io = new InflaterInputStream(byteArrayInputStream);
    	
    	if(inputStream != null) inputStream.close();
    	
    	return io;
    }
    
    /**
     * AES-128 counterpart of toDecoding, using the same chunk size.
     */
    private InputStream toDecodingAES128(InputStream inputStream) throws Exception {
    	
		byte[] abDecryption = null;
		byte[] abInXmlRecv = readContent(inputStream, m_nResponseUncompressedContentLength);
		abDecryption = EncryptionAES128.decrypt(abInXmlRecv);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abDecryption);
    	InflaterInputStream io = new InflaterInputStream(byteArrayInputStream);
    	
    	if(inputStream != null) inputStream.close();
    	
    	return io;
    }
    
    /**
     * AES-256 counterpart of toDecoding, using the same chunk size.
     */
    private InputStream toDecodingAES256(InputStream inputStream) throws Exception {
    	
		byte[] abDecryption = null;
		byte[] abInXmlRecv = readContent(inputStream, m_nResponseUncompressedContentLength);
		abDecryption = EncryptionAES256.decrypt(abInXmlRecv);
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abDecryption);
    	InflaterInputStream io = new InflaterInputStream(byteArrayInputStream);
    	
    	if(inputStream != null) inputStream.close();
    	
    	return io;
    }
    
    /**
     * Inflates a def/encrypted body before Raon decryption; it reads with a fixed 8192-byte
     * buffer, so it does not use the response length header.
     */
    private InputStream toDecodingRaonBeforeWork(InputStream inputStream) throws Exception {
    	
		byte[] abDecryption = null;
		abDecryption = readContent(inputStream);
    	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abDecryption);
    	InflaterInputStream io = new InflaterInputStream(byteArrayInputStream);
    	
    	if(inputStream != null) inputStream.close();
    		    	
    	return io;
    }
    
    /**
     * Reads the body as text, Raon-decrypts it, URL-decodes it as UTF-8 (so + becomes a space),
     * and serves the result as UTF-8 bytes.
     */
    private InputStream toDecodingRaon(InputStream inputStream) throws Exception {
    	
		// readStreamRaon joins lines with no separator, so line breaks in the received text are
		// dropped before decryption.
		String readStream = readStreamRaon(inputStream);
		
		readStream = CRaonEncDec.dec(m_context, readStream);
		
		readStream = URLDecoder.decode(readStream, "UTF-8");
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(readStream.getBytes("UTF-8"));
    	
    	if(inputStream != null) inputStream.close();
    	
    	return byteArrayInputStream;
    }
    
    /**
     * Reads the whole stream in chunks of bufSize bytes.
		@param p_inputStream
		@param bufSize
		@return
		@throws IOException
     */
    private byte[] readContent (InputStream p_inputStream, int bufSize) throws IOException {
		// Each buffer is written only when full, and the remainder is written at EOF: with bufSize
		// 1024 and a 2500-byte body, it writes 1024, 1024 and then 452 bytes. The outer loop runs
		// once.
		CMinkLogMan.WriteT("readContent");
		ByteArrayOutputStream cos = new ByteArrayOutputStream(); 			
		byte[] buffer = new byte[bufSize];
		while (true) {
            int    nRead    = 0;
            
		    while (nRead < buffer.length) {
		        int    nGot = p_inputStream.read(buffer, nRead, buffer.length - nRead);
		        
		        if (nGot < 0) {
		            break;        // EOF
		        }
		        
		        nRead += nGot;
		        
		        if (nRead == bufSize) {
		        	cos.write(buffer);
					buffer = new byte[bufSize];
					nRead = 0;
		        }
		    }                
		    
		    if (nRead != 0) {
		        cos.write(buffer, 0, nRead);
		    }
		    
		    break;
		}					

		return cos.toByteArray();
    } 

    /**
     * Copies the stream into a byte array with 8192-byte reads until read returns -1.
     */
    private byte[] readContent (InputStream p_inputStream) throws IOException {
		CMinkLogMan.WriteT("readContent");
		ByteArrayOutputStream cos = new ByteArrayOutputStream(); 			
		byte[] buffer = new byte[8192];
			while (true) {
				int nCnt = p_inputStream.read(buffer);
				
				if (nCnt < 0) {
		            break;        // EOF
		        }
				
				if (nCnt > 0) cos.write(buffer, 0, nCnt);
				else break;
			}					

		return cos.toByteArray();
    }
    
    /**
     * Reads text in the default charset, keeps "\n" between lines but not after the last one, and
     * trims the result. An IOException is recorded in the error fields, and the text read so far
     * is returned.
     */
    private String readStream(InputStream inputStream) throws IOException {
    	CMinkLogMan.WriteT("readStream___________________________________________________________________________________");
    	StringBuilder build = null;
    	try{
	    	build = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			
			String readLine = reader.readLine();
			
			while(null != readLine){
				CMinkLogMan.WriteT(readLine);
				build.append(readLine);
				
				readLine = reader.readLine();
				
				if(null != readLine){
					build.append("\n");
				}
			}
    	}catch(IOException e){
    		m_nErrorCode = IMinkErrDefine.E_Connection_readStream;
    		m_sErrorMsg = "readStream Error " + e.getMessage();
    	}
    	
		String func = "";
		
		if(null != build){
			func = build.toString();
		}
		
		func = func.trim();
			
		return func;
    }
    
    /**
     * Like readStream, but joins lines with no separator, so "ab\ncd" gives "abcd".
     */
    private String readStreamRaon(InputStream inputStream) throws IOException {
    	CMinkLogMan.WriteT("readStreamRaon___________________________________________________________________________________");
    	StringBuilder build = null;
    	try{
	    	build = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			
			String readLine = reader.readLine();
			
			while(null != readLine){
				CMinkLogMan.WriteT(readLine);
				build.append(readLine);
				
				readLine = reader.readLine();
			}
    	}catch(IOException e){
    		m_nErrorCode = IMinkErrDefine.E_Connection_readStream;
    		m_sErrorMsg = "readStream Error " + e.getMessage();
    	}
    	
		String func = "";
		
		if(null != build){
			func = build.toString();
		}
		
		func = func.trim();
			
		return func;
    }

    /**
     * prefix 사용자 에러 처리.. [Error] xxx xxxx xxxxxxx...
		@param sResult
		@return
     */
    private boolean serverErrorCode(String sResult) {
		// Handles replies of the form "[Error] " followed by a four-character code, where the
		// message starts at index 19. For "[Error] -401 ..." plus a message, the code -401 is
		// below -302, so the finish listener receives it and false is returned. Codes of -302 and
		// above, replies of 27 characters or fewer, and unparsable codes return true.
		String sCode = "";
		String sErrorMsg = "";
		int retCode = 0;
		if (null != sResult && sResult.length() > 0 ) {
			if(sResult.toLowerCase().startsWith("[error]")){
				sCode = m_sResult.substring(8);
				if (sCode.length() <= 19) return true;
				
				try {
					sCode = sCode.substring(0,4); 
					retCode = Integer.parseInt(sCode);
					sErrorMsg = m_sResult.substring(19);
					if(retCode < -302){
						finishListener(retCode, sErrorMsg);
						return false;
					}
				} catch (Exception e) {
					CMinkLogMan.WriteE(-3434, "server error code :: " + e.toString());
				}
	    	}
		}
		return true;
    }
    
    /**
     * Forwards the code and message to the global finish listener; nothing happens when none is
     * registered.
     */
    private void finishListener(int retCode, String sErrorMsg) {
    	IMIAPSFinishListener listener = GlobalCommonData.instance().getLORSANIXFinishListener();
		
		if (listener != null) {
			listener.playerFinish(retCode, sErrorMsg);
		}
    }
    
	/**
	 * Parses a header string such as "A=1&B&C=x=y" into A→1 and C→x=y. B is dropped, and so is
	 * "D=", because split discards its trailing empty value. Values are not URL-decoded, and a
	 * repeated name keeps its last value.
	 */
	private Map<String, String> getQueryMap(String query){
		Map<String, String> map = new HashMap<String, String>();
	    if (null != query) {
	        String[] params = query.split("&");
	        for (String param : params) {
	            if(param.split("=").length >= 2) {
		            int nEqualIndex = param.indexOf("=");
		        	String name = param.substring(0, nEqualIndex);
		            String value = param.substring(nEqualIndex + 1);
		            map.put(name, value);
	            }
	        }
	    }
	    return map;
	}
}
