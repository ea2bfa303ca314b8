/*
 * Hosts a form document inside an Android activity and keeps the document's coordinates in step
 * with the screen. The constructor reads the launch parameter table through onResume(Hashtable)
 * and measures the display. It then creates the CEditWnd instance, sets up the server connection
 * unless SQLJSP is "TRUE", stores device values as window items, loads the profile and opens the
 * home file. Static fields hold the current activity and the scale values (displayScale, dipUnit,
 * density) that every toDisplay/dipToPx converter reads, so conversions only match the layout
 * after LoadMobile has set displayScale. Lifecycle methods forward to the edit window, and the
 * first onStart or onResume after construction reruns LoadMobile once through pendingLoad.
 */
package com.calralix.core.jcore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.dalvevan.listener.IGCMListener;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.util.FileDownloader;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.app.Util;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.viewer.R;

import app.dialog2.MessageUtil;
import app.format.TextDb;
import app.geom.Point2;
import app.grid.ItemList;
import app.grid3.RotatedTextView;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.progress.DocumentLoadTask;
import app.query.FontRegistry;
import app.query.MacroScript;
import app.query.Rule;
import app.query.TableCache;
import app.query.XmlDocument;
import app.tabs.TextItem;
import app.text.TwipConverter;
import app.view.PageInfoList;
import app.view2.ReloadRegistry;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

public class MyBuilderCoreView  implements RunDefs
{
	/**
	 * Filled from SENDER_ID in onResume(Hashtable); passed to SystemUtil.registerToken when SQLJSP
	 * is "TRUE".
	 */
	public static String senderId;

	/**
	 * Copied from the page_ani launch parameter in onResume(Hashtable).
	 */
	private static String pageAnimation;

	public static final int THEME_CUSTOM_LIGHT = 3;

	public static float scaleFactor = 1.0f;

	public static IGCMListener gcmListener = null;

	public static Typeface userTypeface = null;

	public static boolean loadMaster = true;

	public static Activity lastActivity = null;
	/**
	 * Current host activity, replaced by OnResumeActivity; static helpers such as GetLocalDir(),
	 * IsLowRam and GetScreenInches read it, so it must be set before they run.
	 */
	public static Activity activity = null;

	/**
	 * Subtracted from the display height to get screenHeight; SetStatusbarHeight may set it to 0
	 * on notched portrait screens.
	 */
	public static int statusBarHeight = 0;

	/**
	 * Parsed from USE_DIM with Boolean.parseBoolean, so a missing key (empty string) or any value
	 * other than "true" gives false.
	 */
	public static boolean useDim = true;

    /**
     * File.separatorChar, which is '/' on Android; it joins both local file paths and remote URL
     * paths.
     */
    public static final char DEL_ANDROID = File.separatorChar;

    /**
     * Uses the static activity, so onResume(Hashtable) can only call this after the constructor
     * has stored the activity.
     */
    public static String GetLocalDir()
	{
		return GetLocalDir(activity, useExternalStorage);
	}

	public static String GetLocalDir( Activity MiActivity ){
        return GetLocalDir( MiActivity, true);
    }

    /**
     * The external branch prefers getExternalFilesDir(null) and falls back to the internal files
     * dir when that is null; the internal branch does the reverse. A null activity or any
     * exception yields "", and initDirs then gives root-relative paths such as "/View/".
     */
    public static String GetLocalDir( Activity MiActivity, boolean isExternal ){

		if( MiActivity == null ) return "";
		String localDir = "";
		try {
			if( isExternal ){
                if(MiActivity.getExternalFilesDir(null) !=null)
                    localDir = MiActivity.getExternalFilesDir(null).getPath();
                else
                    localDir = MiActivity.getFilesDir().getPath();
			}else{
                if(MiActivity.getFilesDir() !=null)
                    localDir = MiActivity.getFilesDir().getPath();
                else
                    localDir = MiActivity.getExternalFilesDir(null).getPath();
			}
		}catch (Exception e) {
			D.err( e );
		}
		return localDir;
	}

	/**
	 * Changes the given point in place and returns that same object, unlike toDisplay(Point2),
	 * which builds a new point.
	 */
	public static app.common.Point2 toDisplay( app.common.Point2 point){

		point.setX(toDisplay(point.getX()));
		point.setY(toDisplay(point.getY()));

		return point;
	}

