/*
 * Shows a document that a server converts into page images, one page at a time, with a thumbnail
 * gallery, prev/next buttons, fit modes, zoom and an optional sheet drawer. onCreate reads the
 * intent extras and the pipe-separated params string into server host, port, service path,
 * document path and type. It maps the caller's resource-id array onto layout, drawable and string
 * ids, builds a DocumentProfile over a local cache directory and asks DocumentViewEx for page 1.
 * Progress, page data, errors, password prompts and sheet lists come back as Messages that
 * HandleMsg turns into progress text, gallery updates and dialogs. Gallery selection, swipes and
 * the buttons end in a 400 ms myTask on a shared Timer, which requests pages and posts the full
 * image back through mHandler.
 */
package com.dalvevan.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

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
 * Implements OnItemSelectedListener for the thumbnail gallery and IViewEvent for the tap and
 * page-move callbacks that DocumentViewEx sends once onSetListener registers this activity.
 */
@SuppressWarnings("deprecation")
public class CDorveDexEx extends Activity implements OnItemSelectedListener, IViewEvent {
	// ====================================
	public static final String BUNDLE_KEY_URL = "url";

	/**
	 * The port, url, type and svcname extras are read first as defaults; a successful parse of the
	 * params string replaces them.
	 */
	public static final String BUNDLE_KEY_PORT = "port";

	public static final String BUNDLE_KEY_TYPE = "type";

	public static final String BUNDLE_KEY_COMPANYCODE = "comcode";

	public static final String BUNDLE_KEY_SVCNAME = "svcname";

	public static final String BUNDLE_KEY_AUTHKEY = "authkey";

	/**
	 * Ordered int array of layout, view, drawable and string ids that setResources unpacks by
	 * fixed index. It must hold at least 33 entries, and onCreate finishes the activity when it is
	 * absent.
	 */
	public static final String BUNDLE_KEY_RESOURCES = "resources";

	/**
	 * Styleable attribute array handed to obtainStyledAttributes in ImageAdapter to look up the
	 * gallery item background.
	 */
	public static final String BUNDLE_KEY_RESOURCES_MORE = "resourcesmore";

	/**
	 * Read as a long number of minutes; DeleteCacheFiles treats 0 as "purge every cached document
	 * directory".
	 */
	public static final String BUNDLE_KEY_CACHEDAY = "cacheday";
	
	/**
	 * Passed unchanged as the third argument of mProfile.Initialize.
	 */
	public static final String BUNDLE_KEY_BITMAP_SCALE = "bitmap_scale";
	
	/**
	 * Read in onCreate, but replaced by the host of the params URL when the params string parses.
	 */
	public static final String BUNDLE_KEY_DOMAIN = "domain";
	/**
	 * Required extra. onCreate finishes the activity when it is missing or empty.
	 */
	public static final String BUNDLE_KEY_PARAMS = "params";
	public static final String BUNDLE_KEY_DOMAIN_MORE = "domainmore";
	
	// ====================================
	private DrawerLayout dlDrawer;
	private ListView lvNavList;
	
	// ====================================
	DocumentViewEx mDocView;

	DocumentProfile mProfile;

	/**
	 * Created on the UI thread in onCreate and handed to DocumentProfile; every message is routed
	 * to HandleMsg, so work posted from other threads reaches the views on the UI thread.
	 */
	Handler mHandler;

	ProgressBar mbarProgress;

	TextView mtxtProgress;
	/**
	 * Secondary-progress increment for each reported stage, recomputed from the page count when
	 * Progress_Start arrives.
	 */
	int mStep = 10;
	/**
	 * First and last page numbers of the range announced by the current Progress_Start.
	 */
	int mStepSPage = 0;
	int mStepEPage = 0;
	/**
	 * One-based page last passed to setPageInfo, or 0 before any page is shown. The prev button
	 * uses mCurPage-2 and the next button mCurPage as zero-based gallery indexes: on page 3 they
	 * give index 1 (page 2) and index 3 (page 4).
	 */
	int mCurPage = 0;

	RelativeLayout mLayoutPageInfo;

	TextView mtxtPageInfo;
	Gallery mGallery;
	ImageButton mBtnPrev;
	ImageButton mBtnNext;
	ImageButton mBtnImageFit;
	ImageButton mBtnMenu;
	
	int mViewType = 0;// 0 :Display origin, 1: width fit, 2: height fit

	/**
	 * On/off button images that setPageInfo swaps as pages become reachable. They are loaded
	 * before initDoc, which calls setPageInfo.
	 */
	Drawable dPrevOn = null, dPrevOff = null;
	Drawable dNextOn = null, dNextOff = null;
	Drawable dFitWH = null, dFitWidth = null, dFitHeight = null;

	private String m_sAuthKey = null;

	private String m_sDocUrl;

	private String m_sDocServerDomain;

	private int m_nDocServerPort;

	private String m_sDocType = null;

	private String m_sDocComCode = null;

	private String m_sSvcName;
	
	private int m_nBitmapScale;
	
	private final String m_sDocURL = null;

	// 리소스 id
	private int[] m_nResources = null;
	/**
	 * Stored into Document_View_Gallay_Back by setResources.
	 */
	private int[] m_nResourcesMore = null;
	// ====================================

	// ==========================================
	private static int local_ok;
	/**
	 * These four ids are static and set by setResources, so the getters below return whatever the
	 * last loaded array supplied. cancel, title and desc stay -1 unless the array has more than 33
	 * entries; openDlgNeedPassword then falls back to built-in text.
	 */
	private static int local_cancel = -1;
	private static int local_passwordtitle = -1;
	private static int local_passworddesc = -1;

	// 레이아웃/위젯 리소스 id
	private int document_view;
	private int document_imageview;
	private int document_gallery;
	private int document_progress_txt;
	private int document_progress;
	private int document_page_layout;
	private int document_page_info;
	private int document_btn_prev;
	private int document_btn_next;
	private int document_btn_image_fit;
	private int document_btn_menu;
	private int docview_slide_main_drawer;
	private int docview_slide_main_nav_list;

	// 이미지 리소스 id
	private int prev_on;
	private int prev_off;
	private int next_on;
	private int next_off;
	private int ic_fit_wh;
	private int ic_fit_width;
	private int ic_fit_height;
	private int docviewempty_thumbs;

	private int[] Document_View_Gallay_Back;
	private int Document_View_Gallay_Back_android_galleryItemBackground;

	private int local_setwidth;
	private int local_setheight;
	private int local_settotal;

