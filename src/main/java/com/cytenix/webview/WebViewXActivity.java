package com.cytenix.webview;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.util.FileUtils;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.dramero.util.PermissionTool;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.DownloadFileActivity;
import com.cytenix.chatoa.activity.LoginActivity;
import com.cytenix.chatoa.activity.VoiceCallActivity;
import com.cytenix.chatoa.receiver.BlueToothReceiver;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.chatoa.utils.ToastUtil;
import com.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 自定义网页
 */
public class WebViewXActivity extends BaseActivity {

    /* ---------请求二维码---------*/
    public static final int REQUEST_CODE_SCAN = 10000;
    /**
     * Set to 10002 by the scanOrderProduct bridge call when a Bluetooth reader is connected;
     * static, so it is shared by every instance of this activity.
     */
    public static int SCAN_TYPE_KEY;
    private BluetoothAdapter mBluetoothAdapter;
    public static String url2page = "";

    private String title;
    private String url;
    /**
     * Extra values for the page, taken from the intent's "params" extra; each entry is applied as
     * a cookie and as a request header.
     */
    private HashMap<String, String> params;
    /**
     * Created in onCreate; shouldOverrideUrlLoading uses it again to re-apply the params as
     * cookies when it navigates to the start URL's host.
     */
    private XWalkCookieManager mCookieManager;
    /**
     * The callback of the latest setDownloadCallback call. FileDownTask reads this field each time
     * it reports, so a later call takes over the reports of any task still running.
     */
    private DownCallBack callback;

    //扫描回传的数据
    public static String scanData = "";
    /**
     * The last bridge request, URL-encoded with its marker. It is passed back to the page as the
     * first argument of JsDo together with the scan result.
     */
    private String cacheData;

