/*
 * Runs the shared web-screen tests against WebViewActivity and adds three cases of its own. The
 * first shows inline HTML passed as content instead of a URL. The second hands a params map to the
 * page as cookies. The third covers the file chooser for picked files and camera photos. Scripts
 * are read back from the last loaded URL, because this screen runs them as javascript: URLs.
 */
package com.cytenix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.dramero.ChatSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class WebViewActivityTest extends WebScreenTest {

    @Override
    Class<? extends BaseActivity> screen() {
        return WebViewActivity.class;
    }

    @Override
    WebView webView(Activity screen) {
        return screen.findViewById(R.id.webView);
    }

    @Override
    String lastJs(WebView webView) {
        // A script is loaded as "javascript:..." and the scheme is stripped, so the result
        // compares directly with jsDo.
        return shadowOf(webView).getLastLoadedUrl().replaceFirst("^javascript:", "");
    }

    @Test
    public void advertShowsItsHtml() {
        Intent intent = new Intent().putExtra("title", "春季促销").putExtra("content", "<h1>新品上市</h1>");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("春季促销", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Without a url extra, the content extra is loaded as page data, not as a URL.
        assertEquals("<h1>新品上市</h1>", shadowOf(webView(activity)).getLastLoadData().data);
    }

    @Test
    public void pageGetsTheParamsAsCookies() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "SO7");
        String url = ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderDetail/SO7";
        Intent intent = new Intent().putExtra("title", "销售订单").putExtra("url", url).putExtra("params", params);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        // Each params entry becomes a cookie on the page URL, next to the timestamp, UserFlag1 and
        // date_signatrue cookies.
        assertTrue(cookies, cookies.contains("id=SO7"));
        assertTrue(cookies, cookies.contains("timestamp="));
        assertTrue(cookies, cookies.contains("UserFlag1="));
        assertTrue(cookies, cookies.contains("date_signatrue="));
    }

    @Test
    public void chosenFileGoesToThePage() throws Exception {
        openOrders();
        File picked = File.createTempFile("invoice", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        AtomicReference<Uri[]> given = new AtomicReference<>();
        // The callback records the URIs the screen gives the page, and no chooser params are
        // passed.
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), given::set, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A picked file URI reaches the page unchanged.
        assertEquals(Uri.fromFile(picked), given.get()[0]);

        Uri noPath = Uri.parse("content://com.cytenix.chatoa.provider/files/none.jpg");
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), given::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(noPath));
        // A content URI with no file behind it is passed through unchanged as well.
        assertEquals(noPath, given.get()[0]);

        // the camera gets the photo's file through the app's provider, and the photo goes to the page
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), given::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.cytenix.chatoa.provider", photo.getScheme() + "://" + photo.getAuthority());
        // Writes two bytes where the photo URI's last segment points inside external storage, as
        // the camera would.
        Files.write(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()).toPath(), new byte[]{4, 5});
        // A null result intent makes the screen fall back to the photo URI it created, so the page
        // gets that photo with its two bytes.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo.getLastPathSegment(), given.get()[0].getLastPathSegment());
        assertEquals(2, new File(given.get()[0].getPath()).length());
    }
}
