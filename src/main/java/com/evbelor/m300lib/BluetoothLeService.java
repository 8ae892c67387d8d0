package com.evbelor.m300lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE link to the scanner, bound by HPRTHelper. It reports the GATT connection, the discovered services,
 * read values and the scanner's notifications (the scanned codes) as broadcasts to this app, each value as a byte[]
 * under the key HPRTHelper reads.
 */
public class BluetoothLeService extends Service {

	public static boolean isok = false;

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter bluetoothAdapter;
	private String bluetoothDeviceAddress;
	private BluetoothGatt bluetoothGatt;
	private boolean gattConnected;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gattConnected = true;
				broadcast("com.evbelor.m300lib.ACTION_GATT_CONNECTED", null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gattConnected = false;
				broadcast("com.evbelor.m300lib.ACTION_GATT_DISCONNECTED", null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("com.evbelor.m300lib.ACTION_GATT_SERVICES_DISCOVERED", null);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast("com.evbelor.m300lib.ACTION_DATA_AVAILABLE", characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcast("com.evbelor.m300lib.ACTION_GATT_SCAN_DATA", characteristic.getValue());
		}
	};

	private void broadcast(String action, byte[] value) {
		Intent intent = new Intent(action).setPackage(getPackageName());
		if (value != null) {
			intent.putExtra("", value);
		}
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		if (bluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = manager == null ? null : manager.getAdapter();
		}
		return bluetoothAdapter != null;
	}

	/** Connects to the device; an open link to the same address is kept. */
	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}
		if (address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
			return gattConnected || bluetoothGatt.connect();
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		bluetoothDeviceAddress = address;
		return bluetoothGatt != null;
	}

	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	public BluetoothGattService getService(int index) {
		List<BluetoothGattService> services = bluetoothGatt == null ? null : bluetoothGatt.getServices();
		return services == null || index >= services.size() ? null : services.get(index);
	}

	public BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, int index) {
		List<BluetoothGattCharacteristic> list = service == null ? null : service.getCharacteristics();
		return list == null || index >= list.size() ? null : list.get(index);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		if (bluetoothGatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue(value);
		return bluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		return bluetoothGatt != null && characteristic != null && bluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothGatt == null || characteristic == null
				|| !bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
		return true;
	}
}
