/*
 * Shared tests for the JS bridge and the page jobs that every web screen must handle, run once for
 * each concrete screen. A subclass names the activity, finds its WebView and reads the last script
 * it ran. open must come first: it builds the screen with title and url extras and stores it in
 * activity, which the single-argument helpers use. Bridge calls reach the screen through its
 * WebViewClient's shouldOverrideUrlLoading, as a page navigation would. The tests then check the
 * intents, dialogs, toasts, server requests and scripts that come back.
 */
package com.cytenix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.DownloadFileActivity;
import com.cytenix.chatoa.activity.DownloadFileActivityTest;
import com.cytenix.chatoa.activity.LoginActivity;
import com.cytenix.chatoa.activity.VoiceCallActivity;
import com.cytenix.chatoa.receiver.BlueToothReceiver;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import testing.OaTestBase;

/** The JS bridge and the jobs both web screens share, run once for each screen. */
public abstract class WebScreenTest extends OaTestBase {

    /**
     * The activity class under test; its name is used as the intent target and inside the print
     * file names.
     */
    abstract Class<? extends BaseActivity> screen();

    /** The android.webkit.WebView that shows the page. */
    abstract WebView webView(Activity screen);

    /** The last script the screen ran in the page. */
    abstract String lastJs(WebView webView);

    /**
     * The screen built by the latest open; the helpers that take no view act on it.
     */
    BaseActivity activity;

    @After
    public void disconnectScanner() {
        // The scanner flag is static and one test sets it, so it is cleared after every test to
        // keep later tests on the camera path.
        BlueToothReceiver.isconnect = false;
    }

    BaseActivity open(String title, String url) {
        Intent intent = new Intent().setClassName("com.cytenix.chatoa", screen().getName())
                .putExtra("title", title).putExtra("url", url);
        activity = Robolectric.buildActivity(screen(), intent).setup().get();
        return activity;
    }

