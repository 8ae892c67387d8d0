// Stand-in for Crosswalk's XWalkResourceClient: XWalkView calls it from its WebViewClient and WebChromeClient.
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /** Returns true when the app handled the navigation itself; false lets the view load it. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
