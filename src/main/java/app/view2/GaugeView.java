/*
 * Shows a gauge as an HTML page in a WebView that sits over the control's rectangle in the host
 * absolute layout. buildHtml loads a template file, fills in width, height, layout markup taken
 * from settings.note and the current value, writes the result to a work file named after the
 * control's label, and records that file's URL. reloadPage and attachWebView then load the URL.
 * The first drawIfVisible attaches the view, installs the session cookies and loads the page;
 * later draws reload only when the orientation has changed, and otherwise just reposition the
 * view. readFrom fills settings, which supply the script path, the label and the layout markup, so
 * it has to run before drawing.
 */
package app.view2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.util.Locale;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.text.TwipConverter;
import app.text.NoOpHooks;
import app.record.FileRecord;
import app.geom.Point2;
import app.grid.ControlBase;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.drawable.ShapeDrawables;
import app.view.PageWebView;

import com.dalvevan.comm.CGlobalCookie;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;


public class GaugeView extends ControlBase {

    public GaugeView(Context2 canvas) {
        super(canvas);
        // value starts at -1 and is set to 0 by setFormat; loaded starts false, so the first draw
        // performs a full attach.
        engine = null;
        webView = new PageWebView(getEditWnd().getJContext().getActivity(), this);
        value = -1;
        wasVisible = false;
    }

    public GaugeView(GaugeView source) {
        super(source);
        // The settings are copied, not shared, so the copy's name, readiness and note are its own.
        this.settings.copyFrom(source.settings);
        // The script engine is shared with the source, while the WebView is new, so the copy
        // performs its own full attach on its first draw.
        this.engine = source.engine;
        this.value = source.value;
        this.templateName = source.templateName;
        webView = new PageWebView(getEditWnd().getJContext().getActivity(), this);
        wasVisible = false;
    }

    @Override
    public boolean checkCommand(String node, int mode) {
        // Enabling comes first because checkChanged ends in a page reload.
        setBusy(true);
        return checkChanged();
    }
    @Override
    public boolean setFormat(String node) {
        // Clearing readiness here makes moveBy skip reloads and makes beginEdit return false.
        this.value = 0;
        setBusy(false);
        return true;
    }
    @Override
    public void refreshAfterChange(boolean explicitEvent) {

        // The page file is rewritten and the view repositioned, but loadUrl is not called, so the
        // WebView shows the new file only after reloadPage or an orientation change loads it.
        if (webView != null && loaded) {
            buildHtml();
            OnUpdateView();
        }
    }

    /**
     * @see ControlBase#getProperty(String name, int index)
     */
    @Override
    public VData getProperty(String name, int index) {
        // A name starting with '@' is resolved through getPropertyInto first; a code it does not
        // know falls through to the "Value" test and then to an empty result.
        if (name != null && name.length() > 0 && name.charAt(0) == '@') {
            VData value = new VData();
            if (getPropertyInto(name, value)) {
                return value;
            }
        }
        if (StringUtil.compareIgnoreCase(name, "Value") == 0) {
            return new VData(this.value);
        }
        return VData.Empty();
    }

    @Override
    public boolean setPropertyValue(String name, VData value, int index) {
        if (name != null && name.charAt(0) == '@') {
            return setProperty(name, value);
        }
        if (StringUtil.compareIgnoreCase(name, "Value") == 0) {
            // Only a change in the double triggers executeAction; setting 42.5 while value is
            // already 42.5 returns true and runs nothing.
            if (this.value != value.getDouble()) {
                this.value = value.getDouble();
                executeAction();
            }

            return true;
        } else
            return false;
    }

    @Override
    public boolean setEnabledFlag(String name, boolean bActive) {
        // Returns true whatever the base call returns.
        super.setEnabledFlag(name, bActive);
        resumeIfNeeded(bActive);
        return true;
    }

    @Override
    public String getDisplayText(String name) {
        return this.settings.path;
    }
    /**
     * @see ControlBase#getPropertyInto(java.lang.String, VData)
     */
    @Override
    public boolean getPropertyInto(String lpszProperty, VData value) {
        if (super.getPropertyInto(lpszProperty, value))
            return true;
        String name = lpszProperty;
        if (name != null && name.charAt(0) == '@') {
            boolean result = false;
            // Code 327 maps to settings.note and 522 to templateName. Any other code returns
            // false.
            switch (MacroScript.propertyCode(name.substring(1))) {
                case 327: {
                    String sValue = settings.note;
                    value.operatorSet(sValue);
                    result = true;
                    break;
                }
                case 522: {
                    String sValue = templateName;
                    value.operatorSet(sValue);
                    result = true;
                    break;
                }

            }
            return result;
        }
        return false;
    }