    private XWalkView xWalkWebView;
    /**
     * Created and registered in onResume and unregistered in onPause, so scan broadcasts are
     * handled only while the activity is in the foreground.
     */
    private BroadCastReceive mBroadCastReceive;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewx);

        // The launching intent must carry extras: title and url are read from them, and params is
        // optional.
        title = getIntent().getExtras().getString("title");
        if (!StringUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }

        url = getIntent().getExtras().getString("url");

        // A missing "params" extra yields null, which the next check replaces with an empty map so
        // the cookie and header steps always have a map to iterate.
        params = (HashMap<String, String>) getIntent().getExtras().getSerializable("params");

        if (null == params) {
            params = new HashMap<String, String>();
        }

        //增加cookie检查----------START
        String timestamp = String.valueOf(new Date().getTime());
        String UserFlag1 = ChatSDK.Instance().getUserFlag1(timestamp);
        String HTTPFlag = ChatSDK.Instance().getHTTPFlag(timestamp);
        params.put("timestamp", timestamp);
        params.put("UserFlag1", UserFlag1);
        params.put("date_signatrue", HTTPFlag);
        //----------------------------------END

        mProgressBar = findViewById(R.id.progress);//加载进度条

        // Only API 16 and above get the web view. Older systems see a toast and the activity
        // finishes, leaving xWalkWebView null, which the lifecycle methods below check for.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Remote debugging of the web view is turned on only when the application's debuggable
            // flag is set.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);// 远程调试(仅调试版)
            xWalkWebView = findViewById(R.id.xwalkWebView);
            final XWalkSettings webSettings = xWalkWebView.getSettings();
            // Appends a fixed app marker to the engine's default user agent, so the server can
            // tell requests from this app apart from those of a plain browser.
            String newUserAgent = webSettings.getUserAgentString() + "; " + "TcxLife" + "/" + "OA-App";
            webSettings.setUserAgentString(newUserAgent);
            webSettings.setUseWideViewPort(true);  //设置此属性，可任意比例缩放
            webSettings.setJavaScriptEnabled(true);  //webview支持JS
            webSettings.setSaveFormData(true);
            webSettings.setDomStorageEnabled(true);
            // Cached resources are used whenever present, even if stale; the network is used only
            // when nothing is cached.
            webSettings.setCacheMode(XWalkSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.SINGLE_COLUMN);// 兼容
            webSettings.setLoadWithOverviewMode(true);
            mCookieManager = new XWalkCookieManager();
            mCookieManager.setAcceptCookie(true);
            mCookieManager.setAcceptFileSchemeCookies(true);

            // 设置Cookie
            for (String key : params.keySet()) {
                String value = params.get(key);
                mCookieManager.setCookie(url, key + "=" + value);
            }

            xWalkWebView.setResourceClient(new XWalkResourceClient(xWalkWebView) {

                @Override
                public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedLoadError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String loadUrl) {
                    try {
                        if (TextUtils.isEmpty(loadUrl)) {
                            return false;
                        } else if (loadUrl.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(loadUrl));
                            startActivity(intent);
                            return true;
                        } else {
                            // A bare % that is not followed by two hex digits is escaped to %25
                            // first, so URLDecoder does not throw on it. For example, "50%off"
                            // becomes "50%25off" and decodes back to "50%off". The decoded text is
                            // used only to find and read the bridge payload.
                            String decodedUrl = URLDecoder.decode(loadUrl.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");// 解码仅用于识别桥接
                            if (decodedUrl.contains("tcxLifeJsBridge://")) {// 【注意】返回数据中文要在JS中转码encodeURI(JSON.stringify(jsondata));
                                // Takes the text after the first marker. If the marker appears
                                // again, only the part up to the next occurrence is kept.
                                String jsonstr = decodedUrl.split("tcxLifeJsBridge://")[1];
                                // The payload is decoded a second time below, so the page must
                                // encode it before building the bridge URL, as the comment above
                                // notes.
                                cacheData = URLEncoder.encode("tcxLifeJsBridge://" + jsonstr, "utf-8");// 缓存
                                String decodeStr = URLDecoder.decode(jsonstr, "utf-8");
                                JSONObject bridgeJson = new JSONObject(decodeStr);
                                String type = bridgeJson.optString("type");
                                String url = bridgeJson.optString("url");
                                String callbackId = bridgeJson.optString("id");
                                // A type equal to the marker itself opens LoginActivity and closes
                                // this page.
                                if ("tcxLifeJsBridge://".equals(type)) {
                                    startActivity(new Intent(WebViewXActivity.this, LoginActivity.class));
                                    finish();
                                } else if ("tel".equals(type)) {// 电话
                                    String tel = bridgeJson.optString("tel");
                                    // Starts an outgoing voice call to the given number with a
                                    // fixed prefix, using the same value for userId and username.
                                    startActivity(new Intent(WebViewXActivity.this, VoiceCallActivity.class).putExtra("userId", "0888" + tel).
                                            putExtra("username", "0888" + tel).putExtra("headUrl", "").putExtra("isComingCall", false).
                                            putExtra("chatType", ChatType.Chat.ordinal()));
                                } else if ("scanOrderProduct".equals(type) || "scanOrderProductCheck".equals(type)) {// 扫描开单
                                    // Appends a scan-mode suffix to the title, so the user can see
                                    // that the page is waiting for scans.
                                    if (!StringUtils.isEmpty(title)) {
                                        ((TextView) findViewById(R.id.tv_title)).setText(title + "(扫描模式)");
                                    }
                                    // Without a connected Bluetooth reader, the camera scanner is
                                    // started for a result, which onActivityResult receives under
                                    // REQUEST_CODE_SCAN.
                                    if (!BlueToothReceiver.isconnect) {
                                        Intent intentImportWay = new Intent(WebViewXActivity.this, CaptureActivity.class);
                                        intentImportWay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intentImportWay.putExtra("scanTypeKey", 10002);
                                        intentImportWay.putExtra("url", url);
                                        startActivityForResult(intentImportWay, REQUEST_CODE_SCAN);
                                    } else {
                                        // With a reader connected, nothing is launched. The
                                        // accumulated scanData is cleared so that SCAN_ACTION
                                        // broadcasts start a fresh result.
                                        SCAN_TYPE_KEY = 10002;
                                        WebViewXActivity.scanData = "";
                                    }
                                } else if ("orientationPortrait".equals(type)) {// 竖着显示
                                    WebViewXActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else if ("orientationLandscape".equals(type)) {// 横着显示
                                    WebViewXActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else if ("shareFile".equals(type)) {// 分享：图片、文件
                                    // A relative path is made absolute by prefixing
                                    // ChatSDK.getHttpUrl(); full http or https URLs are kept as
                                    // they are.
                                    String remoteUrl = bridgeJson.optString("url");
                                    if (!remoteUrl.startsWith("http://") && !remoteUrl.startsWith("https://")) {
                                        remoteUrl = ChatSDK.getHttpUrl() + remoteUrl;
                                    }
                                    String fileName = bridgeJson.optString("name");
                                    // Makes a blocking HEAD request for the size shown by
                                    // DownloadFileActivity. The result is 0 on any exception and
                                    // -1 when the server sends no length.
                                    long fileSize = getFileLength(remoteUrl);
                                    Intent intent = new Intent(WebViewXActivity.this, DownloadFileActivity.class);
                                    intent.putExtra("remoteUrl", remoteUrl);
                                    intent.putExtra("name", fileName);
                                    intent.putExtra("size", String.valueOf(fileSize));
                                    intent.putExtra("type", "shareFile");
                                    startActivity(intent);
                                } else if ("sharePDF".equals(type)) {
                                    final String orderId = bridgeJson.optString("id");
                                    // Without storage write permission, the user is told to grant
                                    // it and the bridge call ends here; it can be retried after
                                    // granting.
                                    boolean canWrite = PermissionTool.checkPermissionX(WebViewXActivity.this, 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (!canWrite) {
                                        ToastUtil.show("请授权程序访问本地目录(用于存储网络文件)后再试");
                                        return true;
                                    }
                                    // The dialog cannot be cancelled, so it stays until the
                                    // download succeeds, the download fails, or one of the
                                    // exception or failed-request branches below dismisses it.
                                    final ProgressDialog pd = new ProgressDialog(WebViewXActivity.this);
                                    pd.setCancelable(false);
                                    pd.setMessage("正在加载中...");
                                    pd.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<BasicNameValuePair> httpPairs = new ArrayList<>();
                                            httpPairs.add(new BasicNameValuePair("ORDER_ID", orderId));
                                            httpPairs.add(new BasicNameValuePair("PRINT_TYPE", "pdf"));
                                            // Asks the server to render the order as PDF. The
                                            // request runs on a new thread because it blocks on
                                            // the network.
                                            final HttpRequestionState result = HTTPUtil.HTTPRequstionWrapper4OA("restapi/print/printOrderXlsOrPdf", httpPairs, false);
                                            if (result.getState()) {
                                                try {
                                                    JSONObject jsonData = result.jsonObject;
                                                    // The response's "obj" field holds the URL of the
                                                    // rendered file. getString throws if the field is
                                                    // missing, and that throw is caught by the outer
                                                    // handler below.
                                                    String remoteUrl = jsonData.getString("obj");
                                                    try {
                                                        // Hands the URL to FileDownTask. Its success and
                                                        // error reports arrive on the task's background
                                                        // thread, so each report switches to the UI thread.
                                                        setDownloadCallback(remoteUrl, new DownCallBack() {
                                                            @Override
                                                            public void onSuccess(final File file) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        String filePath = file.getAbsolutePath();
                                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                                        // From API 23 the file is shared as a content URI
                                                                        // through the app's FileProvider authority; older
                                                                        // versions share a file URI directly.
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WebViewXActivity.this, "com.cytenix.chatoa.provider", new File(filePath)));
                                                                        } else {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                                                        }
                                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        shareIntent.setType("*/*");
                                                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(Intent.createChooser(shareIntent, "发送文件"));
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onProgress(int progress, String downloadSpeed) {
                                                                // Progress is posted to the UI thread, but nothing
                                                                // is shown for it; only the undismissable dialog
                                                                // shows that work is in progress.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(int errorCode, String errorMsg, final File file) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        // Deletes any partly written local file, so a later
                                                                        // download of the same name is not mistaken for a
                                                                        // finished one by the exists check in FileDownTask.
                                                                        if (file != null && file.exists() && file.isFile()) {
                                                                            file.delete();
                                                                        }
                                                                        String failedText = WebViewXActivity.this.getResources().getString(
                                                                                R.string.Failed_to_download_file);
                                                                        Toast.makeText(WebViewXActivity.this, failedText + errorMsg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        // Any exception, including a failure to parse the
                                                        // server's answer, only dismisses the dialog; the
                                                        // user gets no message.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pd.dismiss();
                                                        }
                                                    });
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pd.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                } else if ("shareExcel".equals(type)) {
                                    // Same flow as sharePDF, except that PRINT_TYPE is "xls", so
                                    // the server renders a spreadsheet instead.
                                    final String orderId = bridgeJson.optString("id");
                                    boolean canWrite = PermissionTool.checkPermissionX(WebViewXActivity.this, 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (!canWrite) {
                                        ToastUtil.show("请授权程序访问本地目录(用于存储网络文件)后再试");
                                        return true;
                                    }
                                    final ProgressDialog pd = new ProgressDialog(WebViewXActivity.this);
                                    pd.setCancelable(false);
                                    pd.setMessage("正在加载中...");
                                    pd.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<BasicNameValuePair> httpPairs = new ArrayList<>();
                                            httpPairs.add(new BasicNameValuePair("ORDER_ID", orderId));
                                            httpPairs.add(new BasicNameValuePair("PRINT_TYPE", "xls"));
                                            final HttpRequestionState result = HTTPUtil.HTTPRequstionWrapper4OA("restapi/print/printOrderXlsOrPdf", httpPairs, false);
                                            if (result.getState()) {
                                                try {
                                                    JSONObject jsonData = result.jsonObject;
                                                    String remoteUrl = jsonData.getString("obj");
                                                    try {
                                                        setDownloadCallback(remoteUrl, new DownCallBack() {
                                                            @Override
                                                            public void onSuccess(final File file) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        String filePath = file.getAbsolutePath();
                                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WebViewXActivity.this, "com.cytenix.chatoa.provider", new File(filePath)));
                                                                        } else {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                                                        }
                                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        shareIntent.setType("*/*");
                                                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(Intent.createChooser(shareIntent, "发送文件"));
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onProgress(int progress, String downloadSpeed) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(int errorCode, String errorMsg, final File file) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        if (file != null && file.exists() && file.isFile()) {
                                                                            file.delete();
                                                                        }
                                                                        String failedText = WebViewXActivity.this.getResources().getString(
                                                                                R.string.Failed_to_download_file);
                                                                        Toast.makeText(WebViewXActivity.this, failedText + errorMsg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pd.dismiss();
                                                        }
                                                    });
                                                }
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pd.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // Params are re-applied as cookies only when the target shares the
                                // start URL's host, so other hosts never receive them from this
                                // loop.
                                if (isSameHost(loadUrl, WebViewXActivity.this.url)) {
                                    for (String key : params.keySet()) {
                                        String value = params.get(key);
                                        mCookieManager.setCookie(loadUrl, key + "=" + value);
                                    }
                                }
                                // The activity loads the URL itself; since true is returned, the
                                // engine does not load it a second time.
                                view.load(loadUrl, null);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after the bridge handling or after a caught exception. Returning
                    // true drops the original navigation, so a malformed bridge request does
                    // nothing.
                    return true;
                }

                @Override
                public void onProgressChanged(XWalkView view, int progressInPercent) {
                    super.onProgressChanged(view, progressInPercent);
                    // The bar is hidden only at exactly 100; any lower value shows it again, so a
                    // new page load brings it back.
                    if (progressInPercent == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(progressInPercent);
                    }
                }
            });
            xWalkWebView.setUIClient(new XWalkUIClient(xWalkWebView) {
                @Override
                public void onPageLoadStarted(XWalkView view, String url) {
                    super.onPageLoadStarted(view, url);
                }

                @Override
                public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
                    // Forces a redraw after the zoom level changes.
                    if (view != null) {
                        view.invalidate();
                    }
                    super.onScaleChanged(view, oldScale, newScale);
                }

                @Override
                public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                    super.onPageLoadStopped(view, url, status);
                }
            });
            xWalkWebView.setDrawingCacheEnabled(true);
            // The third argument sends params as extra request headers on this first load, in
            // addition to the cookies set above.
            xWalkWebView.load(url, null, params);
        } else {
            ToastUtil.show("公文编辑暂时不支持该版本");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the web view's JavaScript timers and tells it the page is hidden; onResume
        // reverses both.
        if (null != xWalkWebView) {
            xWalkWebView.pauseTimers();
            xWalkWebView.onHide();
        }
        //取消广播
        unregisterReceiver(mBroadCastReceive);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != xWalkWebView) {
            xWalkWebView.resumeTimers();
            xWalkWebView.onShow();
        }
        // A new receiver instance is created on each resume, matching the unregister done in the
        // previous onPause.
        mBroadCastReceive = new BroadCastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SCAN_ACTION");
        registerReceiver(mBroadCastReceive, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != xWalkWebView) {
            xWalkWebView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != xWalkWebView) {
            // The result is forwarded to the web view first, so requests the page started itself
            // are handled there too.
            xWalkWebView.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    // The scanner's "callData" extra goes to the page together with the cached
                    // bridge request.
                    String callData = data.getStringExtra("callData");
                    doJS("JsDo", cacheData, callData);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (null != xWalkWebView) {
            xWalkWebView.onNewIntent(intent);
        }
    }

    @Override
    public void back(View view) {// 返回按钮监听
        // The on-screen back button moves one step back in the web history, and only leaves the
        // activity when there is no history left.
        if (xWalkWebView.getNavigationHistory().canGoBack()) {
            xWalkWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            super.back(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//监听虚拟返回
        // The hardware back key follows the same rule: it is consumed while the web history can go
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK && xWalkWebView.getNavigationHistory().canGoBack()) {
            xWalkWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class BroadCastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //AlertDialog弹出窗口
            String action = intent.getAction();
            // Each broadcast opens a dialog that cannot be cancelled. It shows the scans collected
            // so far above the new scan, and the user chooses what to do with it.
            if (action.equals("SCAN_ACTION")) {
                final String callData = intent.getStringExtra("data");
                AlertDialog.Builder mDialog = new AlertDialog.Builder(WebViewXActivity.this);
                mDialog.setTitle("提示");
                mDialog.setMessage(WebViewXActivity.scanData + "\n" + callData);
                mDialog.setCancelable(false);//不能把对话框取消掉
                mDialog.setNeutralButton("重新扫描", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discards both the collected scans and the new one.
                        WebViewXActivity.scanData = "";
                    }
                });
                mDialog.setNegativeButton("继续扫描", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the collected text with the new scan, so earlier scans are
                        // dropped. For example, if "A" was held and "B" arrives, "B" is held; if
                        // "C" then arrives and is confirmed, "BC" is sent.
                        WebViewXActivity.scanData = callData;
                    }
                });
                mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Appends the new scan, sends the whole text to the page through JsDo, and
                        // then clears it for the next round. For example, holding "A" and
                        // receiving "B" sends "AB".
                        WebViewXActivity.scanData += callData;
                        doJS("JsDo", cacheData, WebViewXActivity.scanData);
                        WebViewXActivity.scanData = "";
                    }
                });
                mDialog.show();
            }
        }
    }

    /**
     * Compares only the hosts of the two URLs, ignoring letter case, so scheme, port and path may
     * differ. A null URL, or a URL with no host such as a relative path, gives false.
     */
    private static boolean isSameHost(String targetUrl, String baseUrl) {
        if (targetUrl == null || baseUrl == null) {
            return false;
        }
        String targetHost = Uri.parse(targetUrl).getHost();
        String baseHost = Uri.parse(baseUrl).getHost();
        return targetHost != null && baseHost != null && targetHost.equalsIgnoreCase(baseHost);
    }

    /**
     * Calls a page function with two string arguments by loading a javascript: URL.
     */
    private void doJS(String methodName, String cacheData, String callData) {
        // 扫描内容放进JS单引号字符串前先转义
        String safeData = callData == null ? null : callData.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are escaped before quotes and line breaks, so the backslashes added for
        // those are not doubled. For example, callData a'b becomes 'a\'b'. cacheData is
        // URL-encoded and so contains no quotes. A null callData appears as the text null.
        String url = "javascript:" + methodName + "('" + cacheData + "','" + safeData + "')";
        xWalkWebView.load(url, null);
    }

    /**
     * 下载网络文件并回调，耗时，使用异步操作
     *
     * @param remoteUrl 文件地址
     * @param callback  下载回调
     */
    public void setDownloadCallback(String remoteUrl, DownCallBack callback) {
        // A null URL starts nothing and reports nothing, so the callback is never called for it.
        if (null != remoteUrl) {
            this.callback = callback;
            FileDownTask task = new FileDownTask();
            task.execute(remoteUrl);
        }
    }

    /**
     * 获取网络文件大小(字节)
     *
     * @param url    网页地址
     * @return 字节长度
     */
    public static long getFileLength(String url) {
        // Returns 0 for a null or empty URL and when any exception occurs.
        long length = 0;
        if (url == null || "".equals(url)) {
            return length;
        }
        HttpURLConnection conn = null;
        try {
            URL urlobj = new URL(url);
            conn = (HttpURLConnection) urlobj.openConnection();
            // A HEAD request fetches only the headers, so the length is learned without
            // downloading the body.
            conn.setRequestMethod("HEAD");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows 7; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 Safari/537.36 YNoteCef/5.8.0.1 (Windows)");
            // getContentLength gives -1 when the server sends no length header; callers must treat
            // values of 0 or less as unknown.
            length = conn.getContentLength();
        } catch (Exception e) {
            length = 0;
        }
        return length;
    }

    /**
     * 异步下载网络文件
     */
    class FileDownTask extends AsyncTask<String, Integer, String> {
        public FileDownTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Downloads the file to the app's file directory. The outcome goes through the
            // callback on this background thread; the returned string is not used, since
            // onPostExecute does nothing.
            String fileaddress = params[0];
            String[] fileStr = fileaddress.split(".");
            byte[] buffer = null;
            String fileType = "";
            if (fileStr.length > 0) {
                fileType = fileStr[fileStr.length - 1];
            }
            // The local file name is the text after the last "/" of the URL, including any query
            // string. A URL ending in "/" yields an empty name.
            String[] filaNameStr = fileaddress.split("/");
            String fileName = "";
            if (filaNameStr.length > 0) {
                fileName = filaNameStr[filaNameStr.length - 1];
            }
            try {
                // The size is fetched with a separate HEAD request, before the GET, and is used
                // only to compute progress.
                long fileSize = getFileLength(fileaddress);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(params[0]);
                HttpResponse httpresponse = httpClient.execute(httpget);
                InputStream inputStream = httpresponse.getEntity().getContent();
                if (null != inputStream) {
                    // Two downloads with the same final path segment share one local file.
                    String localFilePath = FileUtils.getExistOrCreateFileDir() + fileName;
                    File local_File = new File(localFilePath);
                    // An existing file counts as already downloaded. Success is reported at once
                    // and nothing is written, even though the GET has already been sent.
                    if (local_File.exists()) {
                        if (null != callback) {
                            callback.onSuccess(local_File);
                        }
                        return "";
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(local_File);
                    int total = 0;
                    int length = 0;
                    // Reads in 10 KB chunks.
                    int bufferLength = 10240;
                    buffer = new byte[bufferLength];
                    int percentDone = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                        total += length;
                        // For example, 5120 of 10240 bytes gives 50. Progress is published only
                        // when the size is known, which avoids dividing by zero or a negative
                        // length.
                        float percent = total / (float) fileSize;
                        percentDone = (int) (percent * 100);// 下载完成百分比
                        if (fileSize > 0)
                            publishProgress(percentDone);
                        // Sleeps 100 ms after each chunk, so even a fast download of 1 MB takes at
                        // least about 10 seconds.
                        Thread.sleep(100);
                    }
                    fileOutputStream.close();
                    if (null != callback) {
                        callback.onSuccess(local_File);
                    }
                    return "";
                } else {
                    // A missing body is reported as a network error, together with the expected
                    // local path, so the caller can delete a partial file if one exists.
                    if (null != callback) {
                        String localFilePath = FileUtils.getExistOrCreateFileDir() + fileName;
                        File local_File = new File(localFilePath);
                        callback.onError(0, "请检查网络连接", local_File);
                    }
                }
            } catch (Throwable e) {
                // Any failure, including one in the middle of a write, reports the local path, so
                // the caller can delete the partial file.
                e.printStackTrace();
                if (null != callback) {
                    String localFilePath = FileUtils.getExistOrCreateFileDir() + fileName;
                    File local_File = new File(localFilePath);
                    callback.onError(0, "请检查网络连接", local_File);
                }
            }
            // null marks failure; "" marks success or an already existing file.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        /**
         * Runs on the UI thread and passes a null file, which is why callers check the file for
         * null before deleting it.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != callback) {
                callback.onError(0, "Cancelled", null);
            }
        }

        /**
         * Runs on the UI thread, unlike the success and error reports; the speed argument is
         * always empty here.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (null != callback) {
                callback.onProgress(values[0], "");
            }
        }
    }

    /**
     * 回调接口---下载文件
     */
    public interface DownCallBack {

        /**
         * Called from FileDownTask's background thread, with a file that is complete or was
         * already present.
         */
        void onSuccess(File file);

        /**
         * progress is a whole percentage from 0 to 100, sent only when the file size is known.
         */
        void onProgress(int progress, String data);

        /**
         * file is the expected local path, which may be partly written or missing, or null after
         * cancellation.
         */
        void onError(int errorCode, String errorMsg, File file);
    }

}
