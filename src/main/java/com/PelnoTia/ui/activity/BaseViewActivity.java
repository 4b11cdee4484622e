/*
 * A base activity with one static address, shared by every screen that extends it.
 */
package com.PelnoTia.ui.activity;

import android.app.Activity;

public class BaseViewActivity extends Activity {
	/** The address of the pedometer last synced; "" before the first sync. */
	public static String bluetoothAddress = "";
}