	private int local_requestpage;
	private int local_requestpage_doing;
	private int local_img_convert;
	private int local_totalpage;
	private int local_recvpage;
	private int local_make_gallery;
	private int local_aftertime_requestpage;
	private int local_complete;
	private int local_fail_msg;

	// 로컬리제이션 을 위한 string id
	private int app_name;

	/**
	 * Static accessors for the button and password-dialog string ids that setResources loaded.
	 */
	public static int getStringResOK() {
		return local_ok;
	}

	public static int getStringResCancel() {
		return local_cancel;
	}

	public static int getStringResPasswordTitle() {
		return local_passwordtitle;
	}

	public static int getStringResPasswordDesc() {
		return local_passworddesc;
	}
	
	/**
	 * Passed to every page request. In myTask it also decides whether the page after the current
	 * one is prefetched.
	 */
	boolean bGetNextPageInAdvance = true;
	/**
	 * While false, hiding the gallery with a single tap also hides the page-info bar. While true,
	 * onResume shows the bar again.
	 */
	boolean bShowTitleBar = false;
	boolean bLoadPreference = false;

	private Context m_context = null;
	/**
	 * Service path used by getSvcName when the URL has no path and no svr_sub_path string resource
	 * can be read.
	 */
	private String DEFAULT_SVCNAME = "lorsanix/minkSvc";