	/**
	 * When the edit window exists, downloads <remoteDir>/Data/<myFormInfName> to the same place
	 * under localDir, then loads it as the profile. Afterwards a non-empty, trimmed Mobile/license
	 * value replaces licenseKey; any failure there is printed and licenseKey keeps its value.
	 */
	private void initProfile()
	{
		if( editWnd != null )
		{
            // permitAll lifts this thread's StrictMode rules, so the blocking download below may
            // run on the calling thread without a NetworkOnMainThreadException.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
			
			String remoteFile = String.format("%s" + DEL_ANDROID + "Data" + DEL_ANDROID + "%s", remoteDir, CProfile.myFormInfName);
			String localFile = String.format("%s" + DEL_ANDROID + "Data" + DEL_ANDROID + "%s", localDir, CProfile.myFormInfName);
			FileDownloader.downloadToFile(remoteFile,localFile);
			
			CProfile.LoadProfile(localFile);
		}
		
		try {
			
			final String licenseKey = CProfile.GetString("Mobile", "license").trim();
			
			if(!licenseKey.isEmpty())
				MyBuilderCoreView.licenseKey = licenseKey;
			 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * Rebuilt for each host activity by the constructor and by OnResumeActivity, and handed to
	 * CEditWnd.
	 */
	static ResourceHelper activityHelper = null;
	/**
	 * A fresh FontRegistry is made by each InitInstance call and dropped in ExitInstance.
	 */
	static FontRegistry session = null;

	public  static  String appId = "";
	/**
	 * Holds the SQLJSP parameter; "TRUE" in any case skips the server setup in the constructor and
	 * switches the _GCMID_/_FCMID_ items to registerToken.
	 */
	public static  String sqlJspPath = "";

	public static boolean useExternalStorage = true;
	public static boolean syncEnabled = false;

	public static boolean IS_TESTFUNC = false;

	/**
	 * Refreshes the static metrics, then sets screenHeight to the display height minus the status
	 * bar, plus the navigation bar height when navBarShown and a bar exists. Example: 2400 px,
	 * status bar 80, bar 120 gives 2440. It publishes _ScreenW_/_ScreenH_ and installs the
	 * visibility listener.
	 */
	public void setBasicScale(){
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
		// xdpi relative to the 160 dpi Android baseline; a 480 dpi screen gives 3.0.
		xdpiScale = displayMetrics.xdpi / 160.0f;

		screenHeight = displayMetrics.heightPixels - statusBarHeight;
		if(navBarShown && HasNavigationBar(activity)) {
			screenHeight = displayMetrics.heightPixels - statusBarHeight +getNavigationBarSize(activity).y;
		}

		if(  editWnd != null  ){
			editWnd.AddItemData("_ScreenW_", new VData(displayMetrics.widthPixels));
			editWnd.AddItemData("_ScreenH_",new VData( screenHeight));
		}

		// On API 35 and later the height is instead the raw display height minus both
		// systemBarPadding values: 2400 with {24, 48} gives 2328.
		if (Build.VERSION.SDK_INT >= 35){
			screenHeight = displayMetrics.heightPixels-systemBarPadding[0]-systemBarPadding[1];
			if( editWnd != null ){
				editWnd.ChangeVisibilityNavigationBar();
				editWnd.AddItemData("_ScreenH_",new VData( screenHeight));
			}
		}

		if(HasNavigationBar(activity)){
			// Keeps screenHeight and the _ScreenH_ item in step with navigation bar visibility;
			// the setter replaces any listener set by an earlier setBasicScale call.
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {

					// Phones in landscape with a live window, and any time isKeyboardBlocking is
					// true, ignore visibility changes, so the height is not recomputed mid-typing.
					if(editWnd != null && !SystemUtil.isTablet(activity) && CEditWnd.lastOrientation == Configuration.ORIENTATION_LANDSCAPE) return;
					if(isKeyboardBlocking()) return;

					// A clear hide-navigation flag sets navBarShown to false and drops the bar
					// height from screenHeight; a set flag adds the bar height back.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						navBarShown = false;
						screenHeight = displayMetrics.heightPixels - statusBarHeight;
						if (Build.VERSION.SDK_INT >= 35){
							screenHeight = displayMetrics.heightPixels-systemBarPadding[0]-systemBarPadding[1];
						}
						if( editWnd  == null ) return;
						editWnd.ChangeVisibilityNavigationBar();

						editWnd.AddItemData("_ScreenH_",new VData( screenHeight));

					} else {
						navBarShown = true;
						screenHeight = displayMetrics.heightPixels - statusBarHeight +getNavigationBarSize(activity).y;
						if (Build.VERSION.SDK_INT >= 35){
							screenHeight = displayMetrics.heightPixels-systemBarPadding[0]-systemBarPadding[1];
						}
						if( editWnd  == null ) return;
						editWnd.ChangeVisibilityNavigationBar();
						editWnd.AddItemData("_ScreenH_",new VData( screenHeight));

					}
				}

				// Blocking means the view is paused (activeResumed false) or the input method is
				// accepting text.
				public boolean isKeyboardBlocking() {
					if (!MyBuilderCoreView.this.activeResumed) { // if its paused return now
						return true;
					}
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					boolean isKeyBoardActive = imm.isAcceptingText();
					if (isKeyBoardActive) {
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Usable height from getMetrics minus real height from getRealMetrics; for example 2400 real
	 * and 2280 usable give 120, and equal heights give 0. ctx is cast to Activity, so it must be
	 * one.
	 */
	public static int getNavigationBarHeight(Context ctx) {
		int navBarHeight = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;

		((Activity) ctx).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;

		if(realHeight >  usableHeight) {
			navBarHeight  = realHeight - usableHeight;
		}

		return navBarHeight;

	}

	/**
	 * A bar on the side shows as a narrower usable width: usable 2200x1080 against real 2400x1080
	 * gives (200, 1080). A bottom bar such as usable 1080x2280 against real 1080x2400 gives (1080,
	 * 120). With no difference it returns (0, 0).
	 */
	public static Point getNavigationBarSize(Context context) {
		Point appUsableSize = getAppUsableScreenSize(context);
		Point realScreenSize = getRealScreenSize(context);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x) {
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
		}

		// navigation bar is not present
		return new Point();
	}

	// navigation 바 있을경우 높이 구함
	public static Point getAppUsableScreenSize(Context context) {
		// Display.getSize reports the area left to the app after system decorations, which
		// getNavigationBarSize compares with the full size.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * getRealSize reports the full physical display, with system bars included.
	 */
	public static Point getRealScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();

		display.getRealSize(size);

		return size;
	}

	/** Use LightTheme. */

	public static int themeId = -1;
	/**
	 * Skips a null activity or theme_id -1; otherwise records the id in themeId and applies
	 * R.style.CustomLightTheme. The constructor passes themeId, which starts at -1.
	 */
	public static void SetTheme( Activity childActivity, int theme_id ){
		if( childActivity == null ) return;
		if( theme_id == -1 ) return;
		themeId = theme_id;
	   	childActivity.setTheme(R.style.CustomLightTheme);
	}

	/**
	 * Set from CEditWnd.getInstance in the constructor and nulled by ExitInstance, which is why
	 * several methods check it first.
	 */
	CEditWnd editWnd = null;
	/**
	 * Set true at the end of the constructor; the first onStart or onResume reruns LoadMobile and
	 * clears it.
	 */
	private boolean pendingLoad = false;
	
	
	private String localDir = "";
	private String remoteDir = "";
	private String minkUrl = "";
	/**
	 * remoteDir ends with the separator after onResume(Hashtable) when it is non-empty.
	 */
	private String updateUrl = "";
	private String workDir = "";
	private String imageDir = "";

	private String serverType = "";

	/**
	 * Stays "-1" until setLicenseKey or a non-empty Mobile/license profile value replaces it.
	 */
	public static String licenseKey = "-1";
	public MyBuilderCoreView instance = null;


	/**
	 * Depends on localDir, so it must run after onResume(Hashtable); localDir "/data/x" gives
	 * "/data/x/View/", "/data/x/Work/" and "/data/x/Image/".
	 */
	private void initDirs()
	{
		viewDir = localDir + "/View/";
		workDir = localDir + "/Work/";
		imageDir = localDir + "/Image/";

	}

	public String viewDir = "";
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * Default platform id passed to MinkConnect.setPlatformId; a PLATFORM_CODE parameter overrides
	 * it.
	 */
	public String platformCode = "2000012";
	public String osVersion = "";
	public String appVersion = "";

	public static String appName; 
	public static String skipMink;

	/**
	 * Turned on by WATERMARK or ACCESSIBILITY, and by getViewGroup, which builds the watermark
	 * layer.
	 */
	public boolean watermarkEnabled = false;

	String notifyValue = ""; // 푸쉬전송값
	/**
	 * From P_T_BOTH; together with a tablet device it makes isTabletLayout true for findBestFit.
	 */
	boolean bothOrientations = false;
	public int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Two pixel amounts subtracted from the display height on API 35 and later; parsed from
	 * padding_sdk15.
	 */
	public int[] systemBarPadding = new int[]{0,0};


	/**
	 * True for portrait screens whose height/width ratio is below 1.25; it affects findBestFit and
	 * SetStatusbarHeight.
	 */
	boolean smallScreen = false;
	public int watermarkWidth = 0;
	public String waterMarkText = "";
	RotatedTextView waterMarkView = null;
	public boolean activeResumed = true;
	boolean navBarShown = true;
	/**
	 * First value from findBestFit; when nonzero, LoadMobile passes it to ItemList.setState.
	 */
	public int layoutOffset = 0;

	/**
	 * Cached total RAM in MiB; -1 means not yet measured.
	 */
	static long totalRamMb = -1;
	/**
	 * Measures total memory once (totalMem divided by 0x100000, i.e. bytes to MiB) and caches it;
	 * a 2048 MiB device is not low-RAM, and 1024 MiB is. It needs the static activity.
	 */
	public static boolean IsLowRam()
	{
		if ( totalRamMb == -1 )
		{
			ActivityManager aManager =
					(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			aManager.getMemoryInfo(memoryInfo);
			totalRamMb = (memoryInfo.totalMem / 0x100000L);
		}
		return ( totalRamMb < 1813 );
	}
	/**
	 * While empty, getVerifyUrl returns true for any site.
	 */
	static String verifyFilter = "";

	/**
	 * Diagonal in inches from pixels over dpi on each axis: 1080 px at 420 xdpi and 2340 px at 420
	 * ydpi give sqrt(2.571² + 5.571²) ≈ 6.14.
	 */
	public double GetScreenInches(){

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double size = Math.sqrt(x+y);

		return size;
	}
	/**
	 * Lowercases both strings and returns true when site occurs in the remote dir at an index
	 * above 0, otherwise true only while verifyFilter is empty. It reads the remote dir through
	 * CEditWnd.thisWnd.coreView.
	 */
	public static boolean getVerifyUrl(String site)
	{
		String remote = CEditWnd.thisWnd.coreView.getRemote_dir().toLowerCase();
		site = site.toLowerCase();
		
		if(remote.indexOf(site) > 0) return true;
		return ( verifyFilter.length() <= 0 );
	}

	/**
	 * Screen pixels per document unit, set by LoadMobile as widthPixels divided by the document
	 * width.
	 */
	public static float displayScale = 1.0f;
	public static float baseScale = 1.0f;
	public static float density = 1.0f;
	/**
	 * Document coordinates are dipUnit times finer than display units: toDisplay gives v *
	 * displayScale / dipUnit, so v = 150 at scale 3.375 gives 33.75, rounded to 34.
	 */
	public static int dipUnit = 15;
	public static int Y;
	/**
	 * Shared metrics filled by the constructor or setBasicScale, or lazily by GetDeviceCaps.
	 */
	public static DisplayMetrics displayMetrics = null;
	public static float xdpiScale=0;

	public static RectBox pixelRectToMyBuilder(RectBox rc){
		return new RectBox(pixelToMyBuilder(rc.getRect().left) , pixelToMyBuilder(rc.getRect().top) , pixelToMyBuilder(rc.getRect().right) , pixelToMyBuilder(rc.getRect().bottom));
	}

	/**
	 * Integer division truncates: 100 / 15 gives 6.
	 */
	public static int pixelToMyBuilder(int pix){
		return  pix / dipUnit;
	}

	/**
	 * Converts left and top through the double overload, width and height through the float one,
	 * then stores them with setFromDoubles.
	 */
	public static void fromDisplay(RectBox rc){
		rc.setFromDoubles(dipToPx(rc.getLeft()), dipToPx(rc.getTop()), dipToPx((float)rc.widthDouble()), dipToPx((float)rc.heightDouble()));
	}

	/**
	 * Inverse of toDisplay: dip / displayScale * dipUnit, rounded; dip 10 at scale 2 gives 75.
	 */
	public static int dipToPx(double dip){
		return (int) Math.round((dip / displayScale) * dipUnit);
	}

	public static int dipToPx(float dip){
		return Math.round((dip / displayScale) * dipUnit);
	}

	/**
	 * An int argument picks dipToPx(float), since float is the more specific widening target than
	 * double.
	 */
	public static int fromDisplay(int val){
		return dipToPx(val);
	}

	public static  float fontScaleFactor = 1f;
	/**
	 * Converts the rect in place; each int edge goes through dipToPx(float).
	 */
	public static void fromDisplay(Rect rc){
	 rc.set(dipToPx(rc.left), dipToPx(rc.top), dipToPx(rc.right), dipToPx(rc.bottom));
	}

	public static Point2 toDisplay(Point2 pt){
		return new Point2(toDisplay(pt.posX) , toDisplay(pt.posY));
	}

	/**
	 * Rounds to the nearest display unit: 100 at scale 3 gives 20.
	 */
	public static int toDisplay(int v){
		return Math.round((v * displayScale) / dipUnit);
	}

	/**
	 * Rounds down instead: 100 at scale 2.5 gives 16.67, which becomes 16 here and 17 in
	 * toDisplay.
	 */
	public static int toDisplayFloor(int v){
		double temp = (v * displayScale) / dipUnit;
		
		return (int)Math.floor(temp);
	}
	
	/**
	 * Same rounded value as toDisplay(int), returned as a float.
	 */
	public static float toDisplayRounded(  int v){
		return Math.round((v * displayScale) / dipUnit);
	}

	/**
	 * The unrounded conversion; toDisplayCeil builds on it.
	 */
	public static float toDisplayExact(float v){
		return  (v * displayScale) / dipUnit;
	}

	public static int toDisplay(double v){ return (int) Math.round((v * displayScale) / dipUnit); }

	/**
	 * Each edge is rounded on its own, so width and height can differ by one from a rounded width.
	 */
	public static RectBox toDisplay(RectBox rc){
		return new RectBox(toDisplay(rc.getRect().left) , toDisplay(rc.getRect().top) , toDisplay(rc.getRect().right) , toDisplay(rc.getRect().bottom));
	}

	/**
	 * Rounds every edge up: left 100 at scale 2.5 gives 16.67, which becomes 17.
	 */
	public static RectBox toDisplayCeil(RectBox rc){
		return new RectBox(Math.ceil(toDisplayExact(rc.getRect().left)) ,
						   Math.ceil(toDisplayExact(rc.getRect().top)),
						   Math.ceil(toDisplayExact(rc.getRect().right)) ,
						   Math.ceil(toDisplayExact(rc.getRect().bottom)));
	}

	/**
	 * Applies the same formula as toDisplay, val * displayScale / dipUnit rounded, to each edge of
	 * a new Rect.
	 */
	public static Rect pxToDip( Rect val ) {
		Rect output = new Rect();
		output.left = pxToDip( val.left );
		output.top = pxToDip( val.top );
		output.right = pxToDip( val.right );
		output.bottom = pxToDip( val.bottom );
		return output;
	}

	/**
	 * Narrows to float first, then uses the float formula.
	 */
	public static int pxToDip(double val) {
		return pxToDip((float)val);

	}

	public static int pxToDip(float val) {
		return Math.round((val*displayScale) / dipUnit);
	}

	/**
	 * Uses the system density rather than displayScale: dp * densityDpi / 160, so 2 dp at 480 dpi
	 * gives 6.
	 */
	public static int convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

	/**
	 * Scales by 96/72 and by dipUnit: 12 gives 12 * 1.333 * 15 = 240.
	 */
	public static int dipToPxText(float dip){ return Math.round(dip * 96.f / 72.f * dipUnit);}

	/**
	 * Both truncate toward zero: at density 3, dipToImg(100) gives 33 and imgToDip(100) gives 300.
	 */
	public static int dipToImg(float dip){ return (int)(dip / density); }
	public static int imgToDip(float dip){ return (int)(dip * density); }

	public static void dipRectToPx(RectBox rc){
		rc.setFromDoubles(dipToPx(rc.getLeft()), dipToPx(rc.getTop()), dipToPx((float)rc.widthDouble()), dipToPx((float)rc.heightDouble()));

	}

	/**
	 * Multiplies each edge by displayScale only, with no division by dipUnit, unlike toDisplay.
	 */
	public static RectBox moveWindow(RectBox rc){
		return new RectBox(rc.getRect().left * displayScale, rc.getRect().top * displayScale , rc.getRect().right * displayScale , rc.getRect().bottom * displayScale);
	}

	// 88: screen width, 90: screen height, 12: colour depth
	public static int GetDeviceCaps(int index)
	{
		// Lets GetDeviceCaps work before the constructor has filled displayMetrics. Colour depth
		// is reported as a fixed 24, and unknown indexes give 0.
		if( displayMetrics == null ){
			displayMetrics = new DisplayMetrics();
			ResourceHelper.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		if( index == 88 ) return displayMetrics.widthPixels;
		if( index == 90 ) return displayMetrics.heightPixels;
		if( index == 12 ) return 24;
		return 0;
	}

	/**
	 * Order matters here: the static activity is set before onResume(HS) because GetLocalDir() and
	 * the appId fallback read it, and onResume(HS) fills homeParams and localDir before initDirs
	 * and HashValue run. A failed server ping returns early, leaving device items, profile, home
	 * file and pendingLoad unset.
	 */
	public MyBuilderCoreView(Activity activity, Hashtable HS, int cutOut)
	{
		MyBuilderCoreView.activity = activity; 
		
		SetTheme(activity, themeId);
		
		onResume(HS);
		statusBarHeight = SystemUtil.GetStatusBarHeight(activity);
		SystemUtil.isTablet(activity);
		int currentOrientation = activity.getResources().getConfiguration().orientation;

		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		xdpiScale = displayMetrics.xdpi / 160.0f;
		// Same height rule as setBasicScale, except that on API 35 and later the padding is taken
		// off this already adjusted value.
		screenHeight = displayMetrics.heightPixels - statusBarHeight;
		if(navBarShown && HasNavigationBar(activity)) {
			screenHeight = displayMetrics.heightPixels - statusBarHeight +getNavigationBarSize(activity).y;
		}
		if (Build.VERSION.SDK_INT >= 35){
			screenHeight = screenHeight - systemBarPadding[0] - systemBarPadding[1];
		}

		screenWidth = displayMetrics.widthPixels;

		// Double.valueOf makes the ratio a floating division: 1080x1200 gives 1.11, so the screen
		// counts as small.
		if( currentOrientation == Configuration.ORIENTATION_PORTRAIT  &&  Double.valueOf(screenHeight) / Double.valueOf(screenWidth) < 1.25 ){
            smallScreen = true;
		}
		// The notch flag comes from preferences saved by the layout listener below on an earlier
		// layout.
		if( Build.VERSION.SDK_INT >= 28 && hasNotch( cutOut ) ){
			SetStatusbarHeight();
		}
		homeParams = HS;
		instance = this;

		osVersion = android.os.Build.VERSION.RELEASE;

		activityHelper = new ResourceHelper( activity );
		// MessageUtil shows its toasts and dialogs on the host activity that its constructor keeps.
		new MessageUtil(activity);

		initDirs();
		screenWidth = displayMetrics.widthPixels;

		// The window is sized from the screenWidth and screenHeight computed above.
		editWnd = CEditWnd.getInstance( activityHelper, this, screenWidth, screenHeight );

		if( Build.VERSION.SDK_INT >= 28){
			final Activity hostActivity = MyBuilderCoreView.activity;
			// A one-shot listener: on the first layout it saves HAS_NOTCH when the root insets
			// report a display cutout. The finally block removes it even when getRootWindowInsets
			// is null and throws.
			editWnd.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					 try{
						 if (editWnd.getRootWindowInsets().getDisplayCutout() != null) {
							 SharedPreferences pref = hostActivity.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
							 SharedPreferences.Editor editor = pref.edit();
							 editor.putBoolean("HAS_NOTCH", true).commit();
						 }
					 }catch (Exception e){e.printStackTrace();}
					 finally {
						editWnd.removeOnLayoutChangeListener(this);
					}
				}
			});
		}

		// Reloads the form settings and clears the reload registry before any connection or load.
		CProfile.ReloadMyFormInf();
		ReloadRegistry.clear();

		// When OFFLINE is not "true" and CheckInternet returns nonzero, a failed pingServer ends
		// construction here.
		if( !sqlJspPath.equalsIgnoreCase("TRUE") ){ // not sql jsp
			
			MinkConnect.updateMinkConfig( editWnd );

			MinkConnect.pWnd = editWnd;

			GlobalCommonData.instance().setAppId( appId );
			
			MinkConnect.setOsLanguage(activity);
			MinkConnect.applyLanguage();
			MinkConnect.initWithContext(activity);
			MinkConnect.applyLanguage();
			MinkConnect.setPlatformId(platformCode);
			if( !HashValue("OFFLINE").equalsIgnoreCase("true") ) {
				if (Util.CheckInternet(activity) != 0) {
					if (!MinkConnect.pingServer(activity)) {
						return;
					}
				}
			}
		}

		// Environment and device values are stored as window items under underscore-wrapped names.
		editWnd.AddItemData("_OS_",new VData("android") );
		editWnd.AddItemData("_OSVERSION_",new VData(osVersion) );
		editWnd.AddItemData("_MIAPSVERSION_",new VData("1.x") );
		editWnd.AddItemData("_DEBUG_",new VData("") ); // 디버깅값 초기화

		editWnd.AddItemData("_PRODUCTMODEL_",new VData(  android.os.Build.MODEL) );
		editWnd.AddItemData("_MANUFACTURER_",new VData( android.os.Build.MANUFACTURER) );
		editWnd.AddItemData("_DEVICEID_",new VData( CMinkUtils.getDeviceID(activity))  );
		editWnd.AddItemData("_APPNAME_",new VData( activity.getPackageName() )  );
		editWnd.AddItemData("_LOCALLANGUAGE_",new VData( SystemUtil.GetLocal() ) );
		editWnd.AddItemData("_PHONENO_",new VData(CMinkUtils.getDevicePhoneNumber(activity)));
		editWnd.AddItemData("_GCMID_",new VData(SystemUtil.GetGCMRegistrarID(activity)));
		// When SQLJSP is "TRUE", both _GCMID_ and _FCMID_ get a token from registerToken with
		// senderId; otherwise they get the registrar id.
		editWnd.AddItemData("_GCMID_", sqlJspPath.equalsIgnoreCase("TRUE") ? new VData(SystemUtil.registerToken(activity, senderId)) : new VData(SystemUtil.GetGCMRegistrarID(activity)));
		editWnd.AddItemData("_FCMID_", sqlJspPath.equalsIgnoreCase("TRUE") ? new VData(SystemUtil.registerToken(activity, senderId)) : new VData(SystemUtil.GetGCMRegistrarID(activity)));
		// GetDeviceKeys is read in order IMEI, IMSI, MAC address, Android id; an exception skips
		// the remaining items, keeping those already stored.
		try{
			String[] ret = SystemUtil.GetDeviceKeys(activity);
			editWnd.AddItemData("_IMEI_",new VData( ret[0]) );
			editWnd.AddItemData("_IMSI_",new VData( ret[1]) );
			editWnd.AddItemData("_MACADDR_",new VData( ret[2]) );
			editWnd.AddItemData("_ANDROIDID_",new VData( ret[3]) );
		}catch (Exception e) {
		}

		editWnd.SetOrientation();
		// Records the orientation the activity requests after SetOrientation has applied the
		// document's setting.
		this.requestedOrientation = activity.getRequestedOrientation();

		// The client profile value system/keyboardheight wins; a non-numeric value leaves
		// keyboardHeight unchanged, and an empty one uses DefaultKeyboardHeight.
		String keyboardH = CProfile.GetData("system", "keyboardheight", "", CProfile.clientInfName);
		
		if (!keyboardH.isEmpty()) {
			try {
				editWnd.keyboardHeight = Integer.parseInt( keyboardH );
			} catch (Exception e) {
			}
		} else {
			editWnd.keyboardHeight = DefaultKeyboardHeight();
		}

		editWnd.SetData("_NOTIFY_",notifyValue);

		initProfile();

		// homeParams must hold home_file: a missing key throws here, because openInstance only
		// guards the load itself.
		openInstance( homeParams.get("home_file").toString() );
		
		/*미리로딩하고 싶은 리소스는 apk쪽 jspinf에 PRELOAD= 로 설정한다*/
		
		String preLoad = HashValue("PRELOAD");
		
		// PRELOAD is comma-separated, so "a,b" hands two names to DocumentLoadTask.execute.
		if(preLoad.length() > 0){
			
			String[] itemResult = preLoad.split(",");

            D.w("===== " + preLoad );
			DocumentLoadTask docTask =  new DocumentLoadTask(editWnd);
			docTask.execute(itemResult);
		}
		
		this.pendingLoad = true;
	}

	/**
	 * Logs any exception from InitInstance, so a failed home file does not escape to the caller.
	 */
	private void openInstance( String addr )
	{
		try
		{
			InitInstance( addr );	
		}catch (Exception e) {
			D.err( e );
		}
	}	

	public void addMyBuilderView( String addr )
	{
		openInstance( addr );
	}

	/**
	 * Returns -1 for a missing key or a non-numeric value: "12" gives 12, "abc" gives -1.
	 */
	public int GetHSInt( String key )
	{
		int val = -1;	
		try{
			val = Integer.parseInt( homeParams.get(key).toString() );
		}catch ( Exception e) { }
		
		return val;
	}
	
	/**
	 * Case-insensitive "true"; a missing key throws inside the try and yields false.
	 */
	public boolean IsHSValue( String key )
	{
		boolean retVal = false;
		Object o = homeParams.get( key );		
		try
		{
			retVal = "true".equalsIgnoreCase(o.toString());			
		}catch (Exception e) {}
		
		return retVal;
	}

	// 홤경정보 획득
	private Hashtable homeParams;

	/**
	 * Starts the app's launch activity with CLEAR_TOP, then ends the process with System.exit(0).
	 * A null launch intent throws before the exit, is logged, and the process keeps running.
	 */
	public void StartSplashActivity(){

		try {
			Context context = activity.getBaseContext();
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);


			System.exit(0);
		}catch (Exception e){
			D.err( e );
		}

	}

	public CEditWnd GetEditWnd(){	return editWnd;	}

	/**
	 * Never returns null: a missing key gives "", which lets callers chain equalsIgnoreCase and
	 * isEmpty.
	 */
	public String HashValue( String key ){
		Object o;
		String retval = "";

		o = ((Hashtable)homeParams).get( key );

		if (o != null) {
			retval = o.toString();
		}

		return retval;
	}

	/**
	 * The int is boxed to Integer, so it only matches entries stored under Integer keys, not their
	 * String form.
	 */
	public String HashValue( int itemID ){
		Object o = homeParams.get(itemID);

		if( o != null ) return o.toString();
		return "";
	}

	public boolean InitInstance(){
			return InitInstance(((Hashtable)homeParams).get("home_file").toString() );
	}

	/**
	 * Painting stays off while the window is set up, the child created and the form loaded, and a
	 * failure at any step returns false. LoadMobile sets displayScale before OnFileRun(16, 1), so
	 * that step sees the final scale.
	 */
	public boolean InitInstance(String MemoFile)
	{
		session = new FontRegistry();

		CProfile.SetLoadMode ( 1  );
		CProfile.SetHomePath(localDir);

		editWnd.SetPaint(false);
		editWnd.SetWindow();

		if( !editWnd.CreateChild() ) return false;

		String remoteMemoFile = CProfile.GetFormPath( MemoFile );

		editWnd.ShowLoadFail(false);

		boolean loadResult = false;

		try {
			loadResult = editWnd.Load(remoteMemoFile);
		}catch (Exception e) {
			// Strips localDir from the path in the message: "/data/app/View/a.xml" with localDir
			// "/data/app" shows "/View/a.xml".
			MessageUtil.showWarning("Load Error file : " + remoteMemoFile.replace( localDir, "" ) );
			D.err( e,  remoteMemoFile );
			return false;
		}

		if( !loadResult  ) return false;

		editWnd.SetMaster();
		editWnd.ShowLoadFail(true);
		editWnd.SetFocus();

		editWnd.SetPaint(true);

		LoadMobile(editWnd.docInfo.settings, editWnd.pageList);
		if (!editWnd.OnFileRun(16, 1))
			return false;
		
		return true;
	}
	
	/**
	 * Width greater than height counts as landscape, and a square screen as portrait. The result
	 * goes to CEditWnd.lastOrientation, which the navigation bar listener checks.
	 */
	public void LoadMobile(PageInfoList hs, ItemList objects) {
		Point2 screenSize = GetScreenSize();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (screenSize.posX > screenSize.posY)
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		else
			orientation = Configuration.ORIENTATION_PORTRAIT;
		CEditWnd.lastOrientation = orientation;
		LoadMobile(hs, objects, orientation);
	}
	
	/**
	 * COMPLEX_UNIT_PX returns the value unchanged, so the result is toDisplay(dp) / density,
	 * truncated: 60 at density 3 gives 20.
	 */
	public int PixelFromDP(int dp) {
		  // Get the screen's density scale
		final float scale = displayMetrics.density;
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX , toDisplay(dp), displayMetrics) / scale);
	}
	
