/*
 * Shows a server-converted document one page at a time, with a thumbnail gallery and a progress
 * bar. onCreate requires a non-empty params extra and a resource-id array, builds the layout from
 * those ids, wires the buttons and creates mHandler. It then calls create(), which builds a
 * DocumentProfile around mHandler and requests page 1. The document layer reports back through
 * mHandler to HandleMsg, which fills the ImageAdapter thumbnails, the main page and the progress
 * bar. Gallery selection, the prev/next buttons and swipe callbacks all schedule a myTask, which
 * runs 400 ms later, prefetches pages and posts the page image back to HandleMsg.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.DocumentProfile;
import com.dorvedex.DocumentRequest;
import com.dorvedex.DocumentView;
import com.dorvedex.DocumentViewEx;
import com.dorvedex.himageview.IViewEvent;
import com.dalvevan.AuthDefine;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.watermark.NativeWaterMark;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery selection arrives through onItemSelected, and the tap and swipe callbacks of IViewEvent
 * arrive because onCreate registers this activity with mDocView.onSetListener.
 */
public class CDorveDex extends Activity implements AdapterView.OnItemSelectedListener, IViewEvent
{
	/**
	 * Extra keys read in onCreate. Only BUNDLE_KEY_PARAMS decides whether the viewer continues;
	 * when it parses, the URL, domain, port, type and service name taken from the separate keys
	 * are replaced.
	 */
	public final static String BUNDLE_KEY_URL 			= "url";
	public final static String BUNDLE_KEY_DOMAIN 		= "domain";
	public final static String BUNDLE_KEY_PORT 			= "port";
	public final static String BUNDLE_KEY_TYPE 			= "type";
	public final static String BUNDLE_KEY_COMPANYCODE 	= "comcode";
	public final static String BUNDLE_KEY_SVCNAME 		= "svcname";
	public final static String BUNDLE_KEY_AUTHKEY 		= "authkey";
	public final static String BUNDLE_KEY_CACHEDAY 		= "cacheday";
	public final static String BUNDLE_KEY_RESOURCES 	= "resources";
	public final static String BUNDLE_KEY_RESOURCES_MORE= "resourcesmore";
	public final static String BUNDLE_KEY_BITMAP_SCALE 	= "bitmap_scale";	// ====> Intent로 전달받은 int value가 들어갈 곳.
	public final static String BUNDLE_KEY_DOMAIN_MORE 	= "domainmore";
	public final static String BUNDLE_KEY_PARAMS 		= "params";

	// Basic	
	//-----------------------------------------------------------
	TextView mtxtProgress;
	TextView mtxtPageInfo;
	ProgressBar mbarProgress;
	RelativeLayout mLayoutPageInfo;
	Gallery mGallery;
	DocumentViewEx mDocView;				// 이미지를 처리하는 뷰
	DocumentProfile mProfile;				// 문서에 대한 프로파일 -> 네이티브단 가독화 setting.
	Handler mHandler;
	/**
	 * One-based number of the page shown in the title, or 0 before any page. The buttons use it as
	 * a zero-based index: with page 3 shown, prev moves to index 1 and next to index 3.
	 */
	int mCurPage = 0;
	
	ImageButton mBtnPrev;
	ImageButton mBtnNext;
	ImageButton mBtnImageFit;
	
	Drawable dPrevOn = null;
	Drawable dPrevOff = null;
	Drawable dNextOn = null;
	Drawable dNextOff = null;
	Drawable dFitWH = null;
	Drawable dFitWidth = null;
	Drawable dFitHeight = null;
	
	/* 화면에 이미지를 로딩하는 방식. 총 3가지.
		0 : 화면을 채운다
		1 : 화면 넓이를 채운다
		2 : 화면 높이를 채운다
	 */	 
	int mViewType = 0;		// 이미지 로딩 방식. 총 3가지 (위 참조)
	//-----------------------------------------------------------
	
	private String m_sAuthKey = null;
	private String m_sDocUrl;
	private final String m_sDocURL = null;
	private String m_sDocType = null;
	private String m_sDocServerDomain;
	private String m_sDocComCode = null;
	private int m_nDocServerPort;
	private String m_sSvcName;
	private int m_nBitmapScale;
	/**
	 * DeleteCacheFiles multiplies this by 60*1000, so it acts as minutes. A value of 0 makes every
	 * cached page directory eligible for deletion.
	 */
	long m_nCacheTime = 0;
	
	/**
	 * Ordered resource ids that setResources maps by position. At least 33 entries are required;
	 * the three password-dialog strings use indexes 33 to 35.
	 */
	private int[] m_nResources = null;
	private int[] m_nResourcesMore = null;
	// Resource	
	//-----------------------------------------------------------
	private int document_view						= 0;
	private int document_imageview					= 0;
	private int document_gallery					= 0;
	private int document_progress_txt				= 0;
	private int document_progress					= 0;
	private int document_page_layout				= 0;
	private int document_page_info					= 0;
	private int document_btn_prev					= 0;
	private int document_btn_next					= 0;
	private int document_btn_image_fit				= 0;
	private int prev_on									= 0;
	private int prev_off								= 0;
	private int next_on									= 0;
	private int next_off								= 0;
	private int ic_fit_wh								= 0;
	private int ic_fit_width							= 0;
	private int ic_fit_height							= 0;
	private int docviewempty_thumbs						= 0;
	private int[] Document_View_Gallay_Back			= null;
	private int Document_View_Gallay_Back_android_galleryItemBackground = 0;
	private int app_name									= 0;
	//-----------------------------------------------------------
	private int local_setwidth		= 0;
	private int local_setheight		= 0;
	private int local_settotal		= 0;
	private int local_requestpage   = 0;
	private int local_requestpage_doing   = 0;
	private int local_img_convert   = 0;
	private int local_totalpage   = 0;
	private int local_recvpage   = 0;
	private int local_make_gallery   = 0;
	private int local_aftertime_requestpage   = 0;
	private int local_complete   = 0;
	private int local_fail_msg   = 0;
	/**
	 * These are static so the static getters can expose them. A value of -1 means "not supplied",
	 * and openDlgNeedPassword then uses its built-in text. local_ok is always overwritten by
	 * setResources from index 32.
	 */
	private static int local_ok   = 0;
	private static int local_cancel   = -1;
	private static int local_passwordtitle   = -1;
	private static int local_passworddesc   = -1;
	//-----------------------------------------------------------	
		
	boolean bGetNextPageInAdvance = true;	// 2페이지 요청할 것인가 

	/** 타이틀바를 항상 보여줄 것인지 여부 **/
	boolean bShowTitleBar = false;

	/** 도큐먼트 View 환경정보 로딩했는지 여부 **/
	boolean bLoadPreference = false;

