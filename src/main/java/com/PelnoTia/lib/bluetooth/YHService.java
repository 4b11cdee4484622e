/*
 * Owns the BLE controller and makes itself reachable in two ways: bound clients get it through
 * LocalBinder, and all other code finds it in YHApplication.mService, which onCreate sets. The
 * handlers are static, so ResolveData and YHBroadcastReceiver can reach the current screen's
 * handler without a reference to the service.
 */
package com.PelnoTia.lib.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.PelnoTia.lib.tools.YHApplication;

import java.util.UUID;

/**
 * The app's Bluetooth service: it holds the BLE controller and the handlers that the controller
 * and ResolveData report to.
 */
public class YHService extends Service {
	/** The pedometer's service; the app writes to YH_SEND_UUID and hears YH_RECEIVE_UUID. */
	public static final UUID YH_SERVICE = UUID.fromString("5a7e1000-8c3d-4b6f-9e21-3f0d6c84b1a7");
	public static final UUID YH_SEND_UUID = UUID.fromString("5a7e1001-8c3d-4b6f-9e21-3f0d6c84b1a7");
	public static final UUID YH_RECEIVE_UUID = UUID.fromString("5a7e1002-8c3d-4b6f-9e21-3f0d6c84b1a7");
	/** Client Characteristic Configuration descriptor. */
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * These are static and shared by every instance, so whatever setActivityHandler stored last
	 * receives every decoded frame. They stay null until a screen sets them.
	 */
	public static Handler mActivityHandler, mDeviceListHandler;
	public BleController mBleController;
	/** BluetoothGatt.STATE_CONNECTED or STATE_DISCONNECTED. */
	public int mStatus;
	public boolean isScaning;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public YHService getService() {
			return YHService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this line runs, YHApplication.mService is null, and ResolveData's day requests are
		// skipped.
		mBleController = new AndroidBleController(this);
		YHApplication.getInstance().mService = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setActivityHandler(Handler handler) {
		mActivityHandler = handler;
	}
}
