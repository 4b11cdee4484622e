/*
 * Runs the connection flow against WithPedometer's pedometer, starting from connect(). It checks
 * mState (20 connected, 21 disconnected), the search button's label and the saved address.
 * pedometer.next() returns the next frame the app wrote, or null when there is none, so a 0x4B
 * first frame shows the goal read that follows a connection. The last test checks TransmitData's
 * frames byte by byte.
 */
package com.PelnoTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.lib.tools.SaveDataBase;
import com.PelnoTia.lib.tools.YHApplication;
import com.PelnoTia.ui.activity.SettingActivity;
import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends WithPedometer {

	@Test
	public void settingsSearchFindsAndConnects() throws InterruptedException {
		connect();
		// While connected, the button shows the bluetooth_disconnected string; after a disconnect
		// it shows the connected string.
		assertEquals(home.getString(R.string.bluetooth_disconnected), text(home, R.id.search_button));
		assertEquals(20, YHApplication.mState);
		assertEquals(ADDRESS, SaveDataBase.getSaveDate(home, "bluetooth_device", ""));
	}

	@Test
	public void searchButtonDisconnectsThenReconnects() throws InterruptedException {
		connect();
		// The first press drops the link, and the second press reconnects to the saved address.
		click(home, R.id.search_button);
		assertEquals(21, YHApplication.mState);
		assertEquals(home.getString(R.string.connected), text(home, R.id.search_button));
		assertFalse(YHApplication.isBluetoothConnection);

		click(home, R.id.search_button);
		assertEquals(0x4B, pedometer.next()[0]);
		assertEquals(20, YHApplication.mState);
		assertEquals(home.getString(R.string.bluetooth_disconnected), text(home, R.id.search_button));
	}

	@Test
	public void searchButtonWithNothingSavedAsksToConnect() {
		// With no address saved, the press only shows the toast that asks the user to connect.
		click(home, R.id.search_button);
		assertEquals(home.getString(R.string.home_page_blutooth_dialog), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void broadcastOnlyAdvertiserIsNotConnected() throws InterruptedException {
		SettingActivity settings = openSettings().get();
		click(settings, R.id.setting_search_bt);
		// The advertisement made by advertise(0x04) must lead to no connection and no written
		// frame.
		pedometer.advertise(0x04);
		idle();
		assertFalse(YHApplication.isBluetoothConnection);
		assertNull(pedometer.next());
	}

	@Test
	public void selectedDeviceResultConnects() throws InterruptedException {
		// A result for request code 1 that carries the address as a string extra connects, and the
		// goal read follows.
		home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, ADDRESS));
		idle();
		assertEquals(0x4B, pedometer.next()[0]);
		assertEquals(20, YHApplication.mState);
	}

	@Test
	public void droppedConnectionSaysSo() throws InterruptedException {
		connect();
		pedometer.drop();
		idle();
		assertEquals(home.getString(R.string.bluetooth_connectionfail), ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.connected), text(home, R.id.search_button));
		assertEquals(21, YHApplication.mState);
		assertFalse(YHApplication.isBluetoothConnection);
	}

	@Test
	public void framesCarryCodeFieldsAndChecksum() {
		byte[] goald = new byte[16];
		goald[0] = goald[15] = 0x4B;
		// 75 is 0x4B with no fields, so the checksum equals the code.
		assertArrayEquals(goald, TransmitData.sendData(75));
		byte[] day = new byte[16];
		day[0] = 0x43;
		day[1] = 5;
		day[15] = 0x48;
		// The checksum is 0x43 + 5 = 0x48.
		assertArrayEquals(day, TransmitData.readSomedayData((byte) 0x43, (byte) 5));
		// 3 + 0xFF + 0x1F + 0x40 = 0x161: only the low 8 bits stay
		assertEquals(0x61, TransmitData.frame(0x03, 0xFF, 0x1F, 0x40)[15]);
	}
}
