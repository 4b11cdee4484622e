/*
 * Checks each 16-byte frame from the pedometer and turns it into a numbered Message for
 * YHService.mActivityHandler, with the decoded figures in the message's Bundle. Plain
 * acknowledgements send their message only when the status byte [1] is 0, while the clearing
 * answer 0x04 sends 16 or 17 either way. A sync is a chain: syncDataThread asks for one day, and
 * saveDay stores each 0x43 reply and asks for the next, more recent day. The chain ends at day 0
 * or when syncThreadStop clears isSyncing.
 */
package com.PelnoTia.lib.tools;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.lib.bluetooth.YHService;

import java.util.ArrayList;

/**
 * Turns the pedometer's frames into YHHandler's messages and the sync's rows, and asks for the
 * days of a sync one by one.
 */
public class ResolveData {
	private static volatile boolean isSyncing;
	private static byte syncCode;

	/** Decodes one frame; one that is not 16 bytes long or whose checksum is wrong is dropped. */
	public static void DecodeRecvData(byte[] data) {
		// The length test comes before checkSum, so checkSum and the field reads only ever see 16
		// bytes. A frame of 15 or 17 bytes is dropped without any message.
		if (data == null || data.length != 16 || data[15] != TransmitData.checkSum(data)) {
			return;
		}
		int what;
		switch (data[0]) {
		case 0x48: // the live totals
			sendList(4, "HOME_TIMES", data);
			return;
		case 0x09: // the next live totals
			sendList(40, "HOME_TIMES1", data);
			return;
		case 0x4B: // the daily goal
			ArrayList<String> goald = new ArrayList<String>();
			goald.add(String.valueOf(number(data, 1, 3)));
			send(7, "SETTING_GOALD", goald);
			return;
		case 0x4C: // the user's details: sex, age, height, weight, step length, goal
			String[] userInfo = new String[6];
			for (int i = 0; i < 5; i++) {
				// Masking with 0xFF keeps each single-byte value unsigned, so a height byte of 165
				// stays 165 instead of becoming -91.
				userInfo[i] = String.valueOf(data[i + 1] & 0xFF);
			}
			userInfo[5] = String.valueOf(number(data, 6, 3));
			Message msg = Message.obtain(YHService.mActivityHandler, 8);
			msg.getData().putStringArray("GET_USER_INFO", userInfo);
			msg.sendToTarget();
			return;
		case 0x43: // the totals of one day of a sync
			saveDay(data);
			return;
		case 0x04: // a day's history cleared, or not
			Message.obtain(YHService.mActivityHandler, data[1] == 0 ? 16 : 17).sendToTarget();
			return;
		case 0x02: what = 9; break; // user's details saved
		case 0x03: what = 12; break; // goal set
		case 0x01: what = 10; break; // time set
		case 0x05: what = 11; break; // name set
		case 0x06: what = 13; break; // reminder set
		case 0x0B: what = 14; break; // alarm clock set
		case 0x0C: what = 18; break; // factory reset
		default:
			return;
		}
		// A non-zero status sends nothing, so the screen gets no message at all for a failed
		// answer of these codes.
		if (data[1] == 0) {
			Message.obtain(YHService.mActivityHandler, what).sendToTarget();
		}
	}

	/** Starts a sync: asks for day YHApplication.saveDataTimes, then each reply asks for the day after. */
	public static void syncDataThread(byte code) {
		// syncCode is written before the thread starts, and Thread.start makes that write visible
		// to the new thread.
		syncCode = code;
		isSyncing = true;
		askDay();
	}

	/** Stops asking for further days. */
	public static void syncThreadStop() {
		isSyncing = false;
	}

	private static void askDay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				YHService service = YHApplication.getInstance().mService;
				// The flag is checked on the writing thread, so a stop that arrives between a
				// reply and this write drops the request. isSyncing is volatile so that this
				// thread sees the latest value.
				if (isSyncing && service != null) {
					service.mBleController.writeSomedayData(YHService.YH_SERVICE, YHService.YH_SEND_UUID,
							YHApplication.mDevice, syncCode, (byte) YHApplication.saveDataTimes);
				}
			}
		}).start();
	}

	/** [1] d, [2] year - 2000, [3] month, [4] day, [5..7] steps, [8..10] kcal, [11..12] km, [13..14] minutes. */
	private static void saveDay(byte[] data) {
		int daysBack = data[1];
		String day = String.format("%04d-%02d-%02d", 2000 + data[2], data[3], data[4]);
		ContentValues values = new ContentValues();
		values.put("pedometer_year", 2000 + data[2]);
		values.put("pedometer_month", data[3]);
		values.put("pedometer_day", data[4]);
		values.put("pedometer_steps", number(data, 5, 3));
		values.put("pedometer_kcal", number(data, 8, 3));
		values.put("pedometer_distance", number(data, 11, 2));
		values.put("pedometer_time", number(data, 13, 2));
		// The database is opened and closed for each day. Every reply inserts a new row, with no
		// check for a day already stored.
		SQLiteDatabase db = new SaveDataBase.SaveDataBaseHelp(YHApplication.getInstance()).getWritableDatabase();
		db.insert("db_pedometer_info", null, values);
		db.close();
		// The day just stored becomes the saved "date" and YHApplication.dateStr, so after a full
		// sync both hold the day of the d=0 reply.
		SaveDataBase.saveUserInfo(YHApplication.getInstance(), "date", day);
		YHApplication.dateStr = day;

		Message msg = Message.obtain(YHService.mActivityHandler, 6);
		// Worked chain: a sync begun with saveDataTimes 2 gets d=2, sends HOME_GOALD 202 and asks
		// for day 1. Then d=1 sends 201 and asks for day 0, and d=0 sends 101 and ends the sync.
		if (daysBack > 0) {
			msg.getData().putInt("HOME_GOALD", 200 + daysBack);
			YHApplication.saveDataTimes = daysBack - 1;
			askDay();
		} else {
			msg.getData().putInt("HOME_GOALD", 101);
			isSyncing = false;
		}
		msg.sendToTarget();
	}

	/** [1..3] steps, [4..6] kcal x 100, [7..9] distance, [10..11] minutes, as four decimal strings. */
	private static void sendList(int what, String key, byte[] data) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(String.valueOf(number(data, 1, 3)));
		list.add(String.valueOf(number(data, 4, 3)));
		list.add(String.valueOf(number(data, 7, 3)));
		list.add(String.valueOf(number(data, 10, 2)));
		send(what, key, list);
	}

	private static void send(int what, String key, ArrayList<String> list) {
		Message msg = Message.obtain(YHService.mActivityHandler, what);
		msg.getData().putStringArrayList(key, list);
		msg.sendToTarget();
	}

	/** An unsigned number of width bytes from data[from], the most significant byte first. */
	private static int number(byte[] data, int from, int width) {
		int value = 0;
		for (int i = from; i < from + width; i++) {
			// Each step shifts in one byte: 0x09 then 0xC4 gives 9, then 9 × 256 + 196 = 2500.
			// Without the mask, 0xC4 would be -60 and would set every higher bit.
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}
}
