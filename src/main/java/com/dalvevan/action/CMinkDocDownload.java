/*
 * Fetches a list of documents from a document server, one after another, into a local cache
 * folder. setParams parses a pipe-separated string into the server address, the "^"-separated file
 * URLs and a cache age in minutes. execute then builds a DocumentViewEx and DocumentProfile for
 * the file at m_nDocIndex. HandleMsg receives the library's messages on the Handler; on end, error
 * or invalid token it increments m_nDocIndex and calls execute again, so files are fetched in
 * order until the index passes the array. setParams must run before execute, which reads
 * m_arrFileURL.
 */
package com.dalvevan.action;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.DocumentProfile;
import com.dorvedex.DocumentRequest;
import com.dorvedex.DocumentView;
import com.dorvedex.DocumentViewEx;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

public class CMinkDocDownload
{
	private Context mContext;
	private Handler mHandler;
	private DocumentViewEx mDocView;
	private DocumentProfile mProfile;

	private String		m_sDocServerDomain;
	private int			m_nDocServerPort;
	private String		m_sDocUrl;
	private String		m_sSvcName;
	private String		DEFAULT_SVCNAME = "lorsanix/minkSvc";
	/**
	 * Cache age in minutes; DeleteCacheFiles multiplies it by 60000 to compare against file ages
	 * in milliseconds.
	 */
	private long		m_nCacheTime = 0;
	/**
	 * Position in m_arrFileURL of the file being fetched; only HandleMsg advances it, and the
	 * value 0 makes execute prune the cache first.
	 */
	private int			m_nDocIndex = 0;
	private String		m_sDocType = null;
	private String[]	m_arrFileURL = null;
	private String		m_sScheme = "";

	public CMinkDocDownload(Context context)
	{
		mContext = context;
	}

	public void setParams(String sParams)
	{
		CMinkLogMan.WriteT("CMinkDocDownload::setParams() - sParams = " + sParams);

		if (sParams == null || sParams.equals(""))
		{
			return;
		}

		try
		{
			String[] arrParams = sParams.split("\\|");
			String sUrl = arrParams[0];
			String sFileUrls = arrParams[1];
			String sCacheTime = arrParams[2];

			Uri uri = Uri.parse(sUrl);
			String sHost = uri.getHost();
			int nPort = uri.getPort();
			// Uri.getPort returns -1 when the URL names no port, so http falls back to 80; for
			// https the port is not used by execute.
			if (nPort == -1)
				nPort = 80;

			m_sScheme = uri.getScheme();

			m_arrFileURL = sFileUrls.split("\\^");

			m_sDocServerDomain = sHost;
			m_nDocServerPort = nPort;
			m_sDocType = "D";
			m_nCacheTime = Long.parseLong(sCacheTime);
			m_sSvcName = getSvcName(sUrl);
		}
		catch (Exception e)
		{

		}
	}

