package app.view2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calralix.core.jcore.D;

import java.net.URISyntaxException;

/**
 * Opens the links of a web page whose scheme the WebView cannot load (intent:, market:, tel:,
 * app schemes) in the app that handles them.
 */
public class ConnectionHelper {
    /** The link was opened outside the WebView, or dropped. */
    public static final int HANDLED = 0;
    /** The WebView should load the link itself. */
    public static final int LOAD_IN_WEBVIEW = 1;

    private final Activity activity;
    private final WebView webView;

    public ConnectionHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public int handleUrl(WebView view, String url) {
        if (url.startsWith("intent:")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                D.err(e);
                return HANDLED;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The app is not installed: the page's fallback address, else the app's store page.
                String fallback = intent.getStringExtra("browser_fallback_url");
                if (fallback != null) {
                    (view != null ? view : webView).loadUrl(fallback);
                } else if (intent.getPackage() != null) {
                    openView("market://details?id=" + intent.getPackage());
                }
            }
            return HANDLED;
        }
        return openView(url) ? HANDLED : LOAD_IN_WEBVIEW;
    }

    private boolean openView(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
