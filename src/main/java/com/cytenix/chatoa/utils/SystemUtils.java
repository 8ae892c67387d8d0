package com.cytenix.chatoa.utils;

import android.content.Context;
import android.content.Intent;

import com.cytenix.webview.WebViewXActivity;

import java.util.HashMap;

/**
 * Opens the app's web pages.
 */
public class SystemUtils {

    public static void toActivity(Context context, String title, String url) {
        toActivity(context, title, url, null);
    }

    /** Opens url in WebViewXActivity; params go to the page as cookies and headers. */
    public static void toActivity(Context context, String title, String url, HashMap<String, String> params) {
        Intent intent = new Intent(context, WebViewXActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }
}