	private int mCurSheet = -1;

	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// FLAG_SECURE keeps the page contents out of screenshots and non-secure displays when the
		// property is enabled.
		if( AuthDefine.PROPERTY_DOCVIEW_SCREENLOCK ){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

		m_context = this;
		
		//------------------------------------------------
		Bundle bundle = this.getIntent().getExtras();
		// Without extras none of the required values exist, so the activity closes before any view
		// is touched.
		if (bundle == null) {
			finish();
			return;
		}
		
		m_sDocUrl = bundle.getString(CDorveDexEx.BUNDLE_KEY_URL);
		m_sDocServerDomain = bundle.getString(CDorveDexEx.BUNDLE_KEY_DOMAIN);
		m_nDocServerPort = bundle.getInt(CDorveDexEx.BUNDLE_KEY_PORT);
		m_sDocType = bundle.getString(CDorveDexEx.BUNDLE_KEY_TYPE);
		m_sDocComCode = bundle.getString(CDorveDexEx.BUNDLE_KEY_COMPANYCODE);
		m_sSvcName = bundle.getString(CDorveDexEx.BUNDLE_KEY_SVCNAME);
		m_sAuthKey = bundle.getString(CDorveDexEx.BUNDLE_KEY_AUTHKEY);
		// Cache lifetime from the extras; a fourth params field, when present, replaces it.
		m_nCacheTime = bundle.getLong(BUNDLE_KEY_CACHEDAY);
		m_nResources = bundle.getIntArray(CDorveDexEx.BUNDLE_KEY_RESOURCES);
		m_nResourcesMore = bundle.getIntArray(CDorveDexEx.BUNDLE_KEY_RESOURCES_MORE);
		
		m_nBitmapScale = bundle.getInt(CDorveDexEx.BUNDLE_KEY_BITMAP_SCALE);
	
		// "url|path|type[|cacheday]" 형식의 파라미터
		String params = bundle.getString(BUNDLE_KEY_PARAMS);
		if(params == null || params.equals("")){
			finish();
			return;
		}
		
		String url = "";
		String path = "";
		String scheme = "";

		try{
			String[] _params = params.split("\\|");
			url = _params[0];
			path = _params[1];
			String type = _params[2];
			String cacheday = "";
			if(_params.length > 3)
				cacheday = _params[3];

			Uri uri = Uri.parse(url);
			String domain = uri.getHost();
			int port = uri.getPort();
			// -1 means the URL had no explicit port. The https branch used to build htUrl ignores
			// the port anyway.
			if(port == -1)
				port = 80;
			scheme = uri.getScheme();
			
			// Only the last path segment is re-encoded; the directory part is kept as given.
			m_sDocUrl = encodeFileName(path);
			m_sDocServerDomain = domain;
			m_nDocServerPort = port;
			m_sDocType = type;
			m_sSvcName = getSvcName(url);
			
			if( cacheday != null && cacheday != "" ){
				m_nCacheTime = Long.parseLong(cacheday);
			}

		}catch(Exception e){
			
		}
		
		// setResources indexes this array directly, so the viewer cannot run without it.
		if (m_nResources == null){
			finish();
			return;
		}
		// ====================================
		setResources();
		// 컨트롤 로딩
		setContentView(document_view);

		// The ids used here were filled in by setResources just above; the drawer and menu ids
		// stay 0 when the array has 36 or fewer entries.
		mDocView = (DocumentViewEx) findViewById(document_imageview);
		mGallery = (Gallery) findViewById(document_gallery);
		mtxtProgress = (TextView) findViewById(document_progress_txt);
		mbarProgress = (ProgressBar) findViewById(document_progress);
		mLayoutPageInfo = (RelativeLayout) findViewById(document_page_layout);
		mtxtPageInfo = (TextView) findViewById(document_page_info);
		mBtnPrev = (ImageButton) findViewById(document_btn_prev);
		mBtnNext = (ImageButton) findViewById(document_btn_next);
		mBtnImageFit = (ImageButton) findViewById(document_btn_image_fit);
		
		dlDrawer = (DrawerLayout) findViewById(docview_slide_main_drawer);
		lvNavList = (ListView) findViewById(docview_slide_main_nav_list);
		mBtnMenu = (ImageButton) findViewById(document_btn_menu);
		
		// mCurPage is one-based, so mCurPage-2 is the zero-based index of the previous page.
		// movePrev displays it and onEndMovePrevImage moves the gallery back and schedules the
		// fetch.
		mBtnPrev.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				int nPage = mCurPage-2;
				if( nPage >= 0 && nPage < mProfile.getTotalPage()){
					movePrev(nPage);
					onEndMovePrevImage();
				}
			}
		});
		// mCurPage taken as a zero-based index is the page after the current one. On the last page
		// it equals the total and the click is ignored.
		mBtnNext.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				int nPage = mCurPage;
				if( nPage >= 0 && nPage < mProfile.getTotalPage()){
					moveNext(nPage);
					onEndMoveNextImage();					
				}				
			}
		});
		
		// Cycles 0 → 1 → 2 → 0 (original, width fit, height fit). The icon and toast show the new
		// mode, and Recalculate re-lays the page at the current view size.
		mBtnImageFit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String sAlertMsg = "";
				if(mViewType == 0 ){
					mViewType = 1;
					mBtnImageFit.setImageDrawable(dFitWidth);
					sAlertMsg = getResources().getString(local_setwidth);
				}
				else if(mViewType == 1 ){
					mViewType = 2;
					mBtnImageFit.setImageDrawable(dFitHeight);
					sAlertMsg = getResources().getString(local_setheight);
				}
				else if(mViewType == 2 ){
					mViewType = 0;
					mBtnImageFit.setImageDrawable(dFitWH);
					sAlertMsg = getResources().getString(local_settotal);
				}
				
				mDocView.SetPageFixMode(mViewType);
				mDocView.Recalculate(mDocView.getWidth(),mDocView.getHeight(),true);

				Toast.makeText(m_context, sAlertMsg, Toast.LENGTH_SHORT).show();
			}
		});
		
		// The menu button exists only in layouts from resource arrays with more than 36 entries,
		// hence the null check. A click installs a fixed two-entry list and opens the drawer.
		if (mBtnMenu != null) mBtnMenu.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View view) {
				String[] values = new String[] { "sheet1", "sheet2" };
                
			    lvNavList.setAdapter(new ArrayAdapter<String>(m_context, android.R.layout.simple_list_item_1, values));
			    lvNavList.setOnItemClickListener(new DrawerItemClickListener());
				
				dlDrawer.openDrawer(lvNavList);
			}
		});
		
		// listen for tap events in the document
		showMenu(true);
		// Registers this activity for the view's tap and page-move callbacks (onSingleTap,
		// onDoubleTap, onEndMove*).
		mDocView.onSetListener(this, null);
		mHandler = new Handler() {
			// 핸들러 정의
			@Override
            public void handleMessage(Message msg) {
				// Runs on the UI thread, so HandleMsg may touch views directly.
				HandleMsg(msg);
				super.handleMessage(msg);
			}
		};

		dPrevOn = getResources().getDrawable(prev_on);
		dPrevOff = getResources().getDrawable(prev_off);
		dNextOn = getResources().getDrawable(next_on);
		dNextOff = getResources().getDrawable(next_off);
		dFitWH = getResources().getDrawable(ic_fit_wh);
		dFitWidth = getResources().getDrawable(ic_fit_width);
		dFitHeight = getResources().getDrawable(ic_fit_height);

		// Purges expired cache directories before the profile starts writing into the same root.
		DeleteCacheFiles();

		// https 이면 https://domain, 그 외에는 http://domain:port
		String htUrl = scheme.equals("https") ? String.format("https://%s", m_sDocServerDomain) : 
				String.format("http://%s:%d", m_sDocServerDomain, m_nDocServerPort);
		// getPath also creates the directory and its .nomedia marker when they are missing.
		String root = getPath();
		mProfile = new DocumentProfile(root, htUrl, mHandler, m_sSvcName);

		
		// The second argument is the placeholder thumbnail drawable id from the resource array.
		mDocView.Initialize(mProfile, docviewempty_thumbs);

		// 뷰어 로딩
		mProfile.Initialize(m_sDocUrl, (char) m_sDocType.getBytes()[0], m_nBitmapScale);

		// The client id names the cache subdirectory in which UpdateReceivedPage expects thumbnail
		// files.
		ImageAdapter myImageAdapter = new ImageAdapter(this, mProfile.getClientID());

		// When the profile already reports pages, the thumbnail list is taken now; otherwise
		// Msg_TotalPage fills it later.
		if (mProfile.getTotalPage() != 0) {
			myImageAdapter.Initialize();
		}

		mGallery.setAdapter(myImageAdapter);
		mGallery.setOnItemSelectedListener(this);
		mCurSheet = -1;
		
		// The empty password makes initDoc send a plain request for page 1.
		initDoc("");	
		
		//+++ 워터마킹 +++
        // 설정에서도 활성화 되어 있어야 함
        if( AuthDefine.PROPERTY_DOCVIEW_WATERMARK )
        {
        	// The font size defaults to "0" when absent. A params value starting with "SHOW" (any
        	// case) shows the watermark; any other value hides it. Any exception is swallowed, so
        	// the viewer keeps running without a watermark.
        	try {
				    String sWatermarkParams = getIntent().getStringExtra("watermarkParams");
					String sWatermarkFS = getIntent().getStringExtra("fSize");
					
					if (sWatermarkParams != null && !sWatermarkParams.isEmpty())
		    		{
						if(sWatermarkFS==null || sWatermarkFS.isEmpty()) sWatermarkFS="0";
		    			// new
		    	        NativeWaterMark watermark = new NativeWaterMark(m_context, 0, 0, 0, 0, 0, 0, 0, 0, "");
		    	        LayoutParams para = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    	        
		    	        addContentView(watermark, para);
		    	        // set
		    	        if( sWatermarkParams.toUpperCase().startsWith("SHOW"))
		    	        	watermark.SetData(sWatermarkParams, Float.parseFloat(sWatermarkFS));
						else
							watermark.SetHide();
		    		}
        	}
            catch(Exception e){}
        }
        //--- 워터마킹 ---
	}

	// 비밀번호가 있으면 비밀번호와 함께 첫 페이지를 요청
	private void initDoc(String password) {
		// The page number here is one-based. A non-empty password arrives only from the password
		// dialog's OK button.
		if(password.isEmpty())
			mDocView.RequestPageEx(1, m_sDocComCode, "file", m_sAuthKey, bGetNextPageInAdvance);
		else
			mDocView.RequestPageWithPassword(1, m_sDocComCode, "file", m_sAuthKey, bGetNextPageInAdvance, password);
		// Page 0 makes setPageInfo show the app name and disable both navigation buttons until a
		// page is selected.
		setPageInfo(0);
		mDocView.setHttpheader(GlobalCommonData.instance().getHttpheader());
		
	}

	private String getSvcName(String url){
		String sPath = "";
		
		if( url != null && url.length() > 0 )
		{
			Uri uri = Uri.parse( url );
			String domain = uri.getHost();
			sPath = uri.getPath();
			CMinkLogMan.WriteT("sPath ======" + sPath);
			if( sPath == null || sPath.length() <= 0){
				// 사용자 정의 svc path 루틴
				sPath ="";
				String sID = "@string/svr_sub_path";
				// getIdentifier returns 0 when the resource is absent; getString then throws, and
				// the catch picks the default.
				int nID = m_context.getResources().getIdentifier(sID, "string", m_context.getPackageName());
				try{
					sPath = m_context.getResources().getString(nID);
					if(sPath == null)
						sPath = DEFAULT_SVCNAME;
				}catch(Exception e){
					sPath =DEFAULT_SVCNAME;
				}

			}else{
				// The leading slash is removed, so "/lorsanix/minkSvc" becomes "lorsanix/minkSvc".
				if(sPath.startsWith("/")){
					sPath = sPath.substring(1);
				}
			}
		}
		
		return sPath;
	}
	
	/**
	 * Fixed index layout. 0–9 are layout and view ids, 10–16 button drawables, 17 the placeholder
	 * thumbnail, 18 the styleable index, 19 the app name and 20–32 progress and button strings.
	 * 33–35 are read only when the length exceeds 33, and 36–38 when it exceeds 36. A length of 34
	 * or 35 throws, which is logged and finishes the activity.
	 */
	private void setResources(){
		try{
			CMinkLogMan.WriteT("리소스 배열의 크기는 :: " + m_nResources.length + " 입니다");
			document_view = m_nResources[0];
			document_imageview = m_nResources[1];
			document_gallery = m_nResources[2];
			document_progress_txt = m_nResources[3];
			document_progress = m_nResources[4];
			document_page_layout = m_nResources[5];
			document_page_info = m_nResources[6];
			document_btn_prev = m_nResources[7];
			document_btn_next = m_nResources[8];
			document_btn_image_fit = m_nResources[9];

			prev_on = m_nResources[10];
			prev_off = m_nResources[11];
			next_on = m_nResources[12];
			next_off = m_nResources[13];
			ic_fit_wh = m_nResources[14];
			ic_fit_width = m_nResources[15];
			ic_fit_height = m_nResources[16];
			
			docviewempty_thumbs = m_nResources[17];
			Document_View_Gallay_Back = m_nResourcesMore;
			Document_View_Gallay_Back_android_galleryItemBackground = m_nResources[18];
			
			app_name = m_nResources[19];
			
			local_setwidth = m_nResources[20];
			local_setheight = m_nResources[21];
			local_settotal = m_nResources[22];
			local_requestpage = m_nResources[23];
			local_requestpage_doing = m_nResources[24];
			local_img_convert = m_nResources[25];
			local_totalpage = m_nResources[26];
			local_recvpage = m_nResources[27];
			local_make_gallery = m_nResources[28];
			local_aftertime_requestpage = m_nResources[29];
			local_complete = m_nResources[30];
			local_fail_msg = m_nResources[31];
			local_ok = m_nResources[32];

			if(m_nResources.length > 33)
			{
				local_cancel = m_nResources[33];
				local_passwordtitle = m_nResources[34];
				local_passworddesc = m_nResources[35];
			}
			
			if(m_nResources.length > 36)
			{
				docview_slide_main_drawer = m_nResources[36];
				docview_slide_main_nav_list = m_nResources[37];
				document_btn_menu = m_nResources[38];
			}

		}catch(Exception e){
			Log.e("MinkError", "setResources Error : " +e.getMessage());
			finish();
		}
	}
	
	/**
	 * Worked example: "/docs/a+b (1).pdf" → head "/docs/", segment "a+b (1).pdf" → "a%2Bb (1).pdf"
	 * → decoded "a+b (1).pdf" → encoded "a%2Bb+%281%29.pdf" → "a%2Bb%20%281%29.pdf".
	 * Already-escaped names normalize the same way, since "a%20b" decodes to "a b" and ends as
	 * "a%20b".
	 */
	private String encodeFileName(String fname)
	{
		int ip = fname.lastIndexOf("/") + 1;
		String head = fname.substring(0, ip);
		String fnamerawdata = fname.substring(ip, fname.length());

		try {
			// A literal plus is escaped first so URLDecoder does not turn it into a space.
			fnamerawdata = fnamerawdata.replaceAll("\\+", "%2B");			
			fnamerawdata = URLDecoder.decode(fnamerawdata,"UTF-8");
			fnamerawdata = URLEncoder.encode(fnamerawdata, "UTF-8");
		} catch (Exception e) {
			CMinkLogMan.WriteT(" ## DocViewer File Name encoding error   ::   " + fnamerawdata);
		}
		
		CMinkLogMan.WriteT(" ## DocViewer File Name encoding before   ::   "+ head + fnamerawdata);

		// URLEncoder writes spaces as "+", form-style; they become %20 for use in a path.
		fnamerawdata = fnamerawdata.replaceAll("\\+", "%20");
		fnamerawdata = fnamerawdata.replaceAll("\\(", "%28");
		fnamerawdata = fnamerawdata.replaceAll("\\)", "%29");
		fnamerawdata = fnamerawdata.replaceAll(",", "%2C");
					
		String fnameEncoded = head + fnamerawdata;

		CMinkLogMan.WriteT(" ## DocViewer File Name encoding after   ::   "+ fnameEncoded);

		return fnameEncoded;
	}

	@Override
    protected void onPause() {
		super.onPause();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onPause.....");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestart.....");
	}

	@Override
    protected void onResume() {
		super.onResume();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onResume.....");
		// Runs on each return to the foreground; re-shows the page-info bar when bShowTitleBar is
		// set.
		bLoadPreference = false;
		
		if (bShowTitleBar) {
			showTitleBar(true);
		}
	}
	
	private void showTitleBar(boolean bshow) {
		if (bshow) {
			mLayoutPageInfo.setVisibility(View.VISIBLE);			
		} else {
			mLayoutPageInfo.setVisibility(View.GONE);
		}
	}
	@Override
    protected void onStart() {
		super.onStart();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStart.....");
	}

	@Override
    protected void onStop() {
		super.onStop();
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onStop.....");
		// Dismisses the error dialog and drops its static reference whenever the activity stops.
		initErrDialog();
	}

	/**
	 * nPos is a zero-based page index. mMovingPage is true only while onEndMove* changes the
	 * gallery selection.
	 */
	protected void movePrev(int nPos) {
		// 페이지 이동 중에는 중복 처리 방지
		try {

			if (mMovingPage)
				return;


			mDocView.setImageBitmapEx(nPos);


		} catch (Exception e) {
			CMinkLogMan.WriteE(-1,"movePrev error : " + e.getMessage());
		}
	}

	protected void moveNext(int nPos) {
		// 페이지 이동 중에는 중복 처리 방지
		try {

			if (mMovingPage)
				return;

			mDocView.setImageBitmapEx(nPos);


		} catch (Exception e) {
			CMinkLogMan.WriteE(-1,"moveNext error : " + e.getMessage());

		}
	}

	@Override
	protected void onDestroy() {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onDestroy.....");
		clearMinkViewer();
		super.onDestroy();
	}
	
	/**
	 * The Timer is cancelled first, which discards scheduled myTasks before mGallery and mDocView
	 * are cleared. Each reference is nulled after release, and any exception is swallowed so
	 * onDestroy still reaches super.
	 */
	private void clearMinkViewer() {
		try {
			if(m_Timer!=null) {
				try { m_Timer.cancel(); } catch(Exception e) {}
				finally { m_Timer = null; }
			}

			// With the gallery null, HandleMsg and onSingleTap return early for any messages or
			// taps that still arrive.
			if(mGallery!=null)
			{
				mGallery.setAdapter(null);
				mGallery.setOnItemSelectedListener(null);
				mGallery = null;
			}

			if(mDocView!=null)
			{
				mDocView.Stop();
				mDocView.Dispose();
				mDocView = null;
			}

			// 문서 뷰어 창을 닫을 때 캐쉬를 삭제 한다.
			DeleteCacheFiles();

		} catch(Exception e) {
		}
	}

	/**
	 * Returns "<external files dir>/mink/docview" when external storage is mounted, creating it if
	 * needed, otherwise the internal cache directory. Both DeleteCacheFiles and DocumentProfile
	 * use this as their root.
	 */
	protected String getPath() {
		String sPath =  "";

		if ("mounted".equals(Environment.getExternalStorageState())) {
			sPath =  m_context.getExternalFilesDir(null) + "/mink/docview";

			File fmidas = new File(sPath);
			if (!fmidas.exists()) {
				fmidas.mkdirs();
			}
		} else {
			sPath = this.getCacheDir().getAbsolutePath();
		}
		
		// 캐쉬 파일이 미디어 스캔되지 않도록 .nomedia 파일 생성
		try{
			// A .nomedia file stops media scanners from indexing the cached page images; it is
			// written only once.
			File noMedia = new File(sPath + "/.nomedia");
			if(!noMedia.exists()){
				FileOutputStream outFile = new FileOutputStream(noMedia);
				String fileData = "test string";

				outFile.write(fileData.getBytes());
				outFile.close();
			}
		}catch(Exception e){
			CMinkLogMan.WriteE(-9090, ".nomedia error :: " + e.getMessage());
			
		}
		
		return sPath;
	}
		
	/**
	 * Selections made by onEndMove* are skipped through mMovingPage. A user selection shows the
	 * page at once with setImageBitmapEx and schedules a myTask 400 ms later. Quick flings
	 * schedule one task per step, and each task does nothing unless its position is still
	 * selected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		try {
			if (mMovingPage) { 
				return;
			}			

			// The Timer is created lazily and reused, so all myTasks run one after another on its
			// single thread.
			if (m_Timer == null) {
				m_Timer = new Timer();	
			}
		
			try {
				m_bSchedule = true;				
				m_Timer.schedule(new myTask(position), 400);

			} catch (Exception e) {
	
			}	

			mDocView.setImageBitmapEx(position);
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1, e.getMessage());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Messages that arrive after clearMinkViewer find mGallery null and are dropped. The byte
	 * arrays in msg.obj are released after use.
	 */
	void HandleMsg(Message msg) {
		try {
			if (mGallery == null)
				return;

			ImageAdapter adapter = (ImageAdapter) mGallery.getAdapter();
			if (adapter == null)
				return;

			if (msg.what == DocumentRequest.Msg_ServerID) {

			} else if (msg.what == DocumentRequest.Msg_TotalPage) {
				adapter.UpdateTotalPage(msg.arg1);
			} else if (msg.what == DocumentRequest.Msg_RcvPage) {
				adapter.UpdateReceivedPage(msg.arg1, (byte[]) msg.obj);
				msg.obj = null;
			} else if (msg.what == DocumentRequest.Msg_SetOrgImage) {
				int nPos = mGallery.getSelectedItemPosition();

				// The image is applied only if the user has not moved to another page since myTask
				// fetched it.
				if ((msg.arg1 == nPos) && (msg.obj != null))
				{
					mDocView.setImageBitmap((byte[]) msg.obj);
				}
				msg.obj = null;
			} else if (msg.what == DocumentView.Progress_Start) {
				String sMsg = getResources().getString(local_requestpage);
				// Example: pages 1..3 give nCnt 3 and a step of 100 / 11 = 9 (integer division),
				// leaving room for per-page and fixed stages.
				int nCnt = (msg.arg2 - msg.arg1) + 1;
				mStepSPage = msg.arg1;
				mStepEPage = msg.arg2;
				mStep = 100 / ((nCnt * 2) + 5);
				sMsg = String.format("%d ~ %d " + sMsg, msg.arg1, msg.arg2);
				mtxtProgress.setText(sMsg);
				mbarProgress.setSecondaryProgress(mStep);
				mtxtProgress.setVisibility(View.VISIBLE);
				mbarProgress.setVisibility(View.VISIBLE);
			} else if (msg.what == DocumentView.Progress_Request) {
				String sMsg = getResources().getString(local_requestpage_doing);
				mtxtProgress.setText(sMsg);
				mbarProgress.incrementSecondaryProgressBy(mStep);
			} else if (msg.what == DocumentView.Progress_RcvSessionID) {
				String sMsg = getResources().getString(local_img_convert);
				mtxtProgress.setText(sMsg);
				mbarProgress.incrementSecondaryProgressBy(mStep);
			} else if (msg.what == DocumentView.Progress_RcvTotalPage) {
				String sMsg = getResources().getString(local_totalpage) + " " + msg.arg1;
				mtxtProgress.setText(sMsg);
				// When the requested range runs past the real total, the step is recomputed. With
				// a total of 2 and primary progress 0 it becomes 100 / 6 = 16.
				if( mStepEPage > msg.arg1 ){
					mStep = ( 100 - mbarProgress.getProgress()) / ((msg.arg1 * 2) + 2);
				}				
				mbarProgress.incrementSecondaryProgressBy(mStep);
			} else if (msg.what == DocumentView.Progress_RcvPage) {
				String sMsg = getResources().getString(local_recvpage);
				sMsg = msg.arg1 + " " +  sMsg;
				mtxtProgress.setText(sMsg);
				mbarProgress.incrementSecondaryProgressBy(mStep);
			} else if (msg.what == DocumentView.Progress_DecodingImage) {
				String sMsg = getResources().getString(local_make_gallery);
				mtxtProgress.setText(sMsg);
				mbarProgress.incrementSecondaryProgressBy(mStep);
			} else if (msg.what == DocumentView.Progress_End) {
				mbarProgress.setSecondaryProgress(100);
				// arg1 0 marks failure. With no message text the default string is shown, and the
				// dialog's OK button closes the viewer.
				if(msg.arg1 == 0){
					String errMsg = (String) msg.obj;
					if( errMsg == null ){
						showErrorAlertDialog(getResources().getString(local_aftertime_requestpage));
					}
					else{
					     showErrorAlertDialog(errMsg);  
						 CMinkLogMan.WriteE(msg.arg2, "DocumentView.Progress_End Error : " + errMsg);	
					}
					
				}
				else{
					String sMsg = getResources().getString(local_complete);
					mtxtProgress.setText(sMsg);
				}
				mtxtProgress.setVisibility(View.GONE);
				mbarProgress.setVisibility(View.GONE);
			} else if (msg.what == DocumentView.Progress_InitStream) {
				// The primary bar tracks the stream download, with arg1 as the absolute progress
				// value.
				mbarProgress.setProgress(0);
			} else if (msg.what == DocumentView.Progress_RcvStream) {
				mbarProgress.setProgress(msg.arg1);
			} else if (msg.what == DocumentRequest.Msg_Error) {
				
				String errMsg = (String) msg.obj;
				mbarProgress.setSecondaryProgress(100);							
				mtxtProgress.setVisibility(View.GONE);
				mbarProgress.setVisibility(View.GONE);				
			    showErrorAlertDialog(errMsg);
				
				CMinkLogMan.WriteT("__________________doc error");
				CMinkLogMan.WriteT("errMsg__________________" + errMsg);
			} else if (msg.what == DocumentRequest.Msg_InvalidToken) {
				CMinkLogMan.WriteT("Msg_InvalidToken");
			} else if (msg.what == DocumentRequest.Msg_NeedPassword) {
				openDlgNeedPassword();
			} else if (msg.what == DocumentRequest.Msg_List) {
				// The server sends sheet names as one '^'-separated string, which becomes the
				// drawer list.
				String[] values = msg.obj.toString().split("\\^");
				  
			    lvNavList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
			    lvNavList.setOnItemClickListener(new DrawerItemClickListener());
			    
				
				showMenu(true);
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(-1,e.getMessage());
		}
	}

	/**
	 * Backs the thumbnail gallery with the profile's per-page list of file paths, one slot per
	 * page and an empty string for pages without a thumbnail. It holds no items until Initialize
	 * or UpdateTotalPage supplies the list.
	 */
	public class ImageAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<String> mThumbnails;
		long mlClientID;
		int mTotalPage;

		int mGalleryItemBackground;

		public ImageAdapter(Context c, long clientID) {
			mContext = c;
			mThumbnails = null;
			mlClientID = clientID;
			mTotalPage = 0;

			// The attribute array must be recycled after reading. Index 18 of the resource array
			// selects the gallery item background.
			TypedArray a = obtainStyledAttributes(Document_View_Gallay_Back);
			mGalleryItemBackground = a.getResourceId(Document_View_Gallay_Back_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {

			if (mThumbnails == null) {
				return 0;
			} else {
				return mThumbnails.size();
			}
		}

		public Object getItem(int position) {

			if (mThumbnails == null) {
				return null;
			} else {
				return mThumbnails.get(position);
			}
		}

		public long getItemId(int position) {
			if (mThumbnails == null) {
				return 0;
			} else {
				return position;
			}
		}

		public int getTotalPage() {
			return mTotalPage;
		}

		/**
		 * Builds a new view on each call, decoding the thumbnail file when a path is set. Each
		 * item is a fixed 236×188 pixels and is labelled with its one-based page number.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mThumbnails == null)
				return null;
			MyImageView imageView = new MyImageView(mContext);

			String sFileName = mThumbnails.get(position);
			if (sFileName.length() != 0) {
				Bitmap bm = BitmapFactory.decodeFile(sFileName);
				imageView.setImageBitmap(bm);
			}

			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new Gallery.LayoutParams(236, 188));
			imageView.setBackgroundResource(mGalleryItemBackground);
			imageView.setPage(position + 1);
			return imageView;
		}

		/**
		 * Draws a grey "- n -" page label over the thumbnail. The label is centred at x = 118
		 * (half the 236-pixel item width), and the canvas translate puts the baseline 50 pixels
		 * down.
		 */
		class MyImageView extends ImageView {
			int mPage;
			private final Paint mPaint = new Paint();

			public MyImageView(Context context) {
				super(context);
				mPage = 0;
				mPaint.setAntiAlias(true);
				mPaint.setTextSize(30);
				mPaint.setTypeface(Typeface.SERIF);

			}

			public void setPage(int page) {
				mPage = page;
			}

			public void draw(Canvas canvas) {
				super.draw(canvas);

				String sText = String.format("- %d -", mPage);
				Paint p = mPaint;
				canvas.translate(0, 50);
				p.setTextAlign(Paint.Align.CENTER);
				p.setColor(Color.parseColor("#888888"));
				canvas.drawText(sText, 236 / 2, 0, p);
			}
		}

		/**
		 * nPage is one-based. Page 5 of client 123 maps to "<root>/123/05_ThumNail.png"; %02d pads
		 * only to two digits, so page 123 gives "123_ThumNail.png". mThumbnails must already hold at
		 * least nPage slots.
		 */
		public void UpdateReceivedPage(int nPage, byte[] rawData) {
			String sFileName = String.format("%s/%02d_ThumNail.png",
											 String.format("%s/%d", mProfile.getRootDir(), mlClientID), 
											 nPage);

			// Replaces the slot in place, so indexes and page numbers stay aligned.
			mThumbnails.remove(nPage - 1);
			mThumbnails.add(nPage - 1, sFileName);
			notifyDataSetChanged();

			int nPos = mGallery.getSelectedItemPosition();

			// A page received for the current selection is shown at once.
			if (nPos == (nPage - 1)) {
				mDocView.setImageBitmapByServer(rawData);
			}
			
			// Example: with index 2 selected (page 3), page 4 arriving gives 3 == 3, so it is
			// preloaded as the next image.
			if( nPos + 1 == nPage - 1 ){
				mDocView.setNextImageBitmapEx(nPos);
			}			
		}

		/**
		 * Runs only when the total changes. It then takes the profile's thumbnail list itself, not
		 * a copy.
		 */
		public void UpdateTotalPage(int nTotal) {
			if (mTotalPage != nTotal) {
				mTotalPage = nTotal;
				mThumbnails = mProfile.getThumbnailArrayList();
				notifyDataSetChanged();
			}
		}
		
		public void Initialize() {
			mThumbnails = mProfile.getThumbnailArrayList();
			if (mThumbnails != null)
				mTotalPage = mThumbnails.size();
		}
	}

	/**
	 * One Timer thread is shared by every scheduled myTask; clearMinkViewer cancels it.
	 * m_bSchedule is set when a task is scheduled and cleared at the end of each run.
	 */
	Timer m_Timer = null;
	boolean m_bSchedule = false;

	/**
	 * The constructor runs on the scheduling (UI) thread and updates the page label right away
	 * with the one-based page; run executes 400 ms later on the Timer thread.
	 */
	class myTask extends TimerTask {
		int m_Pos;

		public myTask(int nPos) {
			m_Pos = nPos;
			setPageInfo(m_Pos + 1);
		}

		public void run() {
			int nPos = mGallery.getSelectedItemPosition();
			// Debounce: a task whose position is no longer selected only logs.
			if (nPos == m_Pos) {
				try {

					// Example, index 4 selected (page 5): with prefetch on, page 5 is requested if
					// it is missing. It is also requested when it is present but page 6 exists and
					// is missing. With prefetch off, it is requested only when missing.
					if( bGetNextPageInAdvance ){
						if( mProfile.isReceivedPage(nPos+1) && mProfile.getTotalPage() >= nPos+2 && !mProfile.isReceivedPage(nPos+2)){
							mDocView.RequestPageEx(nPos + 1, "mink", "android", m_sAuthKey, bGetNextPageInAdvance);
						}else if( !mProfile.isReceivedPage(nPos+1) ){
							mDocView.RequestPageEx(nPos + 1, "mink", "android", m_sAuthKey, bGetNextPageInAdvance);
						}
					}else{
						if( !mProfile.isReceivedPage(nPos + 1) ){
							mDocView.RequestPageEx(nPos + 1, "mink", "android", m_sAuthKey, bGetNextPageInAdvance);
						}
					}

					// The page bytes are read off the UI thread and handed to mHandler, so the
					// bitmap is applied on the UI thread.
					byte[] bmp = mDocView.getImageByteArray(nPos);
					System.gc();					
					Message msg = new Message();
					msg.what = DocumentRequest.Msg_SetOrgImage;
					msg.arg1 = nPos;
					msg.obj = bmp;
					CDorveDexEx.this.mHandler.sendMessage(msg);
				} catch (Exception e) {
					CMinkLogMan.WriteE(-1,"myTask run " + e.getMessage());
				}
			} else {
				CMinkLogMan.WriteT("NonSelected");
			}
			m_bSchedule = false;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the event still goes to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cache lifetime in minutes, from the extras or the params string.
	 */
	long m_nCacheTime = 0;

	// 캐시 유지 시간이 지났거나 0 이면 캐시 디렉토리를 삭제
	void DeleteCacheFiles() {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............DeleteCacheFiles.....");
		long nNow = new Date().getTime();

		String sPath = getPath();
		File f = new File(sPath);
		File fs[] = f.listFiles();

		// Example: 30 minutes gives 1,800,000 ms, so a directory last modified 45 minutes ago is
		// removed.
		long lDiff = m_nCacheTime * 60 * 1000;// 분 단위 -> 밀리초
		try {
			// Only subdirectories of the cache root are examined. Their files are deleted one
			// level deep before the directory itself. If the root cannot be listed, the loop
			// throws and the exception is only logged.
			for (File sf : fs) {
				if (sf.isDirectory()) {
					long lastModified = sf.lastModified();
					
					CMinkLogMan.WriteT("lastModified        : " + lastModified);
					CMinkLogMan.WriteT("nNow                : " + nNow);
					CMinkLogMan.WriteT("nNow - lastModified : " + (nNow - lastModified));
					CMinkLogMan.WriteT("lDiff               : " + lDiff);
					
					if (nNow - lastModified >= lDiff || 0 == m_nCacheTime)
					{
						File[] dirFile = sf.listFiles();
						for (File df : dirFile) {
							CMinkLogMan.WriteT("sf : " + df.getAbsolutePath());
							df.delete();
						}
						sf.delete();
					}
				}
			}
		} catch (Exception e) {
			CMinkLogMan.WriteE(-132,e.getMessage());
		}
	}

	/**
	 * Static, so the one reference is shared by every instance of the activity.
	 */
	static private AlertDialog m_errDialog;
	/**
	 * Any previous dialog is dismissed first, so at most one is open. The dialog cannot be
	 * cancelled, and its OK button finishes the activity.
	 */
	private void showErrorAlertDialog(String msg)
	{
		CMinkLogMan.WriteI("showErrorAlertDialog msg : " + msg);
		initErrDialog();

		String ok = getResources().getString(local_ok);
		int style = CMinkUtils.getResourceThemeStyle(this);

		m_errDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this,style))
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CDorveDexEx.this.finish();
					}
				})
				.create();
		m_errDialog.show();
		CMinkUtils.setDialogStyle(this, m_errDialog);
	}

	private void initErrDialog()
	{
		if( m_errDialog != null  )
		{
			if( m_errDialog.isShowing() ) {
				m_errDialog.dismiss();
			}

			m_errDialog = null;
		}
	}
	// ==========================================================================

	public void SetNextImage(int nPos) {

		// The position goes into a field that the posted Runnable reads when it runs, so if two
		// calls happen before it runs, the later position wins.
		mNextSetPos = nPos;

		mNextSetPosHandler.post(new Runnable() {
			public void run() {
				mDocView.setNextImageBitmapEx(mNextSetPos);
			}
		});

	}

	// 다음 페이지 이미지 설정용 핸들러
	protected int mNextSetPos = 0;
	/**
	 * Created at field initialization, so it posts to the thread that constructs the activity.
	 */
	protected Handler mNextSetPosHandler = new Handler();

	public void SetPrevImage(int nPos) {

		CMinkLogMan.WriteE(-1,"SetPrevImage nPos : " + nPos);
		// Same deferred pattern as SetNextImage: the field is read when the posted Runnable runs.
		mPrevSetPos = nPos;

		mPrevSetPosHandler.post(new Runnable() {
			public void run() {
				mDocView.setPrevImageBitmapEx(mPrevSetPos);
			}
		});

	}

	// 이전 페이지 이미지 설정용 핸들러
	protected int mPrevSetPos = 0;
	protected Handler mPrevSetPosHandler = new Handler();


	// 페이지 이동 처리 중
	boolean mMovingPage = false;

	@Override
	public void onCancelMovePrevImage() {
	}

	@Override
	public void onReadyMoveNextImage() {
	}

	@Override
	public void onCancelMoveNextImage() {
	}

	/**
	 * Tap point of the current zoom, kept so the next double tap zooms out around the same point.
	 */
	float fZoomX = 0;
	float fZoomY = 0;
	/**
	 * Reset by page moves and configuration changes, so the next double tap zooms in again.
	 */
	boolean mbZoom = false;

	/**
	 * Toggles the gallery. The page-info bar is always shown with it, and hidden with it only
	 * while bShowTitleBar is false.
	 */
	@Override
	public void onSingleTap(float fX, float fY) {
		if (mGallery == null){
			return;
		}
		// 싱글 터치 시 갤러리 표시 전환
		if (mGallery.getVisibility() == View.VISIBLE) {
			mGallery.setVisibility(View.INVISIBLE);
			if (!bShowTitleBar) {
				showTitleBar(false);
			}			
		} else {
			mGallery.setVisibility(View.VISIBLE);
			showTitleBar(true);
		}
	}

	// 더블 터치 시 확대/복귀
	@Override
	public void onDoubleTap(float fX, float fY) {

		// Alternates between a 7× zoom at the tap point and a 0.001 factor at the stored point,
		// each over 800 ms.
		if (!mbZoom)
		{
			mDocView.SetZoom(fX, fY, 7f, 800);
			mbZoom = true;
			fZoomX = fX;
			fZoomY = fY;

		}
		else
		{
			mDocView.SetZoom(fZoomX, fZoomY, 0.001f, 800);
			mbZoom = false;
			fZoomX = 0;
			fZoomY = 0;
		}
	}


	/**
	 * Moves the gallery selection forward one, with mMovingPage set so onItemSelected ignores the
	 * change. It then schedules the fetch itself and preloads the following image. Reached from a
	 * view swipe or the next button.
	 */
	@Override
	public void onEndMoveNextImage() {

		// 페이지 이동 시 zoom 상태 reset
		mbZoom = false;

		int nPos = mGallery.getSelectedItemPosition();
		nPos = nPos + 1;
		mMovingPage = true;
		mGallery.setSelection(nPos, true);
		mMovingPage = false;

		if (m_Timer == null) {
			m_Timer = new Timer();
		}

		try {
			m_bSchedule = true;
			m_Timer.schedule(new myTask(nPos), 400);

		} catch (Exception e) {

		}

		SetNextImage(nPos);
	}

	@Override
	public void onEndMovePrevImage() {

		// 페이지 이동 시 zoom 상태 reset
		mbZoom = false;

		// Mirror of onEndMoveNextImage, stepping the selection back one index.
		int nPos = mGallery.getSelectedItemPosition();
		CMinkLogMan.WriteE(-1,"onEndMovePrevImage nPos     : " + nPos);
		nPos = nPos - 1;
		CMinkLogMan.WriteE(-1,"onEndMovePrevImage nPos - 1 : " + nPos);
		mMovingPage = true;
		mGallery.setSelection(nPos, true);
		mMovingPage = false;

		if (m_Timer == null) {
			m_Timer = new Timer();
		}

		try {
			m_bSchedule = true;
			m_Timer.schedule(new myTask(nPos), 400);

		} catch (Exception e) {

		}
		SetPrevImage(nPos);
	}

	@Override
	public void onReadyMovePrevImage() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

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

	private AlertDialog m_needpasswordDialog = null;

	// 문서 비밀번호 입력 다이얼로그
	private void openDlgNeedPassword() 
	{	
		// Each title, description and button text falls back to the built-in text when its
		// resource id is -1. OK calls initDoc again with the entered password; Cancel only closes
		// the dialog.
		final EditText input = new EditText(m_context);
		input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		String title = "비밀번호 입력";
		String desc = "비밀번호를 입력하세요.";
		String ok = "확인";
		String cancel = "취소";

		if(local_passwordtitle != -1)
			title = m_context.getResources().getString(local_passwordtitle);

		if( local_passworddesc != -1 )
			desc = m_context.getResources().getString(local_passworddesc);

		if( local_ok != -1 )
			ok = m_context.getResources().getString(local_ok);

		if( local_cancel != -1 )
			cancel = m_context.getResources().getString(local_cancel);

		m_needpasswordDialog = new AlertDialog.Builder(m_context)
		
	    .setTitle(title)
	    .setMessage(desc)
	    .setView(input)
	    .setCancelable(false)
	    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String password = input.getText().toString();
				initDoc(password.toString());
			}
		})
		.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.create();
		m_needpasswordDialog.show();

	}
		
	 /**
	  * nCurrentPage is one-based and 0 means no page yet. Both buttons start disabled and are
	  * enabled by reach. Example with 5 pages: page 1 enables only next, page 3 enables both, page
	  * 5 enables only prev.
	  */
	 private void setPageInfo(int nCurrentPage)
	 {
	    int nTotalPage = mProfile.getTotalPage();
		if( nCurrentPage < 0 && nCurrentPage >= nTotalPage)
			return;
		
		mCurPage = nCurrentPage;

		String pageInfo;
		pageInfo = nCurrentPage + " / " + nTotalPage;

		mBtnPrev.setImageDrawable(dPrevOff);
		mBtnNext.setImageDrawable(dNextOff);
		mBtnPrev.setEnabled(false);
		mBtnNext.setEnabled(false);
		if (nCurrentPage == 0) {			
			String sAppName = getResources().getString(app_name);
			mtxtPageInfo.setVisibility(View.VISIBLE);			
			mtxtPageInfo.setText(sAppName);
		}else{
			mtxtPageInfo.setVisibility(View.VISIBLE);					
			mtxtPageInfo.setText(pageInfo);
			
			if (nCurrentPage == 1) {

			} else if (nCurrentPage > 1) {
				mBtnPrev.setImageDrawable(dPrevOn);
				mBtnPrev.setEnabled(true);
			}

			if (nCurrentPage == nTotalPage) {

			} else if (nCurrentPage < nTotalPage) {
				mBtnNext.setImageDrawable(dNextOn);
				mBtnNext.setEnabled(true);
			}
		}
		
		
	}
	 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onRestoreInstanceState.....");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		CMinkLogMan.WriteT("__________________DocumentViewActivity..............onSaveInstanceState.....");
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Does nothing when the layout has no menu button.
	 */
	private void showMenu(boolean bshow) {
		if (mBtnMenu == null)
			return;
		if (bshow) {
			mBtnMenu.setVisibility(View.VISIBLE);			
		} else {
			mBtnMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the drawer on any item; the selected position is not used.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	dlDrawer.closeDrawer(lvNavList);
	    }
	}

}
