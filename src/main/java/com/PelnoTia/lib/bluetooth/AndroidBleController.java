/*
 * Drives Android's BLE stack for the service: scanning, opening and tearing down one GATT
 * connection, turning on notifications, and writing command bytes. Results leave as Handler
 * messages: scan hits go to the device-list handler, connection changes and service discovery go
 * to the activity handler, and notification payloads go to ResolveData.DecodeRecvData. mGatt is
 * the shared state: connect replaces it, the callback stores it on connection, and disconnect
 * clears it. The read and write methods look services up on it, so they need a connected mGatt
 * whose services have been discovered. The write methods enable notifications first and then block
 * the calling thread for 500 ms before writing.
 */
package com.PelnoTia.lib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.PelnoTia.lib.tools.ResolveData;
import com.PelnoTia.lib.tools.YHApplication;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidBleController extends BleController {
	private Handler mHandler;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBtAdapter;
	/**
	 * The one open GATT connection, or null when none is open; every read, write and notification
	 * call works through it.
	 */
	private BluetoothGatt mGatt;

	private BluetoothGattCallback mGattCallBack;

	private Thread mCurrentTask;

	public AndroidBleController(YHService bleService) {
		super(bleService);
		Log.d("=====", "AndroidBleController-------------->");
		// A Handler built with no arguments binds to the calling thread's Looper, so the
		// constructor must run on a thread that has one.
		mHandler = new Handler();
		// The field is still null during construction, so the adapter is always fetched here; on
		// hardware without Bluetooth it stays null, and scan() needs it present.
		if (mBtAdapter == null) {
			mBluetoothManager = (BluetoothManager) bleService
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();
			if (mBtAdapter == null) {
				Log.e("=====",
						"AndroidBleController BluetoothAdapter is null.");
				return;
			}
		}
	}

	@Override
	public void connect(BluetoothDevice device, boolean autoConnect) {
		// Closing any earlier connection first keeps at most one GATT client open at a time.
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
		mGattCallBack = new MyBluetoothGattCallback();
		// connectGatt returns at once; success or failure arrives later in
		// onConnectionStateChange, and with autoConnect true the stack waits for the device to
		// show up instead of making one direct attempt.
		mGatt = device.connectGatt(mBleService, autoConnect, mGattCallBack);
	}

	@Override
	public void disconnect(BluetoothDevice device) {
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			// close() unregisters the callback, so what it does on disconnect is done here: the status
			// disconnected, the flag cleared, and message 2 to the activity.
			YHApplication.getInstance().mService.mStatus = BluetoothGatt.STATE_DISCONNECTED;
			YHApplication.isBluetoothConnection = false;
			Message.obtain(YHService.mActivityHandler, 2).sendToTarget();
			// Nothing happens and no message is sent when no connection is open.
			mGatt = null;
			mGattCallBack = null;
			YHApplication.closeLoadingProgress();
			YHApplication.mDevice = null;
		}
	}

	@Override
	public void close() {

	}

	@Override
	public void scan(boolean start) {
		// The service's isScaning flag keeps repeated start or stop calls from registering twice;
		// both branches pass the same mLeScanCallback instance, which stopLeScan needs to match
		// the registration.
		if (start && !mBleService.isScaning) {
			mBtAdapter.startLeScan(mLeScanCallback);
			mBleService.isScaning = true;
		} else if (!start && mBleService.isScaning) {
			mBtAdapter.stopLeScan(mLeScanCallback);
			mBleService.isScaning = false;
		}
	}

	@Override
	public void removeBond(BluetoothDevice device) {

	}

	@Override
	public boolean isBLEDevice(BluetoothDevice device) {
		return false;
	}

	/**
	 * Requires a non-null mGatt; the outcome arrives in onServicesDiscovered.
	 */
	@Override
	public void discoverServices() {
		// 连接成功后 查找该设备所支持的Service
		mGatt.discoverServices();
	}

	/**
	 * Turns GATT events into messages on YHService.mActivityHandler: 1 on connect, carrying the
	 * address, 2 on disconnect, and 3 after service discovery. Incoming notification values go to
	 * the decoder.
	 */
	private class MyBluetoothGattCallback extends BluetoothGattCallback {
		// 当设备连接状态发生改变之后，通过newState状态来判断当前设方是否连接成功还是断开连接
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			// A lost link reports its disconnect with a non-success status, such as 8 on a timeout,
			// so a disconnect counts whatever the status is.
			if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothGatt.STATE_DISCONNECTED) {
				// On connect, discovery starts right away, before message 1 is sent; a connected
				// state reported with a non-success status is ignored.
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					mBleService.mStatus = BluetoothGatt.STATE_CONNECTED;
					mGatt = gatt;
					YHApplication.isBluetoothConnection = true;
					discoverServices();
					Bundle mBundle = new Bundle();
					Message msg = Message.obtain(YHService.mActivityHandler,
							1);
					mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt
							.getDevice().getAddress());
					msg.setData(mBundle);
					msg.sendToTarget();
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					YHApplication.isBluetoothConnection = false;
					mBleService.mStatus = BluetoothGatt.STATE_DISCONNECTED;
					// mDevice is the base-class field; the client is closed here because a link
					// that dropped cannot be reused.
					mDevice = null;
					gatt.close();
					Message msg = Message.obtain(YHService.mActivityHandler,
							2);
					msg.sendToTarget();

				}
			}
		}

		// 当设备是否找到服务时，会回调该函数
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			// Message 3 is sent whatever the status is, so the receiver cannot take it to mean
			// that discovery succeeded.
			Message msg = Message.obtain(YHService.mActivityHandler,
					3);
			msg.sendToTarget();
			DummyReadForSecLevelCheck(gatt.getDevice());
		}

		private void DummyReadForSecLevelCheck(BluetoothDevice device) {

		}

		// 当读取设备时会回调该函数
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		// 当向设备Characteristic中写数据时，会回调该函数
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

		}

		// 当设备信号强度读取时会回调该函数
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

		}

		// 当收到设备返回的数据时会回调该函数
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Each notification's raw bytes go straight to the decoder, on the callback's own
			// thread.
			ResolveData.DecodeRecvData(characteristic.getValue());
		}

	};

	/**
	 * Scan results whose advertising flags mark broadcast mode are logged and dropped; the rest go
	 * to mDeviceListHandler as message 5, with the RSSI and the device in a Bundle.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			Log.d("=====", "onScanResult() - device=" + device
					+ ", rssi=" + rssi);
			if (!checkIfBroadcastMode(scanRecord)) {
				Bundle mBundle = new Bundle();
				Message msg = Message.obtain(YHService.mDeviceListHandler,
						5);
				mBundle.putInt("RSSI", rssi);
				mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				msg.setData(mBundle);
				msg.sendToTarget();
			} else {
				Log.i("=====", "device =" + device
						+ " is in Brodacast mode, hence not displaying");
			}

		}
	};

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		// Returns null rather than a list, so callers must handle null.
		return null;
	}

	@Override
	public void autoconnect(int index) {

	}

	/**
	 * The UUID and device arguments are ignored; the target is always YHService.YH_SERVICE and
	 * YH_RECEIVE_UUID. The CCC descriptor is written only after the local
	 * setCharacteristicNotification succeeds, and a missing service, characteristic or descriptor
	 * ends the call silently.
	 */
	@Override
	public void disableNotification(UUID uService, UUID uCharac,
			BluetoothDevice mDevice) {
		if (mGatt != null) {
			BluetoothGattService mainService = mGatt
					.getService(YHService.YH_SERVICE);
			if (mainService != null) {
				BluetoothGattCharacteristic mainCharac = mainService
						.getCharacteristic(YHService.YH_RECEIVE_UUID);
				if (mainCharac != null) {
					if (mGatt.setCharacteristicNotification(mainCharac, false)) {
						BluetoothGattDescriptor clientConfig = mainCharac
								.getDescriptor(YHService.CCC);
						if (clientConfig != null) {
							clientConfig
									.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
							if (mGatt != null) {
								mGatt.writeDescriptor(clientConfig);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same fixed service and characteristic whatever UUIDs are passed, and needs a
	 * non-null mGatt. It turns on local delivery first, then writes ENABLE_NOTIFICATION_VALUE to
	 * the device's CCC descriptor.
	 */
	@Override
	public void ableYHNotification(UUID uService, UUID uCharac) {
		Log.i("=====", "enableNotification ");
		// 连接成功后 查找该设备所支持的Service
		BluetoothGattService mainService = mGatt
				.getService(YHService.YH_SERVICE);
		if (mainService == null) {
			Log.e("=====", "service not found!");
		} else {
			BluetoothGattCharacteristic mainCharac = mainService
					.getCharacteristic(YHService.YH_RECEIVE_UUID);
			if (mainCharac == null) {
				Log.e("=====", "charateristic not found!");
			} else {
				if (mGatt.setCharacteristicNotification(mainCharac, true)) {
					BluetoothGattDescriptor clientConfig = mainCharac
							.getDescriptor(YHService.CCC);
					if (clientConfig != null) {
						clientConfig
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						if (mGatt != null) {
							mGatt.writeDescriptor(clientConfig);
						}
					}
				}

			}
		}
	}

	@Override
	public void writeSomedayData(UUID uService, UUID uCharac,
			BluetoothDevice mDevice, byte mWriteCmd, byte dataCmd) {
		if (mGatt != null) {
			BluetoothGattService mHRP = mGatt.getService(uService);

			if (mHRP != null) {
				BluetoothGattCharacteristic mHRCPcharac = mHRP
						.getCharacteristic(uCharac);
				if (mHRCPcharac != null) {
					// Only commands 7, 8 and 67 get a payload from TransmitData.readSomedayData;
					// any other value, such as 9, sends these 16 zero bytes.
					byte[] data = new byte[16];
					switch (mWriteCmd) {
					case 7:
						data = TransmitData.readSomedayData(mWriteCmd, dataCmd);
						break;
					case 8:
						data = TransmitData.readSomedayData(mWriteCmd, dataCmd);
						break;
					case 67:
						data = TransmitData.readSomedayData(mWriteCmd, dataCmd);
						break;
					}

					// Notifications are switched on before the write, so a reply that comes back
					// as a notification reaches onCharacteristicChanged.
					ableYHNotification(uService, uCharac);

					mHRCPcharac.setValue(data);

					// Android's GATT client runs one operation at a time, so this pause gives the
					// descriptor write time to finish before writeCharacteristic, which is
					// rejected while another operation is pending.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again because disconnect on another thread may have cleared mGatt
					// during the sleep.
					if (mGatt != null) {
						mGatt.writeCharacteristic(mHRCPcharac);
					}
				}
			}
		}
	}

	/**
	 * Needs a non-null mGatt; the value arrives later in onCharacteristicRead.
	 */
	@Override
	public void readCharac(UUID service, UUID charac) {
		BluetoothGattService mainService = mGatt.getService(service);
		if (mainService == null) {
			Log.e("=====", "service not found!");
		} else {
			BluetoothGattCharacteristic mainCharac = mainService
					.getCharacteristic(charac);
			if (mainCharac == null) {
				Log.e("=====", "charateristic not found!");
			} else {
				mGatt.readCharacteristic(mainCharac);
			}
		}
	}

	/**
	 * Sends the caller's bytes unchanged, in the same order as writeSomedayData: enable
	 * notifications, set the value, wait, then write.
	 */
	@Override
	public void writeDataToPedometer(UUID service, UUID charac, byte[] data) {
		if (mGatt != null) {
			BluetoothGattService mHRP = mGatt.getService(service);

			if (mHRP == null) {
				Log.e("====", "HRP service not found!");
			} else {
				BluetoothGattCharacteristic mCharac = mHRP
						.getCharacteristic(charac);
				if (mCharac == null) {
					Log.e("====",
							"HEART RATE Copntrol Point charateristic not found!");
				} else {
					ableYHNotification(service, charac);

					mCharac.setValue(data);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mGatt != null) {
						mGatt.writeCharacteristic(mCharac);
					}
				}
			}
		}
	}

	@Override
	public void writeDataToPedometer(UUID service, UUID charac, int data) {
		if (mGatt != null) {
			BluetoothGattService mHRP = mGatt.getService(service);

			if (mHRP == null) {
				mHRP = mGatt.getService(service);
				Log.e("====", "HRP service not found!");
			}
			if (mHRP == null) {
				Log.e("====", "HRP service not found!");
			} else {
				BluetoothGattCharacteristic mCharac = mHRP
						.getCharacteristic(charac);
				if (mCharac == null) {
					Log.e("====",
							"HEART RATE Copntrol Point charateristic not found!");
				} else {
					// The int is turned into its byte form by TransmitData.sendData before the
					// same enable, wait and write sequence.
					byte[] idata = TransmitData.sendData(data);
					ableYHNotification(service, charac);

					mCharac.setValue(idata);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mGatt != null) {
						mGatt.writeCharacteristic(mCharac);
					}
				}
			}
		}

	}
}
