// Stand-in for Crosswalk's XWalkUIClient: XWalkView calls it from its WebViewClient and WebChromeClient.
package org.xwalk.core;

public class XWalkUIClient {

    public enum LoadStatus { FINISHED, FAILED }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    /** Returns false so that the WebView shows the alert itself. */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
