/*
 * Keeps one shared helper that binds to BluetoothLeService, opens a GATT link to the chosen device
 * and trades short byte frames with it. Every outgoing frame is written to characteristic 0 of
 * service 0. Most query methods store the caller's callback in a field, enable notifications on
 * characteristic 1 of service 0 and then write a request. The reply comes back later as a
 * broadcast, and gattReceiver routes it by action to the stored callback. Call getHPRTHelper, then
 * setDevice and buleconnect, and use the other methods only after the connect callback has
 * succeeded.
 */
package com.evbelor.m300lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Setter frames built here share one layout: a command byte, a count of data bytes, the data
 * bytes, then a checksum that is the low 8 bits of the sum of all earlier bytes.
 */
public class HPRTHelper {
	private final String nameKey = "NAME";// 蓝牙名称关键字
	private final String uuidKey = "UUID";// UUID关键字
	private final String emptyText = "";// 空字符串

	/**
	 * Created on the first getHPRTHelper call; the context given on later calls is ignored, though
	 * buleconnect replaces the stored context.
	 */
	private static HPRTHelper instance = null;

	private HPRTHelper(Context c) {
		context = c;
	}

	/**
	 * 静态工厂方法
	 */
	public static HPRTHelper getHPRTHelper(Context context) {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (HPRTHelper.class) {
				if (instance == null) {
					instance = new HPRTHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Runs after each GATT connect so the version reply reaches the receiver, which stores its
	 * last two bytes through setVersion for getSettingData; the callback given here does nothing.
	 */
	public void init() {
		setReaddeviceversion(new onReaddeviceversion() {

			@Override
			public void succeed(byte[] data) {
			}

			@Override
			public void failure() {
			}
		});
	}

	/**
	 * 设备
	 */
	BluetoothDevice device;
	private String deviceAddress;

	/**
	 * Must come before buleconnect, because onServiceConnected only connects when device is set;
	 * the cached address is the one every command method reconnects to.
	 */
	public void setDevice(BluetoothDevice d) {
		device = d;
		deviceAddress = device.getAddress();
	}

	/**
	 * Holds the bindService result, which only means the bind request was accepted; unBundService
	 * unbinds only while this is true.
	 */
	boolean bound = false;// 判断是否绑定
	private Intent bindIntent;// 绑定意图
	private BluetoothLeService bleService;// 服务
	Context context;// 上下文

	ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
	boolean connected;// 是否已连接
	boolean receiverRegistered;// gattReceiver是否已注册

	/**
	 * 连接蓝牙自定义接口
	 */
	public interface onConnect {
		public void succeed();

		public void failure();
	}

	/**
	 * Binding is asynchronous: this returns at once, and success or failure reaches call later
	 * through serviceConnection and gattReceiver.
	 */
	public void buleconnect(Context c, onConnect call) {// 蓝牙连接
		connectCallback = call;
		context = c;
		BluetoothLeService.isok = true;
		bindIntent = new Intent(c, BluetoothLeService.class);
		bound = c.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	boolean initialized = false;
	/**
	 * Static so both the service connection and the receiver report through it; succeed is called
	 * only from the connected broadcast, failure from a refused connect or a lost service.
	 */
	static onConnect connectCallback;

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast holds only for a service in this process that returns its LocalBinder.
			bleService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			System.out.println("bindservice");
			// A failed initialize is only logged; the connect attempt below still runs.
			if (!bleService.initialize()) {
				Log.e("TAG", "Unable to initialize Bluetooth");
			}
			if (device != null) {
				// Registered once: a new connection after a dropped link or an unbind reuses it.
				if (!receiverRegistered) {
					context.registerReceiver(gattReceiver,
							HPRTHelper.createGattIntentFilter());
					receiverRegistered = true;
				}
				// A true result does not report success here; succeed waits for the connected
				// broadcast.
				connected = bleService.connect(device.getAddress());
				System.out.println("BLE connection：" + connected);
				if (!connected) {
					connectCallback.failure();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service dies unexpectedly, not on unbindService; with
			// bleService null every command returns false or reports failure until the next bind.
			bleService = null;
			connectCallback.failure();
		}
	};
	private boolean gattConnected = false;
	/**
	 * Runs on the main thread. Each branch reads the byte array extra and, where it checks length,
	 * sends a wrongly sized reply to failure instead of succeed.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			if ("com.evbelor.m300lib.ACTION_GATT_CONNECTED".equals(action)) {
				gattConnected = true;
				if (connectCallback != null) {
					try {
						// Waits one second on the receiver's thread before reporting success, so
						// the caller's first commands go out after that delay.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					connectCallback.succeed();
					// Requests the version each time a connection is made.
					init();
				}

			} else if ("com.evbelor.m300lib.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				gattConnected = false;
				// The receiver is unregistered only when disconnect has set a callback; after a
				// plain link drop it stays registered and the flag lets the next connect reuse it.
				if (HPRTHelper.this.disconnectCallback != null) {
					HPRTHelper.this.disconnectCallback.succeed();
					if (HPRTHelper.this.gattReceiver != null) {
						context.unregisterReceiver(HPRTHelper.this.gattReceiver);
						receiverRegistered = false;
					}
				}
			} else if ("com.evbelor.m300lib.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// 服务发现后无需处理
			} else if ("com.evbelor.m300lib.ACTION_DATA_AVAILABLE"
					.equals(action)) {// 接收到打印机返回数据
				byte[] data = intent.getByteArrayExtra(emptyText);

				Log.d("Print：", "SettingData:" + bytetohex(data));

				if (readDataCallback != null) {
					// More than 16 bytes counts as a settings reply; 16 or fewer calls failure.
					if (data.length > 16) {
						readDataCallback.succeed(data);
					} else {
						readDataCallback.failure();
					}
				}

			} else if ("".equals(action)) {// 版本号
				byte[] data = intent.getByteArrayExtra("");
				deviceVersionCallback.succeed(data);
				// Keeps the last two bytes as the version, so a reply ending in 1, 2 stores {1,
				// 2}; a reply must be at least two bytes long.
				byte[] b = { data[data.length - 2], data[data.length - 1] };
				setVersion(b);

			} else if ("com.evbelor.m300lib.ACTION_READ_POWER_DATA"
					.equals(action)) {
				byte[] data = intent.getByteArrayExtra("");
				if (electricityCallback != null) {
					// Only a reply of exactly 6 bytes counts as a power reading.
					if (data.length == 6) {
						electricityCallback.succeed(data);
					} else {
						electricityCallback.failure();
					}
				}

			} else if ("com.evbelor.m300lib.ACTION_DATA_WORK_MODEL".equals(action)) {// 工作模式
				byte[] data = intent.getByteArrayExtra("");
				if (workModelCallback != null) {
					// Only a reply of exactly 4 bytes counts as a work-mode reply.
					if (data.length == 4) {
						workModelCallback.succeed(data);
					} else {
						workModelCallback.failure();
					}
				}
			} else if ("com.evbelor.m300lib.ACTION_GATT_SCAN_DATA".equals(action)) {// 扫码数据

				System.out.println("");
				byte[] data = intent.getByteArrayExtra("");
				if (gattDataCallback != null) {
					// Scan data is passed on with no length check and there is no failure path.
					gattDataCallback.getdata(data);
				}

			} else if ("".equals(action)) {// 震动状态
				byte[] data = intent.getByteArrayExtra("");
				if (shockCallback != null) {
					if (data.length == 4) {
						shockCallback.succeed(data);
					} else {
						shockCallback.failure();
					}
				}

			} else if ("".equals(action)) {// 蓝牙名称
				byte[] data = intent.getByteArrayExtra("");
				if (deviceNameCallback != null) {
					// Drops the first two bytes and the last one: an 8-byte reply yields a 5-byte
					// name from data[2] to data[6], matching the layout setDeviceName writes.
					if (data.length > 3) {
						byte[] name = new byte[data.length - 3];

						for (int i = 0; i < name.length; i++) {
							name[i] = data[i + 2];
						}
						deviceNameCallback.succeed(name);
					} else {
						deviceNameCallback.failure();
					}
				}
			} else if ("".equals(action)) {// 查询暂存数据数量
				byte[] data = intent.getByteArrayExtra("");
				// Replies that are not exactly 8 bytes are dropped without calling failure.
				if (temporarilySaveCountCallback != null && data.length == 8) {
					// Bytes 2 and 3 form the saved count and bytes 4 and 5 the posted count, high
					// byte first, each pair's text joined and parsed as base 16.
					int saveCount = Integer.parseInt(
							(bytetohex(data[2]) + bytetohex(data[3])).trim(),
							16);
					int postCount = Integer.parseInt(
							(bytetohex(data[4]) + bytetohex(data[5])).trim(),
							16);
					// A zero in byte 6 reports the store as closed; any other value reports it
					// open.
					if (data[6] == 0) {
						temporarilySaveCountCallback.succeed(false, saveCount,
								postCount);
					} else {
						temporarilySaveCountCallback.succeed(true, saveCount,
								postCount);
					}
				}

			} else if ("".equals(action)) {// 上传暂存数据
				byte[] data = intent.getByteArrayExtra("");
				if (upLoadCallback != null) {
					// data[1] holds the length, and the payload is one byte shorter than that,
					// copied from index 3; with data[1] = 5 the payload is data[3] to data[6], and
					// data[2] is passed as the type.
					byte[] payload = new byte[data[1] - 1];

					for (int i = 0; i < payload.length; i++) {
						payload[i] = data[i + 3];
					}
					upLoadCallback.succeed(payload, data[2]);
				}
			}

		}
	};

	/**
	 * An action left out of this filter never reaches gattReceiver, so it must list every action
	 * the receiver tests.
	 */
	private static IntentFilter createGattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evbelor.m300lib.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.evbelor.m300lib.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.evbelor.m300lib.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.evbelor.m300lib.ACTION_DATA_AVAILABLE");

		intentFilter.addAction("com.evbelor.m300lib.ACTION_DATA_WORK_MODEL");
		intentFilter.addAction("com.evbelor.m300lib.ACTION_READ_POWER_DATA");

		intentFilter.addAction("com.evbelor.m300lib.ACTION_GATT_SCAN_DATA");

		intentFilter.addAction("");

		intentFilter.addAction("");

		intentFilter.addAction("");

		intentFilter.addAction("");

		intentFilter.addAction("");

		return intentFilter;
	}

	/**
	 * stopService also ends the service if it was started; bleService is cleared even when nothing
	 * was bound.
	 */
	public void unBundService() {
		if (bound && serviceConnection != null & context != null) {
			context.unbindService(serviceConnection);
			if (bindIntent != null)
				context.stopService(bindIntent);
			bound = false;
			System.out.println("unBundService");
		}
		bleService = null;
	}

	/**
	 * 不需要反馈的指令
	 */
	public boolean printSound(int delay, int c) {// 打印蜂鸣音
		// Each command re-runs initialize and connect before writing. Example: delay 10 and c 3
		// give {4, 2, 10, 3, 19}; values above 127 wrap when cast to byte.
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			byte[] bb = new byte[5];
			bb[0] = 4;
			bb[1] = 2;
			bb[2] = (byte) delay;
			bb[3] = (byte) c;
			// 校验和
			byte check = (byte) (bb[0] + bb[1] + bb[2] + bb[3]);
			bb[bb.length - 1] = check;
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bb);
		}
		return false;
	}

	onDisconnect disconnectCallback;

	public interface onDisconnect {
		void succeed();
	}

	/**
	 * The callback is stored first so the disconnect broadcast can call it and unregister the
	 * receiver; with no service or device nothing is sent and c is never called.
	 */
	public void disconnect(onDisconnect c) {// 断开蓝牙
		disconnectCallback = c;
		if (bleService != null && device != null) {
			bleService.disconnect();
			unBundService();
		}
	}

	/**
	 * 全部设置
	 */
	public boolean setSetting(byte[] bytes) {
		// The bytes are written unchanged, so the caller must supply the whole frame, checksum
		// included.
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {

			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bytes);
		}
		return false;

	}

