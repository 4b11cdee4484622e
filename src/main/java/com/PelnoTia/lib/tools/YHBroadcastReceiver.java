/*
 * Passes only one adapter event to the current screen's handler as message 2: the switch to
 * STATE_OFF. Every other action or state is ignored, and so is any event that arrives while no
 * handler is set.
 */
package com.PelnoTia.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.PelnoTia.lib.bluetooth.YHService;

/**
 * Hears the adapter's state. When Bluetooth turns off, the pedometer counts as disconnected, as
 * message 2 (HRP_DISCONNECT_MSG) handles it.
 */
public class YHBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 stands for a missing extra, so an intent without the state never matches.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF
				&& YHService.mActivityHandler != null) {
			YHService.mActivityHandler.sendEmptyMessage(2);
		}
	}
}
