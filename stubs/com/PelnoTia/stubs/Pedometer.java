/*
 * Stub of the pedometer over Robolectric's Bluetooth shadows: the connection interceptor wraps the
 * app's callback, records each written frame in a queue that next() reads, and posts connection
 * changes to the main looper. reply() and drop() call the app's callback directly on the caller's
 * thread and need the posted connection to have run first, since gatt and app are set only there.
 */
package com.PelnoTia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.PelnoTia.lib.bluetooth.YHService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Bluetooth LE pedometer, a device that is not rebuilt here. Over Robolectric's
 * Bluetooth shadows it advertises to the app's LE scan, accepts the app's connections, offers
 * YH_SERVICE with the send and receive characteristics and the CCC descriptor, keeps each frame
 * that the app writes, and notifies the reply frames that it is handed. It makes up no replies.
 */
public class Pedometer {
	public final BluetoothDevice device;
	private final BluetoothGattService service = new BluetoothGattService(YHService.YH_SERVICE,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(YHService.YH_RECEIVE_UUID,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<byte[]>();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	public Pedometer(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		service.addCharacteristic(new BluetoothGattCharacteristic(YHService.YH_SEND_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		receive.addDescriptor(new BluetoothGattDescriptor(YHService.CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(receive);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Advertises once to the running LE scan with these flags: 0x06 discoverable, 0x04 broadcast only. */
	public void advertise(int flags) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
				.onLeScan(device, -60, new byte[] { 2, 1, (byte) flags });
	}

	/** The app's connectGatt: the pedometer answers it on the main looper, as a device does later. */
	private void accept(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		final BluetoothGattCallback appCallback = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				// As on a device, the change is told later, and never to a client that was closed.
				new Handler(Looper.getMainLooper()).post(() -> {
					if (!shadow.isClosed()) {
						appCallback.onConnectionStateChange(g, status, newState);
					}
				});
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c.getValue().clone());
				appCallback.onCharacteristicWrite(g, c, status);
			}
		});
		shadow.addDiscoverableService(service);
		new Handler(Looper.getMainLooper()).post(() -> {
			gatt = newGatt;
			app = appCallback;
			shadow.notifyConnection(device.getAddress());
		});
	}

	/** Notifies a reply frame on the receive characteristic. */
	public void reply(byte[] frame) {
		receive.setValue(frame);
		app.onCharacteristicChanged(gatt, receive);
	}

	/** The pedometer goes out of reach: the link times out, which Android tells with status 8. */
	public void drop() {
		app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** The next frame that the app wrote, in order; null when none comes within three seconds. */
	public byte[] next() throws InterruptedException {
		return written.poll(3, TimeUnit.SECONDS);
	}
}
