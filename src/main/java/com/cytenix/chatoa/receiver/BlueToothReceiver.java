package com.cytenix.chatoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the Bluetooth scanner's broadcasts (sent by BluetoothLeService): keeps whether it is connected, and hands
 * each scanned code on to the open web page as the "SCAN_ACTION" broadcast with the code as "data".
 */
public class BlueToothReceiver extends BroadcastReceiver {

    public static boolean isconnect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.evbelor.m300lib.ACTION_GATT_CONNECTED".equals(action)) {
            isconnect = true;
        } else if ("com.evbelor.m300lib.ACTION_GATT_DISCONNECTED".equals(action)) {
            isconnect = false;
        } else if ("com.evbelor.m300lib.ACTION_GATT_SCAN_DATA".equals(action)) {
            byte[] data = intent.getByteArrayExtra("");
            if (data != null) {
                context.sendBroadcast(new Intent("SCAN_ACTION").setPackage(context.getPackageName())
                        .putExtra("data", new String(data).trim()));
            }
        }
    }
}
