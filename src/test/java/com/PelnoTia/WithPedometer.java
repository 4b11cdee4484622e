package com.PelnoTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.stubs.Pedometer;
import com.PelnoTia.ui.activity.HomePageActivity;
import com.PelnoTia.ui.activity.SettingActivity;
import com.PelnoTia.ui.view.HomeRoundView;
import com.YHPedoMeterImFit.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the started app, the stand-in pedometer, and the user's way to connect it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithPedometer {
	/**
	 * SyncTest sets this as BaseViewActivity.bluetoothAddress, so a sync sees this pedometer as
	 * the one synced before.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	HomePageActivity home;
	Pedometer pedometer;

	@Before
	public void start() {
		home = HomePageStart.launch();
		pedometer = new Pedometer(ADDRESS);
	}

	/** The home screen's setting button opens the settings screen. */
	ActivityController<SettingActivity> openSettings() {
		click(home, R.id.setting_btn);
		// The click only records the started intent; building the activity from that intent is
		// what opens the screen.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** As a new user does it: the settings screen's search finds the pedometer and connects it. */
	void connect() throws InterruptedException {
		ActivityController<SettingActivity> settings = openSettings();
		click(settings.get(), R.id.setting_search_bt);
		pedometer.advertise(0x06);
		idle();
		// Connecting ends with the app writing a frame whose first byte is 0x4B; without the
		// idle() above, the posted connection would not have run yet.
		assertEquals(0x4B, pedometer.next()[0]);
		settings.pause().stop().destroy();
	}

	static void idle() {
		// Runs everything queued on the main looper, including the pedometer's posted connection
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The home screen's goal ring: the newest one is the one seen. */
	int ringPercent() {
		ViewGroup ring = (ViewGroup) home.findViewById(R.id.daily_goald_layout);
		// Each refresh adds a ring, so the last child is the current one.
		return ((HomeRoundView) ring.getChildAt(ring.getChildCount() - 1)).getPercent();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static byte[] frame(int code, int... fields) {
		return TransmitData.frame(code, fields);
	}
}
