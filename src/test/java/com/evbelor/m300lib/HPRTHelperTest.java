package com.evbelor.m300lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cytenix.chatoa.receiver.BlueToothReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HPRTHelperTest {

    static final String ADDRESS = "00:11:22:33:AA:BB";

    @After
    public void forgetScanner() {
        BlueToothReceiver.isconnect = false;
    }

    @Test
    public void scannerConnectsThroughTheServiceAndGetsCommandsWithTheirChecksum() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), service.onBind(bind));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGattService scanner = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic codes = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        scanner.addCharacteristic(command);
        scanner.addCharacteristic(codes);

        HPRTHelper helper = HPRTHelper.getHPRTHelper(app);
        helper.setDevice(device);
        AtomicBoolean connected = new AtomicBoolean();
        helper.buleconnect(app, new HPRTHelper.onConnect() {
            @Override
            public void succeed() {
                connected.set(true);
            }

            @Override
            public void failure() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(scanner);
        shadowOf(gatt).allowCharacteristicNotification(codes);
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected.get());
        assertTrue(BlueToothReceiver.isconnect);

        assertTrue(helper.printSound(3, 2));
        assertArrayEquals(new byte[]{4, 2, 3, 2, 11}, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(helper.setDeviceName("M3 01"));
        assertArrayEquals(new byte[]{55, 5, 'M', '3', ' ', '0', '1', (byte) (55 + 5 + 'M' + '3' + ' ' + '0' + '1')},
                shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(helper.setDeviceName("扫描枪"));

        AtomicReference<byte[]> scanned = new AtomicReference<>();
        helper.getGattData(scanned::set);
        codes.setValue("6901234567892\r\n".getBytes(StandardCharsets.US_ASCII));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, codes);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6901234567892\r\n", new String(scanned.get(), StandardCharsets.US_ASCII));
        Intent handedOn = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("SCAN_ACTION".equals(sent.getAction())) handedOn = sent;
        }
        assertEquals("6901234567892", handedOn.getStringExtra("data"));

        shadowOf(gatt).notifyDisconnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BlueToothReceiver.isconnect);
    }
}
