package com.cytenix.webview;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.dramero.util.PermissionTool;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.DownloadFileActivity;
import com.cytenix.chatoa.activity.LoginActivity;
import com.cytenix.chatoa.activity.VoiceCallActivity;
import com.cytenix.chatoa.receiver.BlueToothReceiver;
import com.cytenix.chatoa.utils.FileUtils;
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

/**
 * Extends BaseActivity and overrides its back(View) handler, so the title bar's back action walks
 * the page history before leaving the screen.
 */
public class WebViewActivity extends BaseActivity {


    /**
     * Set in init and used by doJS, the back handlers and the clients, so nothing may touch it
     * before onCreate has run init.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide R.id.webView and R.id.tv_title, both looked up in init.
        setContentView(R.layout.activity_web_webview);
        init();
    }

    /**
     * Title from the "title" extra, kept so scan mode can add a suffix to it later; init also
     * declares a local of the same name, which this field does not see.
     */
    private String title;
    TextView titleView;

    /**
     * URL from the extras; init reads the same extra again into a local, and that local decides
     * the mode and is the one loaded.
     */
    private String url;
    /**
     * Values sent to the page as cookies: the serializable "params" extra or an empty map, plus
     * the timestamp and two signature entries added in init.
     */
    private HashMap<String, String> params;

    /**
     * Upload callback from the older openFileChooser overloads, answered with a single Uri below
     * Lollipop and nulled once answered.
     */
    private ValueCallback mUploadCallBack;
    /**
     * Callback from onShowFileChooser, answered with a Uri array on Lollipop and later and nulled
     * once answered.
     */
    private ValueCallback mUploadCallBackAbovel;
    /**
     * Photo path the camera intent was told to write; rebuilt on every showFileChooser call so
     * onActivityCall can fall back to it when no file was picked.
     */
    private String mCameraFilePath;

    private void init() {
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.tv_title);

        // getExtras() is dereferenced directly, so the starting intent must carry at least one
        // extra or this line throws.
        title = getIntent().getExtras().getString("title");
        if (!StringUtils.isEmpty(title))
            ((TextView) findViewById(R.id.tv_title)).setText(title);

