// Stand-in for Crosswalk's XWalkSettings: the settings WebViewXActivity sets, passed on to android.webkit.WebSettings.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {

    public static final int LOAD_CACHE_ELSE_NETWORK = WebSettings.LOAD_CACHE_ELSE_NETWORK;

    /**
     * Only NORMAL and SINGLE_COLUMN exist in this stub, while Crosswalk's enum also has
     * NARROW_COLUMNS and TEXT_AUTOSIZING.
     */
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN }

    private final WebSettings settings;

    XWalkSettings(WebSettings settings) {
        this.settings = settings;
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setSaveFormData(boolean save) {
        settings.setSaveFormData(save);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm la) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(la.name()));
    }
}
