/*
 * Shows a server-converted document as page images in a DocumentViewEx, with a Gallery of page
 * thumbnails and a text/progress-bar pair for status. OnCreate or OnCreateEx must run first: it
 * finds those child views, builds the UI-thread Handler and a DocumentProfile rooted at the local
 * cache path, and initializes the view. Request then asks for page 1 and installs an ImageAdapter,
 * and results come back as Messages to HandleMsg, which fills thumbnails, progress and errors.
 * Gallery selections and finished swipes schedule a delayed myTask on a Timer that loads the full
 * page image and posts it back through the same Handler.
 */
package com.dorvedex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.himageview.IViewEvent;
import com.dalvevan.action.CDorveDex;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with the Gallery for selection events and with the document view (through
 * onSetListener) for tap and page-move callbacks.
 */
public class DocRelativeLayout extends RelativeLayout implements	AdapterView.OnItemSelectedListener, IViewEvent 
{
	/**
	 * Fallback service path returned by getSvcName when the domain URL has no path.
	 */
	private String DEFAULT_SVCNAME = "lorsanix/minkSvc";
	/**
	 * Kept from the last Request so initDoc can resend the same code after a password prompt.
	 */
	private String m_sDocComCode = ""; // Doccomcode
	/**
	 * Created lazily by onItemSelected and onEndMove*, and cancelled and cleared by Stop; its
	 * tasks run on the timer thread.
	 */
	Timer m_Timer = null;
	boolean m_bSchedule = false;

	/**
	 * Percent added to the secondary progress on each progress message; recomputed at
	 * Progress_Start and at Progress_RcvTotalPage.
	 */
	int mStep = 10;
	/**
	 * First and last page numbers of the range announced by Progress_Start.
	 */
	int mStepSPage = 0;
	int mStepEPage = 0;
	
	public static final String BUNDLE_KEY_DOMAIN = "domain";
	public static final String BUNDLE_KEY_URL = "url";
	public static final String BUNDLE_KEY_COMPANYCODE = "comcode";
	public static final String BUNDLE_KEY_PORT = "port";
	public static final String BUNDLE_KEY_DOMAIN_MORE = "domainmore";
	public static final String BUNDLE_KEY_TYPE = "type";
	public static final String BUNDLE_KEY_CACHEDAY = "cacheday";
	
	DocumentViewEx mDocView;
	Gallery mGallery; // 페이지 리스트 부분
	
	Handler mHandler;
	Context mContext;
	int mGalleryItemBackground;
	int mCacheDay;
	
	/**
	 * Zoom state flipped by onDoubleTap; a finished page move resets it to false.
	 */
	boolean mbZoom = false;	
	DocumentProfile mProfile;
	
	/**
	 * Positions and Handlers used by SetNextImage and SetPrevImage. The Handlers are created with
	 * the instance, so they post to the looper of the constructing thread.
	 */
	protected int mNextSetPos = 0;
	protected Handler mNextSetPosHandler = new Handler();
	protected int mPrevSetPos = 0;
	protected Handler mPrevSetPosHandler = new Handler();
	/**
	 * True only while onEndMove* calls setSelection, so that onItemSelected, if called inside that
	 * call, returns without scheduling a second task.
	 */
	boolean mMovingPage = false;

	boolean mbGalleryVisible;
	TextView mtxtProgress;
	ProgressBar mbarProgress;
	
	private AlertDialog m_needpasswordDialog = null;
	/**
	 * Static, so one error dialog is shared by every instance.
	 */
	private static AlertDialog m_errDialog;