        url = getIntent().getExtras().getString("url");
        // Unchecked cast: the extra must be a HashMap of strings; a missing extra gives null and
        // is replaced with an empty map so the puts below are allowed.
        params = (HashMap<String, String>) getIntent().getExtras().getSerializable("params");
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // One millisecond timestamp feeds both signing calls, so the timestamp cookie and the two
        // values derived from it always belong together.
        String timestamp = String.valueOf((new Date()).getTime());
        params.put("timestamp", timestamp);
        params.put("UserFlag1", ChatSDK.Instance().getUserFlag1(timestamp));
        params.put("date_signatrue", ChatSDK.Instance().getHTTPFlag(timestamp));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Keeps the default user agent and appends a fixed suffix instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + "; TcxLife/OA-App");

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (title != null && title != "") {
            titleView.setText(title);
        }
        // A non-empty URL selects URL mode with the bridge and file chooser; otherwise the else
        // branch renders the "content" extra as inline HTML.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            // Each entry becomes its own name=value cookie on the URL, set before loadUrl so the
            // first request already carries them; for example an entry timestamp -> 123 becomes
            // the cookie timestamp=123.
            for (String key : params.keySet()) {
                synCookies(WebViewActivity.this, url, key + "=" + params.get(key));
            }
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (TextUtils.isEmpty(url)) {
                            return false;
                        }
                        if (url.startsWith("tel:")) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            return true;
                        }
                        // The decoded form only finds the bridge; a link is loaded as given
                        String decoded = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        // list[1] is the text after the first marker, ending at a second marker if
                        // one appears; it is percent-decoded once more and must then parse as a
                        // JSON object.
                        if (decoded.contains("tcxLifeJsBridge://")) {
                            String[] list = decoded.split("tcxLifeJsBridge://");
                            // The command is stored re-encoded with its marker, and is handed back
                            // as JsDo's first argument when a scan result arrives.
                            cacheData = URLEncoder.encode("tcxLifeJsBridge://" + list[1], "utf-8");
                            String json = URLDecoder.decode(list[1], "utf-8");

                            // A body that is not JSON throws JSONException, which is logged below;
                            // the navigation is still consumed.
                            JSONObject jsonObject = new JSONObject(json);
                            // optString gives an empty string for missing keys, so a missing or
                            // unknown type matches no branch and the command is simply consumed.
                            String type = jsonObject.optString("type");
                            String urlStr = jsonObject.optString("url");
                            jsonObject.optString("id");

                            // A type equal to the marker text itself opens the login screen and
                            // closes this one.
                            if ("tcxLifeJsBridge://".equals(type)) {
                                startActivity(new Intent(WebViewActivity.this, LoginActivity.class));
                                finish();
                            } else if ("tel".equals(type)) {
                                // The tel field is prefixed with 0888 and used as both user id and
                                // name; e.g. tel 1234 starts an outgoing one-to-one call to
                                // 08881234.
                                final String tel = jsonObject.optString("tel");
                                startActivity(new Intent(WebViewActivity.this, VoiceCallActivity.class).putExtra("userId", "0888" + tel).putExtra(
                                        "username", "0888" + tel).putExtra("headUrl", "").putExtra("isComingCall", false)
                                        .putExtra("chatType", ChatType.Chat.ordinal()));
                            } else if ("scanOrderProduct".equals(type) || "scanOrderProductCheck".equals(type)) {
                                // Adds a fixed suffix to the original title while scanning;
                                // nothing in this class restores the plain title.
                                if (!StringUtils.isEmpty(WebViewActivity.this.title)) {
                                    ((TextView) findViewById(R.id.tv_title)).setText(WebViewActivity.this.title + "(\u626b\u63cf\u6a21\u5f0f)");
                                }

                                // Without a Bluetooth scanner, fall back to the camera scanner
                                if (BlueToothReceiver.isconnect == false) {
                                    // The camera scanner gets scan type 10002 and the command's
                                    // url, and its result comes back through onActivityResult
                                    // under REQUEST_CODE_SCAN.
                                    Intent scanIntent = new Intent(WebViewActivity.this, CaptureActivity.class);
                                    scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    scanIntent.putExtra("scanTypeKey", 10002);
                                    scanIntent.putExtra("url", urlStr);
                                    WebViewActivity.this.startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                                } else {
                                    // With the Bluetooth scanner connected no screen opens; the
                                    // static fields are armed instead and scanData is emptied so
                                    // the SCAN_ACTION dialog starts a new batch.
                                    SCAN_TYPE_KEY = 10002;
                                    scanData = "";
                                }
                            } else if ("orientationPortrait".equals(type)) {
                                // The requested orientation stays in force for this activity until
                                // the page asks for the other one.
                                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else if ("orientationLandscape".equals(type)) {
                                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else if ("shareFile".equals(type)) {

                                String remoteUrl = jsonObject.optString("url");

                                // Relative paths are joined to the SDK's HTTP base with no
                                // separator added, e.g. base B and files/a.pdf give B +
                                // files/a.pdf, so one side must supply the slash.
                                if (!remoteUrl.startsWith("http://") && !remoteUrl.startsWith("https://")) {
                                    remoteUrl = ChatSDK.getHttpUrl() + remoteUrl;
                                }

                                String name = jsonObject.optString("name");
                                // Blocking HEAD request made on the calling thread; any failure
                                // gives 0, which is passed on as the string "0".
                                long size = WebViewActivity.getFileLength(remoteUrl);
                                Intent intent = new Intent(WebViewActivity.this, DownloadFileActivity.class);
                                intent.putExtra("remoteUrl", remoteUrl);
                                intent.putExtra("name", name);
                                intent.putExtra("size", String.valueOf(size));
                                intent.putExtra("type", "shareFile");
                                startActivity(intent);
                            } else if ("sharePDF".equals(type)) {
                                // sharePDF and shareExcel differ only in PRINT_TYPE: each asks the
                                // print endpoint for a file URL in the response's obj field,
                                // downloads it, and opens a share chooser for it.
                                final String orderId = jsonObject.optString("id");
                                // When the permission check fails only a toast is shown; the
                                // command is dropped and the page gets no reply, so it has to send
                                // the command again.
                                if (!PermissionTool.checkPermissionX(WebViewActivity.this, 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ToastUtil.show("\u8bf7\u6388\u6743\u7a0b\u5e8f\u8bbf\u95ee\u672c\u5730\u76ee\u5f55(\u7528\u4e8e\u5b58\u50a8\u7f51\u7edc\u6587\u4ef6)\u540e\u518d\u8bd5");
                                    return true;
                                } else {
                                    // The dialog cannot be cancelled by the user, so each outcome
                                    // below, success, download error, exception or failed request,
                                    // dismisses it on the UI thread.
                                    final ProgressDialog pd = new ProgressDialog(WebViewActivity.this);
                                    pd.setCancelable(false);
                                    pd.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                                    pd.show();
                                    // The print request is a blocking HTTP call, so it runs on a
                                    // plain thread that then starts the download task.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            List<BasicNameValuePair> list = new ArrayList<>();
                                            list.add(new BasicNameValuePair("ORDER_ID", orderId));
                                            list.add(new BasicNameValuePair("PRINT_TYPE", "pdf"));
                                            HttpRequestionState result = HTTPUtil
                                                    .HTTPRequstionWrapper4OA("restapi/print/printOrderXlsOrPdf", list, false);

                                            // A false state means the request failed; the dialog
                                            // closes with no message.
                                            if (result.getState()) {
                                                try {
                                                    // getString throws when obj is missing, which lands
                                                    // in the outer catch that only closes the dialog.
                                                    String remoteUrl = result.jsonObject.getString("obj");

                                                    try {
                                                        // The callback goes into the one shared field that
                                                        // FileDownTask reads whenever it reports, so only
                                                        // one download should be running at a time.
                                                        WebViewActivity.this.setDownloadCallback(remoteUrl, new WebViewXActivity.DownCallBack() {
                                                            @Override
                                                            public void onSuccess(File file) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        String filepath = file.getAbsolutePath();
                                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                                        // From Marshmallow on the file is shared as a
                                                                        // content Uri from the app's FileProvider; older
                                                                        // releases pass a plain file Uri.
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                                                                                    (WebViewActivity.this, "com.cytenix.chatoa.provider", new File(filepath)));
                                                                        } else {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
                                                                        }

                                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        shareIntent.setType("*/*");
                                                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(Intent.createChooser(shareIntent, "\u53d1\u9001\u6587\u4ef6"));
                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onProgress(int percent, String downloadSpeed) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(int code, String errMsg, File file) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        // A partly written file is deleted because
                                                                        // FileDownTask reports any existing file with the
                                                                        // same name as an already finished download.
                                                                        if (file != null && file.exists() && file.isFile()) {
                                                                            file.delete();
                                                                        }
                                                                        // The message is the failure text resource followed
                                                                        // directly by the task's error text.
                                                                        String failedText = WebViewActivity.this.getResources().getString(R.string.Failed_to_download_file);
                                                                        Toast.makeText(WebViewActivity.this, failedText + errMsg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });

                                                            }
                                                        });
                                                    } catch (Exception exception) {
                                                        WebViewActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                            }
                                                        });
                                                    }
                                                } catch (Exception exception) {
                                                    WebViewActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pd.dismiss();
                                                        }
                                                    });
                                                }
                                            } else {
                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pd.dismiss();
                                                    }
                                                });
                                            }

                                        }
                                    }).start();


                                }
                            } else if ("shareExcel".equals(type)) {

                                // Same flow as sharePDF with PRINT_TYPE xls; a change to one
                                // branch normally needs the same change in the other.
                                final String orderId = jsonObject.optString("id");
                                if (!PermissionTool.checkPermissionX(WebViewActivity.this, 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ToastUtil.show("\u8bf7\u6388\u6743\u7a0b\u5e8f\u8bbf\u95ee\u672c\u5730\u76ee\u5f55(\u7528\u4e8e\u5b58\u50a8\u7f51\u7edc\u6587\u4ef6)\u540e\u518d\u8bd5");
                                    return true;
                                } else {
                                    final ProgressDialog pd = new ProgressDialog(WebViewActivity.this);
                                    pd.setCancelable(false);
                                    pd.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                                    pd.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            List<BasicNameValuePair> list = new ArrayList<>();
                                            list.add(new BasicNameValuePair("ORDER_ID", orderId));
                                            // The only value that differs from the PDF request.
                                            list.add(new BasicNameValuePair("PRINT_TYPE", "xls"));
                                            HttpRequestionState result = HTTPUtil
                                                    .HTTPRequstionWrapper4OA("restapi/print/printOrderXlsOrPdf", list, false);

                                            if (result.getState()) {
                                                try {
                                                    String remoteUrl = result.jsonObject.getString("obj");

                                                    try {
                                                        WebViewActivity.this.setDownloadCallback(remoteUrl, new WebViewXActivity.DownCallBack() {
                                                            @Override
                                                            public void onSuccess(File file) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        String filepath = file.getAbsolutePath();
                                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                                                                                    (WebViewActivity.this, "com.cytenix.chatoa.provider", new File(filepath)));
                                                                        } else {
                                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
                                                                        }

                                                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        shareIntent.setType("*/*");
                                                                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(Intent.createChooser(shareIntent, "\u53d1\u9001\u6587\u4ef6"));
                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public void onProgress(int percent, String downloadSpeed) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(int code, String errMsg, File file) {
                                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pd.dismiss();
                                                                        // Deletes a partial file for the same reason as in
                                                                        // the PDF branch: a leftover file would later be
                                                                        // reported as a finished download.
                                                                        if (file != null && file.exists() && file.isFile()) {
                                                                            file.delete();
                                                                        }
                                                                        String failedText = WebViewActivity.this.getResources().getString(R.string.Failed_to_download_file);
                                                                        Toast.makeText(WebViewActivity.this, failedText + errMsg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });

                                                            }
                                                        });
                                                    } catch (Exception exception) {
                                                        WebViewActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                            }
                                                        });
                                                    }
                                                } catch (Exception exception) {
                                                    WebViewActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pd.dismiss();
                                                        }
                                                    });
                                                }
                                            } else {
                                                WebViewActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pd.dismiss();
                                                    }
                                                });
                                            }

                                        }
                                    }).start();


                                }
                            }

                            // Every bridge command is consumed here, even one whose type matched
                            // no branch.
                            return true;
                        }

                        // Other links load inside this same view; returning true afterwards keeps
                        // WebView from also loading the URL on its own.
                        view.loadUrl(url);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached after a normal link load and after any caught exception.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

            });
            // The three openFileChooser overloads are the hidden callbacks older WebView releases
            // call by name; onShowFileChooser is the public API from Lollipop on. Each only stores
            // its callback and opens the same chooser.
            webView.setWebChromeClient(new WebChromeClient() {

                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadCallBack = uploadMsg;
                    showFileChooser();
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    mUploadCallBack = uploadMsg;
                    showFileChooser();
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mUploadCallBack = uploadMsg;
                    showFileChooser();
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    mUploadCallBackAbovel = filePathCallback;
                    showFileChooser();
                    // Returning true commits to answering filePathCallback, which onActivityCall
                    // or clearUploadMessage does, with null on cancel.
                    return true;
                }

            });

        } else {
            // HTML mode: no cookies, no bridge and no file chooser; the MIME type declares the
            // content as UTF-8.
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            String content = getIntent().getStringExtra("content");
            webView.loadData(content, "text/html;charset=UTF-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links in the inline HTML open in this view rather than leaving the app.
                    view.loadUrl(url);
                    return true;
                }

            });

        }
    }

    /**
     * Last bridge command, URL-encoded with its marker; null until the first bridge URL and
     * overwritten by each later one, so a scan result is always paired with the most recent
     * command.
     */
    private String cacheData;

    /**
     * Calls the page's JsDo(cache, result) function.
     */
    private void doJS(String JsDo, String cache, String result) {
        // Always calls the page's JsDo function with both values escaped, so quotes or newlines in
        // scan data cannot end the literal early. A null value becomes the quoted text 'null',
        // e.g. a scan before any bridge call sends JsDo('null','...').
        webView.loadUrl("javascript:JsDo('" + escapeJs(cache) + "','" + escapeJs(result) + "')");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first, since doing it later would also double the backslashes
        // added for quotes; e.g. a\b'c becomes a\\b\'c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so the scanner must return an intent whenever it
        // reports RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            String callData = data.getStringExtra("callData");
            this.doJS("JsDo", cacheData, callData);
        }

        // Passed on for every result code, so a cancelled chooser still answers the pending upload
        // callback with null.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            onActivityCall(requestCode, resultCode, data);
        }
    }


    private BroadCastReceive mBroadCastReceive;

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and the same instance unregistered in
        // onPause, so it only hears scans while the screen is in front.
        mBroadCastReceive = new BroadCastReceive();
        registerReceiver(mBroadCastReceive, new IntentFilter("SCAN_ACTION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBroadCastReceive);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void back(View view) {
        // Steps back through the page history first and leaves the screen only from the first
        // page, matching the hardware back key below.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.back(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key with history available is consumed; other keys, and back on the first
        // page, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void synCookies(Context context, String url, String cookies) {
        // createInstance has to run before CookieSyncManager.getInstance, which otherwise throws;
        // the sync call pushes the new cookies to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // cookies holds one name=value pair, so each call adds or replaces a single cookie and the
        // loop in init builds up the full set.
        cookieManager.setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
     * tell the scanner apart from the file chooser.
     */
    public final static int REQUEST_CODE_SCAN = 10000;
    /**
     * Static scan state shared by all instances; set to 10002 when a bridge scan runs through the
     * Bluetooth scanner.
     */
    public static int SCAN_TYPE_KEY;
    /**
     * Text collected from Bluetooth scans; the broadcast dialog resets it, replaces it, or appends
     * to it and sends it to the page.
     */
    public static String scanData = "";
    public final static int REQUEST_CODE_FILE_CHOOSER = 10001;


    private void showFileChooser() {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the photo by the current milliseconds under the external storage root, e.g.
        // root/123456.jpg, replacing the previous path so only the latest camera target is
        // checked.
        mCameraFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System
                .currentTimeMillis() + ".jpg";

        // The camera writes through a FileProvider content Uri; the provider must cover this
        // external path or getUriForFile throws IllegalArgumentException.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cytenix.chatoa.provider", new File(mCameraFilePath)));

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "\u9009\u62e9\u64cd\u4f5c");
        chooser.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    private void onActivityCall(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A null intent or any result other than RESULT_OK counts as no pick.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // No picked file: fall back to the photo taken by the camera
            if (result == null && !TextUtils.isEmpty(mCameraFilePath)) {
                // The camera file exists only if a photo was saved, so a cancelled capture leaves
                // result null; the media-scan broadcast lets the gallery index the new photo.
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            if (result != null) {
                // A Uri that FileUtils can resolve to an existing local file is replaced by a file
                // Uri for that path before it is handed to the page.
                String path = FileUtils.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    File neoFile = new File(path);
                    if (neoFile != null && neoFile.exists() && neoFile.isFile()) {
                        Uri neoUri = Uri.fromFile(neoFile);
                        // The Lollipop check picks which callback to answer; if that one is null,
                        // control falls through to clearUploadMessage, which answers any other
                        // pending callback with null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (null != mUploadCallBackAbovel) {
                                mUploadCallBackAbovel.onReceiveValue(new Uri[]{neoUri});
                                mUploadCallBackAbovel = null;
                                return;
                            }
                        } else {
                            if (null != mUploadCallBack && neoUri != null) {
                                mUploadCallBack.onReceiveValue(neoUri);
                                mUploadCallBack = null;
                                return;
                            }
                        }

                    }
                } else {
                    // No resolvable path: the original Uri is passed on unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (null != mUploadCallBackAbovel) {
                            mUploadCallBackAbovel.onReceiveValue(new Uri[]{result});
                            mUploadCallBackAbovel = null;
                            return;
                        }
                    } else {
                        if (null != mUploadCallBack && result != null) {
                            mUploadCallBack.onReceiveValue(result);
                            mUploadCallBack = null;
                            return;
                        }
                    }
                }
            }

            // Reached on cancel, on an unusable result, or when the matching callback was missing;
            // every pending callback gets null so WebView can open a chooser again.
            clearUploadMessage();
        }
    }

    private void clearUploadMessage() {
        // Null tells WebView the pick was cancelled; each callback is cleared right after so it is
        // never answered twice.
        if (null != mUploadCallBackAbovel) {
            mUploadCallBackAbovel.onReceiveValue(null);
            mUploadCallBackAbovel = null;
        }
        if (null != mUploadCallBack) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }


    /**
     * Returns the remote file size from a HEAD request, or 0 if unknown.
     *
     * @param downloadUrl
     * @return
     */
    public static long getFileLength(String downloadUrl) {
        // Null or empty input returns 0 without touching the network.
        if (downloadUrl == null || "".equals(downloadUrl)) {
            return 0;
        }

        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();
            // HEAD asks only for headers, so the length is known without downloading the body; the
            // call blocks until the server answers.
            conn.setRequestMethod("HEAD");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows 7; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.73 Safari/537.36 YNoteCef/5.8.0.1 (Windows)");
            // getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE, and
            // any exception, such as a bad URL or a network error, makes this method return 0.
            return conn.getContentLength();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Handles Bluetooth scanner broadcasts: each scan opens a dialog with the collected text and
     * the new scan, and the chosen button decides what happens to scanData.
     */
    class BroadCastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only SCAN_ACTION, so this check matches for every delivery to the
            // registered receiver.
            if (intent.getAction().equals("SCAN_ACTION")) {
                final String data = intent.getStringExtra("data");
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle("\u63d0\u793a");
                // Shows earlier text and the new scan on separate lines; e.g. scanData A and data
                // B show A, a line break, then B.
                builder.setMessage(scanData + "\n" + data);
                builder.setCancelable(false);
                builder.setNeutralButton("\u91cd\u65b0\u626b\u63cf", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Neutral button drops everything collected, including this scan.
                        scanData = "";
                    }
                });
                builder.setNegativeButton("\u7ee7\u7eed\u626b\u63cf", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Negative button keeps only this scan, dropping earlier ones, and sends
                        // nothing yet.
                        scanData = data;
                    }
                });
                builder.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive button appends with no separator and sends the total, e.g. A
                        // then B sends AB, then clears scanData for the next batch.
                        scanData += data;
                        WebViewActivity.this.doJS("JsDo", cacheData, scanData);
                        scanData = "";
                    }
                });
                builder.show();
            }

        }
    }

    /**
     * Downloads one URL into the app's file directory and reports through the activity's shared
     * callback: onSuccess and onError run on the background thread, onProgress on the UI thread.
     */
    class FileDownTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String[] tempsType = url.split(".");
            if (tempsType.length > 0) {
                String type = tempsType[tempsType.length - 1];
            }


            // The file name is the last path segment, so any query string stays in it and two URLs
            // ending in the same segment map to the same file.
            String[] temps = url.split("/");
            String name = "";
            if (temps.length > 0) {
                name = temps[temps.length - 1];
            }
            try {
                // Size comes from a separate HEAD request and is only used to compute percentages.
                long size = getFileLength(url);

                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(params[0]);

                HttpResponse response = client.execute(get);

                InputStream inputStream = response.getEntity().getContent();
                if (null != inputStream) {
                    // The directory string is joined directly to the name, so it has to end with a
                    // separator.
                    String filePath = com.dramero.util.FileUtils.getExistOrCreateFileDir() + name;
                    File file = new File(filePath);

                    // Already downloaded: reuse the existing file
                    if (file.exists()) {
                        // An existing file is reported as a success without checking its size,
                        // which is why the share error handlers delete partial files.
                        if (WebViewActivity.this.callback != null) {
                            WebViewActivity.this.callback.onSuccess(file);
                        }
                        return "";
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    // 10 KB buffer with a 100 ms sleep after each read, so a 1 MB file takes at
                    // least 103 reads and about 10 seconds.
                    byte buf[] = new byte[1024 * 10];

                    int len = 0;
                    int read = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        read += len;
                        if (size > 0)
                            this.publishProgress((int) (((float) (read) / (float) (size)) * 100));
                        Thread.sleep(100);
                    }
                    fos.close();
                    // onSuccess runs on this worker thread, so handlers must switch threads before
                    // touching views, as the share handlers do.
                    if (WebViewActivity.this.callback != null) {
                        WebViewActivity.this.callback.onSuccess(file);
                    }
                    return "";
                } else {
                    if (WebViewActivity.this.callback != null) {
                        // A null body is reported like a network error, with the same message as
                        // the catch below.
                        String filePath = com.dramero.util.FileUtils.getExistOrCreateFileDir() + name;
                        File file = new File(filePath);
                        WebViewActivity.this.callback.onError(0, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", file);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure, including an interrupted sleep, reaches onError with the target
                // file so the handler can delete a partial download.
                if (WebViewActivity.this.callback != null) {
                    String filePath = com.dramero.util.FileUtils.getExistOrCreateFileDir() + name;
                    File file = new File(filePath);
                    WebViewActivity.this.callback.onError(0, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", file);
                }
            }
            // Null marks failure and an empty string success, though onPostExecute ignores the
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
            // Cancellation reports a null file, so onError handlers must accept null, as the share
            // handlers' check does.
            super.onCancelled();
            if (WebViewActivity.this.callback != null) {
                WebViewActivity.this.callback.onError(0, "Cancelled", null);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread; the speed argument is always an empty string.
            if (WebViewActivity.this.callback != null) {
                WebViewActivity.this.callback.onProgress(progress[0], "");
            }
        }
    }


    /**
     * Single shared download callback, set by setDownloadCallback and read by FileDownTask at each
     * report, so it belongs to whichever download started last.
     */
    private WebViewXActivity.DownCallBack callback = null;

    /**
     * Downloads the file at remoteUrl and reports to the callback.
     *
     * @param remoteUrl
     * @param callback
     */
    public void setDownloadCallback(String remoteUrl, WebViewXActivity.DownCallBack callback) {
        // A null URL is ignored: no task starts and the callback is neither stored nor called, so
        // a caller waiting on it is never released.
        if (remoteUrl != null) {
            this.callback = callback;
            // A new task for each call, since an AsyncTask instance can be executed only once.
            FileDownTask task = new FileDownTask();
            task.execute(remoteUrl);
        }
    }

    /**
     * Download callback contract: onSuccess and onError may run off the UI thread, onProgress runs
     * on it, and onError's file may be null.
     */
    public interface DownCallBack {
        public void onSuccess(File file);

        public abstract void onProgress(int percent, String downloadSpeed);

        public abstract void onError(int code, String errMsg, File file);
    }
}