	/**
	 * Picks the best page layout, then sets displayScale as screen width over document width: 4800
	 * doc px / 15 = 320 units on 1080 px gives 3.375 and fontScaleFactor 1.0. A zero document size
	 * falls back to screen pixels, making the scale 1. The measured height is the smaller of the
	 * scaled document height and the screen height minus the status bar.
	 */
	public void LoadMobile(PageInfoList hs, ItemList objects, int orientation) {
		int[] ret = hs.findBestFit(editWnd, GetScreenSize(), orientation, isTabletLayout(), smallScreen);
		Point2 docSize = editWnd.GetSizeDoc();
		float dw = pixelToMyBuilder(docSize.posX);
		float dh = pixelToMyBuilder(docSize.posY);

		if(dw == 0 || dh == 0){
			dw = displayMetrics.widthPixels;
			dh = displayMetrics.heightPixels - statusBarHeight;
		}

		layoutOffset = ret[0];
		if (layoutOffset != 0) {
			dw = ret[1];
			// A nonzero offset takes its width from findBestFit and switches the item list to that
			// layout state.
			objects.setState(layoutOffset);
			
		}
		
		displayScale = baseScale = displayMetrics.widthPixels / dw;
		
		fontScaleFactor = dw / 320f;

		float mh = displayMetrics.heightPixels - statusBarHeight;
		float scaledH = dh * displayScale;
		int measuredHeight =  (int)  ( (mh > scaledH) ? scaledH : mh);
		editWnd.setMeasure(new Point2(displayMetrics.widthPixels, measuredHeight));

	}