	private Context m_context = null;
	private String DEFAULT_SVCNAME = "lorsanix/minkSvc";
	private String mPassword = "";
	private String m_sScheme = "";	//실제 호출 값


	/**
	 * Static, so the last error dialog is shared across instances. initErrDialog dismisses it on
	 * stop and before a new one is built.
	 */
	private static AlertDialog m_errDialog;
	/**
	 * Created lazily on the first schedule and shared by every myTask. clearMinkViewer cancels it
	 * and sets it to null.
	 */
	Timer m_Timer = null;
	boolean m_bSchedule = false;
	/**
	 * Amount added to the secondary progress per progress message. It is recomputed on
	 * Progress_Start and possibly on Progress_RcvTotalPage.
	 */
	int mStep = 10;

	int mStepSPage = 0;
	int mStepEPage = 0;
	boolean mbZoom = false;
	float fZoomX = 0;
	float fZoomY = 0;
	
	/**
	 * Created during construction on the main thread, so the runnables posted by SetNextImage and
	 * SetPrevImage run on the UI thread.
	 */
	protected int mNextSetPos = 0;
	protected Handler mNextSetPosHandler = new Handler();
	
	protected int mPrevSetPos = 0;
	protected Handler mPrevSetPosHandler = new Handler();
	/**
	 * True only while onEndMoveNextImage or onEndMovePrevImage calls mGallery.setSelection. While
	 * it is set, onItemSelected, movePrev and moveNext return at once.
	 */
	boolean mMovingPage = false;
	
	public static int getStringResOK() { return local_ok; }
	public static int getStringResCancel() { return local_cancel; }
	public static int getStringResPasswordTitle() { return local_passwordtitle; }
	public static int getStringResPasswordDesc() { return local_passworddesc; }
	
