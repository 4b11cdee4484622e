/*
 * Checks how the home screen starts. A fresh launch shows zeroed figures and an empty ring, and
 * the screen closes when there is no adapter or the user refuses to turn it on. A connection ends
 * when the adapter turns off. Tests start from WithPedometer's home screen, or build their own
 * HomePageActivity after changing the shadow adapter.
 */
package com.PelnoTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.PelnoTia.lib.tools.YHApplication;
import com.PelnoTia.ui.activity.HomePageActivity;
import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class HomePageActivityTest extends WithPedometer {

	@Test
	public void homeScreenOpensAtZero() {
		assertEquals("0", text(home, R.id.textView2));
		assertEquals("0", text(home, R.id.textView4));
		assertEquals("0", text(home, R.id.textView6));
		assertEquals("00:00", text(home, R.id.textView8));
		assertEquals(home.getString(R.string.connected), text(home, R.id.search_button));
		assertEquals(0, ringPercent());
	}

	@Test
	public void withoutAdapterItSaysSoAndCloses() {
		// This is set before the build, so the activity's onCreate already sees no adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertEquals(activity.getString(R.string.bluetooth_useType), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adapterOffAsksToEnableAndClosesWhenRefused() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The screen asks Android to enable Bluetooth with a started-for-result intent. Answering
		// RESULT_CANCELED must close it with the not-open toast.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.bluetooth_NotOpen), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adapterTurningOffDisconnects() throws InterruptedException {
		connect();
		// A STATE_OFF broadcast must leave the app disconnected (21) once the main looper has run.
		home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		assertEquals(21, YHApplication.mState);
	}
}