    /**
     * @see ControlBase#setProperty(String,VData)
     */
    @Override
    public boolean setProperty(String lpszProperty, VData value) {
        if (super.setProperty(lpszProperty, value))
            return true;
        String name = lpszProperty;
        if (name != null && name.charAt(0) == '@') {
            boolean result = false;
            int id = MacroScript.propertyCode(name.substring(1));

            switch (id) {
                case 327: {
                    settings.note = value.getM_str();
                    result = true;
                    break;
                }
                case 522: {
                    templateName = value.getM_str();
                    result = true;
                    break;
                }
                default:
                    // Any other '@' name is cut to the part between '@' and the first '.', so
                    // "@DisableScroll.on" and "@DisableScroll" both set webView.interactive from
                    // the boolean value; any other name returns false.
                    String propertyName = name.substring(1);
                    if (name.indexOf(".") > 0) {
                        propertyName = name.substring(1, name.indexOf("."));
                    }

                    if (propertyName.equalsIgnoreCase("DisableScroll")) {
                        webView.interactive = value.getM_b();
                        result = true;
                    }

            }
            return result;
        }
        return false;
    }

    @Override
    public void moveBy(Point2 window) {
        // An identity check skips work when the size is unchanged, and the page reloads only
        // once the control is ready.
        if (getSizeValue() == window)
            return;
        super.moveBy(window);

        if (!isPrimary())
            return;

        reloadPage();
    }

    /**
     * Returns true whatever buildHtml returns; when the build fails, the pageUrl recorded earlier
     * is loaded again.
     */
    public boolean reloadPage() {
        buildHtml();

        if (this.webView != null) {
            webView.loadUrl(pageUrl);
        }
        return true;
    }

    @Override
    public boolean beginEdit(int count) {
        if (!super.beginEdit(count))
            return false;
        // The script is reloaded from settings.path on every edit start, before the readiness
        // check, so getScript reflects the current path even when this returns false.
        engine = MacroScript.loadPageScript(this, settings.path);
        if (!isPrimary())
            return false;

        if (!executeAction())
            return false;

        // The event block is run only after executeAction has succeeded on a ready control.
        if (engine != null)
            engine.runEventBlockFlagged(this, 39, false);

        return true;
    }

