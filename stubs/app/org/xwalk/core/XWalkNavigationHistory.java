// Stand-in for Crosswalk's XWalkNavigationHistory, on the WebView's back/forward list.
package org.xwalk.core;

import android.webkit.WebView;

/**
 * Crosswalk's class also has canGoForward, size and clear.
 */
public class XWalkNavigationHistory {

    public enum Direction { BACKWARD, FORWARD }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
