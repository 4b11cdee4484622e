/*
 * Holds the process-wide state as static fields, which onCreate resets each time the process
 * starts, before any activity or service runs. The home and settings screens store their views
 * here, so handlers and helpers can change them without a reference to an activity. getInstance
 * returns the Application itself, and its mService links every caller to the Bluetooth service.
 */
package com.PelnoTia.lib.tools;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.PelnoTia.lib.bluetooth.YHService;

import java.util.ArrayList;

/**
 * The app's Application. It holds the state that the screens, YHHandler and the Bluetooth
 * controller share, and the loading overlay of a sync.
 */
public class YHApplication extends Application {
	private static YHApplication instance;
	/** Set by YHService.onCreate; the one place where the handlers and the controller look for it. */
	public YHService mService;

	public static LinearLayout dataLayout;
	public static RelativeLayout dataGoaldLayout, homeProgressLayout;
	public static Button connectBt, startBtn, settingBtn, syncBt;
	public static BluetoothDevice mDevice;
	public static ArrayList<BluetoothDevice> deviceList;
	/** 10 ready, 20 connected, 21 disconnected (HRP_PROFILE_DISCONNECTED). */
	public static int mState;
	public static int goaldData, cursorSteps, saveDataTimes;
	public static boolean isBluetoothConnection, isStart, isSync, firstRound;
	public static String dateStr, deviceAddrass, yhDevice;

	public static YHApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs. YHService.onCreate and ResolveData both
		// go through it.
		instance = this;
		// The shared state starts here, once for each start of the app.
		mState = 21;
		// mState 21 above means the app always starts disconnected. The address is "" when none
		// has been saved.
		deviceAddrass = SaveDataBase.getSaveDate(this, "bluetooth_device", "");
		firstRound = true;
		deviceList = new ArrayList<BluetoothDevice>();
		mDevice = null;
		isBluetoothConnection = isStart = isSync = false;
		goaldData = cursorSteps = saveDataTimes = 0;
	}

	/** Shows the ll_con_pb overlay of HomePageActivity and keeps its start, setting and sync buttons from being pressed. */
	public static void showLoadingProgress() {
		// Needs homeProgressLayout and the start, setting and sync buttons, all set beforehand by
		// the home screen.
		homeProgressLayout.setVisibility(View.VISIBLE);
		setButtonsClickable(false);
	}

	/** Hides the overlay again; nothing happens when it was never shown. */
	public static void closeLoadingProgress() {
		if (homeProgressLayout != null) {
			homeProgressLayout.setVisibility(View.GONE);
			setButtonsClickable(true);
		}
	}

	private static void setButtonsClickable(boolean clickable) {
		startBtn.setClickable(clickable);
		settingBtn.setClickable(clickable);
		syncBt.setClickable(clickable);
	}
}
