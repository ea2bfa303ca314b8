/*
 * Hosts either an Android WebView with a thin progress bar, or a paged document view, as a
 * positioned child inside the host layout of a grid control, and maps script property reads and
 * writes onto navigation, cookies, user agent and WebView settings. Content is first placed by
 * showContent, which drawIfVisible and checkCommand reach; OnUpdateView repositions it and
 * OnRemoveView detaches and pauses it. Cookie and user-agent changes made before the view is first
 * shown are queued, and loadCurrentUrl flushes them just before the first load. MiWebViewClient
 * and the chrome client turn page events, special URL schemes, file choosers and full-screen video
 * into editor events and Android intents, while ScriptBridge lets page script call back into the
 * control.
 */
package app.view2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.grid.ControlBase;
import app.grid2.EditWindow;
import app.drawable.ShapeDrawables;
import app.layout.RectBox;
import app.mink.DocViewBuilder;
import app.mink.LocationTracker;
import app.query.MacroScript;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.view.PageLayout;
import app.view.PageWebView;
import app.web.MinkScriptBridge;

import com.minkcomm.CMinkLogMan;
import com.dorvedex.DocRelativeLayout;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.MiScrollAdjuster;
import com.calralix.core.jcore.util.FileDownloader;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;
import com.calralix.viewer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class WebViewPanel extends ControlBase
{

    /**
     * Callback for the single-file chooser result delivered under request code 8991 in
     * onActivityResult; it is cleared after one use.
     */
    private ValueCallback uploadMessage;
    /**
     * Pending multi-file chooser callback, set by the chrome client's chooseFile and answered
     * under request code 8992 in onActivityResult, or with an empty array by resumeWebView.
     */
    private ValueCallback filePathCallback;
    /**
     * Source passed through CProfile.SetPath when loading; in document-view mode it is the
     * pipe-separated spec that createDocView parses.
     */
    public String url = "";
    /**
     * Inline HTML; when non-empty, loadUrl shows it instead of any URL.
     */
    public String htmlData = "";
    /**
     * When true, setLongClickBlocked installs a listener that consumes long clicks, which
     * suppresses the WebView's default long-press handling.
     */
    public boolean longClickBlocked = false;
    /**
     * When false, loadUrl sends the URL untouched; when true, appendEncodedQuery re-encodes its
     * query part first.
     */
    public boolean encodePostData = true;
    public String userAgentExtra = "";
    public Context2 hostWindow = null;
    private final String encoding = "UTF-8";
    /**
     * ID given to whichever view is placed in the host layout, web view or document view; a
     * findViewById lookup on it is how the code tests whether the content is attached.
     */
    int webViewId;
    int progressBarId;
    private ProgressBar progressBar;
    ConnectionHelper intentHandler;
    /**
     * A value of 1 makes setProgressVisible use a modal progress dialog; any other value uses the
     * horizontal bar in the layout.
     */
    int progressStyle = -1;
    boolean supportZoom = true;
    /**
     * When set, http and https navigations are handed to an ACTION_VIEW intent instead of loading
     * in the panel.
     */
    boolean openHttpExternally = false;
    boolean wideViewPort = false;
    boolean ignoreSslErrors = false;
    MiProgressDialog progressDialog = null;
    PageWebView webView = null;
    PageLayout docView = null;
    /**
     * Page-fit mode for the document view; it stays -1 until the docfit property is set, and
     * showContent only applies values above zero.
     */
    int pageFixMode = -1;
    MiWebViewClient webClient = null;
    MiScrollAdjuster scrollAdjuster = null;
    /**
     * Request body; when non-empty, loadUrl posts it instead of issuing a GET.
     */
    private String postData = "";
    /**
     * Last query string produced by encodeQuery; shouldOverrideUrlLoading reads it to answer
     * minkGetMapAddress.
     */
    private String encodedParams = "";
    /**
     * True once drawIfVisible has placed the content and false after OnRemoveView; while it is
     * false, checkCommand refuses to reload a view that already shows a real page.
     */
    boolean attached = false;
    boolean fitWidth = false;
    public String baseUrl = "";
    private String pendingUrl = "";
    private String pendingTitle = "";
    /**
     * Outer HTML of the last loaded page, filled asynchronously by ScriptBridge.getHtml and
     * emptied on each onPageStarted.
     */
    private String pageHtml = "";
    /**
     * Output location for a camera capture; onActivityResult substitutes it when the camera
     * returns no data URI.
     */
    private Uri cameraImageUri = null;
    WebSettingsHelper settingsHelper = null;
    /**
     * Set once showContent first adds the web view; before that, cookie and user-agent changes are
     * queued instead of applied.
     */
    boolean viewCreated = false;
    boolean pendingCookies = false;
    boolean pendingUserAgent = false;
    String pendingUserAgentSuffix = "";
    /**
     * Cookies queued by setCookie before the view exists; syncCookies writes them and replaces the
     * table.
     */
    Hashtable pendingCookieMap = new Hashtable();
    /**
     * Domain used for cookie reads and writes; when it is empty, the origin of the current page is
     * used.
     */
    String cookieDomain = "";

    /**
     * Takes the URL, HTML, flags and host window from source but builds a fresh WebView through
     * initWebView, so the two panels never share a view or its history.
     */
    public WebViewPanel(final WebViewPanel source) {
        super(source);
        this.url = source.url;
        this.htmlData = source.htmlData;
        this.windowEnabled = source.windowEnabled;
        this.htmlDataSet = source.htmlDataSet;
        this.useDocView = source.useDocView;
        this.hostWindow = source.hostWindow;
        this.initWebView();
    }

    /**
     * Disabling also hides the on-screen zoom buttons; the anonymous Runnable is invoked directly,
     * so all three settings change synchronously on the calling thread.
     */
    private void setZoomEnabled(boolean z) {
        if (this.webView == null) {
            return;
        }
        if (z) {
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
        } else {
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setBuiltInZoomControls(false);
            new Runnable() {
                @Override
                public void run() {
                    WebViewPanel.this.webView.getSettings().setDisplayZoomControls(false);
                }
            }.run();
        }
    }

    /**
     * Cuts the URL just after the first occurrence of its host, keeping scheme and host but
     * dropping port, path and query; a URL with host h, a port and a path comes back as its
     * scheme, "://" and h. A URL without a host, such as about:blank, leaves host null, so the
     * dereference throws and the input is logged and returned unchanged.
     */
    public static String originOf(final String url) {
        try {
            final URI uri = new URI(url);
            final String host = uri.getHost();
            final String substring = url.substring(0, url.indexOf(host) + host.length());
            return substring;
        }
        catch (Exception ex) {
            D.err(ex);
            return url;
        }
    }

    /**
     * The argument is not read: the stored URL, the WebView history and cache, the web databases
     * and all cookies are cleared.
     */
    @Override
    public boolean setFormat(final String s) {
        this.url = "";
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
        }
        this.clearWebData();
        return true;
    }

    /**
     * Returns false when there is no URL, or when the panel is detached but the WebView already
     * shows something other than about:blank. Otherwise it shows the content if its view was never
     * created, or rebuilds it through refreshContent.
     */
    @Override
    public boolean checkCommand(String s, final int n) {
        if (StringUtil.isEmptyString(this.url)) {
            return false;
        }
        if (!this.attached && this.webView != null && !"about:blank".equals(this.webView.getUrl())) {
            return false;
        }
        if (!this.useDocView && this.webView == null) {
            this.showContent();
            return true;
        }
        if (this.useDocView && this.docView == null) {
            this.showContent();
            return true;
        }
        this.refreshContent();
        return true;
    }

    /**
     * Before the view is first shown, the pair only goes into pendingCookieMap and syncCookies
     * writes it later; afterwards it is written at once as a name=value cookie for cookieDomain
     * or, if that is empty, for the current page's origin.
     */
    public void setCookie(final String name, final String value) {
        String domain = this.cookieDomain;
        if (domain == null || domain.isEmpty()) {
            domain = originOf(this.webView.getUrl());
        }
        if (!this.viewCreated) {
            this.pendingCookies = true;
            this.pendingCookieMap.put(name, value);
            return;
        }
        try {
            // createInstance has to run before onPageFinished calls
            // CookieSyncManager.getInstance().sync().
            CookieSyncManager.createInstance(this.webView.getContext());
            CookieManager.getInstance().setCookie(domain, name + "=" + value);
        }
        catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * Does nothing when isTrue() holds and the control is not selected. Otherwise, if the content
     * is not yet in the host layout, showContent adds it; a never-shown WebView first loads
     * about:blank and clears its cache, which is why canGoBack and goHistory refuse to step back
     * onto an about:blank entry.
     */
    @Override
    public void drawIfVisible(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        if (this.isTrue() && !this.isSelectedState()) {
            return;
        }
        super.drawIfVisible(canvasDrawer, rectBox);
        if (!this.useDocView && this.getHostLayout().findViewById(this.webViewId) == null) {
            if (!this.viewCreated) {
                this.webView.loadUrl("about:blank");
                this.webView.clearCache(true);
            }
            this.showContent();
        }
        else if (this.useDocView && (this.getHostLayout().findViewById(this.webViewId) == null || this.docView == null)) {
            this.showContent();
        }
        // Marks the content as placed; OnRemoveView resets this.
        this.attached = true;
    }

    /**
     * The caption acts only as a command: "reload", in any case and with surrounding spaces
     * ignored, reloads the page, and any other text does nothing.
     */
    @Override
    public void setCaption(final String caption) {
        if (caption != null && this.webView != null && !caption.isEmpty() && caption.trim().equalsIgnoreCase("reload")) {
            this.webView.reload();
        }
    }

    public void setCustomViewShown(final boolean customViewShown) {
        this.customViewShown = customViewShown;
    }

    @Override
    public Context2 getHostWindow() {
        return this.hostWindow;
    }

    public WebViewPanel(final Context2 hostWindow) {
        super(hostWindow);
        this.progressStyle = -1;
        this.supportZoom = true;
        this.openHttpExternally = false;
        this.wideViewPort = false;
        this.ignoreSslErrors = false;
        this.progressDialog = null;
        this.webView = null;
        this.docView = null;
        this.pageFixMode = -1;
        this.webClient = null;
        this.scrollAdjuster = null;
        this.postData = "";
        this.encodedParams = "";
        this.attached = false;
        this.fitWidth = false;
        this.baseUrl = "";
        this.pendingUrl = "";
        this.pendingTitle = "";
        this.pageHtml = "";
        this.cameraImageUri = null;
        this.settingsHelper = null;
        this.viewCreated = false;
        this.pendingCookies = false;
        this.pendingUserAgent = false;
        this.pendingUserAgentSuffix = "";
        this.pendingCookieMap = new Hashtable();
        this.cookieDomain = "";
        this.customViewShown = false;
        this.windowEnabled = true;
        this.htmlDataSet = false;
        this.useDocView = false;
        this.hostWindow = hostWindow;
        this.initWebView();
    }

    /**
     * Returns false when no WebView exists; steps counts history entries, and negative values go
     * back.
     */
    private boolean canNavigate(final int steps) {
        if (this.webView != null) {
            return this.webView.canGoBackOrForward(steps);
        }
        return false;
    }

    /**
     * Passing false installs null, which removes the consuming listener and restores default
     * long-press behavior.
     */
    private void setLongClickBlocked(final boolean longClickBlocked) {
        this.longClickBlocked = longClickBlocked;
        if (this.webView != null) {
            this.webView.setOnLongClickListener((View.OnLongClickListener)(longClickBlocked ? new View.OnLongClickListener() {
                public boolean onLongClick(final View view) {
                    return true;
                }
            } : null));
        }
    }

    /**
     * Unlike goHistory, this moves without checking whether the target entry is about:blank.
     */
    private void navigateHistory(final int steps) {
        if (this.webView != null) {
            this.webView.goBackOrForward(steps);
        }
    }

    /**
     * Names starting with '@' are first resolved through getPropertyInto. Plain URL returns the
     * stored URL, Text returns the captured page HTML (empty when no WebView exists), and any
     * other name yields an empty value.
     */
    @Override
    public VData getProperty(String substring, int code) {

        if (substring != null && substring.length() > 0 && substring.charAt(0) == '@') {
            final VData v = new VData();
            if (this.getPropertyInto(substring, v)) {
                return v;
            }
        }
        if (StringUtil.compareIgnoreCase(substring, "URL") == 0) {
            return new VData(this.url);
        }
        else if (StringUtil.compareIgnoreCase(substring, "Text") == 0) {
            if (this.webView == null) {
                return VData.Empty();
            }
            return new VData(this.pageHtml);
        }
        return VData.Empty();
    }


    @Override
    public boolean setProperty(final String str, final VData vData) {
        String substring = str.substring(1);
        if (str.indexOf(".") > 0) {
            substring = str.substring(1, str.indexOf("."));
        }

        if (MacroScript.propertyCode(substring) == 298) {
            this.setLongClickBlocked(vData.getM_b());
        }
        if (super.setProperty(str, vData)) {
            return true;
        }
        if (str.charAt(0) != '@') return false;

        // Codes 593 (user-agent suffix), 2306 (write one cookie), 2307 (cookie domain) and 2308
        // (clear cookies) are matched by number; other names are compared as text in the default
        // branch.
        switch (MacroScript.propertyCode(substring)) {
            case 593: {
                this.userAgentExtra = vData.getM_str();
                this.appendUserAgent(vData.getM_str());
                break;
            }
            case 2306: {
                // A cookie write without ".name" is accepted but changes nothing.
                if (str.indexOf(".") > 0) {
                    this.setCookie(str.substring(str.indexOf(".") + 1), vData.getM_str());
                    break;
                }
                break;
            }
            case 2307: {
                this.setCookieDomain(vData.getM_str());
                break;
            }
            case 2308: {
                this.clearCookies(vData.getM_str());
                break;
            }
            default: {
                // The sign of the count is forced, so 2 and -2 both move two entries back, and
                // goHistory never lands on about:blank.
                if (substring.equalsIgnoreCase("GoBack")) {
                    this.goHistory(-Math.abs(vData.getM_int()));
                    break;
                }

                else if (substring.equalsIgnoreCase("GoForward")) {
                    this.navigateHistory(Math.abs(vData.getM_int()));
                    break;
                }

                else if (substring.equalsIgnoreCase("DisableScroll")) {
                    this.webView.interactive = vData.getM_b();
                    break;
                }

                else if (substring.equalsIgnoreCase("docfit") && this.useDocView) {
                    if (this.docView != null) {
                        ((DocRelativeLayout)this.docView).setPageFixMode(vData.getM_int());
                    }
                    this.pageFixMode = vData.getM_int();
                    break;
                }

                else if (substring.equalsIgnoreCase("EncodeGetData")) {
                    this.encodePostData = vData.getM_b();
                    break;
                }

                else if (substring.equalsIgnoreCase("ProgressStyle")) {
                    this.progressStyle = vData.getM_int();
                    break;
                }
                else if (substring.equalsIgnoreCase("openhttp")) {
                    this.openHttpExternally = vData.getM_b();
                    break;
                }

                else if (substring.equalsIgnoreCase("Viewport") || substring.equalsIgnoreCase("A_Viewport")) {
                    // Stored as well as applied, so initWebView can reapply it to a newly built
                    // view.
                    this.wideViewPort = vData.getM_b();
                    if (this.webView != null) this.webView.getSettings().setUseWideViewPort(this.wideViewPort);
                    break;
                }

                else if (substring.equalsIgnoreCase("TextZoom") || substring.equalsIgnoreCase("A_TextZoom")) {
                    if (this.webView != null) this.webView.getSettings().setTextZoom(vData.getM_int());
                    break;
                }

                else if (substring.equalsIgnoreCase("Zoom") || substring.equalsIgnoreCase("A_Zoom")) {
                    this.supportZoom = vData.getM_b();
                    this.setZoomEnabled(this.supportZoom);
                    break;
                }

                else if (substring.equalsIgnoreCase("A_InitialScale")) {
                    // The A_ settings go through settingsHelper, which wraps the settings of the
                    // WebView created by initWebView.
                    this.settingsHelper.setInitialScale(vData.getM_int());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_SupportZoom")) {
                    this.settingsHelper.setZoomSupported(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_UseWideViewPort")) {
                    this.settingsHelper.setUseWideViewPort(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_JavaScriptEnabled")) {
                    this.settingsHelper.setJavaScriptEnabled(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_LightTouchEnabled")) {
                    this.settingsHelper.setLightTouchEnabled(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_BuiltInZoomControls")) {
                    this.settingsHelper.setSupportZoomEnabled(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_DefaultZoom")) {
                    this.settingsHelper.setDefaultZoom(vData.getM_int());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_TextSize")) {
                    this.settingsHelper.setTextSize(vData.getM_int());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_SupportMultipleWindows")) {
                    this.settingsHelper.setSupportMultipleWindows(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("A_LoadWithOverviewMode")) {
                    this.settingsHelper.setLoadWithOverviewMode(vData.getM_b());
                    break;
                }

                else if (substring.equalsIgnoreCase("FitWidth") || StringUtil.compareIgnoreCase(str, "FitWidth") == 0) {
                    this.fitWidth = vData.getM_b();
                    this.webView.setInitialScale(1);
                    this.webView.getSettings().setUseWideViewPort(true);
                    this.webView.getSettings().setLoadWithOverviewMode(true);
                    break;
                }

                else if (substring.equalsIgnoreCase("script")) {
                    // A javascript: string given here runs as script in the current page.
                    this.webView.loadUrl(vData.getM_str());
                }

                // Reached by names that match nothing, telling the caller the property was not
                // handled.
                return false;
            }
        }

        return true;
    }


    /**
     * Always reports success; the WebView is shown or made invisible only when hostWindow exists
     * and NoOpHooks.acceptAny accepts its handle.
     */
    @Override
    public boolean setEnabledFlag(final String name, final boolean enabled) {
        super.setEnabledFlag(name, enabled);
        if ((this.hostWindow != null) && NoOpHooks.acceptAny(Long.valueOf(this.hostWindow.GetSafeHwnd()))) {
            this.webView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
        return true;
    }

    /**
     * Any change just repositions the hosted view through OnUpdateView.
     */
    @Override
    public void refreshAfterChange(final boolean b) {
        this.OnUpdateView();
    }

    /**
     * Before the view is first shown, the suffix is only remembered, and loadCurrentUrl applies it
     * just before loading. Afterwards ";" and the suffix are appended to the current agent string,
     * so each call appends again; agent A with suffix S becomes "A;S".
     */
    public void appendUserAgent(final String suffix) {
        if (!this.viewCreated) {
            this.pendingUserAgent = true;
            this.pendingUserAgentSuffix = suffix;
            return;
        }
        if (this.webView != null) {
            try {
                final WebSettings settings = this.webView.getSettings();
                settings.setUserAgentString(new StringBuffer(settings.getUserAgentString()).append(";" + suffix).toString());
            }
            catch (Exception ex) {
                D.err(ex);
            }
            this.pendingUserAgent = false;
        }
    }

    /**
     * Builds a document view from the spec domain|documentId|type[|cacheDays]; an empty spec, or
     * one with fewer than three fields, gives null. For "d|42|P|7" it requests document 42 with
     * type 'P' and a cacheDays of 7, while a non-numeric fourth field leaves cacheDays at 0.
     */
    private PageLayout createDocView(final String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        final String[] split = url.split("\\|");
        if (split == null || split.length < 3) {
            return null;
        }
        final String domain = split[0];
        final String connectorDomain = this.getConnectorDomain();
        final String serviceName = this.getServiceName();
        int cacheDays = 0;
        if (split.length > 3 && CMinkUtils.isNumber(split[3])) {
            cacheDays = Integer.parseInt(split[3]);
        }
        final String documentId = split[1];
        final char requestType = split[2].charAt(0);
        final PageLayout newView = DocViewBuilder.create(editWnd.getJContext().getContext(), this);
        this.scrollAdjuster = new MiScrollAdjuster(this.editWnd);
        // The TypedArray must be recycled once its resource ID has been read, which happens right
        // after OnCreateEx.
        final TypedArray styledAttrs = this.editWnd.getContext().obtainStyledAttributes(R.styleable.Document_View_Gallay_Back);
        newView.OnCreateEx(
                styledAttrs.getResourceId(R.styleable.Document_View_Gallay_Back_android_galleryItemBackground, 0),
                R.drawable.docviewempty_thumbs,
                domain,
                connectorDomain,
                serviceName,
                cacheDays,
                true,
                1,
                this.scrollAdjuster
        );
        styledAttrs.recycle();
        // The request is issued at once, so the view starts loading before any layout holds it.
        newView.Request(requestType, documentId, "Android");

        return newView;
    }

    /**
     * Base-class properties win; after that, only '@' names are handled. A recognized name returns
     * true even when nothing could be read; with no WebView, the user-agent query leaves vData
     * untouched.
     */
    @Override
    public boolean getPropertyInto(final String s, final VData vData) {
        if (super.getPropertyInto(s, vData)) {
            return true;
        }
        if (s == null) {
            return false;
        }
        if (s.charAt(0) != '@') {
            return false;
        }
        String substring = s.substring(1);
        if (s.indexOf(".") > 0) {
            substring = s.substring(1, s.indexOf("."));
        }


        switch (MacroScript.propertyCode(substring)) {
            case 593: {
                if (this.webView != null) {
                    vData.operatorSet(this.webView.getSettings().getUserAgentString());
                }
                return true;
            }
            case 2306: {
                // "@X" without a dot reads the full cookie string, and "@X.sid" reads only the
                // value of cookie sid.
                final String str = (s.indexOf(".") == -1) ? "" : s.substring(s.indexOf(".") + 1);
                vData.operatorSet(this.getCookie(str));
                return true;
            }
            // Code 421 reports whether the panel uses a document view instead of a WebView.
            case 421: {
                vData.setVal(this.useDocView);
                return true;
            }
            default: {
                if (substring.equalsIgnoreCase("CanGoBack")) {
                    vData.operatorSet(this.canGoBack());
                    return true;
                }
                else if (substring.equalsIgnoreCase("CanGoForward")) {
                    // CanGoForward checks one step forward without the about:blank filter that
                    // CanGoBack applies.
                    vData.operatorSet(this.canNavigate(1));
                    return true;
                }
                else if (substring.equalsIgnoreCase("docfit") && this.useDocView) {
                    if (this.docView != null) {
                        vData.operatorSet(((DocRelativeLayout)this.docView).getPageFixMode());
                    }
                    return true;
                }
                else if (substring.equalsIgnoreCase("EncodePostData")) {
                    vData.operatorSet(this.encodePostData);
                    return true;
                }
                else {
                    if (substring.equalsIgnoreCase("Text")) {
                        vData.operatorSet(this.pageHtml);
                        return true;
                    }
                    return false;
                }
            }
        }
    }

    /**
     * With a host window the edit is simply accepted; without one, starting an edit runs the
     * control's action.
     */
    @Override
    public boolean beginEdit(final int n) {
        if (!super.beginEdit(n)) {
            return false;
        }
        if (this.hostWindow != null) {
            return true;
        }
        return this.executeAction();
    }

    /**
     * Returns "" when the page has no URL or no cookies exist for the domain, and with an empty
     * name it returns the whole cookie header. Otherwise the header is split on ';', names are
     * trimmed and the last match wins with its value untrimmed: for "a=1; b=2" and name b it
     * returns "2". A name that is not present gives null.
     */
    public String getCookie(final String str) {
        CookieSyncManager.createInstance(this.webView.getContext());
        final CookieManager instance = CookieManager.getInstance();
        String url = this.webView.getUrl();
        if (url == null || this.webView.getUrl().isEmpty()) {
            return "";
        }
        url = this.cookieDomain;
        if (url == null || url.isEmpty()) {
            url = originOf(this.webView.getUrl());
        }
        final String cookie = instance.getCookie(url);
        if (cookie == null) {
            return "";
        }
        if (str.isEmpty()) {
            return cookie;
        }
        String substring = null;
        final String[] split = cookie.split("[;]");
        for (int length = split.length, i = 0; i < length; ++i) {
            final String s = split[i];
            final int eq = s.indexOf(61);
            if (eq >= 0 && s.substring(0, eq).trim().equals(str)) {
                substring = s.substring(eq + 1);
            }
        }
        return substring;
    }

    /**
     * In dialog style (1), showing replaces any open dialog with a new one labeled by the query
     * text, and hiding dismisses it only when its label is the same String instance as the current
     * query text. Any other style toggles the progress bar between visible and gone.
     */
    public void setProgressVisible(final boolean visible) {
        if (this.progressStyle == 1) {
            if (visible) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                (this.progressDialog = SystemUtil.showProgressDialog(this.getEditWnd(), this.getQueryText())).show();
            }
            else if (this.progressDialog != null && this.progressDialog.label == this.getQueryText()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            return;
        }
        if (this.progressBar == null) {
            return;
        }
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches on the request code: 8991 answers the single-file callback, 8992 the chooser
     * started by chooseFile, and 8993 injects a picked file into the page. Every exception here is
     * swallowed.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        final int requestSelectFile = 8991;
        try {
            if (requestCode == requestSelectFile) {
                if (this.uploadMessage == null) {
                    return;
                }
                Uri data = null;
                // A cancelled or empty result hands null to the page, so its upload request still
                // completes.
                if (intent != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        data = intent.getData();
                    }
                }
                this.uploadMessage.onReceiveValue(data);
                this.uploadMessage = null;
            }
            else if (requestCode == 8992) {
                if (this.filePathCallback == null) {
                    return;
                }
                D.w("====================== activityre " + requestCode + " : " + resultCode + " data");
                if (resultCode == Activity.RESULT_OK) {
                    // A camera capture returns no data URI here, so the prepared cameraImageUri is
                    // put into the intent for parseResult to return.
                    if (intent == null) {
                        intent = new Intent();
                    }
                    if (intent.getData() == null) {
                        intent.setData(this.cameraImageUri);
                    }
                    this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                }
                else {
                    // Any result other than RESULT_OK answers with null, which the page treats as
                    // a cancelled chooser.
                    this.filePathCallback.onReceiveValue(null);
                }
                this.filePathCallback = null;
            }
            else if (requestCode == 8993 && resultCode == Activity.RESULT_OK && intent != null) {
                final Uri pickedUri = intent.getData();
                // Reads the picked file off the UI thread and hands it to the page as base64
                new AsyncTask<Uri, Uri, String>() {
                    protected String doInBackground(final Uri... uris) {
                        final String mimeType = WebViewPanel.this.getMimeType(uris[0]);
                        // The result is a javascript: URL that calls fromLorsaNix with the MIME
                        // type and the base64 data; onPostExecute loads it on the main thread.
                        return "javascript:fromLorsaNix('" + mimeType + "', '" + WebViewPanel.this.encodeFileBase64(WebViewPanel.this.uriToFile(uris[0])) + "');";
                    }

                    protected void onPostExecute(final String script) {
                        WebViewPanel.this.webView.loadUrl(script);
                    }
                }.execute(new Uri[] { pickedUri });
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Moves only when WebView allows the step and the target entry is not about:blank, so the
     * blank page loaded before first display is never revisited. Errors, such as a target index
     * outside the list, are logged.
     */
    public void goHistory(final int steps) {
        try {
            final WebBackForwardList copyBackForwardList = this.webView.copyBackForwardList();
            final int currentIndex = copyBackForwardList.getCurrentIndex();
            if (this.webView.canGoBackOrForward(steps) && !copyBackForwardList.getItemAtIndex(currentIndex + steps).getUrl().equals("about:blank")) {
                this.webView.goBackOrForward(steps);
            }
        }
        catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * A content URI is resolved through the _data column of the content resolver, and an empty
     * cursor or a missing column gives an empty path. Other schemes use the URI path as it is.
     */
    private File uriToFile(final Uri uri) {
        final String[] projection = { "_data" };
        String path;
        if (uri.getScheme().equalsIgnoreCase("content")) {
            final Cursor query = this.getEditWnd().activity.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
            if (query.moveToFirst()) {
                final int column = query.getColumnIndex("_data");
                path = column >= 0 ? query.getString(column) : "";
            }
            else {
                path = "";
            }
        }
        else {
            path = uri.getPath();
        }
        return new File(path);
    }

    /**
     * Shows or hides the WebView when one exists, and the document view otherwise; hiding uses
     * INVISIBLE, so the layout keeps its space.
     */
    @Override
    public void applyVisibility(final boolean visible) {
        View view = this.webView;
        if (view == null && this.docView == null) {
            return;
        }
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
                return;
            }
        }
        else {
            view = this.docView;
            if (view == null) {
                return;
            }
            if (visible) {
                view.setVisibility(View.VISIBLE);
                return;
            }
        }
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * After the base fields comes a short of flags: bit 0x1 means a serialized URL follows, and
     * bit 0x2 switches the panel to document-view mode.
     */
    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        final int flags = binaryReader.readShort();
        if ((flags & 0x1) != 0x0) {
            this.url = CIO.Serialize(binaryReader);
        }
        if ((flags & 0x2) != 0x0) {
            this.useDocView = true;
        }
    }

    /**
     * Names starting with '@' are routed to setProperty. URL stores the value and runs the action,
     * unless bit 0x100 of n is set while a URL is already present, in which case it is refused.
     * Text replaces the inline HTML under the same hostWindow gate as setEnabledFlag and loads it
     * at once if the WebView exists. PostData and FitWidth are only stored and take effect on the
     * next load or showContent.
     */
    @Override
    public boolean setPropertyValue(final String s, final VData vData, final int n) {
        if (s != null && s.charAt(0) == '@') {
            return setProperty(s, vData);
        }
        if (StringUtil.compareIgnoreCase(s, "URL") == 0) {
            if ((n & 0x100) != 0x0 && !StringUtil.isEmptyString(this.url)) {
                return false;
            }
            this.url = vData.getM_str();
            this.executeAction();
            return true;
        }
        else if (StringUtil.compareIgnoreCase(s, "Text") == 0) {
            if ((this.hostWindow != null) && NoOpHooks.acceptAny(Long.valueOf(this.hostWindow.GetSafeHwnd()))) {
                this.htmlData = vData.getM_str();
                this.htmlDataSet = true;
                if (this.webView != null) {
                    this.loadHtmlData();
                }
                return true;
            }
            return false;
        }
        else {
            if (StringUtil.compareIgnoreCase(s, "PostData") == 0) {
                this.postData = vData.getM_str();
                return true;
            }
            if (StringUtil.compareIgnoreCase(s, "FitWidth") == 0) {
                this.fitWidth = vData.getM_b();
                return true;
            }
            return false;
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns it Base64-encoded with default
     * flags; any I/O error is printed and yields "".
     */
    public String encodeFileBase64(final File file) {
        String s = "";
        try {
            final FileInputStream fileInputStream = new FileInputStream(file);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] array = new byte[1024];
            while (true) {
                final int read = fileInputStream.read(array);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(array, 0, read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            s = new String(Base64.encodeToString(byteArray, 0));
            fileInputStream.close();
            byteArrayOutputStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * MIME type as reported by the activity's content resolver.
     */
    public String getMimeType(final Uri uri) {
        return this.getEditWnd().activity.getContentResolver().getType(uri);
    }

    /**
     * Drops empty strings and nulls; getServiceName uses it so the gap after the scheme's "//"
     * does not count as a segment.
     */
    private String[] removeEmpty(final String[] array) {
        final List list = new ArrayList(Arrays.asList(array));
        list.removeAll(Arrays.asList("", null));
        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Writes every queued cookie for cookieDomain or the current origin, then empties the queue;
     * loadCurrentUrl calls it before loading so the request carries the cookies.
     */
    private void syncCookies() {

        String domain = this.cookieDomain;
        if (domain == null || domain.isEmpty()) {
            domain = originOf(this.webView.getUrl());
        }
        final Enumeration<String> keys = (Enumeration<String>)this.pendingCookieMap.keys();
        while (keys.hasMoreElements()) {
            final String name = keys.nextElement().toString();
            CookieSyncManager.createInstance(this.webView.getContext());
            CookieManager.getInstance().setCookie(domain, name + "=" + (String)this.pendingCookieMap.get(name));
        }
        this.pendingCookies = false;
        this.pendingCookieMap = new Hashtable();
    }

    /**
     * Builds the WebView and its progress bar with fresh view IDs and installs the clients and
     * listeners. Settings are applied once here, and property setters later change the same
     * settings object directly or through settingsHelper.
     */
    private void initWebView() {
        webView = new PageWebView(this.getEditWnd().getJContext().getContext(), this);
        setLongClickBlocked(longClickBlocked);

        // chromeClient is a field initializer, so it already exists when the constructors call
        // this method.
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setContentDescription("LorsaNixWebView " + this.getQueryText());
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(33554432);
        this.webView.setScrollbarFadingEnabled(true);
        // Page script reaches ScriptBridge as window.Android, and onPageFinished relies on that
        // name to capture the HTML.
        this.webView.addJavascriptInterface(new ScriptBridge(), "Android");
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setTextZoom(100);
        this.webView.getSettings().setMixedContentMode(0);
        // Overrides the unconditional setSupportZoom(true) above according to supportZoom.
        this.setZoomEnabled(this.supportZoom);

        if (this.wideViewPort) {
            this.webView.getSettings().setUseWideViewPort(this.wideViewPort);
        }

        webViewId = ShapeDrawables.nextViewId();
        this.webView.setId(webViewId);
        // A horizontal bar with a maximum of 100 matches the percent values that onProgressChanged
        // reports.
        progressBar = new ProgressBar(this.getEditWnd().getJContext().getContext(), null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgressDrawable(this.getEditWnd().getJContext().getContext().getResources().getDrawable(R.drawable.progress_bar_h));
        progressBarId = ShapeDrawables.nextViewId();
        this.progressBar.setId(progressBarId);

        this.progressBar.setMax(100);

        // Looked up by reflection; if the method cannot be found or called, the error is logged
        // and setup continues.
        Class<?> clazz = this.webView.getSettings().getClass();
        try {
            Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(this.webView.getSettings(), true);
            }
        }
        catch (Exception ex) {
            D.err(ex);
        }

        this.webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                if ((action == 0 || action == 1) && !view.hasFocus()) {
                    view.requestFocus();
                }
                return false;
            }
        });
        // MiWebViewClient's constructor needs gpsListener, which as a field initializer is already
        // set at this point.
        this.settingsHelper = new WebSettingsHelper(this.webView.getSettings());
        this.webClient = new MiWebViewClient();
        this.webView.setWebViewClient(this.webClient);

        // Downloads go to the public Downloads directory under a file name taken from the URL,
        // with FileDownloader showing a dialog.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
                final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/" + FileDownloader.getFileNameFromUrl(url);
                FileDownloader.downloadWithDialog(WebViewPanel.this.getEditWnd(), url, filePath);

            }
        });
        // Resets EditWindow.elapsedMillis on every touch of the page; returning false leaves the
        // touch to WebView.
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                WebViewPanel.this.getEditWnd();
                EditWindow.elapsedMillis = 0;
                return false;
            }
        });

        this.webView.setAccessibilityDelegate(new View.AccessibilityDelegate());
    }

    /**
     * For a document view a replacement is built first, and a failure keeps the old one; a WebView
     * is reloaded in place. The content is then removed and shown again, which re-adds it at its
     * current bounds.
     */
    private void refreshContent() {
        PageLayout docView = null;

        try {
            if (this.useDocView && this.docView != null) {
                docView = this.createDocView(this.url);
            }
            else if (!this.useDocView) {
                if (this.webView != null) this.loadCurrentUrl();
            }
        }
        catch (Exception ex) {
            D.err(ex);
            docView = null;
        }
        this.OnRemoveView();
        if (docView != null) this.docView = docView;
        this.showContent();
    }

    private void loadCurrentUrl() {

        String setPath = CProfile.SetPath(this.url);
        if (setPath != null && !setPath.startsWith("http") && !setPath.trim().startsWith("<")) {
            setPath = "file://" + setPath;
        }
        if (setPath != null && !setPath.isEmpty()) {
            if (this.pendingCookies) {
                this.syncCookies();
            }
            if (this.pendingUserAgent) this.appendUserAgent(this.pendingUserAgentSuffix);
            this.loadUrl(setPath);
        }
    }

    /**
     * Takes the third path segment of the connector URL: for one whose path is /a/b/c, splitting
     * on '/' gives the scheme, "", the host, a, b and c, so index 3 is a. A missing URL or too few
     * segments give "".
     */
    private String getConnectorDomain() {
        String substring = "";
        final String minkConnectorUrl = GlobalCommonData.instance().getMinkConnectorUrl();
        if (minkConnectorUrl != null) {
            try {
                substring = minkConnectorUrl.split("/")[3];
            }
            catch (Exception ex) {
                CMinkLogMan.WriteT(" getDomainMore() error :: " + ex.toString());
                return substring;
            }
        }
        return substring;
    }

    /**
     * Uses the same connector URL with empty segments removed, which leaves the scheme, host, a, b
     * and c, so index 4 is c. With fewer segments the exception is logged and "minkSvc" is kept.
     */
    private String getServiceName() {
        String s = "minkSvc";
        final String minkConnectorUrl = GlobalCommonData.instance().getMinkConnectorUrl();
        if (minkConnectorUrl != null) {
            try {
                s = removeEmpty(minkConnectorUrl.split("/"))[4];
            }
            catch (Exception ex) {
                CMinkLogMan.WriteT(" getSvcName() error :: " + ex.toString());
                return s;
            }
        }
        return s;
    }

    /**
     * Removes every stored cookie, not only those of one domain.
     */
    private void clearCookies(final String s) {
        try {
            CookieManager.getInstance().removeAllCookie();
        }
        catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * Rebuilds an a=b&c=d query with each value URL-encoded and the keys left as they are; pairs
     * without '=' pass through unchanged. For "q=a b&x" it gives "q=a+b&x", and "k=x=y" becomes
     * "k=x%3Dy" because only the first '=' splits. The result is also stored in encodedParams.
     */
    private String encodeQuery(final String query) {
        int needsSeparator = 0;
        final StringBuilder sb = new StringBuilder();
        final String[] split = query.split("&");
        int eqPos = 0;
        try {
            for (int length = split.length, i = 0; i < length; ++i) {
                final String pair = split[i];
                if (needsSeparator != 0) {
                    sb.append("&");
                }
                eqPos = pair.indexOf(61);
                if (eqPos < 0) {
                    sb.append(pair);
                    needsSeparator = 1;
                    continue;
                }
                sb.append(pair.substring(0, eqPos));
                sb.append("=");
                sb.append(URLEncoder.encode(pair.substring(eqPos + 1)));
                needsSeparator = 1;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.encodedParams = sb.toString();
        return sb.toString();
    }

    /**
     * Splits at the first '?' (63); a URL with no '?' is returned as it is, and a trailing '?'
     * with nothing after it is dropped.
     */
    private String appendEncodedQuery(final String url) {
        final StringBuilder sb = new StringBuilder();
        final int queryStart = url.indexOf(63);
        if (queryStart < 0) {
            return url;
        }
        sb.append(url.substring(0, queryStart));
        if (url.length() > queryStart + 1) {
            sb.append("?");
            sb.append(this.encodeQuery(url.substring(queryStart + 1)));
        }
        return sb.toString();
    }

    /**
     * A document view just leaves the layout. For a WebView, the view and its progress bar are
     * removed, GPS tracking stops and the page is paused, and the instance is kept so showContent
     * can reuse it.
     */
    @Override
    public void OnRemoveView() {
        if (this.webView == null && this.docView == null && this.webView == null) {
            return;
        }
        try {
            if (this.useDocView && this.docView != null) {
                if (this.getHostLayout() != null) {
                    this.getHostLayout().removeView(this.docView);
                }
            }
            else {
                if (this.webView == null) {
                    return;
                }
                if (this.getHostLayout() != null) {
                    this.getHostLayout().removeView(this.webView);
                }
                if (this.getHostLayout() != null) {
                    this.getHostLayout().removeView(this.progressBar);
                }
                if (this.webClient != null) {
                    this.webClient.releaseGps();
                }
                this.webView.onPause();
            }
            this.attached = false;
        }
        catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * Moves the attached content to the control's current display rectangle, and does nothing when
     * the view is disabled, hidden or not in the layout. x is rect.left minus the display offset
     * plus the editor scroll, so left 300, posX 100 and scrollX 50 give 250; the progress bar sits
     * at the same point and is 2 pixels tall.
     */
    @Override
    public void OnUpdateView() {
        if (this.webView == null && this.docView == null && this.webView == null) {
            return;
        }
        final Rect rect = MyBuilderCoreView.toDisplay(this.getBounds()).getRect();

        Point2 point2 = getDisplaySize();
        if (this.useDocView && this.docView != null) {
            if (!this.docView.isEnabled() || !this.docView.isShown()) {
                return;
            }
            // showContent gives the document view webViewId, so this lookup tests whether it is
            // attached.
            if (this.getHostLayout().findViewById(webViewId) == null) {
                return;
            }
            this.getHostLayout().updateViewLayout(this.docView, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - point2.posX + (int) this.editWnd.scrollX, rect.top - point2.posY + (int) this.editWnd.scrollY));
        }
        else {
            if (this.webView == null) {
                return;
            }
            if (this.webView.isEnabled() && this.webView.isShown() &&
                    this.getHostLayout().findViewById(webViewId) != null) {
                this.getHostLayout().updateViewLayout(this.webView,
                        new AbsoluteLayout.LayoutParams(rect.width(),
                                rect.height(), rect.left - point2.posX
                                + (int)this.editWnd.scrollX,
                                rect.top - point2.posY
                                        + (int)this.editWnd.scrollY));
            }
            if (this.progressBar == null || !this.progressBar.isEnabled()) {
                return;
            }
            if (this.getHostLayout().findViewById(progressBarId) == null) {
                return;
            }
            this.getHostLayout().updateViewLayout(this.progressBar, new AbsoluteLayout.LayoutParams(rect.width(), 2, rect.left - point2.posX + (int) this.editWnd.scrollX, rect.top - point2.posY + (int) this.editWnd.scrollY));
        }
    }

    @Override
    public int getTypeCode() {
        return 49;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * True only when a previous entry exists and is not about:blank, the same rule goHistory uses,
     * so the blank page loaded before first display does not count as history.
     */
    public boolean canGoBack() {
        try {
            final WebBackForwardList copyBackForwardList = this.webView.copyBackForwardList();
            final int currentIndex = copyBackForwardList.getCurrentIndex();
            if (this.webView.canGoBackOrForward(-1) && !copyBackForwardList.getItemAtIndex(currentIndex - 1).getUrl().equals("about:blank")) {
                return true;
            }
        }
        catch (Exception ex) {
            D.err(ex);
        }
        return false;
    }

    @Override
    public boolean isEnabledBase() {
        return false;
    }

    /**
     * Deletes the WebView database files and all cookies, and returns false if any step throws.
     */
    public boolean clearWebData() {
        try {
            this.getEditWnd().getJContext().getContext().deleteDatabase("webview.db");
            this.getEditWnd().getJContext().getContext().deleteDatabase("webviewCache.db");
            CookieManager.getInstance().removeAllCookie();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Attaches the content to the host layout at the control's display rectangle. A document view
     * is rebuilt on every call and given a new ID; a WebView is added only when it is not already
     * present, with the progress bar over its top 5 pixels.
     */
    public void showContent() {
        if (this.webView == null) {
            this.initWebView();
        }
        Rect rect = MyBuilderCoreView.toDisplay(this.getBounds()).getRect();
        Point2 point2 = getDisplaySize();
        if (this.useDocView) {
            try {
                this.docView = this.createDocView(this.url);
                webViewId = ShapeDrawables.nextViewId();
                this.docView.setId(webViewId);

                if (this.docView != null) {
                    if (this.pageFixMode > 0) {
                        ((DocRelativeLayout)this.docView).setPageFixMode(this.pageFixMode);
                    }
                    if (this.getHostLayout() != null) {
                        this.getHostLayout().addView(this.docView, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - point2.posX + (int) this.editWnd.scrollX, rect.top - point2.posY + (int) this.editWnd.scrollY));
                    }

                    // Keeps the parent container from intercepting touches, so the document view
                    // receives its own gestures.
                    hostWindow.container.requestDisallowInterceptTouchEvent(true);
                }
            }
            catch (Exception ex) {
                D.err(ex);
            }
            return;
        }
        if (this.webView == null) {
            return;
        }
        if (this.fitWidth) {
            this.webView.setInitialScale(1);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
        }
        try {
            if (this.getHostLayout() != null && this.getHostLayout().findViewById(webViewId) == null) {
                try {
                    this.webView.onResume();
                }
                catch (Exception ex) {}
                try {
                    this.webView.onResume();
                    // A view can have only one parent, so views left in an earlier layout are
                    // detached before addView.
                    if (this.webView.getParent() != null) {
                        ((ViewGroup)this.webView.getParent()).removeView(this.webView);
                    }
                    if (this.progressBar.getParent() != null) {
                        ((ViewGroup)this.progressBar.getParent()).removeView(this.progressBar);
                    }
                }
                catch (Exception ex) {}

                this.getHostLayout().addView(this.webView, new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left - point2.posX + (int) this.editWnd.scrollX, rect.top - point2.posY + (int) this.editWnd.scrollY));
                this.getHostLayout().addView(this.progressBar, new AbsoluteLayout.LayoutParams(rect.width(), 5, rect.left - point2.posX + (int) this.editWnd.scrollX, rect.top - point2.posY + (int) this.editWnd.scrollY));
                // The first placement loads the URL; a later re-attachment only resumes the paused
                // page, keeping its state and answering any pending file chooser.
                if (!this.viewCreated) this.loadCurrentUrl();
                else this.resumeWebView();
                this.viewCreated = true;
            }
            else {
                // The view is already attached, so the URL is simply loaded again.
                this.loadCurrentUrl();
            }
        }
        catch (Exception ex) {
            D.err(ex);
        }
    }

    /**
     * The dirty state mirrors windowEnabled.
     */
    @Override
    public boolean isDirty() {
        return this.windowEnabled;
    }

    /**
     * Feeds a location fix from LocationTracker into the page by calling its
     * callGPSCurrentPosition function with the coordinates as strings.
     */
    LocationTracker.LocationCallback gpsListener = new LocationTracker.LocationCallback() {
        @Override
        public void callGPSCurrentPosition(String coor, Double lat, Double lon) {
            WebViewPanel.this.webView.loadUrl("javascript:callGPSCurrentPosition( '" + coor + "' , '" + lat + "' , '" + lon + "' )");
        }
    };
    /**
     * Handles file choosers, full-screen custom views, JavaScript dialogs, permission prompts and
     * load progress for the WebView; as a field initializer, each panel gets its own instance.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        // Captured when the panel is constructed.
        private Activity activity = WebViewPanel.this.getEditWnd().activity;
        private View customView;
        private final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -1);
        private FrameLayout customContainer;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;

        // Replaces any older pending callback, then offers an image picker with the camera as an
        // extra choice, and the camera writes to a new mb_<millis>.jpg in the documents directory.
        // Request code 8992 routes the result back through onActivityResult.
        public boolean chooseFile(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (WebViewPanel.this.filePathCallback != null) {
                WebViewPanel.this.filePathCallback = null;
            }
            WebViewPanel.this.filePathCallback = filePathCallback;
            File file = new File(CProfile.myDocumentsDir + MyBuilderCoreView.DEL_ANDROID + "mb_" + System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= 24) {
                WebViewPanel.this.cameraImageUri = FileProvider.getUriForFile(WebViewPanel.this.editWnd.activity, WebViewPanel.this.editWnd.activity.getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                WebViewPanel.this.cameraImageUri = Uri.fromFile(file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, WebViewPanel.this.cameraImageUri);
            Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
            pickIntent.addCategory("android.intent.category.OPENABLE");
            pickIntent.setType("image/*");
            Intent createChooser = Intent.createChooser(pickIntent, "Image Chooser");
            createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{intent});
            WebViewPanel.this.getEditWnd().activity.startActivityForResult(createChooser, 8992);
            return true;
        }

        @Override
        public void onShowCustomView(View view, int i, CustomViewCallback customViewCallback) {
            // This overload ignores its orientation argument and delegates to the two-argument
            // version.
            onShowCustomView(view, customViewCallback);
        }

        // Sets or clears the window's fullscreen flag (the mask clears the same bit the other
        // branch sets) and records the state for isCustomViewShown.
        private void setFullscreen(final boolean fullscreen) {
            final Window window = this.activity.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            if (fullscreen) {
                attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                attributes.flags &= 0xFFFFFBFF;
                if (this.customView != null) {
                    this.customView.setSystemUiVisibility(0);
                }
            }
            window.setAttributes(attributes);
            WebViewPanel.this.setCustomViewShown(fullscreen);
        }

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
            // Only one custom view can be shown at a time, so a second request is refused by
            // reporting it hidden at once.
            if (this.customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            // Saves the requested orientation so onHideCustomView can restore it.
            this.originalOrientation = this.activity.getRequestedOrientation();
            WebViewPanel.this.getEditWnd().activity.setRequestedOrientation(4);
            // The view is wrapped in a black frame that swallows touches and is laid over the
            // whole decor view.
            final FrameLayout frameLayout = (FrameLayout)this.activity.getWindow().getDecorView();
            (this.customContainer = new FullScreenFrame((Context)this.activity)).addView(view, this.containerParams);
            frameLayout.addView(this.customContainer, this.containerParams);
            this.customView = view;
            this.setFullscreen(true);
            this.customViewCallback = customViewCallback;
            super.onShowCustomView(view, customViewCallback);
        }

        // A page that closes its window steps the WebView back one entry instead.
        @Override
        public void onCloseWindow(final WebView webView) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }

        @Override
        public void onHideCustomView() {
            // Undoes onShowCustomView in reverse: leave fullscreen, remove the frame, notify the
            // page, then restore the saved orientation.
            if (this.customView == null) {
                return;
            }
            this.setFullscreen(false);
            ((FrameLayout)this.activity.getWindow().getDecorView()).removeView(this.customContainer);
            this.customContainer = null;
            this.customView = null;
            this.customViewCallback.onCustomViewHidden();
            this.activity.setRequestedOrientation(this.originalOrientation);
        }

        // The message appears in a dialog that cannot be cancelled, so the script always resumes
        // through confirm.
        @Override
        public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {

            new AlertDialog.Builder(WebViewPanel.this.getEditWnd().getJContext().getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            jsResult.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(final WebView webView, final String url, final String message, final JsResult jsResult) {
            return super.onJsBeforeUnload(webView, url, message, jsResult);
        }

        // Yes confirms and No cancels; the dialog cannot be dismissed any other way, so the page
        // always gets an answer.
        @Override
        public boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult jsResult) {

            new AlertDialog.Builder(webView.getContext())
                    .setMessage(message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            jsResult.confirm();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            jsResult.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        // Shows the origin and the requested resources; Yes grants all of them at once, and No
        // denies the whole request.
        @Override
        public void onPermissionRequest(final PermissionRequest permissionRequest) {
            new AlertDialog.Builder(WebViewPanel.this.getEditWnd().getJContext().getContext())
                    .setMessage(permissionRequest.getOrigin() + "\n" + Arrays.toString(permissionRequest.getResources()))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            permissionRequest.grant(permissionRequest.getResources());
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int n) {
                            permissionRequest.deny();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

        // In dialog style the bar is left alone; otherwise it shows while loading and disappears
        // at 100.
        @Override
        public void onProgressChanged(final WebView webView, final int progress) {
            if (WebViewPanel.this.progressStyle == 1) {
                return;
            }
            if (progress < 100) {
                WebViewPanel.this.progressBar.setVisibility(View.VISIBLE);
            }
            else if (progress == 100) {
                WebViewPanel.this.progressBar.setVisibility(View.GONE);
            }
            WebViewPanel.this.progressBar.setProgress(progress);
        }

        // chooseFile always starts the chooser, so returning true tells WebView the callback will
        // be answered later.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            chooseFile(webView, valueCallback, fileChooserParams);
            return true;
        }

        // Black full-screen host for custom (video) views that swallows touches
        class FullScreenFrame extends FrameLayout
        {
            public FullScreenFrame(final Context context) {
                super(context);
                this.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
            }

            @Override
            public boolean onTouchEvent(final MotionEvent motionEvent) {
                return true;
            }
        }
    };
    /**
     * Returned by isDirty and pushed to the host window by setModified.
     */
    public boolean windowEnabled = true;
    public boolean htmlDataSet = false;
    /**
     * True when the content is a document view built from a pipe-separated spec instead of a
     * WebView; readFrom sets it from flag bit 0x2.
     */
    public boolean useDocView = false;
    /**
     * Set by the chrome client's setFullscreen while a full-screen custom view is shown.
     */
    private boolean customViewShown = false;

    public boolean isCustomViewShown() {
        return this.customViewShown;
    }

    /**
     * Reports page start and finish as editor events, captures the page HTML and intercepts
     * special URLs; it owns the LocationTracker that answers GPS requests from the page.
     */
    private class MiWebViewClient extends WebViewClient
    {
        LocationTracker gpsHelper;

        MiWebViewClient()
        {
            this.gpsHelper = null;
            this.gpsHelper = new LocationTracker(WebViewPanel.this.getEditWnd().getContext());
            this.gpsHelper.setCallback(WebViewPanel.this.gpsListener);
        }

        /**
         * OnRemoveView calls this, so location updates stop while the page is detached.
         */
        public void releaseGps() {
            if (this.gpsHelper != null) {
                this.gpsHelper.stopTracking();
            }
        }

        /**
         * Syncs cookies and hides progress first; event 40962 then sees "finished" in _MOBILE_
         * (except for about:blank), and last, page script passes the html element's innerHTML to
         * ScriptBridge.getHtml.
         */
        public void onPageFinished(final WebView webView, final String url) {
            super.onPageFinished(webView, url);
            CookieSyncManager.getInstance().sync();
            WebViewPanel.this.setProgressVisible(false);
            if (!url.startsWith("about:blank") && WebViewPanel.this.getEditWnd().HasEvent(40962)) {
                WebViewPanel.this.getEditWnd().AddItemData("_MOBILE_", new VData("finished"));
                WebViewPanel.this.getEditWnd().RunEvent(40962);
            }
            webView.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
        }

        /**
         * Clears pageHtml, so the Text property stays empty until the new page finishes.
         */
        public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            WebViewPanel.this.setProgressVisible(true);
            WebViewPanel.this.pageHtml = "";
            if (!url.startsWith("about:blank") && WebViewPanel.this.getEditWnd().HasEvent(40962)) {
                WebViewPanel.this.getEditWnd().AddItemData("_MOBILE_", new VData("started"));
                WebViewPanel.this.getEditWnd().RunEvent(40962);
            }
        }

        public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
            Log.d("lorsanix", " errorCode" + " :" + errorCode + " : " + description + " : " + failingUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
            if (WebViewPanel.this.ignoreSslErrors) {
                sslErrorHandler.proceed();
                return;
            }
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        /**
         * Checks run in order and the first match decides. Event 696321 sees the URL in _MOBILE_
         * and consumes it when the handler sets _OVERRIDEURL_; then come external http(s) opening,
         * GPS commands, the map address, messages to the editor and the wcrea scripts. After
         * these, http, https and javascript URLs load normally, anything else goes to
         * ConnectionHelper, and an exception lets WebView load the URL.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String str) {

            final String lowerCase;
            try {
                lowerCase = str.toLowerCase();
                if (WebViewPanel.this.getEditWnd().HasEvent(696321)) {
                    WebViewPanel.this.getEditWnd().SetData("_MOBILE_", str);
                    WebViewPanel.this.getEditWnd().RunEvent(696321);
                    if (WebViewPanel.this.getEditWnd().GetItemData("_OVERRIDEURL_").getM_b()) {
                        return true;
                    }
                }
                if (WebViewPanel.this.openHttpExternally && (str.startsWith("http://") || str.startsWith("https://"))) {
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                    return true;
                }
                // Command names are matched anywhere in the lowercased URL.
                if (lowerCase.contains("minkGPSCurrentPosition".toLowerCase())) {
                    this.gpsHelper.requestLocation();
                    return true;
                }
                if (lowerCase.contains("minkGPSRemoveListener".toLowerCase())) {
                    gpsHelper.stopTracking();
                    return true;
                }
                if (lowerCase.contains("minkGetMapAddress".toLowerCase())) {
                    // The address is the text after "addr=" up to the next '&' (38), taken from
                    // the last encoded query or, when that is empty, from the post body;
                    // "x=1&addr=Main+St&y=2" yields "Main+St".
                    String address = encodedParams;
                    try {
                        if (encodedParams.length() == 0) {
                            address = postData;
                        }
                        address = address.substring(address.indexOf("addr=") + 5);
                        if (address.indexOf(38) >= 0) {
                            address = address.substring(0, address.indexOf(38));
                        }
                    }
                    catch (Exception ex) {
                        D.err(ex);
                    }

                    webView.loadUrl("javascript:minkSetMapAddress( '" + address + "')");
                    return true;
                }
                if (lowerCase.contains("minkReturnByWeb".toLowerCase())) {
                    sendMinkMessage(str);
                    return true;
                }
                // The "mink:" prefix is case-sensitive, unlike "toapp:" below, whose prefix is
                // stripped before sending.
                if (str.startsWith("mink:")) {
                    sendMinkMessage(str);
                    return true;
                }
                if (str.toLowerCase().startsWith("toapp:")) {
                    try {
                        sendMinkMessage(str.substring("toApp:".length()));
                    }
                    catch (Exception e) {}

                    return true;
                }
                // wcrearesult is tested before the shorter wcrea prefix, which would also match
                // it.
                if (lowerCase.startsWith("wcrearesult")) {
                    final String buildOpenScript = MinkScriptBridge.buildOpenScript(str);
                    webView.loadUrl(buildOpenScript);
                    return true;
                }
                if (lowerCase.startsWith("wcrea")) {
                    MinkScriptBridge.openFromQuery(str);
                    return true;
                }

                if (str.startsWith("http://") || str.startsWith("https://") || str.startsWith("javascript:")) {
                    return false;
                }
                // Other schemes are handed to the external intent handler
                if (intentHandler == null) {
                    intentHandler = new ConnectionHelper(getEditWnd().activity, webView);
                }
                try {
                    // A result of 1 lets WebView load the URL; any other result, or an exception,
                    // consumes it.
                    switch (intentHandler.handleUrl(view, str)) {
                        default: {
                            return true;
                        }
                        case 1: {
                            return false;
                        }
                    }
                }
                catch (Exception ex) {
                    D.err(ex);
                    return true;
                }
            }

            catch(Exception e){
                D.err(e);
                return false;
            }
        }
    }

    /**
     * Loads htmlData as UTF-8 HTML with no base URL and no history URL.
     */
    public void loadHtmlData() {
        this.webView.loadDataWithBaseURL(null, this.htmlData, "text/html", "utf-8", null);
    }

    public void pauseWebView() {
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    /**
     * Resumes the page and answers a file chooser that is still pending with an empty array, so
     * the page's request does not stay open.
     */
    public void resumeWebView() {
        if (this.webView != null) {
            this.webView.onResume();
        }
        if (this.filePathCallback == null) {
            return;
        }
        this.filePathCallback.onReceiveValue(new Uri[0]);
        this.filePathCallback = null;
    }

    /**
     * Only a real change is passed on, and only to a host window that passes the same NoOpHooks
     * gate used by setEnabledFlag.
     */
    @Override
    public void setModified(final boolean windowEnabled) {
        if (windowEnabled == this.windowEnabled) {
            return;
        }
        this.windowEnabled = windowEnabled;
        if ((this.hostWindow != null) && NoOpHooks.acceptAny(Long.valueOf(this.hostWindow.GetSafeHwnd()))) {
            this.hostWindow.EnableWindow(this.windowEnabled);
        }
    }

    /**
     * Passes a message to the editor in _MOBILE_ and fires event 136, the same pair that
     * ScriptBridge.runmiaps uses.
     */
    public void sendMinkMessage(final String message) {
        this.getEditWnd().AddItemData("_MOBILE_", new VData(message));
        this.getEditWnd().RunEvent(136);
    }

    /**
     * Changing the domain also removes every stored cookie.
     */
    public void setCookieDomain(final String cookieDomain) {
        this.cookieDomain = cookieDomain;
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Chooses one way to load, in this order: inline htmlData wins over the URL, then a POST when
     * postData is set, then a GET, which goes through appendEncodedQuery when encodePostData is
     * true.
     */
    public void loadUrl(final String url) {
        if (this.htmlData != null && !StringUtil.isEmptyString(this.htmlData)) {
            this.loadHtmlData();
            return;
        }
        if (this.postData != null && this.postData.length() > 0) {
            this.webView.postUrl(url, EncodingUtils.getBytes(this.postData, "BASE64"));
            return;
        }
        if (!this.encodePostData) {
            this.webView.loadUrl(url);
            return;
        }
        final String encodedUrl = this.appendEncodedQuery(url);
        CookieManager.getInstance();
        this.webView.loadUrl(encodedUrl);
    }

    /**
     * Methods exposed to page script as window.Android.
     */
    public class ScriptBridge
    {
        @JavascriptInterface
        public void getHtml(final String s) {
            if (!s.isEmpty()) {
                WebViewPanel.this.pageHtml = "<html>" + s + "</html>";
            }
        }

        /**
         * Bridge methods run on a WebView background thread, so the empty AsyncTask moves the
         * editor event onto the main thread through onPostExecute.
         */
        @JavascriptInterface
        public void runmiaps(final String data) {
            new AsyncTask<Void, String, String>() {
                protected String doInBackground(final Void... array) {
                    return null;
                }

                protected void onPostExecute(final String s) {
                    WebViewPanel.this.getEditWnd().AddItemData("_MOBILE_", new VData(data));
                    WebViewPanel.this.getEditWnd().RunEvent(136);
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Thin null-guarded wrapper over one WebSettings object, serving the A_ properties.
     */
    class WebSettingsHelper
    {
        WebSettings settings;
        public void setSupportZoomEnabled(final boolean builtInZoomControls) {
            if (this.settings == null) {
                return;
            }
            this.settings.setSupportZoom(builtInZoomControls);
        }
        public void setInitialScale(final int i) {
            if (WebViewPanel.this.webView == null) {
                return;
            }
            WebViewPanel.this.webView.setInitialScale(i);
        }
        /**
         * Maps onto setSupportZoom, as setSupportZoomEnabled and setZoomSupported also do.
         */
        public void setLightTouchEnabled(final boolean supportZoom) {
            if (this.settings == null) {
                return;
            }
            this.settings.setSupportZoom(supportZoom);
        }
        /**
         * 0 gives close, 1 far and 2 medium; any other value leaves the setting unchanged.
         */
        public void setDefaultZoom(final int n) {
            if (this.settings == null) {
                return;
            }
            WebSettings.ZoomDensity defaultZoom = null;
            switch (n) {
                default: {
                    return;
                }
                case 2: {
                    defaultZoom = WebSettings.ZoomDensity.MEDIUM;
                    break;
                }
                case 1: {
                    defaultZoom = WebSettings.ZoomDensity.FAR;
                    break;
                }
                case 0: {
                    defaultZoom = WebSettings.ZoomDensity.CLOSE;
                    break;
                }
            }
            this.settings.setDefaultZoom(defaultZoom);
        }
        public void setJavaScriptEnabled(final boolean javaScriptEnabled) {
            if (this.settings == null) {
                return;
            }
            this.settings.setJavaScriptEnabled(javaScriptEnabled);
        }
        /**
         * Accepts both a 1–5 scale, from 1 for smallest to 5 for largest, and the percentages 50,
         * 75, 100, 150 and 200, so 150 and 4 both give LARGER. Any other value is ignored.
         */
        public void setTextSize(final int n) {
            if (this.settings == null) {
                return;
            }
            WebSettings.TextSize textSize = null;
            switch (n) {
                default: {
                    return;
                }
                case 5: {
                    textSize = WebSettings.TextSize.LARGEST;
                    break;
                }
                case 4: {
                    textSize = WebSettings.TextSize.LARGER;
                    break;
                }
                case 3: {
                    textSize = WebSettings.TextSize.NORMAL;
                    break;
                }
                case 2: {
                    textSize = WebSettings.TextSize.SMALLER;
                    break;
                }
                case 1: {
                    textSize = WebSettings.TextSize.SMALLEST;
                    break;
                }
                case 150: {
                    textSize = WebSettings.TextSize.LARGER;
                    break;
                }
                case 75: {
                    textSize = WebSettings.TextSize.SMALLER;
                    break;
                }
                case 200: {
                    textSize = WebSettings.TextSize.LARGEST;
                    break;
                }
                case 50: {
                    textSize = WebSettings.TextSize.SMALLEST;
                    break;
                }
                case 100: {
                    textSize = WebSettings.TextSize.NORMAL;
                    break;
                }
            }
            this.settings.setTextSize(textSize);
        }
        public WebSettingsHelper(final WebSettings settings) {
            this.settings = settings;
        }
        public void setLoadWithOverviewMode(final boolean loadWithOverviewMode) {
            if (this.settings == null) {
                return;
            }
            this.settings.setLoadWithOverviewMode(loadWithOverviewMode);
        }
        public void setSupportMultipleWindows(final boolean supportMultipleWindows) {
            if (this.settings == null) {
                return;
            }
            this.settings.setSupportMultipleWindows(supportMultipleWindows);
        }
        public void setZoomSupported(final boolean supportZoom) {
            if (this.settings == null) {
                return;
            }
            this.settings.setSupportZoom(supportZoom);
        }
        public void setUseWideViewPort(final boolean useWideViewPort) {
            if (this.settings == null) {
                return;
            }
            this.settings.setUseWideViewPort(useWideViewPort);
        }
    }

}
