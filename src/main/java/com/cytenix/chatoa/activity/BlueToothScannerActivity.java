/*
 * Lists the phone's paired Bluetooth devices and connects the tapped one through the shared
 * HPRTHelper, or disconnects it. showDevices fills the device list and the adapter's rows
 * together, so a row's position is also its device's index. On Android 12 and later the list
 * appears only once BLUETOOTH_CONNECT is granted, either at once in onCreate or later in
 * onRequestPermissionsResult. The status text follows the connection: 已连接 on success, or at start
 * when BlueToothReceiver already reports a connection; 连接失败 on failure; 已断开 after a disconnect.
 */
package com.cytenix.chatoa.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.receiver.BlueToothReceiver;
import com.dramero.util.PermissionTool;
import com.evbelor.m300lib.HPRTHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Bluetooth scanner of the order pages: the phone's paired devices; a tap connects the scanner through
 * HPRTHelper (the web screens then take their scans from it), 断开 disconnects it.
 */
public class BlueToothScannerActivity extends BaseActivity {

    /**
     * Request code handed to PermissionTool and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_BLUETOOTH = 1002;

    /**
     * Kept parallel to the adapter's rows: entry i is the device shown at row i.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scanner);
        statusView = (TextView) findViewById(R.id.tv_scanner_status);
        // Reads the connection flag kept by BlueToothReceiver, so a scanner connected on an
        // earlier visit shows as connected on arrival.
        if (BlueToothReceiver.isconnect) {
            statusView.setText("已连接");
        }
        ListView listView = (ListView) findViewById(R.id.lv_scanner_devices);
        adapter = new ArrayAdapter<String>(this, R.layout.row_simple, R.id.tv_simple);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The application's context: the scanner stays connected for the web screens after this one closes.
                final HPRTHelper helper = HPRTHelper.getHPRTHelper(getApplicationContext());
                // position can index devices because showDevices adds each device and its row in
                // the same order.
                helper.setDevice(devices.get(position));
                helper.buleconnect(getApplicationContext(), new HPRTHelper.onConnect() {
                    @Override
                    public void succeed() {
                        statusView.setText("已连接");
                        // The codes come as notifications, which BlueToothReceiver hands on to the web screens.
                        helper.getGattData(new HPRTHelper.onGattdata() {
                            @Override
                            public void getdata(byte[] data) {
                            }
                        });
                    }

                    @Override
                    public void failure() {
                        statusView.setText("连接失败");
                    }
                });
            }
        });
        findViewById(R.id.btn_scanner_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same helper, got with the application context, that the connect path
                // used.
                HPRTHelper.getHPRTHelper(getApplicationContext()).disconnect(new HPRTHelper.onDisconnect() {
                    @Override
                    public void succeed() {
                        statusView.setText("已断开");
                    }
                });
            }
        });
        // Android 12 and later ask the user for BLUETOOTH_CONNECT before the paired devices can be read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || PermissionTool.checkPermissionX(this, REQUEST_BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT)) {
            showDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, as a single permission is requested under this code.
        if (requestCode == REQUEST_BLUETOOTH && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDevices();
        }
    }

    private void showDevices() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter; either null leaves the list empty
        // instead of failing.
        Set<BluetoothDevice> bonded = bluetooth == null ? null : bluetooth.getBondedDevices();
        if (bonded == null) {
            return;
        }
        // Each paired device adds one entry to devices and one row, whose text is the device name,
        // two spaces and its address.
        for (BluetoothDevice device : bonded) {
            devices.add(device);
            adapter.add(device.getName() + "  " + device.getAddress());
        }
    }
}