	private boolean isTabletLayout() {
		return bothOrientations && SystemUtil.isTablet(activity);
	}
	/**
	 * Fits the page window height to screenHeight, which follows navigation bar changes: 480 units
	 * at 3.375 gives 1620, capped at screenHeight.
	 */
	public void ResizeHeight() {
		if ( editWnd == null )
			return;
		double docH = pixelToMyBuilder(editWnd.GetPageWindowSize().posY);
		double mh = screenHeight;

		double scaledH = docH * displayScale;
		double fitHeight = (mh > scaledH) ? scaledH : mh;

		int placedHeight =  (int) fitHeight;

		editWnd.setMeasureHeight(placedHeight);

	}

	/**
	 * Raw metrics, status bar included; LoadMobile uses it to choose orientation and best fit.
	 */
	public Point2 GetScreenSize(){
		return new Point2(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	/**
	 * Reads every launch parameter; missing string keys become "". A remote dir without a trailing
	 * slash gets one, so ".../app" becomes ".../app/".
	 */
	public void onResume(Hashtable<String, Object> HS)
	{
		homeParams = HS;
		localDir = GetLocalDir();
		remoteDir = HashValue("remote_dir");
		if( !remoteDir.isEmpty() ){
			if( remoteDir.charAt(remoteDir.length() - 1) != '/' ){
				remoteDir = remoteDir + DEL_ANDROID;
			}
		}
		serverType = HashValue("server_type");
		minkUrl = HashValue("mink_url");
		updateUrl = HashValue("update_url");
		appName = HashValue("app_name");
		skipMink = HashValue("skip_mink");
		senderId = HashValue("SENDER_ID");
		notifyValue = HashValue("_NOTIFY_");
		pageAnimation = HashValue("page_ani");

		// Object entries are cast directly, so a value of another type throws ClassCastException
		// here.
		if( homeParams.get("GCM_LST") != null ) gcmListener = (IGCMListener) homeParams.get("GCM_LST");
		if( homeParams.get("USER_FONT") != null ) userTypeface = (Typeface) homeParams.get("USER_FONT");
		if( homeParams.get("APP_ID") != null ) appId = (String) homeParams.get("APP_ID");
		if( appId == null || appId.isEmpty() ) appId = activity.getPackageName();
		// Any non-null LOAD_MASTER value, whatever it holds, sets loadMaster to false.
		if( homeParams.get("LOAD_MASTER") != null ) loadMaster = false;
		if( homeParams.get("PLATFORM_CODE") != null ) platformCode = HashValue("PLATFORM_CODE");

		if( HashValue("P_T_BOTH").equalsIgnoreCase("true") ) bothOrientations = true;
		if( HashValue("WATERMARK").equalsIgnoreCase("true") ) watermarkEnabled = true;
		// Accessibility mode also turns on the watermark layer.
		if( HashValue("ACCESSIBILITY").equalsIgnoreCase("true") ){
			watermarkEnabled = true;
			AccessibilityUtils.IsAccessibilityApp = true;
		}

		// Format is "first:second", e.g. "24:48" gives {24, 48}. A value with one part or a
		// non-numeric part throws inside the try and leaves systemBarPadding unchanged.
		if(!HashValue("padding_sdk15").isEmpty()){
			try{
				int[] padding = new int[2];
				String[] splitResult = HashValue("padding_sdk15").split(":");
				padding[0] = Integer.parseInt(splitResult[0]);
				padding[1] = Integer.parseInt(splitResult[1]);
				systemBarPadding = padding;
			}catch (Exception e){}
		}

		syncEnabled = IsHSValue("sync");
		sqlJspPath = HashValue("SQLJSP");
		useDim = Boolean.parseBoolean(HashValue("USE_DIM"));

		// A failed package lookup is logged, and appVersion keeps its last value.
		try {
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			D.err( e );
		}
	}

	/**
	 * Re-parses padding_sdk15 before setBasicScale so the API 35 height uses the current values.
	 * Exceptions from cookie sync are ignored.
	 */
	public void onResume(){
		this.activeResumed = true;
		if(!HashValue("padding_sdk15").isEmpty()){
			try{
				int[] padding = new int[2];
				String[] splitResult = HashValue("padding_sdk15").split(":");
				padding[0] = Integer.parseInt(splitResult[0]);
				padding[1] = Integer.parseInt(splitResult[1]);
				systemBarPadding = padding;
			}catch (Exception e){}
		}
		setBasicScale();
		if( editWnd != null )
		{
			editWnd.onResume();
		}

		try
		{
			CookieSyncManager.getInstance().startSync();
		}
		catch (Exception e)
		{
		}

		// Clears the window's paint lock count and reapplies the layout once, then drops the flag
		// so onStart does not repeat it.
		if( pendingLoad )
		{
			editWnd.paintLockCount = 0;
			LoadMobile(editWnd.docInfo.settings, editWnd.pageList);

			pendingLoad = false;
		}
		
	}

	/**
	 * Swaps in a new host activity. initDirs reuses the localDir already computed; it is not
	 * re-read from the new activity.
	 */
	public void OnResumeActivity(Activity newActivity)
	{
		MyBuilderCoreView.activity = newActivity;
		activityHelper = new ResourceHelper( newActivity );
		initDirs();
		setBasicScale();
		editWnd.NewActivity( activityHelper );
	}

	/**
	 * Same one-time relayout as in onResume; whichever runs first clears pendingLoad.
	 */
	public void onStart()
	{
		if( pendingLoad )
		{
			editWnd.paintLockCount = 0;
			LoadMobile(editWnd.docInfo.settings, editWnd.pageList);
			pendingLoad = false;
		}
	}

	public void onPause()
	{
		// Marking the view inactive makes the navigation bar listener ignore changes until
		// onResume.
		this.activeResumed = false;
		EditWndKeyboard.dismissKeyboard();
		
		if( editWnd != null )
		{
			editWnd.onPause();
		}

		try
		{
			CookieSyncManager.getInstance().stopSync();	
		}
		catch (Exception e)
		{			
		}
			
	}

	public void onStop()
	{
		
	}

	/**
	 * Refreshes the phone number and device keys for any request code or result, since a
	 * permission grant may expose values that were unreadable at startup.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){

		editWnd.AddItemData("_PHONENO_",new VData(CMinkUtils.getDevicePhoneNumber(activity)));
		try{
			String[] ret = SystemUtil.GetDeviceKeys(activity);
			editWnd.AddItemData("_IMEI_",new VData( ret[0]) );
			editWnd.AddItemData("_IMSI_",new VData( ret[1]) );
			editWnd.AddItemData("_MACADDR_",new VData( ret[2]) );
			editWnd.AddItemData("_ANDROIDID_",new VData( ret[3]) );
		}catch (Exception e) {
		}

	}

	/**
	 * Finishes the activity reached through CEditWnd.thisWnd, which must still be non-null after
	 * onDestroy.
	 */
	public void onExit()
	{
		onDestroy();

		CEditWnd.thisWnd.getJContext().getActivity().finish();
	}

	/**
	 * MinkConnect.cleanup runs on its own thread so the caller does not wait for it; exceptions
	 * are swallowed.
	 */
	public void onDestroy(){
		try{
			ExitInstance();

			Thread workerThread = new Thread(new Runnable() {
				public void run() {
					MinkConnect.cleanup();
				}
			});
			workerThread.start();
		}catch(Exception e){ }
	}

	/**
	 * Drops the window and font registry and clears the shared static caches and registries. It
	 * then hides the soft keyboard through CEditWnd.thisWnd, printing any failure.
	 */
	public void ExitInstance(){
		editWnd = null;
		session = null;
		ReloadRegistry.clear();
		CIO.RemoveCache(true);
		ImageBuffer.clearTemp();
		MacroScript.clearCache();
		Rule.reset(true);
		TableCache.clearAll();
		TextDb.closeAll();
		XmlDocument.clearAll();
		TextItem.resetMaxCode();

		CProfile.RemoveCache();
		
		SystemUtil.RunTTS(null,null);
		
	    try
        {
            InputMethodManager imm = (InputMethodManager)CEditWnd.thisWnd.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(CEditWnd.thisWnd.getWindowToken(), 0);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	/**
	 * Returns false once ExitInstance has dropped the window; otherwise returns RunFunc's result.
	 */
	public boolean ToScript(String v)
	{
		if( editWnd == null ) return false;
		
		return editWnd.RunFunc(v);
	}

	/**
	 * Tablets get a fixed 430 px; other devices get half the display height, so 2400 gives 1200.
	 */
	public int DefaultKeyboardHeight()
	{
		if(SystemUtil.isTablet(activity)) return 430;
		return displayMetrics.heightPixels / 2;
	}

	/**
	 * In portrait, a recorded notch on a screen that is not small sets the status bar height to 0;
	 * landscape keeps the measured value.
	 */
	public void SetStatusbarHeight()
	{
		if( Build.VERSION.SDK_INT >= 28 ){
			int orientation = activity.getResources().getConfiguration().orientation;
			statusBarHeight = SystemUtil.GetStatusBarHeight(activity);
			if( orientation == Configuration.ORIENTATION_PORTRAIT ){
				if( hasNotch( statusBarHeight ) && !smallScreen ) statusBarHeight = 0;
			}else if( orientation == Configuration.ORIENTATION_LANDSCAPE ){
				statusBarHeight = SystemUtil.GetStatusBarHeight(activity);
			}
		}
	}

	
	/**
	 * An app with a package name other than the one checked finishes and moves to the back
	 * instead. Otherwise the host of each URL is replaced by svAddr while its path is kept, and a
	 * malformed URL leaves svAddr alone.
	 */
	public void ChangeServer(String svAddr)
	{
		try
		{
            if( !activity.getPackageName().equalsIgnoreCase("kr.co.lorsanix.any") ){
                activity.finish();
                activity.moveTaskToBack(true);
                return;
            }

            remoteDir = svAddr+ urlPath( remoteDir );
            minkUrl = svAddr+ urlPath( minkUrl );

			updateUrl =  svAddr+ urlPath( updateUrl );
			
			MinkConnect.updateMinkConfig(editWnd);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * URL.getPath drops the host, query and fragment; a malformed input gives "".
	 */
	private String urlPath( String inp ){
        try
        {
            URL temp = new URL( inp  );
            return temp.getPath();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
	
	public String getLocal_dir()
	{
		return localDir;
	}

	public String getWorkDir()
	{
		return workDir;
	}

	// 모빌 디렉토리 획득
	public String getViewDir() 
	{
		return viewDir;
	}

	public String getRemote_dir() {
		return remoteDir;
	}

	public String getMink_url() {
		return minkUrl;
	}
	
	public Hashtable getHS() 
	{
		return homeParams;
	}

	/**
	 * Detaches topLayout from any current parent first, since Android refuses to add a view that
	 * already has a parent. It then stacks the content and a full-size watermark layer in a
	 * RelativeLayout, with the watermark added last so it draws above.
	 */
	public ViewGroup getViewGroup() {

			if( editWnd.topLayout.getParent() != null )
			((ViewGroup)editWnd.topLayout.getParent()).removeView( editWnd.topLayout );
			watermarkEnabled = true;
			LinearLayout childLayout = new LinearLayout(activity);

			LinearLayout.LayoutParams layoutNirmisti = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
			childLayout.setLayoutParams(layoutNirmisti);

			waterMarkView = new RotatedTextView(activity, 0,0, 0,0, 0,0, 0,0, "");
			waterMarkView .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
			childLayout.addView(waterMarkView);
			ViewGroup relativeLayout = new RelativeLayout(activity);
			LinearLayout contentLayout = new LinearLayout(activity);
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
			editWnd.topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
			contentLayout.addView(editWnd.topLayout);
			relativeLayout.addView(contentLayout);
			relativeLayout.addView(childLayout);
            if( waterMarkView != null ) AccessibilityUtils.DisableAccessibility( waterMarkView );
            AccessibilityUtils.DisableAccessibility( relativeLayout );

			return relativeLayout;
	}

	/**
	 * The content view's top minus the visible frame's top (the status bar): 200 and 80 give 120.
	 */
	public int getTitleBarHeight(){
		Rect rectgle= new Rect();
		Window window= activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight= rectgle.top;
		int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int TitleBarHeight= contentViewTop - StatusBarHeight;
		return TitleBarHeight;
	}

	public String getUpdate_url()
	{
		return updateUrl;
	}

	/**
	 * initProfile runs next, and a non-empty Mobile/license profile value then replaces the key
	 * given here.
	 */
	public void setLicenseKey( String license ){
		MyBuilderCoreView.licenseKey = license;
		initProfile();
	}

	public void setGCMListener( IGCMListener gcl ){
		gcmListener =gcl;
	}

	/**
	 * Reads the flag saved by the constructor's layout listener; it is false until some layout has
	 * seen a display cutout.
	 */
	public boolean hasNotch(int ignored) {
		try
		{
			SharedPreferences pref = activity.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
			return pref.getBoolean("HAS_NOTCH", false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public void InvalidateWaterMarkLayer()
	{
		if ( this.waterMarkView == null )
			return;
		waterMarkView.invalidate();
	}
	/**
	 * Stores the spec and clears the width. When the watermark is on and the view exists, a spec
	 * starting with "SHOW" in any case takes its width in points from the third '|' field,
	 * converted to twips and then display units, with 0 if that fails. Returns true only from that
	 * branch; an exception hides the view and returns false.
	 */
	public boolean SetWaterMarkData(String waterMarkSpec) {

		try {

			this.waterMarkText = waterMarkSpec;
			this.watermarkWidth = 0;

			if (watermarkEnabled && waterMarkView != null) {
				boolean bigshow = waterMarkSpec.toUpperCase().startsWith("SHOW");

				if (bigshow) {

					try {
						this.watermarkWidth = toDisplay( TwipConverter.intPointsToTwips( Integer.parseInt(waterMarkSpec.split("\\|")[2].trim()) ));
					}catch (Exception e1){
					}
					waterMarkView.setFromSpec(waterMarkSpec, this.watermarkWidth);
				} else {
					waterMarkView.hide();
				}

				return true;
			}

		} catch (Exception e) {
			if (watermarkEnabled)
			{
				if( waterMarkView != null) waterMarkView.hide();
			}
			
			D.err(e);
		}
		return false;
		
		
	}

	/**
	 * Prefers the platform's config_showNavigationBar resource; when it is missing, infers a bar
	 * when the device lacks a hardware Back or Home key.
	 */
	public static boolean HasNavigationBar(Context context) {
		boolean ret = false;
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			ret = context.getResources().getBoolean(id);
		} else {
			ret = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) ||
					!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		}

		return ret;
	}
}
