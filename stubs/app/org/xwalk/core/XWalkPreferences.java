// Stand-in for Crosswalk's XWalkPreferences: remote debugging maps onto WebView's content debugging.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
