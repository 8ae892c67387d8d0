package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import com.evbelor.m300lib.BluetoothLeService;
import com.evbelor.m300lib.HPRTHelper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * A paired Bluetooth scanner on Robolectric's Bluetooth shadows: the device "M300" at ADDRESS, whose GATT offers the
 * service BluetoothLeService looks for (service 0: characteristic 0 takes the commands, 1 notifies the scanned codes),
 * and BluetoothLeService bound for the app's bindService. HPRTHelper starts afresh.
 */
public class ScannerDevice {

    public static final String ADDRESS = "00:11:22:33:AA:BB";

    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic codes = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private BluetoothGatt gatt;

    public ScannerDevice(Application app) {
        ReflectionHelpers.setStaticField(HPRTHelper.class, "instance", null);
        BluetoothLeService ble = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothLeService.class), ble.onBind(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: only a crash calls it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("M300");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        service.addCharacteristic(command);
        service.addCharacteristic(codes);
    }

    /** The GATT that the app opened offers the scanner's service and reports the link up; run the looper next. */
    public BluetoothGatt answer() {
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(codes);
        shadowOf(gatt).notifyConnection(ADDRESS);
        return gatt;
    }

    /** The scanner reads a code: it notifies the code and CR LF on the codes characteristic. */
    public void scan(String code) {
        codes.setValue((code + "\r\n").getBytes(StandardCharsets.US_ASCII));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, codes);
    }
}
