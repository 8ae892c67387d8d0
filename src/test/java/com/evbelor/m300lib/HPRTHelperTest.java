/*
 * Connects the helper to a simulated Bluetooth scanner under Robolectric and runs one session from
 * start to finish. It checks that the connect callback and the receiver's static connected flag
 * are set, and that each command sent ends with a checksum byte. It also checks that a scanned
 * code reaches both the data callback and a SCAN_ACTION broadcast. The link then drops, a
 * reconnect follows, and each code must reach the callback exactly once. Main-looper idles are
 * placed between steps so that queued connection and notification work runs before each assertion.
 */
package com.evbelor.m300lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import com.cytenix.chatoa.receiver.BlueToothReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.ScannerDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HPRTHelperTest {

    /**
     * The connected flag is static and would otherwise carry over into later tests.
     */
    @After
    public void forgetScanner() {
        BlueToothReceiver.isconnect = false;
    }

    @Test
    public void scannerConnectsThroughTheServiceAndGetsCommandsWithTheirChecksum() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ScannerDevice scanner = new ScannerDevice(app);
        HPRTHelper helper = HPRTHelper.getHPRTHelper(app);
        helper.setDevice(scanner.device);
        AtomicBoolean connected = new AtomicBoolean();
        HPRTHelper.onConnect call = new HPRTHelper.onConnect() {
            @Override
            public void succeed() {
                connected.set(true);
            }

            @Override
            public void failure() {
            }
        };
        helper.buleconnect(app, call);
        shadowOf(Looper.getMainLooper()).idle();
        // `answer` accepts the pending connection and returns the GATT whose writes and
        // notifications the test inspects.
        BluetoothGatt gatt = scanner.answer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected.get());
        assertTrue(BlueToothReceiver.isconnect);

        assertTrue(helper.printSound(3, 2));
        // The last byte is the sum of the others: 4+2+3+2 = 11.
        assertArrayEquals(new byte[]{4, 2, 3, 2, 11}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(helper.setDeviceName("M3 01"));
        // The expected bytes compute the same sum rule, with the checksum taken over the header
        // and the name's ASCII bytes.
        assertArrayEquals(new byte[]{55, 5, 'M', '3', ' ', '0', '1', (byte) (55 + 5 + 'M' + '3' + ' ' + '0' + '1')},
                shadowOf(gatt).getLatestWrittenBytes());
        // The test expects a name made of non-ASCII characters to be rejected.
        assertFalse(helper.setDeviceName("扫描枪"));

        AtomicReference<byte[]> scanned = new AtomicReference<>();
        helper.getGattData(scanned::set);
        scanner.scan("6901234567892");
        shadowOf(Looper.getMainLooper()).idle();
        // The callback receives the raw bytes, including the trailing CR LF.
        assertEquals("6901234567892\r\n", new String(scanned.get(), StandardCharsets.US_ASCII));
        Intent handedOn = null;
        // Keeps the last SCAN_ACTION broadcast; the test expects its data extra to hold the code
        // without the line ending.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("SCAN_ACTION".equals(sent.getAction())) handedOn = sent;
        }
        assertEquals("6901234567892", handedOn.getStringExtra("data"));

        shadowOf(gatt).notifyDisconnection(ScannerDevice.ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BlueToothReceiver.isconnect);

        // The link dropped without 断开; connecting again, each code still reaches the helper once.
        helper.buleconnect(app, call);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> codes = new ArrayList<>();
        helper.getGattData(data -> codes.add(new String(data, StandardCharsets.US_ASCII)));
        scanner.scan("42");
        shadowOf(Looper.getMainLooper()).idle();
        // A single entry means the listener from the first connection did not add a second
        // delivery.
        assertEquals(List.of("42\r\n"), codes);
    }
}
