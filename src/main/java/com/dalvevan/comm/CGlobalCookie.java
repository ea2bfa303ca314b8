/*
 * Keeps one process-wide cookie string and the time it was captured, and drops both once an expiry
 * window has passed. saveCookie reads the Set-Cookie headers of a connection, joins the cookies
 * whose Domain attribute matches the given domain with "; ", and stamps the save time as
 * yyyyMMddHHmmss. checkTimeout parses that stamp back and clears the cookie and the stamp when
 * stamp plus expiry seconds is before now. All state is static and shared, so checkTimeout needs a
 * prior saveCookie or a 14-digit setSavedTime value to parse.
 */
package com.dalvevan.comm;

import com.minkcomm.CMinkLogMan;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CGlobalCookie {
	// 글로벌 쿠키 ////////////////////////////////////////////////////////////////////
	private static String m_globalCookie = "";
	private static String m_savedTime    = "";
	/**
	 * Expiry window in seconds; 21600 is six hours.
	 */
	private static int    m_cookieExpiredTime = 21600;
	
	public static void setCookie(String sCookie) { m_globalCookie = sCookie; }
	public static String getCookie()             { return m_globalCookie; }

	public static void setSavedTime(String sTimeStamp) { m_savedTime = sTimeStamp; }
	public static String getSavedTime()                { return m_savedTime; }

	public static void setCookieExpiredTime(int nExpiredTime)   { m_cookieExpiredTime = nExpiredTime; }
	public static int getCookieExpiredTime()                    { return m_cookieExpiredTime; }
	
	public static void saveCookie(URLConnection connConnectionT, String sDomain)
    {
        CMinkLogMan.WriteT("saveCookie sDomain : " + sDomain);
 
        StringBuilder sbCookie = new StringBuilder();

        Map mpHeader    = connConnectionT.getHeaderFields();
        // Both the capitalised and the lower-case header name are tried; with neither present the
        // method returns before touching the stored cookie or time.
        List arrHeaders = ((List)mpHeader.get("Set-Cookie"));
        if (arrHeaders == null) {
        	arrHeaders = ((List)mpHeader.get("set-cookie"));
        }
        if (arrHeaders == null) {
        	return;
        }

        CMinkLogMan.WriteT("arrHeaders.size() : " + arrHeaders.size());
        
        for (int i = 0; i < arrHeaders.size(); i++) {
        	String sCookie = (String) arrHeaders.get(i);
        	CMinkLogMan.WriteT("cookie : " + sCookie);
        	
        	// Domain 속성이 대상 도메인과 맞는 쿠키만 모은다.
        	String[] arrTmp = sCookie.split(";");
        	for (int j = 1; j < arrTmp.length; j++) {
        		String[] arrAttr = arrTmp[j].split("=");
        		if (arrAttr[0].trim().equalsIgnoreCase("Domain")) {
        			if (sDomain.contains(arrAttr[1].trim())) {
        				if (!sbCookie.toString().equals("")) {
            				sbCookie.append("; ");
        				}
            			sbCookie.append(sCookie);
        			}
        			break;
        		}
        	}
        }
        
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The stamp is refreshed even when no cookie matched, so an empty cookie also gets a new
        // time.
        setSavedTime(formatter.format(cal.getTime()));

        setCookie(sbCookie.toString());
    }

	// 쿠키 타임아웃 체크 //////////////////////////////////////////////////////////
    public static boolean checkTimeout() {
    	CMinkLogMan.WriteT("checkTimeout");
    	
    	boolean boolCookieExpired = false;
    	
        String sSaved = getSavedTime();
        int nYear = Integer.parseInt(sSaved.substring(0, 4));
        // Calendar months are zero-based, hence the minus one.
        int nMonth = Integer.parseInt(sSaved.substring(4, 6)) - 1;
        int nDate = Integer.parseInt(sSaved.substring(6, 8));
        int nHour = Integer.parseInt(sSaved.substring(8, 10));
        int nMin = Integer.parseInt(sSaved.substring(10, 12));
        int nSec = Integer.parseInt(sSaved.substring(12, 14));
        Calendar calSaved = Calendar.getInstance();
        calSaved.set(nYear, nMonth, nDate, nHour, nMin, nSec);
        calSaved.add(Calendar.SECOND, getCookieExpiredTime());
        Calendar calNow = Calendar.getInstance();
        // Saved at 09:00:00 with 21600 seconds, this is true only after 15:00:00; until then the
        // state is left as is and false is returned.
        if (calSaved.getTimeInMillis() < calNow.getTimeInMillis()) {
        	setSavedTime("");
        	setCookie("");
        	
        	boolCookieExpired = true;
        }
        
        return boolCookieExpired;
    }	
}
