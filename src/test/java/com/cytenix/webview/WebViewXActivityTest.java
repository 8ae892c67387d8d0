/*
 * Runs the shared web-screen checks from WebScreenTest against WebViewXActivity. It tells the base
 * class which screen to open, how to reach the WebView that sits inside the XWalkView, and how to
 * read the last script that view evaluated through its Robolectric shadow. Two more tests cover
 * this screen alone: remote debugging follows the app's debuggable flag, and parameters handed to
 * SystemUtils.toActivity reach the page both as extra HTTP headers and as cookies for the page
 * URL.
 */
package com.cytenix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.utils.SystemUtils;
import com.dramero.ChatSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

import java.util.HashMap;
import java.util.Map;

public class WebViewXActivityTest extends WebScreenTest {

    @Override
    Class<? extends BaseActivity> screen() {
        return WebViewXActivity.class;
    }

    @Override
    WebView webView(Activity screen) {
        // The WebView is taken as child 0 of the XWalkView, so this cast fails if that first child
        // is anything other than a WebView.
        return (WebView) ((XWalkView) screen.findViewById(R.id.xwalkWebView)).getChildAt(0);
    }

    @Override
    String lastJs(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Keeps what the screen last set for WebView remote debugging. */
    @Implements(WebView.class)
    public static class DebugSwitch extends ShadowWebView {
        /**
         * Boxed so that null means the screen never called setWebContentsDebuggingEnabled. It is
         * static because the shadowed method is static.
         */
        static Boolean on;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            on = enabled;
        }
    }

    @Test
    @Config(shadows = DebugSwitch.class)
    public void remoteDebuggingOnlyInADebuggableBuild() {
        // The flag is cleared before one open and set before the next, which shows the switch
        // follows the flag at open time rather than a fixed value.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        openOrders();
        assertEquals(false, DebugSwitch.on);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        openOrders();
        assertEquals(true, DebugSwitch.on);
    }

    @Test
    public void pageGetsTheParamsAsCookiesAndHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pdfPath", "/seal/a.pdf");
        String url = ChatSDK.getHttpOABaseUrl() + "pdf/seal/signer";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the intent fired by toActivity is only recorded on caller. It is
        // pulled back with getNextStartedActivity and used to build the screen, so the test sees
        // exactly the extras the app passes.
        SystemUtils.toActivity(caller, "收文详情", url, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebViewXActivity.class, intent).setup().get();

        WebView page = webView(activity);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals("/seal/a.pdf", headers.get("pdfPath"));
        // Besides the passed params, the load must also carry timestamp, UserFlag1 and
        // date_signatrue headers, which the screen adds on its own.
        assertTrue(headers.containsKey("timestamp") && headers.containsKey("UserFlag1")
                && headers.containsKey("date_signatrue"));
        String cookies = CookieManager.getInstance().getCookie(url);
        // The cookie string is the assertion message, so a failure shows what CookieManager
        // actually held for url.
        assertTrue(cookies, cookies.contains("pdfPath=/seal/a.pdf"));
        assertTrue(cookies, cookies.contains("date_signatrue="));
    }
}
