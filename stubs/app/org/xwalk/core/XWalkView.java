// Stand-in for Crosswalk's XWalkView (org.xwalk.core, a Chromium renderer that cannot be had here): a FrameLayout
// holding an android.webkit.WebView, with the members WebViewXActivity calls. Written from its callers.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Map;

public class XWalkView extends FrameLayout {

    static final int FILE_CHOOSER_REQUEST = 0x7A17;

    final WebView webView;
    private final XWalkSettings settings;
    private final XWalkNavigationHistory history;
    private XWalkResourceClient resourceClient;
    private XWalkUIClient uiClient;
    private ValueCallback<Uri[]> fileCallback;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
        history = new XWalkNavigationHistory(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (resourceClient != null) resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
                if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, failingUrl, XWalkUIClient.LoadStatus.FAILED);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                if (uiClient != null) uiClient.onScaleChanged(XWalkView.this, oldScale, newScale);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (resourceClient != null) resourceClient.onProgressChanged(XWalkView.this, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The XWalkJavascriptResult handed on here is empty, so a client that returns true
                // cannot confirm or cancel the alert through it, unlike Crosswalk's, which carries
                // confirm() and cancel().
                return uiClient != null && uiClient.onJsAlert(XWalkView.this, url, message, new XWalkJavascriptResult() {
                });
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(getContext() instanceof Activity)) return false;
                fileCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    /** Loads url, or content with url as its base; a "javascript:" url runs as script in the page. */
    public void load(String url, String content) {
        load(url, content, null);
    }

    public void load(String url, String content, Map<String, String> headers) {
        if (content != null) {
            webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        } else if (url != null && url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }

    /** Hands a file picked for an {@code <input type=file>} back to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }
}
