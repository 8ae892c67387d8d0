/*
 * Drives the Bluetooth scanner flow from MainActivity's 工作 grid into BlueToothScannerActivity. The
 * path runs through the BLUETOOTH_CONNECT request, the choice of a paired device, and the link
 * coming up once ScannerDevice answers. A code scanned after an order page in WebViewXActivity
 * asks for one through its bridge message is then handed to that page. BlueToothReceiver.isconnect
 * is static state shared across tests, so forgetScanner resets it after each test. The idle()
 * calls between steps run queued work before each check.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.receiver.BlueToothReceiver;
import com.cytenix.webview.WebScreenTest;
import com.cytenix.webview.WebViewXActivity;
import com.dramero.ChatSDK;
import com.dramero.bean.Permission;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xwalk.core.XWalkView;

import testing.OaTestBase;
import testing.ScannerDevice;

/** 蓝牙扫描枪: the paired scanner connected from the 工作 grid, and its codes in an order page. */
public class BlueToothScannerActivityTest extends OaTestBase {

    @After
    public void forgetScanner() {
        // isconnect is static, so without this reset a connected state would carry into the next
        // test.
        BlueToothReceiver.isconnect = false;
    }

    @Test
    public void gridConnectsTheScannerWhoseCodesReachTheOrderPage() throws Exception {
        ScannerDevice scanner = new ScannerDevice(app);
        // Permission id 22102, the 订单监管 entry, is put in before MainActivity builds its grid; the
        // scanner entry is then expected at position 1.
        ChatSDK.getPermissionId2permissionMap().put("22102", new Permission()); // 订单监管
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        assertEquals("蓝牙扫描枪", ((AppEntity) grid.getAdapter().getItem(1)).name);
        grid.performItemClick(null, 1, 1);
        // The screen is built from the intent the grid click started, so it receives whatever
        // extras that click set.
        BlueToothScannerActivity screen = Robolectric.buildActivity(BlueToothScannerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // On creation the screen asks for BLUETOOTH_CONNECT.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // callback is what the activity reacts to.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        ListView devices = (ListView) screen.findViewById(R.id.lv_scanner_devices);
        // A device row reads as the name, two spaces, then the address.
        assertEquals("M300  " + ScannerDevice.ADDRESS, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        idle();
        // The link comes up only once the device answers, so the status is read after the queued
        // work runs.
        scanner.answer();
        idle();
        TextView status = (TextView) screen.findViewById(R.id.tv_scanner_status);
        assertEquals("已连接", status.getText().toString());
        assertTrue(BlueToothReceiver.isconnect);

        Intent page = new Intent(app, WebViewXActivity.class).putExtra("title", "销售订单")
                .putExtra("url", ChatSDK.getHttpOABaseUrl() + "h5/erp/saleOrderList");
        WebViewXActivity orders = Robolectric.buildActivity(WebViewXActivity.class, page).setup().get();
        WebView view = (WebView) ((XWalkView) orders.findViewById(R.id.xwalkWebView)).getChildAt(0);
        // The page's bridge message of type scanOrderProduct asks the native side for a scanned
        // code.
        String json = "{\"type\":\"scanOrderProduct\",\"url\":\"\"}";
        WebScreenTest.bridge(view, json);
        scanner.scan("6901234567892");
        idle();
        // A scanned code has to be confirmed in a dialog before it is passed to the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确认
        idle();
        // The page receives the code as the JavaScript that jsDo builds from the same message and
        // code.
        assertEquals(WebScreenTest.jsDo(json, "6901234567892"), shadowOf(view).getLastEvaluatedJavascript());

        // Disconnecting from the scanner screen resets both the status text and the shared flag.
        screen.findViewById(R.id.btn_scanner_disconnect).performClick();
        idle();
        assertEquals("已断开", status.getText().toString());
        assertFalse(BlueToothReceiver.isconnect);
    }

    @Test
    public void disconnectingBeforeTheLinkNewsArrivesEndsDisconnected() {
        ScannerDevice scanner = new ScannerDevice(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The screen is built without an intent, and the permission is granted beforehand, so
        // there is no request step; row 0 is the paired scanner.
        BlueToothScannerActivity screen = Robolectric.buildActivity(BlueToothScannerActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.lv_scanner_devices)).performItemClick(null, 0, 0);
        idle();
        scanner.answer(); // the link is up; its broadcast waits in the queue while the user taps 断开
        screen.findViewById(R.id.btn_scanner_disconnect).performClick();
        idle();
        assertEquals("已断开", ((TextView) screen.findViewById(R.id.tv_scanner_status)).getText().toString());
        // The queued connected broadcast does not override the user's disconnect: the status and
        // the flag both end disconnected.
        assertFalse(BlueToothReceiver.isconnect);
    }
}