    @Override
    public void applyVisibility(boolean bShow) {
        if (webView == null)
            return;
        // INVISIBLE keeps the view in the layout with its size, so showing it again needs no
        // relayout.
        webView.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean scaleTo(app.common.Point2 event, double x, double y) {
        // Returns the base class result.
        if (!super.scaleTo(event, x, y))
            return false;
        return true;
    }

    @Override
    public void readFrom(BinaryReader dis) {
        super.readFrom(dis);
        // The settings record comes before the font attributes in the stream, and both are read so
        // that the next reader starts at the right offset.
        settings.readFrom(dis);
        // the font attributes are read to advance the stream but not kept
        new FontAttr().readFrom(dis);
    }

    @Override
    public boolean onStringFlag(String name, String script, boolean reload) {
        // Changing the path also replaces the engine, so later event calls use the new script.
        settings.path = script;
        engine = MacroScript.loadPageScript(this, script);
        return true;
    }

    boolean loaded = false;
    public boolean buildHtml() {
        // The layout markup is taken from settings.note with comments stripped and a trailing "; "
        // trimmed; line breaks are then removed and double quotes turned into single quotes.
        String sourceData = StringUtil.trimTrailingSequence(TextHelper.stripComments(settings.note, false, false),
                "; ");
        sourceData = StringUtil.replaceLiteral(sourceData, "\r\n", "");

        sourceData = StringUtil.replaceLiteral(sourceData, "\"", "'");
        int loop;
        do {
            // Each pass removes a space or tab after '>' and repeats while any was found at the
            // start of the pass. For example, ">  \t<" becomes "> \t<", then "><", and a final
            // pass finds nothing and stops.
            loop = (sourceData.contains("> ") ? 1 : 0) + (sourceData.contains(">\t") ? 1 : 0);
            sourceData = StringUtil.replaceLiteral(sourceData, "> ", ">");
            sourceData = StringUtil.replaceLiteral(sourceData, ">\t", ">");
        } while (loop >= 1);
        // %f gives six decimals with a '.' separator, e.g. 42.5 gives "42.500000".
        String data = String.format(Locale.US, "%f", this.value);

        // An empty templateName picks the default template from the data path. When the file
        // cannot be loaded, the method returns false before writing anything, so pageUrl is left
        // as it was.
        String pageFile = CProfile.GetDataPath(templateName.isEmpty() ? "rMateGuage.htm" : templateName);
        CStringArray html = new CStringArray();
        if (!CIO.LoadFile(pageFile, html)) {
            return false;
        }

        String content = TextHelper.join(html, "\r\n");
        // Each side is converted from dp by PixelFromDP and reduced by 10; if the width converts
        // to 400 pixels, the {@Width} placeholder gets "390".
        int viewWidth = getEditWnd().getCoreView().PixelFromDP(getLayoutWidth());
        viewWidth = viewWidth - 10;

        String width = "" + viewWidth;
        int viewHeight = getEditWnd().getCoreView().PixelFromDP(getLayoutHeight());
        viewHeight = viewHeight - 10;

        String height = "" + viewHeight;

        // Every occurrence of each placeholder is replaced, in this order, so a "{@Data}" inside
        // the inserted layout markup is replaced by the value as well.
        String Data = content.replace("{@Width}", "" + width).replace("{@Height}", "" + height)
                .replace("{@Layout}", sourceData).replace("{@Data}", data);

        // The output file is named from the label, so controls that share a label write to the
        // same file.
        String path = CProfile.GetWorkPath(this.getQueryText() + ".htm");
        CIO.SaveFile(path, Data, 2);

        pageUrl = path.startsWith("http") ? path : "file://" + path;
        return true;
    }

    @Override
    public boolean isEnabledBase() {
        return false;
    }

    private class GaugeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps link navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Cookies set during the page load are flushed once the page finishes.
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                D.err(e);
            }
            super.onPageFinished(view, url);
        }

    }

    /**
     * Holds the editor's orientation at the last full load, so attachWebView can tell when to
     * rebuild.
     */
    int loadedState;

    public void attachWebView() {
        // There are three paths. If the view is in the layout and loaded, the page is rebuilt and
        // reloaded only when the orientation has changed, then repositioned. If it is in the
        // layout but not loaded, it is attached without a rebuild. If it is not in the layout, the
        // page is rebuilt first and then fully attached.
        if (getHostLayout().findViewById(viewId) != null) {
            if (loaded) {
                if (loadedState != getEditWnd().lastOrientation) {
                    webView.loadUrl("");

                    buildHtml();
                    loadedState = getEditWnd().lastOrientation;
                    webView.loadUrl(pageUrl);
                }
                OnUpdateView();
                return;
            }
        } else {
            buildHtml();
        }
        loadedState = getEditWnd().lastOrientation;

        // Hand the global session cookie to the WebView for the remote host.
        CookieSyncManager.createInstance(this.getEditWnd().getJContext().getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        String host = this.getEditWnd().getCoreView().getRemote_dir();
        if (null != host && !host.isEmpty())
        {
            int index = host.substring(9).indexOf("/");
            host = host.substring(0, 9 + index + 1);
            String cookie = CGlobalCookie.getCookie();
            // Each "name=value" pair of the global cookie is set separately for the host, and any
            // space after a ';' stays at the start of the pair.
            String cookies[] = cookie.split(";");
            for (String keyValue : cookies) {
                cookieManager.setCookie(host, keyValue);
            }
            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                D.err(e);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(pageUrl);
        webView.setTag("Guage" + this.getQueryText());
        webView.setWebViewClient(new GaugeWebClient());
        // A fresh id is given on every full attach, so the findViewById tests in this class find
        // this WebView from now on.
        viewId = ShapeDrawables.nextViewId();
        webView.setId(viewId);
        final RectBox toDisplay = MyBuilderCoreView.toDisplay(getBounds());
        Rect winRect = toDisplay.getRect();
        if (getHostLayout() != null) {
            Point2 origin = getDisplaySize();
            try {
                // Android's addView refuses a child that still has a parent, so the WebView is
                // first taken off any earlier parent; a failure here is ignored.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }

            } catch (Exception e) {
            }
            getHostLayout().addView(webView,
                    new AbsoluteLayout.LayoutParams(winRect.width(), winRect.height(), winRect.left - origin.posX,
                            winRect.top - origin.posY));
        }
        // loaded is set even when there is no host layout; from then on, draws that find the view
        // in the layout only reposition it.
        loaded = true;
    }

    @Override
    public void OnRemoveView() {
        // Only a missing WebView stops the removal. loaded is not reset, but once the id is gone
        // from the layout, the next draw rebuilds the page and attaches it again.
        if (webView == null && webView == null)
            return;

        try {

            if (getHostLayout() != null) {
                getHostLayout().removeView(webView);
            }

        } catch (Exception e) {
            D.err(e);
        }
    }
    @Override
    public int getTypeCode() {
        return 53;
    }
    @Override
    public void OnUpdateView() {
        if (webView == null || !loaded)
            return;
        final RectBox toDisplay = MyBuilderCoreView.toDisplay(getBounds());
        Rect winRect = toDisplay.getRect();
        try {
            Point2 origin = getDisplaySize();
            // Only an enabled view that is on screen is moved, so a hidden view keeps its old
            // position until it is shown and updated again.
            if (webView.isEnabled() && webView.isShown()) {
                getHostLayout().updateViewLayout(webView,
                        new AbsoluteLayout.LayoutParams(winRect.width(), winRect.height(), winRect.left -
                                origin.posX, winRect.top - origin.posY));
            }
        } catch (Exception e) {
            D.err(e);
        }

    }

    @Override
    public void setObjectName(String title) {
        // The label also names the work file and the WebView tag, so a rename takes effect on the
        // next buildHtml and full attach.
        this.settings.label = title;
    }

    /**
     * @see ControlBase#getDisplayText()
     */
    @Override
    public String getDisplayText() {
        return settings.path;
    }

    @Override
    public String getQueryText() {
        return settings.label;
    }

    @Override
    public MacroScript getScript() {
        return engine;
    }

    @Override
    public MacroScript getEventScript() {
        // The script is loaded lazily, and only when a path is set.
        if (engine == null && !StringUtil.isEmptyString(settings.path)) {
            engine = MacroScript.loadPageScript(this, settings.path);
        }

        return engine;
    }

    @Override
    public boolean checkChanged() {
        // Values from the script block are read at index 0, 1, 2 and so on into one buffer until
        // readValueAt returns false; acceptBuffer always accepts here, so the loop ends only then
        // and the page is reloaded.
        if (engine == null)
            engine = MacroScript.loadPageScript(this, settings.path);

        if (engine != null && engine.hasBlock(102)) {
            StringBuffer output = new StringBuffer();
            for (int x = 0; engine.readValueAt(this, 102, output, x); x++) {
                if (!acceptBuffer(output))
                    return false;
            }
        }
        return reloadPage();
    }

    public boolean acceptBuffer(StringBuffer output) {
        return true;
    }

    @Override
    public void setDefault(boolean bShown) {
        Context2 wnd = getHostWindow();
        // getHostWindow returns null in this class, so this returns at once.
        if (wnd == null || wnd.GetSafeHwnd() == 0)
            return;

        if (!NoOpHooks.acceptAny(wnd.GetSafeHwnd()))
            ;
        else {

            if (bShown)
                return;

            wasVisible = wnd.IsWindowVisible();
        }
    }

    @Override
    public void drawIfVisible(CanvasDrawer drawer, RectBox clipRect) {
        // The base class draws only when DisplayInfo.level reaches the twip value of 2 points, but
        // the WebView is attached or updated on every draw.
        if (DisplayInfo.level >= TwipConverter.intPointsToTwips(2)) {
            super.drawIfVisible(drawer, clipRect);
        }
        attachWebView();
    }

    @Override
    public boolean moveFocus(int context) {
        // A focus move runs the control's action and returns its result.
        return executeAction();
    }
    @Override
    public boolean isValidValue(String tag) {
        return isPrimary();
    }

    @Override
    public boolean isPrimary() {
        // Readiness is the settings' visible flag, which setBusy sets: true from checkCommand,
        // false from setFormat.
        return settings.isVisible();
    }

    @Override
    public void setBusy(boolean bRunning) {
        settings.setVisible(bRunning);
    }

    public void resumeIfNeeded(boolean bActive) {
        // The page visibility check runs only when the control is being activated while in the
        // selected state.
        if (bActive && isSelectedState()) {
            isPageVisible();
        }
    }

    @Override
    public Context2 getHostWindow() {
        return null;
    }

    public MacroScript engine;
    public double value;
    public FileRecord settings = new FileRecord();

    /**
     * An empty name selects the default template in buildHtml.
     */
    String templateName = "";

    public PageWebView webView;

    /**
     * Set by a successful buildHtml and loaded by reloadPage and attachWebView.
     */
    String pageUrl;

    /**
     * Stays 0 until the first full attach in attachWebView.
     */
    int viewId = 0;

    boolean wasVisible;
}