	onReadData readDataCallback;

	public interface onReadData {
		public void succeed(byte[] data);

		public void failure();
	}

	public void getSettingDataOld(onReadData c) {
		readDataCallback = c;

		if (bleService != null) {
			if (bleService.initialize() && bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				if (b) {

					bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							new byte[] {});
				} else {
					readDataCallback.failure();
				}
			} else {
				readDataCallback.failure();
			}
		} else {
			readDataCallback.failure();
		}


	}

	/**
	 * The reply comes through the data-available branch of gattReceiver, so notifications on
	 * characteristic 1 must be enabled before the request is written.
	 */
	public void getSettingData(onReadData c) {
		readDataCallback = c;
		if (bleService != null) {
			if (bleService.initialize() && bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				if (b) {
					byte[] b1 = new byte[] {};
					// Reads the version that init's request stored; with no version reply yet, the
					// first b1 is sent.
					if (this.getVersion() != null
							&& this.getVersion().length == 2
							&& this.getVersion()[1] > 0) {
						b1=new byte[] {};
					}

					bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							b1);
				} else {
					readDataCallback.failure();
				}
			} else {
				readDataCallback.failure();
			}
		} else {
			readDataCallback.failure();
		}
	}

	public boolean printLight(int level) {// 打印灯光
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			byte[] bb = new byte[4];
			bb[0] = 3;
			bb[1] = 1;
			bb[2] = (byte) level;

			// 校验和
			byte check = (byte) (bb[0] + bb[1] + bb[2]);
			bb[bb.length - 1] = check;
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bb);
		}
		return false;
	}

	public boolean printShock(int level) {// 发送震动时长指令
		System.out.println("send shock");
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			byte[] bb = new byte[4];
			bb[0] = 5;
			bb[1] = 1;
			bb[2] = (byte) level;
			// 校验和
			byte check = (byte) (bb[0] + bb[1] + bb[2]);
			bb[bb.length - 1] = check;
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bb);
		}
		return false;
	}

	/**
	 * 蓝牙的版本号
	 */
	onReaddeviceversion deviceVersionCallback;

	public interface onReaddeviceversion {
		public void succeed(byte[] data);

		public void failure();
	}

	public void setReaddeviceversion(onReaddeviceversion c) {
		deviceVersionCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				// Reads characteristic 3 of service 2 directly instead of using notifications; the
				// value arrives through the receiver's version branch.
				boolean b = bleService.readCharacteristic(bleService
						.getCharacteristic(bleService.getService(2), 3));
				if (!b) {
					// On a failed read it waits 500 ms on the caller's thread and retries once
					// before reporting failure.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bleService.initialize()
							&& bleService.connect(deviceAddress)) {
						b = bleService.readCharacteristic(bleService
								.getCharacteristic(bleService.getService(2), 3));
						if (!b) {
							deviceVersionCallback.failure();
						}
					} else {
						deviceVersionCallback.failure();
					}
				}
			} else {
				deviceVersionCallback.failure();
			}
		} else {
			deviceVersionCallback.failure();
		}
	}

	/**
	 * 电量
	 */
	onElectricity electricityCallback;

	public interface onElectricity {
		public void succeed(byte[] data);

		public void failure();
	}

	public void getElectricity(onElectricity c) {// 获取电量
		electricityCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				// Whether notifications were enabled is ignored here; only a failed write leads to
				// the single retry after 500 ms.
				bleService.setCharacteristicNotification(bleService
						.getCharacteristic(bleService.getService(0), 1), true);
				if (!bleService.writeCharacteristic(bleService
						.getCharacteristic(bleService.getService(0), 0),
						new byte[] {})) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bleService.initialize()
							&& bleService.connect(deviceAddress)) {
						bleService.setCharacteristicNotification(bleService
								.getCharacteristic(bleService.getService(0), 1),
								true);
						if (!bleService.writeCharacteristic(bleService
								.getCharacteristic(bleService.getService(0), 0),
								new byte[] {})) {
							electricityCallback.failure();
						}
					} else {
						electricityCallback.failure();
					}
				}
			} else {
				electricityCallback.failure();
			}
		} else {
			electricityCallback.failure();
		}
	}

	/**
	 * 蓝牙名字
	 */
	public boolean setDeviceName(String name) {// 设置蓝牙名字

		// Accepts 1 to 12 characters that pass Utiltools.StringNumberLetterBlank; anything else
		// returns false before any connect.
		if (!"".equals(name) && name.length() <= 12
				&& Utiltools.StringNumberLetterBlank(name)) {
			byte[] b = new byte[name.length() + 3];
			b[0] = 55;
			b[1] = (byte) name.length();
			byte[] nameb = name.getBytes();
			int sum = 0;
			for (int i = 0; i < nameb.length; i++) {
				b[i + 2] = nameb[i];
				sum += nameb[i];
			}
			// Example: "AB" sums to 55 + 2 + 65 + 66 = 188, stored as byte -68, so the frame is
			// {55, 2, 65, 66, -68}.
			b[b.length - 1] = (byte) (b[0] + b[1] + sum);
			if (bleService != null) {
				if (bleService.initialize()
						&& bleService.connect(deviceAddress)) {
					return bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0), b);
				}
			}
		} else {
			System.out.println("");
			return false;
		}
		return false;
	}

	onDeviceName deviceNameCallback;

	public interface onDeviceName {
		public void succeed(byte[] data);

		public void failure();
	}

	public void getDeviceName(onDeviceName c) {// 获取蓝牙名字
		deviceNameCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				bleService.setCharacteristicNotification(bleService
						.getCharacteristic(bleService.getService(0), 1), true);
				// The name reply is decoded by the receiver's name branch; a failed write gets one
				// retry after 500 ms.
				if (!bleService.writeCharacteristic(bleService
						.getCharacteristic(bleService.getService(0), 0),
						new byte[] {})) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (bleService.initialize()
							&& bleService.connect(deviceAddress)) {
						bleService.setCharacteristicNotification(bleService
								.getCharacteristic(bleService.getService(0), 1),
								true);
						if (!bleService.writeCharacteristic(bleService
								.getCharacteristic(bleService.getService(0), 0),
								new byte[] {})) {
							deviceNameCallback.failure();
						}
					} else {
						deviceNameCallback.failure();
					}
				}
			} else {
				deviceNameCallback.failure();
			}
		} else {
			deviceNameCallback.failure();
		}
	}

	onWorkModel workModelCallback;

	public interface onWorkModel {
		public void succeed(byte[] data);

		public void failure();
	}

	public boolean setWorkModel(int type) {
		// Only modes 1 and 2 are sent; type 2 gives {49, 1, 2, 52}.
		if (type != 1 && type != 2) {
			return false;
		}
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			byte[] bb = new byte[4];
			bb[0] = 49;
			bb[1] = 1;
			bb[2] = (byte) type;
			// 校验和
			byte check = (byte) (bb[0] + bb[1] + bb[2]);
			bb[bb.length - 1] = check;
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bb);
		}
		return false;
	}

	public void getWorkModel(onWorkModel c) {
		workModelCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				// Unlike getElectricity, a failure to enable notifications here ends with failure
				// and skips the write.
				if (b) {
					if (!bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							new byte[] {})) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (bleService.initialize()
								&& bleService.connect(deviceAddress)) {
							b = bleService.setCharacteristicNotification(
									bleService.getCharacteristic(
											bleService.getService(0), 1), true);
							if (b) {
								b = bleService
										.writeCharacteristic(bleService
												.getCharacteristic(
														bleService
																.getService(0),
														0), new byte[] {});
								if (!b) {
									workModelCallback.failure();
								}

							} else {
								workModelCallback.failure();
							}

						} else {
							workModelCallback.failure();
						}
					}
				} else {
					workModelCallback.failure();
				}
			} else {
				workModelCallback.failure();
			}
		} else {
			workModelCallback.failure();
		}
	}

	/**
	 * Returns only whether the write was accepted; no reply is awaited.
	 */
	public boolean setPowerOff() {
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0),
					new byte[] {});
		}
		return false;
	}

	public boolean setRestorefactory() {
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0),
					new byte[] {});
		}
		return false;
	}

	/**
	 * 扫码
	 */
	onGattdata gattDataCallback;

	public interface onGattdata {
		public void getdata(byte[] data);
	}

	/**
	 * Only turns on notifications; scan data then arrives unrequested through the scan broadcast,
	 * and the result of enabling is only logged.
	 */
	public void getGattData(onGattdata c) {
		gattDataCallback = c;
		boolean b = bleService != null && bleService.setCharacteristicNotification(bleService
				.getCharacteristic(bleService.getService(0), 1), true);
		Log.d("", "data-->" + b);

	}

	public boolean setShock(int select) {// 设置震动
		// Only 0 or 1 is sent; 1 gives {53, 1, 1, 55}.
		if (select == 0 || select == 1) {
			if (bleService != null && bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				byte[] bb = new byte[4];
				bb[0] = 53;
				bb[1] = 1;
				bb[2] = (byte) select;
				// 校验和
				byte check = (byte) (bb[0] + bb[1] + bb[2]);
				bb[bb.length - 1] = check;
				return bleService.writeCharacteristic(bleService
						.getCharacteristic(bleService.getService(0), 0), bb);
			}
		} else {
			return false;
		}
		return false;
	}

	onShock shockCallback;

	public interface onShock {
		public void succeed(byte[] data);

		public void failure();
	}

	public void getShock(onShock c) {// 获取震动
		shockCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				// No retry: a failure to enable notifications or to write reports failure at once.
				if (b) {
					b = bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							new byte[] {});
					if (!b) {

						shockCallback.failure();
					}

				} else {
					shockCallback.failure();
				}
			} else {
				shockCallback.failure();
			}
		} else {
			shockCallback.failure();
		}
	}

	public boolean setTemporarilySave(int select) {
		// Only 0 or 1 is sent; 1 gives {17, 1, 1, 19}.
		if (select == 0 || select == 1) {
			if (bleService != null && bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				byte[] bb = new byte[4];
				bb[0] = 17;
				bb[1] = 1;
				bb[2] = (byte) select;
				byte check = (byte) (bb[0] + bb[1] + bb[2]);
				bb[bb.length - 1] = check;
				return bleService.writeCharacteristic(bleService
						.getCharacteristic(bleService.getService(0), 0), bb);
			}
		} else {
			return false;
		}
		return false;
	}

	public boolean cleanTemporarilySaveData() {
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0),
					new byte[] {});
		}
		return false;
	}

	onTemporarilySaveCount temporarilySaveCountCallback;

	public interface onTemporarilySaveCount {
		public void succeed(boolean isOpen, int saveCount, int postCount);

		public void failure();
	}

	public void getTemporarilySaveCount(onTemporarilySaveCount c) {// 获取暂存数据的条数
		temporarilySaveCountCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				if (b) {
					// The reply is decoded only when it is exactly 8 bytes; otherwise the callback
					// is never called.
					b = bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							new byte[] {});
					if (!b) {

						temporarilySaveCountCallback.failure();
					}

				} else {
					temporarilySaveCountCallback.failure();
				}
			} else {
				temporarilySaveCountCallback.failure();
			}
		} else {
			temporarilySaveCountCallback.failure();
		}
	}

	onUpLodeTemporarilyData upLoadCallback;

	public interface onUpLodeTemporarilyData {
		public void succeed(byte[] data, int type);

		public void failure();
	}

	public void upLodeTemporarilyData(onUpLodeTemporarilyData c) {// 上传暂存数据
		upLoadCallback = c;
		if (bleService != null) {
			if (bleService.initialize()
					&& bleService.connect(deviceAddress)) {
				boolean b = bleService.setCharacteristicNotification(
						bleService.getCharacteristic(bleService.getService(0),
								1), true);
				if (b) {
					// The upload reply has no failure path in the receiver, so failure is reported
					// only when the request cannot be sent.
					b = bleService.writeCharacteristic(bleService
							.getCharacteristic(bleService.getService(0), 0),
							new byte[] {});
					if (!b) {
						upLoadCallback.failure();
					}

				} else {
					upLoadCallback.failure();
				}
			} else {
				upLoadCallback.failure();
			}
		} else {
			upLoadCallback.failure();
		}

	}

	/**
	 * Feeds the count parsing in the receiver, where joined pairs are parsed with radix 16.
	 */
	public static String bytetohex(byte bb) {
		String tag = "";
		tag += String.format("", bb);
		return tag;
	}

	public static String bytetohex(byte[] b) {
		// The length only sets the starting capacity; the builder grows as entries are added.
		final StringBuilder stringBuilder = new StringBuilder(b.length);
		for (byte byteChar : b)
			stringBuilder.append(String.format("", byteChar));
		return stringBuilder.toString();
	}

	// 设置分包发送时间
	public boolean setIntervalTime(int time) {
		if (bleService != null && bleService.initialize()
				&& bleService.connect(deviceAddress)) {
			// Splits time into two bytes, high first: 1000 gives high 3 and low 232, and 232 is
			// stored as byte -24. Values above 65535 lose their upper bits in the byte cast.
			int high = time / 256;
			int low = time % 256;
			byte[] bs = new byte[5];
			bs[0] = 61;
			// data-len
			bs[1] = 2;
			// high
			bs[2] = (byte) high;
			// low
			bs[3] = (byte) low;
			// 校验和
			byte check = (byte) (bs[0] + bs[1] + bs[2] + bs[3]);
			bs[bs.length - 1] = check;
			return bleService.writeCharacteristic(bleService
					.getCharacteristic(bleService.getService(0), 0), bs);
		}
		return false;
	}

	public static int BinaryHigh(int a) {
		// 取低8位后的高4位
		a = a & 0xff;
		a = a >> 4;
		return a;
	}

	public static int BinaryLow(int a) {
		// Example: 0xAB gives 0xB (11).
		a = a & 0xF;// 低4位
		return a;
	}

	public byte[] getVersion() {// 获取蓝牙版本号
		return versionNumber;
	}

	/**
	 * Null until the first version reply; the receiver sets it and getSettingData reads it.
	 */
	byte[] versionNumber;

	public void setVersion(byte[] b) {
		versionNumber = b;
	}
}