	public void execute()
	{
		// Pruning happens once per batch, before the first file only.
		if (m_nDocIndex == 0)
			DeleteCacheFiles();

		// Ends the chain driven by HandleMsg: with two files, the call after the second file
		// finishes sees index 2 and returns.
		if (m_nDocIndex >= m_arrFileURL.length)
			return;

		m_sDocUrl = encodeFileName(m_arrFileURL[m_nDocIndex]);

		// A fresh Handler per file; the no-argument constructor binds to the calling thread's
		// Looper, and the chained calls come from HandleMsg on that same thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				HandleMsg(msg);
				super.handleMessage(msg);
			}
		};

		mDocView = new DocumentViewEx(mContext);

		String sServer;
		if ("https".equals(m_sScheme))
			sServer   = String.format("https://%s", m_sDocServerDomain);//** 질의 시 https처리
		else
			sServer   = String.format("http://%s:%d",m_sDocServerDomain, m_nDocServerPort);

		mProfile = new DocumentProfile(getPath(), sServer, mHandler, m_sSvcName);
		//                             local dir,     Server Domain,       Message Handler, svc name

		mDocView.Initialize(mProfile, 0); // 최종파일을 화면에 그리기 위함
		// The doc type passed is the char 'D', the first byte of m_sDocType.
		mProfile.Initialize(m_sDocUrl,(char)m_sDocType.getBytes()[0], 0); // 최종파일을 화면에 그리기 위함
		//						DocUrl/파일명,   DocType,      RemainPages, 0

		if (mProfile.getTotalPage() == 0)
		{
			// When the profile reports no pages, the total is forced to 30 before requesting all
			// pages; otherwise End is called instead of a page request.
			mProfile.setTotalPage(30);
			mDocView.RequestPageAll(null, "file", null);
		}
		else
			mDocView.End(true, 0, null);
	}

	void HandleMsg(Message msg)
	{
		Message myMessage=msg;
		try
		{
			// Most branches only log; only Progress_End, Msg_Error and Msg_InvalidToken change
			// state.
			if (msg.what == DocumentRequest.Msg_ServerID)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Msg_ServerID");
			}
			else if (msg.what == DocumentRequest.Msg_TotalPage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Msg_TotalPage");
			}
			else if (msg.what == DocumentRequest.Msg_RcvPage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Msg_RcvPage");
				myMessage.obj = null; // 수신받은 이미지데이터 폐기
			}
			else if (msg.what == DocumentRequest.Msg_SetOrgImage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Msg_SetOrgImage");
				myMessage.obj = null; // 수신받은 이미지데이터 폐기
			}
			else if (msg.what == DocumentView.Progress_Start)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_Start");
			}
			else if (msg.what == DocumentView.Progress_Request)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_Request - DocUrl = " + m_arrFileURL[m_nDocIndex]);
			}
			else if (msg.what == DocumentView.Progress_RcvSessionID)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_RcvSessionID");
			}
			else if (msg.what == DocumentView.Progress_RcvTotalPage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_RcvTotalPage - TotalPage = " + msg.arg1);
			}
			else if (msg.what == DocumentView.Progress_RcvPage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_RcvPage - RecPage = " + msg.arg1);
			}
			else if (msg.what == DocumentView.Progress_DecodingImage)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_DecodingImage");
			}
			else if (msg.what == DocumentView.Progress_End)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_End");
				// Advancing and calling execute from inside this callback starts the next
				// download.
				m_nDocIndex++;
				execute();
			}
			else if (msg.what == DocumentView.Progress_InitStream)
			{
				CMinkLogMan.WriteT("msg.what = DocumentRequest.Progress_InitStream");
			}
			else if (msg.what == DocumentView.Progress_RcvStream)
			{
				// 처리하지 않음
			}
			else if (msg.what == DocumentRequest.Msg_Error)
			{
				//msg.obj (String)	: Error Message
				String errMsg = (String) msg.obj;

				CMinkLogMan.WriteT("__________________doc error");
				CMinkLogMan.WriteT("errMsg__________________"+errMsg);
				// An error skips the current file rather than stopping the batch; the
				// invalid-token branch below does the same.
				m_nDocIndex++;
				execute();
			}
			else if (msg.what == DocumentRequest.Msg_InvalidToken)
			{
				CMinkLogMan.WriteT("Msg_InvalidToken");
				m_nDocIndex++;
				execute();
			}
		}
		catch (Exception err)
		{
			// Exceptions, including those from the chained execute, are logged and not rethrown.
			CMinkLogMan.WriteE(-1, err.getMessage());
		}

		return;
	}

	private String encodeFileName(String sFileName)
	{
		// Only the part after the last "/" is re-encoded and the head path is kept as given; with
		// no "/", idx is 0 and the whole string is treated as the name.
		int idx = sFileName.lastIndexOf("/") + 1;
		String sFileHeadPath = sFileName.substring(0, idx);

		String sFileNamePath = sFileName.substring(idx, sFileName.length());
		try
		{
			// Turning a literal "+" into "%2B" first keeps the decode step from turning it into a
			// space; "a+b.pdf" ends up as "a%2Bb.pdf".
			sFileNamePath = sFileNamePath.replaceAll("\\+", "%2B");
			// The decode/encode round trip runs only when "?" is absent or at position 0, so names
			// carrying a query are not re-encoded; decoding first keeps already-escaped names from
			// being escaped twice.
			if (sFileName.indexOf("?") <= 0)
			{
				sFileNamePath = URLDecoder.decode(sFileNamePath, "UTF-8");
				sFileNamePath = URLEncoder.encode(sFileNamePath, "UTF-8");
			}
		}
		catch (Exception e)
		{
			CMinkLogMan.WriteT(" ## DocViewer File Name encoding error   ::   " + sFileNamePath);
		}

		CMinkLogMan.WriteT(" ## DocViewer File Name encoding before   ::   " + sFileHeadPath+sFileNamePath);
		// URLEncoder writes spaces as "+", so "a b(1).pdf" becomes "a+b%281%29.pdf" and then
		// "a%20b%281%29.pdf"; the parenthesis and comma swaps matter for names that skipped the
		// round trip.
		sFileNamePath = sFileNamePath.replaceAll("\\+", "%20");
		sFileNamePath = sFileNamePath.replaceAll("\\(", "%28");
		sFileNamePath = sFileNamePath.replaceAll("\\)", "%29");
		sFileNamePath = sFileNamePath.replaceAll(",", "%2C");

		sFileName = sFileHeadPath+sFileNamePath;

		CMinkLogMan.WriteT(" ## DocViewer File Name encoding after   ::   " + sFileName);

		return sFileName;
	}

	/*
	 * @param sUrl URL
	 * @return String Service Name
	 * */
	private String getSvcName(String sUrl){

		String sSvcName = "";
		String sDomain = "";
		String sPath = "";

		if(sUrl != null && sUrl.length() > 0){
			Uri uri = Uri.parse(sUrl);

			sDomain = uri.getHost();
			sPath = uri.getPath();
			CMinkLogMan.WriteT("sPath ======" + sPath);
			if(sPath != null && sPath.length() > 0){
				if(sPath.startsWith("/")){
					sSvcName = sPath.substring(1);
				}else{
					sSvcName = sPath;
				}
			}else{
				sSvcName = DEFAULT_SVCNAME;
			}
		}

		return sSvcName;
	}

	//저장 파일이 속한 디렉토리의 전체 패스
	protected String getPath(){
		String sPath = "";

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){	//** SD카드 상태가 유효할때 사용가능
			sPath = mContext.getExternalFilesDir(null) + "/mink/docview"; //** SD카드 기본 디렉토리 사용
			File file = new File(sPath);

			if(!file.exists()){
				file.mkdirs();	//** SD카드 내부에 디렉토리가 존재하지 않을 경우 디렉토리 생성
			}
		}
		else{
			// Without mounted external storage the app's internal cache directory is used
			// directly, with no mink subfolder.
			sPath = mContext.getCacheDir().getAbsolutePath();
		}

		try {
			// A ".nomedia" file tells Android's media scanner to skip this folder; its content
			// does not matter, and a failure to write it is only logged.
			File file = new File(sPath + "/.nomedia");

			if(file.exists() == false){
				FileOutputStream fo = new FileOutputStream(file);
				fo.write("test string".getBytes());
				fo.close();
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(-9090, ".nomedia error :: " + e.getMessage());
		}

		return sPath;
	}

	void DeleteCacheFiles()
	{
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............DeleteCacheFiles.....");

		Date now = new Date();
		long nNow = now.getTime();

		File files[] = (new File(getPath()) ).listFiles();

		// Example: 30 minutes gives 1,800,000 ms; a cache time of 0 makes every subdirectory old
		// enough to delete.
		long lDiff = m_nCacheTime * 60000;//분->밀리초

		try
		{
			for(int i = 0 ; i<files.length ; i++)
			{
				File sf = files[i];

				// Only subdirectories are aged; plain files at this level, such as .nomedia, are
				// left alone.
				if(sf.isDirectory() == false)
					continue;

				long lastModified = sf.lastModified();

				CMinkLogMan.WriteT("lastModified        : " + lastModified);
				CMinkLogMan.WriteT("nNow                : " + nNow);
				CMinkLogMan.WriteT("nNow - lastModified : " + (nNow-lastModified));
				CMinkLogMan.WriteT("lDiff               : " + lDiff);

				if(nNow - lastModified >= lDiff)
				{
					// The files inside are deleted first because File.delete removes a directory
					// only when it is empty.
					File[] subfiles = sf.listFiles();
					for(File f : subfiles) {
						CMinkLogMan.WriteT("sf : " + f.getAbsolutePath());
						f.delete();
					}

					sf.delete();
				}
			}
		}
		catch(Exception error)
		{
			CMinkLogMan.WriteE(-132, error.getMessage()); //캐시파일 삭제 중 오류 (-132)
		}
	}
}
