// Stand-in for Crosswalk's XWalkCookieManager, on android.webkit.CookieManager.
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * Crosswalk's class can also read and remove cookies, unlike this one.
 */
public class XWalkCookieManager {

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }
}