	public DocRelativeLayout(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public DocRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public DocRelativeLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * Requires the layout's children to include a Gallery and a DocumentViewEx; otherwise the
	 * later calls on them throw. For each type, the last matching child wins.
	 */
	public boolean OnCreate(int galleryItemBackground, int intDocviewStyle, String strDomain, int iCacheDay, boolean bGalleryVisible, int defViewMode, IScrollAdjuster scrollAdj)
	{
		int iViewCount = getChildCount();
		View view;
		mbGalleryVisible = bGalleryVisible;
		for (int i = 0; i < iViewCount; i++) 
		{
			view = getChildAt(i);
			if (view instanceof Gallery)
			{
				mGallery = (Gallery)view;
				
				if(!mbGalleryVisible) {
					mGallery.setVisibility(View.INVISIBLE);
				}
				
			}
			else if (view instanceof DocumentViewEx)	
				mDocView = (DocumentViewEx) view;
			else if(view instanceof TextView)
				mtxtProgress = (TextView) view;
			else if(view instanceof ProgressBar)
				mbarProgress = (ProgressBar) view;
		}
		mGalleryItemBackground = galleryItemBackground;
		mDocView.onSetListener(this, scrollAdj);
		
		// Created here, so profile and timer-task messages are handled on the thread that calls
		// OnCreate.
		mHandler = new Handler() 
		{	
			public void handleMessage(Message msg) 
			{
				HandleMsg(msg);
				super.handleMessage(msg);
			}
		};

		// A cache age of 0 is turned into 5 here, so DeleteCacheFiles never takes its
		// delete-everything branch after OnCreate.
		mCacheDay = iCacheDay;
		if(iCacheDay == 0)
			mCacheDay = 5;
		Uri dest = Uri.parse(strDomain);
		
		String strHost = dest.getHost();
		int port = dest.getPort();
		// The port matters only for http; an http URL with no explicit port gets 80.
		if(port == -1)
			port = 80;
		
		String scheme = dest.getScheme();

		String[] strPathes = strDomain.split("/");
		String servicename = (strPathes != null && strPathes.length > 3) ? strPathes[3] : "MinkTotal";
	
		String strRawUrl;
		if(scheme.equals("https"))
			strRawUrl = String.format("https://%s", strHost);
		else
			strRawUrl = String.format("http://%s:%d", strHost, port);
		
		
		String newUrl = String.format("%s/%s", strRawUrl, servicename);
		mProfile = new DocumentProfile(this.getPath(), newUrl, mHandler);

		mDocView.Initialize(mProfile, intDocviewStyle);
	
		mGallery.setOnItemSelectedListener(this);
		mDocView.SetPageFixMode(defViewMode);
		return true;
	}

/**
 * Same child lookup and Handler setup as OnCreate. Here the cache age is kept as given and old
 * cache is purged at once. The profile also receives the base URL and the full path as a separate
 * service name rather than one joined URL.
 */
public boolean OnCreateEx(int galleryItemBackground, int intDocviewStyle, String strDomain, String strDomainMore, String strType, int iCacheDay, boolean bGalleryVisible, int defViewMode, IScrollAdjuster scrollAdj)
	{
		int iViewCount = getChildCount();
		View view;
		mbGalleryVisible = bGalleryVisible;
		for (int i = 0; i < iViewCount; i++) 
		{
			view = getChildAt(i);
			if (view instanceof Gallery)
			{
				mGallery = (Gallery)view;
				
				if(!mbGalleryVisible) {
					mGallery.setVisibility(View.INVISIBLE);
				}
				
			}
			else if (view instanceof DocumentViewEx)	
				mDocView = (DocumentViewEx) view;
			else if(view instanceof TextView)
				mtxtProgress = (TextView) view;
			else if(view instanceof ProgressBar)
				mbarProgress = (ProgressBar) view;
		}
		mGalleryItemBackground = galleryItemBackground;
		mDocView.onSetListener(this, scrollAdj);
		
		mHandler = new Handler() 
		{	
			public void handleMessage(Message msg) 
			{
				HandleMsg(msg);
				super.handleMessage(msg);
			}
		};

		mCacheDay = iCacheDay;
		// Runs with mCacheDay exactly as passed, so 0 deletes every cached directory.
		DeleteCacheFiles();
		
		// domain 관련 재처리
		Uri dest = Uri.parse(strDomain);
		String strHost = dest.getHost();
		int port = dest.getPort();
		if(port == -1)
			port = 80;
		
		String scheme = dest.getScheme();
		String strRawUrl = (scheme.equals("https")) ? String.format("https://%s", strHost) : String.format("http://%s:%d", strHost, port);
		String strSvcname = getSvcName(strDomain);
		
		mProfile = new DocumentProfile(this.getPath(), strRawUrl, mHandler, strSvcname);

		mDocView.Initialize(mProfile, intDocviewStyle);
	
		mGallery.setOnItemSelectedListener(this);

		mDocView.SetPageFixMode(defViewMode);
		return true;
	}
	
	
	private String getSvcName(String strUrl)
	{
		String sSvcName = "";
		String sHost = "";
		String sPath = "";
		
		if (strUrl != null && strUrl.length() > 0)
		{
			Uri dest = Uri.parse(strUrl);
			sHost = dest.getHost();
			sPath = dest.getPath();
			
			CMinkLogMan.WriteT("sPath ======"+sPath);
			
			
			if (sPath != null && sPath.length() > 0) {
				if (sPath.startsWith("/")) {
					sSvcName = sPath.substring(1);
				} else {
					sSvcName = sPath;
				}
			} else {
				sSvcName = this.DEFAULT_SVCNAME;
			}
			
		}
		return sSvcName;
	}
	
	/**
	 * Needs mProfile, so it must follow OnCreate or OnCreateEx.
	 */
	public void setSvcName(String sSvcName) {
		this.mProfile.setSvcName(sSvcName);
	}
	
	///////////////////////////////////////////////////////////////////
	//  함수명:  Request
	//  설명: request server doc.
	///////////////////////////////////////////////////////////////////
	public boolean Request(char type, String docName, String doccomcode)
	{
		// Re-initializes the profile with the encoded name, requests page 1, then replaces the
		// Gallery adapter. If the profile already knows the page count, thumbnails fill now;
		// otherwise the adapter stays empty until Msg_TotalPage reaches HandleMsg.
		m_sDocComCode = doccomcode;
		mProfile.Initialize(encodeFileName(docName), type); 
		ImageAdapter ia = new ImageAdapter(mContext, mProfile.getClientID());
		
		mDocView.RequestPageEx(1, doccomcode, "file", null, false);
		if(mProfile.getTotalPage() != 0)
			ia.Initialize();
		mGallery.setAdapter(ia);
		return true;
	}
	
	
	/**
	 * Same flow as the other Request, with the capacity passed on to the profile.
	 */
	public boolean Request(char type, String docName, String doccomcode, int capacity)
	{
		m_sDocComCode = doccomcode;
		mProfile.Initialize(encodeFileName(docName), type, capacity); 
		ImageAdapter ia = new ImageAdapter(mContext, mProfile.getClientID());
		
		mDocView.RequestPageEx(1, doccomcode, "file", null, false);
		if(mProfile.getTotalPage() != 0)
			ia.Initialize();
		mGallery.setAdapter(ia);
		return true;
	}
	
	/**
	 * Encodes only the part after the last '/'; the directory part is returned unchanged. Example:
	 * "d/a b+c(1).pdf" goes to "a b%2Bc(1).pdf", decodes to "a b+c(1).pdf", encodes to
	 * "a+b%2Bc%281%29.pdf", and the final replacements give "d/a%20b%2Bc%281%29.pdf".
	 */
	private String encodeFileName(String docName) {
		int lenPath = docName.lastIndexOf("/") + 1;
		String path = docName.substring(0, lenPath);
		String fileName = docName.substring(lenPath, docName.length());
		
		try {
			// A literal '+' is protected first, because URLDecoder would otherwise turn it into a
			// space.
			fileName = fileName.replaceAll("\\+","%2B");		// + 부호
			// When docName has a '?' after its first character, the decode/encode round trip is
			// skipped and only the replacements below apply.
			if(docName.indexOf("?") <= 0) {
				fileName = URLDecoder.decode(fileName, "UTF-8");	// 2중 encoding 된 경우에 대응
				fileName = URLEncoder.encode(fileName, "UTF-8");
			}
		} catch(Exception e) {
			CMinkLogMan.WriteT(" ## DocViewer File Name encoding error   ::   " + fileName);
		}
		CMinkLogMan.WriteT(" ## DocViewer File Name encoding before   ::   " + path + fileName);
		// URLEncoder writes spaces as '+', so these become %20. The bracket and comma replacements
		// take effect on names that skipped the round trip.
		fileName = fileName.replaceAll("\\+","%20")
			.replaceAll("\\(","%28")
			.replaceAll("\\)","%29")
			.replaceAll(",","%2C");		// encoding되어야 하는 문자들만 치환
		CMinkLogMan.WriteT(" ## DocViewer File Name encoding after   ::   " + path + fileName);
		return path + fileName;
	}

	
	///////////////////////////////////////////////////////////////////
	//  함수명:  Stop
	//  설명: Call when closing.
	///////////////////////////////////////////////////////////////////
	public boolean  Stop() 
	{
		// Cancelling the timer drops any pending myTask. Clearing the adapter makes HandleMsg
		// ignore later messages. Any exception is logged and the result is still true.
		try {
			if (m_Timer != null) {
				try {
					m_Timer.cancel();
				} catch (Exception e) {

				} finally {
					m_Timer = null;
				}
			}
		    mGallery.setAdapter(null);
			DeleteCacheFiles();
		} catch (Exception e) {
			CMinkLogMan.WriteE(-999, e.getMessage());
		}

	   return true;
	}
	
	///////////////////////////////////////////////////////////////////
	//  함수명:  Dispose
	//  설명: Call on close.
	///////////////////////////////////////////////////////////////////
	public void Dispose() 
	{
		// Clears the Gallery first so HandleMsg returns early from then on, then stops the view
		// before disposing it.
		if(mGallery != null) 
		{
			mGallery.setAdapter(null);	
			mGallery.setOnItemSelectedListener(null);
			mGallery = null;
		}
		
		if(mDocView != null) 
		{
			mDocView.Stop();
			mDocView.Dispose();
			mDocView = null;
		}
	}
	
	/**
	 * Uses an app-specific external directory when storage is mounted and creates it if needed;
	 * otherwise uses the internal cache directory. A ".nomedia" file is created so media scanners
	 * skip the cached images; only its presence matters, not its content.
	 */
	protected String getPath()
	{
		String sPath = "";
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			sPath = getContext().getExternalFilesDir(null) + "/mink/docview";
			
			File dirFile = new File(sPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();	
			}
		}else{
			sPath = mContext.getCacheDir().getAbsolutePath(); // cache dir  
		}
		try {
			// nomedia 파일생성
			File fNomedia = new File(sPath+"/.nomedia");
			if (!fNomedia.exists()) {
				FileOutputStream fos = new FileOutputStream(fNomedia);
				fos.write("test string".getBytes());
				fos.close();
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(-9090, ".nomedia error :: "+e.getMessage());
		}
		return sPath;
	}
	
	///////////////////////////////////////////////////////////////////
	//  함수명:  Gallary Item  onItemSelected
	//  설명: Item이 선택 되었을때 
	///////////////////////////////////////////////////////////////////
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Shows the page's available image at once, then schedules a myTask for 800 ms later. The
		// task loads the full image only if the selection is still the same, so fast scrolling
		// loads only the page it stops on.
		try{
			if(mMovingPage)
				return;
			
			if(m_Timer == null) {
				m_Timer = new Timer();
			}
			
			try {
				m_bSchedule = true;
				m_Timer.schedule(new myTask(position),800);
			}catch (Exception e){
				
			}
			mDocView.setImageBitmapEx(position);
		} catch(Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{

	}

	/**
	 * Runs on the Timer thread. It compares the current selection with the position captured when
	 * scheduled, makes sure the page was requested, and posts Msg_SetOrgImage carrying the
	 * position and image bytes. HandleMsg checks the selection again before drawing it.
	 */
	class myTask extends TimerTask {
		int m_Pos;

		public myTask(int nPos) {
			m_Pos = nPos;
		}

		public void run() {
			int nPos = mGallery.getSelectedItemPosition();
			if (nPos == m_Pos) {
				Message message;
				try {
					
					// Gallery positions are 0-based and profile pages 1-based: position 2 is page
					// 3.
					if(!mProfile.isReceivedPage(nPos+1)) {
						mDocView.RequestPageEx(nPos+1, "mink", "android", null, false);
					}
					byte[] buffer = mDocView.getImageByteArray(nPos);
					System.gc();
					message = new Message();
					message.what = DocumentRequest.Msg_SetOrgImage;
					message.arg1 = nPos;
					message.obj = buffer;
					mHandler.sendMessage(message);
				} catch(Exception e) {
					CMinkLogMan.WriteE(-1, e.getMessage());
				}
			} else { 
				CMinkLogMan.WriteT("NonSelected");
			}
			m_bSchedule = false;
		}
	};
	
	///////////////////////////////////////////////////////////////////
	//  함수명: ImageAdapter
	//  설명: Image를 가진 Gallary Class
	///////////////////////////////////////////////////////////////////
	public class ImageAdapter extends BaseAdapter 
	{
		Context mContext;
		ArrayList<String> mThumbnails;
		long mlClientID;
		int mTotalPage;
		
		public ImageAdapter(Context c, long lClientID) 
		{				
			mContext = c;
			mThumbnails = null;
			mlClientID = lClientID;
			mTotalPage = 0;
		}
		
		public int getCount() 
		{
			if(mThumbnails == null)
				return 0;
			return mThumbnails.size();
			
		}
		
		public Object getItem(int position) 
		{
			if(mThumbnails == null)
				return null;
			return mThumbnails.get(position);
		}
		
		public long getItemId(int position) 
		{
			if(mThumbnails == null)
				return 0;
			return position;
		}

		/**
		 * Thumbnail cell that draws its page number as "-N-" over the image.
		 */
		class MyImageView extends ImageView
		{
			int mPage = 0;
			private final Paint mPaint = new Paint();
			
			public MyImageView(Context context) 
			{
				super(context);
				mPaint.setAntiAlias(true);
				mPaint.setTextSize(20);
				mPaint.setTypeface(Typeface.SERIF);
			}
			
			public void setPage(int page)
			{
				mPage = page;
			}
			
			@Override
			public void draw(Canvas canvas)
			{
				super.draw(canvas);
				String strPage = String.format("-%d-", mPage);
				Paint paint = mPaint;
				
				// Moves the baseline down to y 148 of the 188-pixel-high cell. x 118 is half the
				// 236-pixel cell width, so the centered text sits in the middle.
				canvas.translate(0, 148);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(strPage, 118, 0, paint);
				
			}
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(mThumbnails == null) {
				return null;
			}
			
			MyImageView i = new MyImageView(mContext);
			String strThumbnail = mThumbnails.get(position);
			// An empty path means the thumbnail has not arrived yet, so the cell shows only its
			// background and page number.
			if(strThumbnail.length() != 0) {
				i.setImageBitmap(BitmapFactory.decodeFile(strThumbnail));
			}
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setLayoutParams(new Gallery.LayoutParams(236, 188));
			i.setBackgroundResource(mGalleryItemBackground);
			i.setPage(position + 1);
			return i;
		}
		
		/**
		 * receivedPage is 1-based. Page 3 with client 42 gives "<root>/42/03_ThumNail.png"; pages
		 * of 100 and up use all their digits. The list must already hold at least receivedPage
		 * entries; otherwise remove throws, and HandleMsg logs it.
		 */
		public void UpdateReceivedPage(int receivedPage, byte[] buffer)
		{
			String root = mProfile.getRootDir();
			String rootDir = String.format("%s/%d", root, mlClientID); 
			String thumbnailPath = String.format("%s/%02d_ThumNail.png", rootDir, receivedPage);
			
			mThumbnails.remove(receivedPage-1);
			mThumbnails.add(receivedPage-1, thumbnailPath);
			notifyDataSetChanged();

			int index = mGallery.getSelectedItemPosition();
			// The page now on screen gets the server's bytes drawn straight away.
			if(index == receivedPage-1) {
				mDocView.setImageBitmapByServer(buffer);
			}

			// Prepares the following image when the arriving page is the one after the selection;
			// for example, with index 4 (page 5) selected, page 6 arriving qualifies.
			if(index+1 == receivedPage-1) {
				mDocView.setNextImageBitmapEx(index);
			}
			
		}	
		
		public void UpdateTotalPage(int totalPage)
		{
			// A repeated total is ignored; a new total reloads the whole thumbnail list from the
			// profile.
			if(mTotalPage != totalPage)
			{
				mTotalPage = totalPage;
				mThumbnails = mProfile.getThumbnailArrayList();
				notifyDataSetChanged();
			}
		}
		
		public void Initialize()
		{
			mThumbnails = mProfile.getThumbnailArrayList();
			if(mThumbnails != null)
				mTotalPage = mThumbnails.size();
		}
	}
	
	///////////////////////////////////////////////////////////////////
	//  함수명: HandleMsg
	//  설명: 각종 메세지 받아서 표현
	///////////////////////////////////////////////////////////////////	
	void HandleMsg(Message msg)
	{
		// Runs on the Handler thread. Messages that arrive before Request installs an adapter, or
		// after Stop or Dispose, are dropped, progress updates included. Any exception is logged.
		try 
		{
			if(mGallery == null)
				return;
			
			ImageAdapter ia = (ImageAdapter) mGallery.getAdapter();
			if(ia == null) return;
			
			if(msg.what == DocumentRequest.Msg_ServerID) 
			{
			} 
			else if(msg.what == DocumentRequest.Msg_TotalPage) 
			{
				ia.UpdateTotalPage(msg.arg1);
			}
			else if(msg.what == DocumentRequest.Msg_RcvPage) 
			{
				ia.UpdateReceivedPage(msg.arg1, (byte[])msg.obj);
				// Drops the reference to the image buffer once it has been passed on.
				msg.obj = null;
			} 
			else if(msg.what == DocumentRequest.Msg_SetOrgImage) 
			{
				// The selection may have moved since the timer task ran, so a stale image is
				// discarded.
				int index = mGallery.getSelectedItemPosition();
				if(msg.arg1 == index && msg.obj != null) 
				{
					byte[] buffer = (byte[])msg.obj;
					mDocView.setImageBitmap(buffer);
				}
				msg.obj = null;
			} 
			else  if(msg.what == DocumentView.Progress_Start)
			{
				// For pages 1 to 3, total is 3 and mStep = 100/(3*2+5) = 9 by integer division.
				// For 50 pages, 100/105 = 0, so the secondary bar holds still until Progress_End
				// sets it to 100.
				int total = msg.arg2 - msg.arg1 + 1;
				mStepSPage = msg.arg1;
				mStepEPage = msg.arg2;
				mStep = 100/(total*2 + 5);
				String str = String.format("%d ~ %d 페이지 요청 준비", msg.arg1, msg.arg2); 
				mtxtProgress.setText(str);
				mbarProgress.setSecondaryProgress(mStep);
				//메세지 영역 보임
				mtxtProgress.setVisibility(View.VISIBLE);
				mbarProgress.setVisibility(View.VISIBLE);
			}
			else  if(msg.what == DocumentView.Progress_Request)
			{
				mtxtProgress.setText("서버에 요청 중입니다.");
				mbarProgress.incrementSecondaryProgressBy(mStep);
			}
			else  if(msg.what == DocumentView.Progress_RcvSessionID)
			{
				mtxtProgress.setText("서버에서 이미지 변환중입니다.");
				mbarProgress.incrementSecondaryProgressBy(mStep);
			}
			else  if(msg.what == DocumentView.Progress_RcvTotalPage)
			{
				String str = "총페이지는 "+msg.arg1+" 입니다.";
				mtxtProgress.setText(str);
				// If the requested range runs past the real page count, the step is spread over
				// what the primary bar has left: progress 0 and 4 pages give 100/(8+2) = 10.
				if(mStepEPage > msg.arg1){
					mStep = (100-mbarProgress.getProgress())/((msg.arg1 *2) +2);
				}
				mbarProgress.incrementSecondaryProgressBy(mStep);
				
			}
			else  if(msg.what == DocumentView.Progress_RcvPage)
			{
				String str = msg.arg1+" 페이지를 받습니다.";
				mtxtProgress.setText(str);
				mbarProgress.incrementSecondaryProgressBy(mStep);
			}
			else  if(msg.what == DocumentView.Progress_DecodingImage)
			{
				mtxtProgress.setText("갤러리 정보를 만듭니다.");
				mbarProgress.incrementSecondaryProgressBy(mStep);
			}
			else  if(msg.what == DocumentView.Progress_End)
			{
				//메세지 소거
				mbarProgress.setSecondaryProgress(100);
				// arg1 0 means failure. The text shows the server message, or a default retry
				// notice when none came, and the bar and text stay visible. Success hides both.
				if(msg.arg1 == 0){
					//error
					String strResult = (String)msg.obj;
					if(strResult == null){
						strResult = "잠시후 다시 요청하시기 바랍니다.";
						mtxtProgress.setText(strResult);
					}else{
						mtxtProgress.setText(strResult);
						CMinkLogMan.WriteE(msg.arg2, "DocumentView.Progress_End Error : "+ strResult);
					}
				}else{
				//100% complete
					mtxtProgress.setText("완료");
					mtxtProgress.setVisibility(View.GONE);
					mbarProgress.setVisibility(View.GONE);
				}
			}
			else  if(msg.what == DocumentView.Progress_InitStream)
			{
				// The primary bar tracks the stream download, separate from the secondary
				// step-based bar.
				mbarProgress.setProgress(0);
			}
			else  if(msg.what == DocumentView.Progress_RcvStream)
			{
				mbarProgress.setProgress(msg.arg1);
			}
			else if(msg.what == DocumentRequest.Msg_Error) 
			{
				// Shows the error text and fills the secondary bar; neither view is hidden.
				String errMsg = (String)msg.obj;
				mbarProgress.setSecondaryProgress(100);
				mtxtProgress.setText(errMsg);
				CMinkLogMan.WriteT("__________________doc error");
				CMinkLogMan.WriteT("errMsg__________________"+errMsg);
			}
			else if(msg.what == DocumentRequest.Msg_NeedPassword)
			{
				openDlgNeedPassword();
			}
		} 
		catch(Exception e) 
		{
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
		
	}

	/**
	 * Deletes each subdirectory of getPath() whose last change is at least mCacheDay*60000 ms old
	 * (5 gives 300000 ms), or every subdirectory when mCacheDay is 0. Only files one level down
	 * are removed before the directory itself. Plain files at the root, such as ".nomedia", are
	 * kept. A failed listing is caught and logged.
	 */
	void DeleteCacheFiles() 
	{
		Date dt = new Date();
		long lCurTime = dt.getTime();
		
		File cacheroot = new File(getPath());
		File[] files = cacheroot.listFiles();
		int cache = mCacheDay;
		try
		{
			for(File f : files) 
			{
				if(f.isDirectory()) 
				{
					if(lCurTime - f.lastModified() >= cache * 60000 || mCacheDay == 0)
					{
						File[] list = f.listFiles();
						for(File del : list) 
						{
							del.delete();
						}
						
						f.delete();
					}
				}
			}
		}
		catch(Exception e) {
			CMinkLogMan.WriteE(-132, e.getMessage());
		}
	}
	////////////////////////////////////
	// IViewEvent
	////////////////////////////////////
	@Override
	public void onDoubleTap(float x, float y) {
		// Zooms to scale 7.0 around the tap point, or back out with 0.001. mbZoom records which
		// one happened.
		if(!mbZoom) {
			mDocView.SetZoom(x, y, 7.0f, 500);
			mbZoom = true;
		} else {
			mDocView.SetZoom(x, y, 0.001f, 500);
			mbZoom = false;
		}
	}

	@Override
	public void onSingleTap(float x, float y) {
		// Toggles the Gallery only when the layout was created with the Gallery visible.
		if(mGallery != null) {
			if(mbGalleryVisible == false) {
				return;
			} else {
				if(mGallery.getVisibility() == View.VISIBLE) {
					mGallery.setVisibility(View.INVISIBLE);
				} else {
					mGallery.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Posts the change to the Handler's thread. The position is read from a field when the
	 * runnable runs, so two quick calls both use the latest value.
	 */
	public void SetNextImage(int pos) {
		mNextSetPos = pos;
		mNextSetPosHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mDocView.setNextImageBitmapEx(mNextSetPos);
			}
		});
	}
	public void SetPrevImage(int pos) {
		mPrevSetPos = pos;
		mPrevSetPosHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mDocView.setPrevImageBitmapEx(mPrevSetPos);
			}
		});
	}
	
	@Override
	public void onReadyMoveNextImage() {
		
	}

	@Override
	public void onReadyMovePrevImage() {
	}

	@Override
	public void onCancelMoveNextImage() {
	}

	@Override
	public void onCancelMovePrevImage() {
	}

	/**
	 * After a swipe finishes, moves the Gallery to the next position, schedules the same delayed
	 * full-image load as onItemSelected, and prepares the image after it. No bounds check is made
	 * against the page count.
	 */
	@Override
	public void onEndMoveNextImage() {
		mbZoom = false;
		int nPos = mGallery.getSelectedItemPosition();
		mMovingPage = true;
		mGallery.setSelection(nPos + 1, true);
		mMovingPage = false;
		
		if(m_Timer == null) {
			m_Timer = new Timer();
		}
		
		try{
			m_bSchedule = true;
			m_Timer.schedule(new myTask(nPos + 1),800);
		}catch (Exception e){
			
		}
		
		SetNextImage(nPos + 1);
	}

	@Override
	public void onEndMovePrevImage() {
		// Mirror of onEndMoveNextImage for the previous page.
		mbZoom = false;
		int nPos = mGallery.getSelectedItemPosition();
		mMovingPage = true;
		mGallery.setSelection(nPos - 1, true);
		mMovingPage = false;
		
		if(m_Timer == null) {
			m_Timer = new Timer();
		}
		
		try{
			m_bSchedule = true;
			m_Timer.schedule(new myTask(nPos - 1),800);
		}catch (Exception e){
			
		}

		SetPrevImage(nPos - 1);
	}

	public void setPageFixMode(int defViewMode)
	{
		// Re-runs layout at the view's current size so the new fit mode shows at once.
		mDocView.SetPageFixMode(defViewMode);
		mDocView.Recalculate(mDocView.getWidth(), mDocView.getHeight(), true);
	}
	
	public int getPageFixMode()
	{
		return mDocView.GetPageFixMode();
	}
	
	/**
	 * Dismisses any earlier error dialog, shared across instances, before showing a one-button
	 * dialog whose button only closes it.
	 */
	private void showErrorAlertDialog(String strMsg) {
		CMinkLogMan.WriteI("showErrorAlertDialog msg : "+strMsg);
		initErrDialog();
		m_errDialog = new AlertDialog.Builder(mContext).setMessage(strMsg)
		.setCancelable(false)
		.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).create();
		m_errDialog.show();
	}
	private void initErrDialog() {
		if (m_errDialog != null) {
			if (m_errDialog.isShowing()) {
				m_errDialog.dismiss();
			}
			m_errDialog = null;
		}
	}
	/**
	 * Uses default Korean labels unless CDorveDex supplies a resource id other than -1. The dialog
	 * cannot be cancelled by back or outside touch. OK sends the typed text to initDoc; Cancel
	 * leaves the document unloaded.
	 */
	private void openDlgNeedPassword() {
	    final EditText input = new EditText(mContext);
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    
	    String strTitle = "비밀번호 입력";
	    String strDescription = "비밀번호를 입력하세요.";
	    String strBtnOK = "확인";
	    String strBtnCancel = "취소";
		if (CDorveDex.getStringResPasswordTitle() != -1) { strTitle = mContext.getResources().getString(CDorveDex.getStringResPasswordTitle()); }
		if (CDorveDex.getStringResPasswordDesc() != -1) { strDescription = mContext.getResources().getString(CDorveDex.getStringResPasswordDesc()); }
		if (CDorveDex.getStringResOK() != -1) { strBtnOK = mContext.getResources().getString(CDorveDex.getStringResOK()); }
		if (CDorveDex.getStringResCancel() != -1) { strBtnCancel = mContext.getResources().getString(CDorveDex.getStringResCancel()); }
	    
	    m_needpasswordDialog = new AlertDialog.Builder(mContext)
	    		.setTitle(strTitle)
	    		.setMessage(strDescription)
	    		.setView(input)
	    		.setCancelable(false)
				.setPositiveButton(strBtnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Editable value = input.getText();
								initDoc(value.toString());
							}
						})
				.setNegativeButton(strBtnCancel,new DialogInterface.OnClickListener() {
					 
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    })
	    		.create();
	    m_needpasswordDialog.show();
	}
	/**
	 * Repeats Request for page 1 with the saved company code. An empty password sends a plain
	 * request; a non-empty one sends the password request. A new adapter replaces the old one, so
	 * earlier thumbnail state is dropped.
	 */
	private void initDoc(String password) {
		ImageAdapter ia = new ImageAdapter(mContext, mProfile.getClientID());
		
		if (password.isEmpty()) {
			mDocView.RequestPageEx(1, m_sDocComCode, "file", null, false, -1);
		} else {
			mDocView.RequestPageWithPassword(1, m_sDocComCode, "file", null, false, -1, password);
		}
		if(mProfile.getTotalPage() != 0)
			ia.Initialize();
		mGallery.setAdapter(ia);
	}
	
	////////////////////////////////////
	// IViewEvent END
	////////////////////////////////////
}