    BaseActivity openOrders() {
        return open("销售订单", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderList");
    }

    boolean bridge(String json) throws Exception {
        return bridge(webView(activity), json);
    }

    /** The page navigating to a bridge URL: the JSON URI-encoded by the page and once more by the navigation. */
    public static boolean bridge(WebView view, String json) throws Exception {
        // The JSON is encoded twice. For example, {"type":"tel"} becomes %7B%22type%22... after
        // the first pass, and the second pass turns each % into %25, giving %257B%2522....
        return navigate(view, "tcxLifeJsBridge://" + URLEncoder.encode(URLEncoder.encode(json, "utf-8"), "utf-8"));
    }

    boolean navigate(String url) {
        return navigate(webView(activity), url);
    }

    static boolean navigate(WebView view, String url) {
        // Returns the client's answer, where true means the screen took the URL over instead of
        // letting the view load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Builds the callback script the screen is expected to run. Unlike bridge, the scheme prefix
     * is encoded here too, so its "://" appears as %3A%2F%2F, followed by the scan or scanner
     * result.
     */
    public static String jsDo(String json, String result) throws Exception {
        return "JsDo('" + URLEncoder.encode("tcxLifeJsBridge://" + URLEncoder.encode(json, "utf-8"), "utf-8")
                + "','" + result + "')";
    }

    @Test
    public void reloginOpensLoginScreen() throws Exception {
        openOrders();
        // A message whose type equals the bridge scheme itself asks for a fresh login: the login
        // screen starts and this screen finishes.
        assertTrue(bridge("{\"type\":\"tcxLifeJsBridge://\"}"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telCallsTheNumber() throws Exception {
        openOrders();
        bridge("{\"type\":\"tel\",\"tel\":\"13800001111\"}");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("088813800001111", call.getStringExtra("userId"));
        assertEquals("088813800001111", call.getStringExtra("username"));
        // The default of true makes this assertion fail unless the screen puts false in the intent
        // explicitly.
        assertFalse(call.getBooleanExtra("isComingCall", true));
        assertEquals(ChatType.Chat.ordinal(), call.getIntExtra("chatType", -1));
    }

    @Test
    public void cameraScanResultGoesBackToThePage() throws Exception {
        openOrders();
        String json = "{\"type\":\"scanOrderProduct\",\"url\":\"h5/erp/product\"}";
        bridge(json);
        assertEquals("销售订单(扫描模式)", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The camera scanner is started for a result; the request code and scan type must match
        // what the screen expects when the result comes back.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10000, scan.requestCode);
        assertEquals(10002, scan.intent.getIntExtra("scanTypeKey", 0));
        assertEquals("h5/erp/product", scan.intent.getStringExtra("url"));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner's form is reached by child position, with the text field at 1 and the
        // confirm button at 2.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("6901234567892");
        form.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scanner's own result intent is handed back to the web screen, which passes the
        // scanned code to the page as the second argument of JsDo.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(jsDo(json, "6901234567892"), lastJs(webView(activity)));
    }

    @Test
    public void bluetoothScansAreConfirmedInADialog() throws Exception {
        // Set before the screen is built, so the bridge call takes the scanner path and starts no
        // camera.
        BlueToothReceiver.isconnect = true;
        openOrders();
        String json = "{\"type\":\"scanOrderProductCheck\",\"url\":\"\"}";
        bridge(json);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        activity.sendBroadcast(new Intent("SCAN_ACTION").putExtra("data", "A1"));
        // Running the main looper delivers the broadcast before the dialog is read.
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\nA1", shadowOf(first).getMessage().toString());
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 继续扫描
        activity.sendBroadcast(new Intent("SCAN_ACTION").putExtra("data", "B2"));
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Continuing keeps the earlier scans, so the message grows from "\nA1" to "A1\nB2".
        // Confirming then sends the page the scans joined with no separator, "A1B2".
        assertEquals("A1\nB2", shadowOf(second).getMessage().toString());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确认
        idle();
        assertEquals(jsDo(json, "A1B2"), lastJs(webView(activity)));
    }

    @Test
    public void orientationFollowsThePage() throws Exception {
        openOrders();
        bridge("{\"type\":\"orientationLandscape\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        bridge("{\"type\":\"orientationPortrait\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void shareFileOpensTheDownloadScreen() throws Exception {
        server.put("/file/doc/plan.pdf", "PDF-PLAN".getBytes(StandardCharsets.UTF_8));
        openOrders();
        bridge("{\"type\":\"shareFile\",\"url\":\"/file/doc/plan.pdf\",\"name\":\"计划.pdf\"}");
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:55555/file/doc/plan.pdf", download.getStringExtra("remoteUrl"));
        assertEquals("计划.pdf", download.getStringExtra("name"));
        assertEquals("shareFile", download.getStringExtra("type"));
        assertNotNull(download.getStringExtra("size"));
        // Only a HEAD request hits the file before the download screen starts, and a size extra
        // must be present.
        assertEquals("HEAD", server.last("/file/doc/plan.pdf").method);
    }

    @Test
    public void printedOrdersAreDownloadedAndShared() throws Exception {
        // Storage is granted up front; without it the screen stops at the permission request, as
        // the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openOrders();
        String[][] cases = {{"sharePDF", "pdf"}, {"shareExcel", "xls"}};
        for (String[] c : cases) {
            // The screen's simple name is part of the file path, for example
            // /print/WebViewActivity-SO7.pdf.
            String file = "/print/" + screen().getSimpleName() + "-SO7." + c[1];
            server.put(file, ("order SO7 as " + c[1]).getBytes(StandardCharsets.UTF_8));
            doc("/dramero_admin/restapi/print/printOrderXlsOrPdf",
                    "{\"success\":true,\"msg\":\"\",\"obj\":\"http://127.0.0.1:55555" + file + "\"}");
            bridge("{\"type\":\"" + c[0] + "\",\"id\":\"SO7\"}");
            // The print request and the download run off the main thread, so the test polls until
            // the share chooser appears.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

            // The order id and file type go to the print endpoint as the form fields ORDER_ID and
            // PRINT_TYPE.
            assertEquals("SO7", server.last("/dramero_admin/restapi/print/printOrderXlsOrPdf").form.get("ORDER_ID"));
            assertEquals(c[1], server.last("/dramero_admin/restapi/print/printOrderXlsOrPdf").form.get("PRINT_TYPE"));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            assertEquals("com.cytenix.chatoa.provider", stream.getAuthority());
            // The shared content URI must read back the exact bytes the server served for that
            // file.
            assertEquals("order SO7 as " + c[1], new String(DownloadFileActivityTest.read(stream, app), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void printingWithoutStorageAsksForItFirst() throws Exception {
        openOrders();
        bridge("{\"type\":\"sharePDF\",\"id\":\"SO7\"}");
        assertEquals("请授权程序访问本地目录(用于存储网络文件)后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With storage missing, the screen shows a toast and asks for the permission before
        // sending any request.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void linksLoadAsGiven() {
        openOrders();
        String base = ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderList";
        // Percent-escapes, including a bare trailing "%", must reach the view unchanged, with no
        // decoding or re-encoding.
        for (String link : new String[]{base + "?name=%E9%94%80%E5%94%AE&q=a%26b%3D1", base + "?discount=5%"}) {
            assertTrue(navigate(link));
            assertEquals(link, shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void backGoesThroughThePageHistory() {
        openOrders();
        WebView page = webView(activity);
        shadowOf(page).pushEntryToHistory(ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderList");
        String detail = ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderDetail/SO7";
        assertTrue(navigate(detail));
        assertEquals(detail, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(detail);
        // The first back steps the page back to history index 0 and keeps the screen open; the
        // second, with no earlier entry, finishes it.
        activity.back(null);
        assertFalse(activity.isFinishing());
        assertEquals(0, page.copyBackForwardList().getCurrentIndex());
        activity.back(null);
        assertTrue(activity.isFinishing());
    }
}