	private AlertDialog m_needpasswordDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why the title removal
        // comes first.
        super.onCreate(savedInstanceState);


       
        requestWindowFeature(Window.FEATURE_NO_TITLE);		// 타이틀바는 여기서 제거.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(AuthDefine.PROPERTY_DOCVIEW_SCREENLOCK){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	// 화면 캡처 방지
        }
        m_context = this;

        Bundle bundle = getIntent().getExtras();
        // An intent without extras carries nothing to show, so the activity closes.
        if(bundle == null)
        {
        	finish();
        	return;
        }

        /**
         *  params = URL | 파일이름 | filetype | cacheday(없어도되는 필드)
         */

        m_sDocUrl = bundle.getString(BUNDLE_KEY_URL);
        m_sDocServerDomain = bundle.getString(BUNDLE_KEY_DOMAIN);
        m_nDocServerPort = bundle.getInt(BUNDLE_KEY_PORT);
        m_sDocType = bundle.getString(BUNDLE_KEY_TYPE);
        m_sDocComCode = bundle.getString(BUNDLE_KEY_COMPANYCODE);
        m_sSvcName = bundle.getString(BUNDLE_KEY_SVCNAME);
        m_sAuthKey = bundle.getString(BUNDLE_KEY_AUTHKEY);
        m_nCacheTime = bundle.getLong(BUNDLE_KEY_CACHEDAY);
        m_nResources = bundle.getIntArray(BUNDLE_KEY_RESOURCES);
        m_nResourcesMore = bundle.getIntArray(BUNDLE_KEY_RESOURCES_MORE);
        m_nBitmapScale = bundle.getInt(BUNDLE_KEY_BITMAP_SCALE);
        String testparam = bundle.getString(BUNDLE_KEY_PARAMS);

        // Only a non-empty params string leads to the viewer; null or empty params finish the
        // activity.
        if(testparam != null && !testparam.equals("")) {
			try {
				// The split uses an escaped literal '|'. For "URL|dir/a.pdf|p|30", the fields are
				// URL, file name, type and the optional cache value 30.
				String[] temp = testparam.split("\\|");
				String strURL = temp[0];
				String strFileName = temp[1];
				String strFileType = temp[2];
				String strCacheDay = "";

				if (temp.length > 3) {
					strCacheDay = temp[3];
				}
				Uri uri = Uri.parse(strURL);

				String domain 		= uri.getHost();
				int port 			= uri.getPort();

				// Uri.getPort returns -1 when the URL has no explicit port. It becomes 80 here,
				// and create() omits that port again for https.
				if(port==-1)
				{
					port = 80;
				}

				m_sScheme			= uri.getScheme();
				// The directory part is kept as it is and only the last path segment is
				// re-encoded.
				strFileName = encodeFileName(strFileName);
				m_sDocUrl 			= strFileName;

				m_sDocServerDomain	= domain;
				m_nDocServerPort	= port;
				m_sDocType			= strFileType;
				// The service path comes from the URL's path, with the leading '/' removed.
				m_sSvcName 			= getSvcName(strURL);
				if(strCacheDay!=null && strCacheDay!="") {
					m_nCacheTime = Long.parseLong(strCacheDay);
				}
			} catch (Exception e) {

			}

        	// ------------------------------------------ Xml Resource Define
        	if(m_nResources != null)
        	{
        		// Every view id, drawable and string used below comes from this array, so it must
        		// be mapped before setContentView.
        		setResources();
    	        setContentView(document_view);
    			mDocView = (DocumentViewEx)findViewById(document_imageview);			// 1. 실제 이미지 띄워주는 View 선언.
    			mGallery   = (Gallery)findViewById(document_gallery);					// 2. 이미지 명시할 수 있는 Gallery.textview.

    			mtxtProgress = (TextView)findViewById(document_progress_txt);
    			mbarProgress = (ProgressBar)findViewById(document_progress);

    			mLayoutPageInfo = (RelativeLayout)findViewById(document_page_layout);		// pageLayout Title 바를 감싸는 RelativeLayout
    			mtxtPageInfo = (TextView)findViewById(document_page_info);				// title 명

    			mBtnPrev = (ImageButton)findViewById(document_btn_prev);				// 3. 이전 Button.
    			mBtnNext = (ImageButton)findViewById(document_btn_next);				// 4. 다음 Button.
    			mBtnImageFit = (ImageButton)findViewById(document_btn_image_fit);		// 5. 이미지 전체보기, 넓이에 맞춤, 높이에 맞춤 설정할 수 있는 버튼(화면 중앙에 위치)
    			
    			// Listener
    			mBtnPrev.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v){
    					// mCurPage is one-based, so mCurPage-2 is the zero-based index of the
    					// previous page. Page 3 shown gives index 1, which is page 2.
    					int moveTo = mCurPage-2;
    					if(moveTo<0 || moveTo>=mProfile.getTotalPage())
    					{
    						// 처리 중단
    					}
    					else
    					{
    						// movePrev shows the page at once. onEndMovePrevImage then moves the
    						// gallery back one item, schedules a myTask and preloads the
    						// neighbouring image.
    						movePrev(moveTo);
    						onEndMovePrevImage();
    					}
    				}
    			});

    			mBtnNext.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v){
    					// With a one-based mCurPage, the same number is the zero-based index of
    					// the following page.
    					int moveTo = mCurPage;
    					if(moveTo<0 || moveTo>=mProfile.getTotalPage())
    					{
    						// 처리 중단
    					}
    					else
    					{
    						moveNext(moveTo);

    						onEndMoveNextImage();
    					}
    				}
    			});

    			mBtnImageFit.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v){
    					String strMsg = "";
    					// Each press advances the mode by one and wraps around: fit all, then
    					// width, then height. The icon and the toast text follow the new mode.
    					if(mViewType == 0)
    					{
    						mViewType = 1;
    						mBtnImageFit.setImageDrawable(dFitWidth);
    						strMsg = getResources().getString(local_setwidth);
    					}
    					else if(mViewType == 1)
    					{
    						mViewType = 2;
    						mBtnImageFit.setImageDrawable(dFitHeight);
    						strMsg = getResources().getString(local_setheight);
    					}
    					else if(mViewType == 2)
    					{
    						mViewType = 0;
    						mBtnImageFit.setImageDrawable(dFitWH);
    						strMsg = getResources().getString(local_settotal);
    					}
    					// The new mode is applied and the layout is recalculated at the view's
    					// current size, so the change takes effect without a reload.
    					mDocView.SetPageFixMode(mViewType);
    					mDocView.Recalculate(mDocView.getWidth(), mDocView.getHeight(), true);

    	    	    	Toast.makeText(m_context, strMsg, Toast.LENGTH_SHORT).show();
    				}
    			});
    	
    			// This registers the activity as the IViewEvent target, so double taps, single
    			// taps and swipe ends come back here.
    			mDocView.onSetListener(this, null);

    			// 문서 요청 진행 상황 메시지 처리
    			mHandler = new Handler()
    			{
    				public void handleMessage(Message msg)
    				{
    					HandleMsg(msg);
    					super.handleMessage(msg);
    				}
    			};
    			
    			/* 버튼 변수 설정 */
    			dPrevOn = getResources().getDrawable(prev_on);
    			dPrevOff = getResources().getDrawable(prev_off);
    			dNextOn = getResources().getDrawable(next_on);
    			dNextOff = getResources().getDrawable(next_off);
    			dFitWH = getResources().getDrawable(ic_fit_wh);
    			dFitWidth = getResources().getDrawable(ic_fit_width);
    			dFitHeight = getResources().getDrawable(ic_fit_height);
    
    			// 환경설정 및 파일을 처리 한다
    			create();
    			return;
        	}
        	else
        	{
        		finish();
        		return;
        	}
        }
        else	// params가 없는 경우
        {
        	finish();
        	return;
        }
    }
    
    /**
     * The order matters: old cache is pruned first, then the profile and view are bound, then the
     * gallery is set up, and only then is page 1 requested.
     */
    private void create() {
    	

		// Stale page directories are removed before the profile starts writing into the same root.
		DeleteCacheFiles();
		
		String strServerUrl = "";

		if(m_sScheme.equals("https")){
			if(m_nDocServerPort==80) {
				strServerUrl = String.format("https://%s", m_sDocServerDomain);

			} else {
				strServerUrl = String.format("https://%s:%d", m_sDocServerDomain, m_nDocServerPort);
			}
			
		} else {
			strServerUrl = String.format("http://%s:%d", m_sDocServerDomain, m_nDocServerPort);
		}

		String rootPath = getPath();
		// The profile receives the storage root, the server base, the message handler and the
		// service path. The document layer reports progress through this handler.
		mProfile = new DocumentProfile(rootPath, strServerUrl, mHandler, m_sSvcName);

		CMinkLogMan.WriteT("docviewer server url :: "+strServerUrl+m_sSvcName);
		// The view is bound to the profile along with the placeholder resource id for empty
		// thumbnails.
		mDocView.Initialize(mProfile, docviewempty_thumbs);
		// mProfile 설정하여 native에서 page 정보 set.
		mProfile.Initialize(m_sDocUrl, (char)m_sDocType.getBytes()[0], m_nBitmapScale);
		// The client id becomes part of each thumbnail path that UpdateReceivedPage builds.
		ImageAdapter adapter = new ImageAdapter(this, mProfile.getClientID());

		// Thumbnails are prefilled only when the profile already knows the page count. Otherwise
		// the list stays null until Msg_TotalPage calls UpdateTotalPage.
		if(mProfile.getTotalPage() != 0){
			adapter.Initialize();
		}
		mGallery.setAdapter(adapter);
		mGallery.setOnItemSelectedListener(this);
		// An empty password makes the first, unprotected request for page 1.
		initDoc("");
		
		// Adds an overlay the size of the content (-1 means match parent) on top of the viewer.
		// The overlay is shown with the given font size only when watermarkParams starts with
		// "SHOW", in any case; otherwise it is hidden. A missing fSize becomes "0", and any
		// exception here is swallowed.
		if(AuthDefine.PROPERTY_DOCVIEW_WATERMARK) {
			try {
				String str = getIntent().getStringExtra("watermarkParams");
				String fSize = getIntent().getStringExtra("fSize");
				if (str != null && !str.isEmpty()) {
					int m_nWidth = 0;
					int m_nHeight = 0;
					int m_nTopmargin = 0;
					int m_nBottommargin = 0;
					int m_nLeftmargin = 0;
					int m_nRightmargin = 0;
					int m_nFontsize = 0;
					int m_nSpace = 0;
					int m_nLines = 0;
					String regCode = "";
					if(fSize == null || fSize.isEmpty()){ fSize = "0";}
					NativeWaterMark waterMark = new NativeWaterMark(m_context, m_nWidth, m_nHeight, m_nTopmargin, m_nBottommargin, m_nLeftmargin, m_nRightmargin, m_nFontsize, m_nSpace, regCode);
					addContentView(waterMark, new RelativeLayout.LayoutParams(-1, -1));

					if (str.toUpperCase().startsWith("SHOW")) {
						waterMark.SetData(str, Float.parseFloat(fSize));
					} else {
						waterMark.SetHide();
					}
				}
			} catch (Exception e) {}
		}
		
    }

	private void initDoc(String password){
		// Page numbers here are one-based. A non-empty password is stored and sent with the
		// request. Either way, setPageInfo(0) resets the title to the app name and disables both
		// buttons until a page is selected.
		if(password.isEmpty()){
			// 최초 로딩
			mDocView.RequestPageEx(1, m_sDocComCode, "file", m_sAuthKey, bGetNextPageInAdvance);
		}else{
			mPassword = password;
			mDocView.RequestPageWithPassword(1, m_sDocComCode, "file", m_sAuthKey, bGetNextPageInAdvance, password);
		}
		setPageInfo(0);
		mDocView.setHttpheader(GlobalCommonData.instance().getHttpheader());
	}

	private String getSvcName(String strURL)
	{
		if(strURL!=null && strURL.length()>0) {
			Uri uri = Uri.parse(strURL);
			String host = uri.getHost();
			String sPath = uri.getPath();
			
			CMinkLogMan.WriteT("sPath ======" + sPath);
			
			// A leading '/' is stripped, so a URL path "/lorsanix/minkSvc" becomes "lorsanix/minkSvc".
			// An empty path falls back to the svr_sub_path string resource, then to
			// DEFAULT_SVCNAME. An empty URL returns "".
			if(sPath!=null && sPath.length()>0)
			{
				if(sPath.startsWith("/")) {
					sPath = sPath.substring(1);
				}
			}else{
			    // The resource is looked up by name at run time. If it is absent, the id is 0 and
			    // getString throws, so the catch falls back to DEFAULT_SVCNAME.
			    int resId =m_context.getResources().getIdentifier("@string/svr_sub_path", "string",  m_context.getPackageName());

		    	try{
		    		sPath = m_context.getResources().getString(resId);

		    		if(sPath==null)
		    		{
		    			sPath = DEFAULT_SVCNAME;
		    		}
		    	}catch(Exception e){
		    		sPath = DEFAULT_SVCNAME;
		    	}
			}

			return sPath;
		}else{
			return "";
		}
	}

	/**
	 * The mapping is purely positional. An array shorter than 33 throws, which is logged, and the
	 * activity is finished. Indexes 33 to 35 are read together, so the array is expected to hold
	 * either 33 entries or at least 36.
	 */
	private void setResources(){
		try{
				CMinkLogMan.WriteT("리소스 배열의 크기는 :: "+m_nResources.length+" 입니다");
					document_view							= m_nResources[ 0];
					document_imageview						= m_nResources[ 1];
					document_gallery						= m_nResources[ 2];
					document_progress_txt					= m_nResources[ 3];
					document_progress						= m_nResources[ 4];
					document_page_layout					= m_nResources[ 5];
					document_page_info						= m_nResources[ 6];
					document_btn_prev						= m_nResources[ 7];
					document_btn_next						= m_nResources[ 8];
					document_btn_image_fit					= m_nResources[ 9];
					prev_on									= m_nResources[10];
					prev_off								= m_nResources[11];
					next_on									= m_nResources[12];
					next_off								= m_nResources[13];
					ic_fit_wh								= m_nResources[14];
					ic_fit_width							= m_nResources[15];
					ic_fit_height							= m_nResources[16];
					docviewempty_thumbs						= m_nResources[17];
					// The gallery background styleable array comes from the separate resourcesmore
					// extra. Index 18 is the attribute's position inside that array.
					Document_View_Gallay_Back				= m_nResourcesMore;
					Document_View_Gallay_Back_android_galleryItemBackground
									= m_nResources[18];
					app_name									= m_nResources[19];
					//-----------------------------------------------------------
					local_setwidth							= m_nResources[20];
					local_setheight							= m_nResources[21];
					local_settotal							= m_nResources[22];
					local_requestpage						= m_nResources[23];
					local_requestpage_doing					= m_nResources[24];
					local_img_convert						= m_nResources[25];
					local_totalpage							= m_nResources[26];
					local_recvpage							= m_nResources[27];
					local_make_gallery						= m_nResources[28];
					local_aftertime_requestpage				= m_nResources[29];
					local_complete							= m_nResources[30];
					local_fail_msg							= m_nResources[31];
					local_ok								= m_nResources[32];

					if(m_nResources.length > 33) {
						local_cancel = m_nResources[33];
						local_passwordtitle = m_nResources[34];
						local_passworddesc = m_nResources[35];
					}
		}catch(Exception e){
			Log.e("MinkError", "setResources Error : " +e.getMessage());
			finish();
		}
	}

	private String encodeFileName(String filename) {
		// The string is split after the last '/', so pathName keeps the slash. For "docs/a
		// b(1).pdf" this gives "docs/" and "a b(1).pdf". With no '/', pathName is empty.
		String pathName = filename.substring(0, filename.lastIndexOf("/")+1);
		String fileName = filename.substring(filename.lastIndexOf("/")+1, filename.length());

		try {
			// A literal '+' is escaped first so that decoding does not turn it into a space. "a+b"
			// becomes "a%2Bb", decodes back to "a+b" and re-encodes to "a%2Bb".
			fileName = fileName.replaceAll("\\+","%2B");

			// 전달된 파일이름에 ? 가 있으면 decode/encode 하지 않는다.
			if(filename.indexOf("?")<=0) {
				fileName = URLDecoder.decode(fileName, "UTF-8");
				fileName = URLEncoder.encode(fileName, "UTF-8");
			}

		} catch (Exception e) {
			CMinkLogMan.WriteT(" ## DocViewer File Name encoding error"   + "   ::   " + fileName);
		}

		CMinkLogMan.WriteT(" ## DocViewer File Name encoding before" + "   ::   " + pathName + fileName);

		String _filename = fileName;
		// URLEncoder writes spaces as '+'. These become %20, and parentheses and commas are forced
		// to percent form as well, so "a b(1).pdf" ends as "a%20b%281%29.pdf".
		_filename = _filename.replaceAll("\\+","%20");
		_filename = _filename.replaceAll("\\(","%28");
		_filename = _filename.replaceAll("\\)","%29");
		_filename = _filename.replaceAll(",","%2C");
		_filename = pathName + _filename;

		CMinkLogMan.WriteT(" ## DocViewer File Name encoding after" + "   ::   " + _filename);
		return _filename;
	}

	protected void onPause()
	{
		super.onPause();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onPause.....");
	}

	protected void onRestart()
	{
		super.onRestart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestart.....");
	}

	protected void onResume()
	{
		super.onResume();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onResume.....");
		// The title bar is shown again on resume only when bShowTitleBar requests it.
		bLoadPreference = false;
		
		if(bShowTitleBar)
		{
			showTitleBar(true);
		}
	}
	
	private void showTitleBar(boolean bShow)
	{
		if(bShow)
		{
			mLayoutPageInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutPageInfo.setVisibility(View.GONE);
		}
	}
	
	protected void onStart()
	{
		super.onStart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStart.....");
	}
	
	protected void onStop()
	{
		super.onStop();		
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStop.....");
		// Any open error dialog is dismissed when the activity is no longer visible.
		initErrDialog();
	}
	
	
	protected void movePrev(int nPos)
	{
		try
		{
			// nPos is a zero-based gallery index. The move is ignored while a programmatic gallery
			// selection is in progress.
			if(mMovingPage)
				return;
			mDocView.setImageBitmapEx(nPos);
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, "movePrev error : " + e.getMessage());
		}
	}
	
	
	protected void moveNext(int nPos)
	{
		try
		{
			if(mMovingPage)
				return;
			mDocView.setImageBitmapEx(nPos);
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, "moveNext error : " + e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy()
	{
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onDestroy.....");
		// The viewer is torn down before super.onDestroy, while the views still exist.
		clearMinkViewer();		
		super.onDestroy();
	}
	
	private void clearMinkViewer()
	{
		try
		{
			// Cancelling the timer first discards any myTask still waiting, before the gallery is
			// set to null.
			if(m_Timer!=null){
				try{
					m_Timer.cancel();
				}catch(Exception e){
					
				}finally{
					m_Timer=null;
				}
				
			}
			
			if(mGallery!=null){
				mGallery.setAdapter(null);
				mGallery.setOnItemSelectedListener(null);
				mGallery = null;
			}
			
			// The view is stopped and disposed, then the cache directories are pruned with the
			// current m_nCacheTime rules. Any exception during teardown is swallowed.
			if(mDocView!=null){
				mDocView.Stop();	
				mDocView.Dispose();
				mDocView = null;
			}
			DeleteCacheFiles();
		}
		catch(Exception e)
		{
			
		}
	}
	protected String getPath()
	{
		String rootPath = "";
		// With external storage mounted, the root is the app's external files dir plus
		// "/mink/docview", created if needed. Otherwise the internal cache dir is used. Both
		// create() and DeleteCacheFiles call this.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
            rootPath = m_context.getExternalFilesDir(null) + "/mink/docview";
            File d = new File(rootPath);
            if (!d.exists())
            	d.mkdirs();
        }else{
        	rootPath = getCacheDir().getAbsolutePath();
        }

		try{
			// A .nomedia file is written once so that media scanners skip the cached page images.
			// A failure is only logged.
			File testFile = new File(rootPath+"/.nomedia");

			if(!testFile.exists())
			{
				FileOutputStream out = new FileOutputStream(testFile);
				out.write("test string".getBytes());
				out.close();
			}
		}catch(Exception e){
			CMinkLogMan.WriteE(-9090, ".nomedia error :: " +e.getMessage());
		}
		
        return rootPath;
	}
	
	/*
	Gallery에서 포지션 변경이 일어나면 Selected 됐을 때 타이머 딜레이(400ms)로 띄워준다.
	*/
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
		try
		{
			// position is zero-based. A selection made from onEndMove* is ignored here because
			// that path schedules its own task.
			if(mMovingPage)
				return;
			
			if(m_Timer==null)			
				m_Timer = new Timer();
			try
			{
				m_bSchedule = true;
				// The myTask constructor calls setPageInfo(position+1) at once, so the title
				// changes before the 400 ms delay. The page image is also shown immediately below.
				m_Timer.schedule(new myTask(position), 400);
			}
			catch(Exception e)
			{				
			}
			mDocView.setImageBitmapEx(position);
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, e.getMessage());
		}	
	}
	
	/**
	 * Runs on the Timer thread. It acts only if the gallery still shows the captured position, so
	 * fast scrolling acts only on the position the gallery has stopped at. The result is passed to
	 * the UI thread as Msg_SetOrgImage.
	 */
	class myTask extends TimerTask
	{
		int m_Pos = 0;
		public myTask(int nPos)
		{
			m_Pos = nPos;
			setPageInfo(m_Pos+1);
		}
		@Override
		public void run()
		{
			int selPos = mGallery.getSelectedItemPosition();
			if(selPos == m_Pos)
			{
				try
				{
					// Example with selPos 2 (page 3) and advance on: if page 3 was received and
					// page 4 exists but is missing, page 3 is requested with the advance flag. If
					// page 3 itself is missing, it is requested directly. With advance off, only a
					// missing page 3 is requested.
					if(bGetNextPageInAdvance)
					{
						if(mProfile.isReceivedPage(selPos+1))
						{
							if(mProfile.getTotalPage()>=selPos+2){
								if(!mProfile.isReceivedPage(selPos+2)){
									mDocView.RequestPageEx(selPos+1, "mink", "android", m_sAuthKey, true);	
								}		
							}
						}
						else
						{
							mDocView.RequestPageEx(selPos+1, "mink", "android", m_sAuthKey, true);
						}
					}
					else
					{
						if(!mProfile.isReceivedPage(selPos+1))
							mDocView.RequestPageEx(selPos+1, "mink", "android", m_sAuthKey, false);
					}
					// The selected page's bytes are read here and handed to HandleMsg, which
					// applies them only if the selection is still the same.
					byte[] bResult = mDocView.getImageByteArray(selPos);
					System.gc();
					Message msg = new Message();
					msg.what = DocumentRequest.Msg_SetOrgImage;
					msg.arg1 = selPos;
					msg.obj = bResult;
					mHandler.sendMessage(msg);					
				}
				catch(Exception e)
				{
					CMinkLogMan.WriteE(-1, "myTask run " + e.getMessage());
				}
			}
			else
			{
				CMinkLogMan.WriteT("NonSelected");
			}
			
			// Reset after every run, whether or not the selection matched.
			m_bSchedule = false;
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
		
	/**
	 * synchronized, with early returns once clearMinkViewer has set mGallery to null or before an
	 * adapter exists. Each message type updates the adapter, the main image or the progress UI.
	 */
	synchronized void HandleMsg(Message msg)
	{		
		try
    	{
			if(mGallery==null){
				return;
			}
			ImageAdapter adapter = (ImageAdapter)mGallery.getAdapter();
	    	if(adapter == null)
	    		return;
	    	if(msg.what == DocumentRequest.Msg_ServerID)
	    	{
	    	}
	    	else if(msg.what == DocumentRequest.Msg_TotalPage)
	    	{
				int nTotalPage = msg.arg1;
				adapter.UpdateTotalPage(nTotalPage);
			}	
	    	else if(msg.what == DocumentRequest.Msg_RcvPage)
	    	{	
				// arg1 is the one-based page number and obj holds the image bytes. The reference
				// is dropped after the adapter has stored the path.
				int nPage = msg.arg1;
				byte[] btData = (byte[])msg.obj;
				adapter.UpdateReceivedPage(nPage, btData);			
				msg.obj = null;
			}
	    	else if(msg.what == DocumentRequest.Msg_SetOrgImage)
	    	{
	    		// Results for a position that is no longer selected are discarded.
	    		int nSelPos = mGallery.getSelectedItemPosition();
	    		int nPos = msg.arg1;
	    		if(nPos==nSelPos && msg.obj!=null){
					byte[] data = (byte[])msg.obj;
					mDocView.setImageBitmap(data);
	    		}
	    		msg.obj = null;
			}	    	
	    	else if(msg.what == DocumentView.Progress_Start)	// 진행 시작
	    	{
	    		String strRequestPage = getResources().getString(local_requestpage);				
	    		// The requested range arg1..arg2 is inclusive. The step is computed with integer
	    		// division: pages 1..2 give n=2, so 100/9 = 11 per message. Ranges above 47 pages
	    		// give a step of 0.
	    		int nLen = msg.arg2-msg.arg1+1;

	    		mStepSPage = msg.arg1;
	    		mStepEPage = msg.arg2;
	    		mStep = 100/((nLen*2)+5);
				String str = String.format("%d ~ %d " + strRequestPage, msg.arg1,msg.arg2);
				mtxtProgress.setText(str);

				mbarProgress.setSecondaryProgress(mStep);

				mtxtProgress.setVisibility(View.VISIBLE);
				mbarProgress.setVisibility(View.VISIBLE);
	    	}
	    	else if(msg.what == DocumentView.Progress_Request)	// 페이지 요청 중
	    	{
	    		String strRequestPage = getResources().getString(local_requestpage_doing);
				String str = strRequestPage+"";
				mtxtProgress.setText(str);

				mbarProgress.incrementSecondaryProgressBy(mStep);
	    	}
	    	else if(msg.what == DocumentView.Progress_RcvSessionID)	// 이미지 변환 중
	    	{
	    		String strRequestPage = getResources().getString(local_img_convert);				
				String str = strRequestPage+"";
				mtxtProgress.setText(str);
    			mbarProgress.incrementSecondaryProgressBy(mStep);
	    	}
	    	else if(msg.what == DocumentView.Progress_RcvTotalPage)	// 전체 페이지 수
	    	{
	    		String strRequestPage = getResources().getString(local_totalpage) + " " + msg.arg1;
				mtxtProgress.setText(strRequestPage);

				// When the requested end page is past the real total, the step is recomputed from
				// what is left. With progress 0 and a total of 3, it becomes 100/8 = 12.
				if(mStepEPage>msg.arg1)
					mStep = (100-mbarProgress.getProgress())/((msg.arg1*2)+2);
    			mbarProgress.incrementSecondaryProgressBy(mStep);
	    	}	    	
	    	else if(msg.what == DocumentView.Progress_RcvPage)	// 페이지 수신
	    	{
	    		String strRequestPage = msg.arg1 + " " + getResources().getString(local_recvpage);
				mtxtProgress.setText(strRequestPage);
    			mbarProgress.incrementSecondaryProgressBy(mStep);	    		
	    	}
	    	else if(msg.what == DocumentView.Progress_DecodingImage)	// 갤러리 생성
	    	{
	    		String strRequestPage = getResources().getString(local_make_gallery);				
				String str = strRequestPage + "";
				mtxtProgress.setText(str);
    			mbarProgress.incrementSecondaryProgressBy(mStep);
	    	}
	    	else if(msg.what == DocumentView.Progress_End)	// 진행 종료
	    	{
	    		mbarProgress.setSecondaryProgress(100);
	    		// arg1 equal to 0 means failure. A null obj gets the generic "request later"
	    		// string. The error dialog closes the activity when its button is pressed.
	    		if(msg.arg1==0)
	    		{
	    			String strMsg = (String)msg.obj;
	    			if(strMsg==null)
	    			{
	    				strMsg = getResources().getString(local_aftertime_requestpage);
	    				showErrorAlertDialog(strMsg);
	    			}
	    			else
	    			{
	    				showErrorAlertDialog(strMsg);
	    				CMinkLogMan.WriteE(msg.arg2, "DocumentView.Progress_End Error : " + strMsg);
	    			}
	    		}
	    		else
	    		{
		    		String strRequestPage = getResources().getString(local_complete);				
					mtxtProgress.setText(strRequestPage);
	    		}
    			mtxtProgress.setVisibility(View.GONE);
    			mbarProgress.setVisibility(View.GONE);	    		
	    	}
	    	else if(msg.what == DocumentView.Progress_InitStream)	// 진행률 초기화
	    	{
	    		// The primary progress tracks the stream download from 0 to the value in arg1; the
	    		// secondary progress tracks the request steps.
	    		mbarProgress.setProgress(0);
	    	}
	    	else if(msg.what == DocumentView.Progress_RcvStream)	// 진행률 설정
	    	{
	    		mbarProgress.setProgress(msg.arg1);
	    	}	    	
	    	else if(msg.what == DocumentRequest.Msg_Error)
	    	{
				// Progress UI is hidden before the dialog is shown. Confirming the dialog finishes
				// the activity.
				String errMsg = (String)msg.obj;
    			mbarProgress.setSecondaryProgress(100);
    			mtxtProgress.setVisibility(View.GONE);
    			mbarProgress.setVisibility(View.GONE);	 
    			showErrorAlertDialog(errMsg);
				CMinkLogMan.WriteT("__________________doc error");
				CMinkLogMan.WriteT("errMsg__________________"+errMsg);
				
			}
	    	else if(msg.what == DocumentRequest.Msg_InvalidToken)
	    	{
				CMinkLogMan.WriteT("Msg_InvalidToken");
				
			}
	    	else if(msg.what == DocumentRequest.Msg_NeedPassword)
	    	{
	    		// The password dialog's OK button calls initDoc again with the typed text.
	    		openDlgNeedPassword();
			}
		}
		catch(Exception e)
		{
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
	}
		
	void DeleteCacheFiles()
	{
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............DeleteCacheFiles.....");
		long nNow = new Date().getTime();
		// Only directories directly under the root are examined; plain files there, such as
		// .nomedia, are kept.
		File f = new File(getPath());
		File[] files = f.listFiles();
		long nCacheTime = m_nCacheTime;
	
		try
		{
			// Minutes to milliseconds: 30 gives 1,800,000 ms. A directory is deleted once it was
			// modified at least that long ago, or always when the cache time is 0. If listFiles
			// returns null, the loop throws and the error is logged.
			long lDiff = nCacheTime*60*1000;
			
			for(File file:files)
			{
				if(file.isDirectory())
				{
					long lTime = file.lastModified();
	
					CMinkLogMan.WriteT("lastModified        : " + lTime);
					CMinkLogMan.WriteT("nNow                : " + nNow);
					CMinkLogMan.WriteT("nNow - lastModified : " + (nNow - lTime));
					CMinkLogMan.WriteT("lDiff               : " + lDiff);
					if( nNow-lTime>=lDiff || 0 == m_nCacheTime ){
						// The directory's entries are deleted one level deep before the directory
						// itself.
						for (File sf : file.listFiles()) {
							CMinkLogMan.WriteT("sf : " + sf.getAbsolutePath());
							sf.delete();
						}

						file.delete();
					}
				}
			}
		}catch(Exception e)
		{
			CMinkLogMan.WriteE(-132, e.getMessage());
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the activity, and the key is still passed on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDoubleTap(float x, float y)
	{		
		// The first double tap zooms in at the tapped point with factor 7.0. The next one zooms
		// back out around the stored point with 0.001, using the same last argument.
		if(!mbZoom)
		{
			mDocView.SetZoom(x, y, 7.0f, 800.0f);
			mbZoom = true;
			fZoomX = x;
			fZoomY = y;
		}
		else
		{
			mDocView.SetZoom(fZoomX, fZoomY, 0.001f, 800.0f);
			mbZoom = false;
			fZoomX = 0;
			fZoomY = 0;
		}		
	}

	@Override
	public void onSingleTap(float x, float y)
	{
		// Hiding the gallery also hides the title bar, unless bShowTitleBar keeps it. Showing the
		// gallery always shows the title bar.
		if(mGallery!=null){
			if(mGallery.getVisibility()==View.VISIBLE)
			{
				mGallery.setVisibility(View.INVISIBLE);
				if(!bShowTitleBar)
					showTitleBar(false);
			}
			else
			{
				mGallery.setVisibility(View.VISIBLE);
				showTitleBar(true);
			}
		}
	}
		
	public void SetNextImage(int nPos)
	{
		// The position is stored in a field, so the runnable reads it when it runs. Two calls
		// before it runs both use the last position.
		mNextSetPos = nPos;
		mNextSetPosHandler.post(new Runnable() {
        	public void run() 
        	{      		
        		mDocView.setNextImageBitmapEx(mNextSetPos);        		
        	}
		});
	}
	
	public void SetPrevImage(int nPos)
	{
		CMinkLogMan.WriteE(-1, "SetPrevImage nPos : " + nPos);
		// Same pattern as SetNextImage: the runnable reads mPrevSetPos when it runs on the main
		// thread.
		mPrevSetPos = nPos;
		mPrevSetPosHandler.post(new Runnable() {
        	public void run() 
        	{      		
        		mDocView.setPrevImageBitmapEx(mPrevSetPos);        		
        	}
		});
	}
	
	public void onReadyMoveNextImage()
	{
	
	}
	@Override
	public void onReadyMovePrevImage()
	{		
	}
	@Override
	public void onCancelMoveNextImage()
	{
	}
	@Override
	public void onCancelMovePrevImage()
	{
	}
	
	
	@Override
	public void onEndMoveNextImage()
	{
		// Runs after a forward move. The gallery advances one item with mMovingPage set so
		// onItemSelected ignores it. A myTask is then scheduled: gallery at 2 gives setPos 3 and
		// the title "4 / N". Finally the image after it is preloaded.
		mbZoom = false;				
		int nGalPos = mGallery.getSelectedItemPosition();
		int setPos = nGalPos+1;
		mMovingPage = true;		
		mGallery.setSelection(setPos, true);
		mMovingPage = false;
		if(m_Timer==null)			
			m_Timer = new Timer();
		try
		{
			m_bSchedule = true;
			m_Timer.schedule(new myTask(setPos), 400);
		}
		catch(Exception e)
		{				
		}
		SetNextImage(setPos);
	}

	@Override
	public void onEndMovePrevImage()
	{
		// Mirror of onEndMoveNextImage: the gallery moves back one item, the task is scheduled for
		// that item, and the previous neighbour is preloaded.
		mbZoom = false;
		int nGalPos = mGallery.getSelectedItemPosition();
		CMinkLogMan.WriteE(-1, "onEndMovePrevImage nPos     : " + nGalPos);
		int setPos = nGalPos-1;
		CMinkLogMan.WriteE(-1, "onEndMovePrevImage nPos - 1 : " + setPos);
		mMovingPage = true;		
		mGallery.setSelection(setPos, true);
		mMovingPage = false;
		if(m_Timer==null)			
			m_Timer = new Timer();
		try
		{
			m_bSchedule = true;
			m_Timer.schedule(new myTask(setPos), 400);
		}
		catch(Exception e)
		{				
		}
		SetPrevImage(setPos);
	}

	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		return super.dispatchTouchEvent(event);
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Zoom state is reset so the next double tap starts from a zoom-in.
		mbZoom = false;
		fZoomX = 0;
		fZoomY = 0;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 에러 메시지 대화상자. 확인을 누르면 화면을 종료한다.
	 */
	private void showErrorAlertDialog(String strMsg)
	{
		CMinkLogMan.WriteI("showErrorAlertDialog msg : " + strMsg);
		// The prior dialog is dismissed first, so a burst of errors leaves a single dialog in the
		// static field. The dialog is not cancelable, so OK, which finishes the activity, is the
		// only way out.
		initErrDialog();
		String strOKBtn = getResources().getString(local_ok);
		int nThemeStyle = CMinkUtils.getResourceThemeStyle(this);
		m_errDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, nThemeStyle))
				.setMessage(strMsg)
				.setCancelable(false)
				.setPositiveButton(strOKBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						})
				.create();
		m_errDialog.show();
		CMinkUtils.setDialogStyle(this, m_errDialog);
	}

	private void initErrDialog()
	{
		// Dismissed only if it is still showing; the reference is cleared either way.
		if(m_errDialog != null)
		{
			if(m_errDialog.isShowing())
			{
				m_errDialog.dismiss();
			}
			m_errDialog = null;
		}
	}
	
	/**
	 * Backs the gallery with one thumbnail file path per page, taken from the profile. The count
	 * is 0 until that list is set.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		ArrayList<String> mThumbnails;
		Context mContext;
		int mGalleryItemBackground;
		int mTotalPage = 0;
		long mlClientID = 0;

		public ImageAdapter(Context c, long clientID) 
		{
			mContext = c;			
			mThumbnails = null;			
			mlClientID = clientID;
			mTotalPage = 0;
			
			// The background attribute is read from the styleable array supplied by resourcesmore,
			// and the TypedArray is recycled at once.
			TypedArray a = obtainStyledAttributes(Document_View_Gallay_Back);
			mGalleryItemBackground = a.getResourceId(Document_View_Gallay_Back_android_galleryItemBackground, 0);
			a.recycle();			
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
		
		public int getTotalPage()
		{
			return mTotalPage;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is built for every call, and convertView is not reused. An empty path
			// leaves only the background. Items are 236×188 and are labelled with the one-based
			// page number.
			if(mThumbnails == null)
				return null;
			MyImageView i = new MyImageView(mContext);
			String str = mThumbnails.get(position);
			
			if(str.length() != 0)
			{
				i.setImageBitmap(BitmapFactory.decodeFile(str));	
			}
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			i.setLayoutParams(new Gallery.LayoutParams(236, 188));
			i.setBackgroundResource(mGalleryItemBackground);
			
			i.setPage(position + 1);
			return i;
		}
		
		public void UpdateReceivedPage(int nPage, byte[] btImage)
		{
			// Page 3 with client id 7 maps to "<root>/7/03_ThumNail.png". That path replaces the
			// list entry at nPage-1.
			String str = String.format("%s/%d", mProfile.getRootDir(), mlClientID);
			str = String.format("%s/%02d_ThumNail.png", str, nPage);
		
			mThumbnails.remove(nPage-1);
			mThumbnails.add(nPage-1, str);
			notifyDataSetChanged();
			
			int nCurPos = mGallery.getSelectedItemPosition();
			
			// If the received page is the selected one, it is shown at once. If it is the page
			// right after the selection, it is preloaded as the next image: selection 1 and page 3
			// gives nNext 2 = 2. An out-of-range page throws, and HandleMsg catches it.
			if(nCurPos==nPage-1){
				mDocView.setImageBitmapByServer(btImage);
			}
			
			
			int nNext = nCurPos+1;
			if(nNext==nPage-1){
				mDocView.setNextImageBitmapEx(nCurPos);
			}
		}
		
		public void UpdateTotalPage(int nPage)
		{			
			// The list is fetched again only when the count actually changes, which avoids
			// needless gallery refreshes.
			if(mTotalPage != nPage)
			{
				mTotalPage = nPage;
				mThumbnails = mProfile.getThumbnailArrayList();
				notifyDataSetChanged();
			}
		}
		
		public void Initialize()
		{
			/**
			 * DocumentProfile에서 썸네일 파일 경로 목록을 가져와 전체 페이지 수를 설정한다.
			 */
			mThumbnails = mProfile.getThumbnailArrayList();
			if(mThumbnails != null){
				mTotalPage = mThumbnails.size();
			}
		}
		
	}
	
	/**
	 * Draws "- n -" in grey over the thumbnail, centred at x 118, half of the 236-pixel item
	 * width.
	 */
	class MyImageView extends ImageView {
		int mPage = 0;
		// 페이지 번호를 그리는 Paint
		private final Paint mPaint = new Paint();
        public MyImageView(Context context) {
            super(context);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(30);
    	    mPaint.setTypeface(Typeface.SERIF);
        }
        
        public void setPage(int nPage)
        {
        	mPage = nPage;
        }

        @Override
		public void draw(Canvas canvas)
		{
			super.draw(canvas);
			String str = String.format("- %d -", mPage);
			Paint foreground = mPaint;
			
			// The origin moves down 50 pixels, so the text baseline sits at y 50.
			canvas.translate(0, 50);
			// We need to align the foreground in the center of the tile:
			foreground.setTextAlign(Paint.Align.CENTER);
			foreground.setColor(Color.parseColor("#888888"));
			canvas.drawText(str, 236/2, 0, foreground);
		}

	}

	/// 화면 상단 정보 준다.
	private void setPageInfo(int nCurPage)
	{		
		// 0 shows the app name with both buttons disabled. Otherwise the title reads "n / total":
		// for 3 of 8 both buttons are enabled, and for 8 of 8 only prev is. The value is also
		// stored in mCurPage for the button handlers.
		int nTotalPage = mProfile.getTotalPage();
		
		if(nCurPage>=0 || nCurPage<nTotalPage)
		{
			mCurPage = nCurPage;
			String str = nCurPage + " / " + nTotalPage;						/// ex : 1/8
		
			mBtnPrev.setImageDrawable(dPrevOff);
			mBtnNext.setImageDrawable(dNextOff);
			
			mBtnPrev.setEnabled(false);
			mBtnNext.setEnabled(false);
			
			if(nCurPage == 0)
			{
				str = getResources().getString(app_name);
				mtxtPageInfo.setVisibility(View.VISIBLE);
				mtxtPageInfo.setText(str);				
			}
			else
			{
				mtxtPageInfo.setVisibility(View.VISIBLE);
				mtxtPageInfo.setText(str);				
				if(nCurPage==1)
				{ // 1이상일때 활성화 
				}
				else if(nCurPage>1)
				{
					mBtnPrev.setImageDrawable(dPrevOn);
					mBtnPrev.setEnabled(true);
				}
				
				if(nCurPage==nTotalPage){ // 전체 이하일때 활성화 
				
				}
				else if(nCurPage<nTotalPage)
				{
					mBtnNext.setImageDrawable(dNextOn);
					mBtnNext.setEnabled(true);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestoreInstanceState.....");
		super.onRestoreInstanceState(savedInstanceState);

	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onSaveInstanceState.....");
		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * 비밀번호 입력 대화상자 설정
	 */
	private void openDlgNeedPassword(){
		// Each dialog string falls back to built-in text while its resource id is -1. Cancel only
		// closes the dialog and makes no new request. An empty entry calls initDoc("") again, the
		// plain request without a password.
		final EditText input = new EditText(m_context);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		String strTitle = "비밀번호 입력";
		if(local_passwordtitle != -1) { strTitle = m_context.getResources().getString(local_passwordtitle); }

		String strMsg = "비밀번호를 입력하세요.";
		if(local_passworddesc != -1) { strMsg = m_context.getResources().getString(local_passworddesc); }

		String strOKBtn = "확인";
		if(local_ok != -1) { strOKBtn = m_context.getResources().getString(local_ok); }

		String strCancelBtn = "취소";
		if(local_cancel != -1) { strCancelBtn = m_context.getResources().getString(local_cancel); }

		m_needpasswordDialog = new AlertDialog.Builder(m_context)
				.setTitle(strTitle)
				.setMessage(strMsg)
				.setView(input)
				.setCancelable(false)
				.setPositiveButton(strOKBtn,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Editable pw = input.getText();
								initDoc(pw.toString());
							}
						})
				.setNegativeButton(strCancelBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();

		m_needpasswordDialog.show();
	}

	/**
	 * 권한 요청 결과 콜백. 모두 허용되면 문서를 처리하고, 아니면 화면을 종료한다.
	 * @param requestCode 요청 코드
	 * @param permissions 요청한 권한 목록
	 * @param grantResults 권한별 허용 결과
	 * */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 4001 proceeds only when the results are non-empty and all of them are
		// granted, and then calls create(). Any denial, or an empty result, finishes the activity.
		switch (requestCode) {
			// 요청한 권한 4001 를 구분한다.
			case 4001 : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					for(int i=0; i<grantResults.length; i++){
						 // 권한이 1개라도 허용이 안돼 있으면
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							// 앱 종료
							finish();
							return;
						}
					}
					// 모두 허용되면 파일을 처리한다
					create();
				} else {
					// 권한이 없는 경우
					finish();
				}
				break;
			}
		}
	}
	
}
