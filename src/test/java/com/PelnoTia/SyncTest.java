package com.PelnoTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.PelnoTia.lib.tools.SaveDataBase;
import com.PelnoTia.ui.activity.BaseViewActivity;
import com.PelnoTia.ui.calendar.CalendarUtil;
import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SyncTest extends WithPedometer {

	/** The pedometer is the one synced before; the last sync was daysBack days ago. */
	private void syncedBefore(int daysBack) {
		BaseViewActivity.bluetoothAddress = ADDRESS;
		// Paired with the matching address, this makes the sync resume from user_time instead of
		// starting over, as syncStoresEachDayUntilToday shows.
		home.getSharedPreferences("DateTime", 0).edit().putString("user_time", day(daysBack)).commit();
	}

	private static String day(int daysBack) {
		return CalendarUtil.getFormatDateTime(daysAgo(daysBack).getTime(), "yyyy-MM-dd");
	}

	private static Calendar daysAgo(int daysBack) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		return day;
	}

	/** The pedometer's totals of day daysBack: steps, then kcal x 100 = 2 x steps, 10 minutes. */
	private static byte[] dayTotals(int daysBack, int steps) {
		Calendar day = daysAgo(daysBack);
		// After daysBack come year minus 2000, month made one-based and day, then steps and kcal
		// each as a high byte (>> 8) followed by the full value; for 1002 steps that is 3 and
		// 1002, kcal 2004 gives 7 and 2004, and the last pairs give the 50 and 10 that row()
		// expects.
		return frame(0x43, daysBack, day.get(Calendar.YEAR) - 2000, day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH), 0, steps >> 8, steps, 0, (2 * steps) >> 8, 2 * steps, 0, 50, 0, 10);
	}

	/** Each row as yyyy-M-d:steps:kcal:distance:minutes, oldest first. */
	private String rows() {
		SQLiteDatabase db = new SaveDataBase.SaveDataBaseHelp(home).getReadableDatabase();
		// Integer columns joined with || come out unpadded (month 3, day 5 reads 3-5), which is
		// why row() builds dates without leading zeros; ORDER BY rowid keeps insertion order.
		Cursor cursor = db.rawQuery("SELECT pedometer_year || '-' || pedometer_month || '-' || pedometer_day, pedometer_steps,"
				+ " pedometer_kcal, pedometer_distance, pedometer_time FROM db_pedometer_info ORDER BY rowid", null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			rows.append(cursor.getString(0)).append(':').append(cursor.getInt(1)).append(':').append(cursor.getInt(2))
					.append(':').append(cursor.getInt(3)).append(':').append(cursor.getInt(4)).append(' ');
		}
		cursor.close();
		db.close();
		// An empty table gives an empty string.
		return rows.toString().trim();
	}

	private static String row(int daysBack, int steps) {
		Calendar day = daysAgo(daysBack);
		// Calendar.MONTH is zero-based, hence the + 1.
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH)
				+ ":" + steps + ":" + 2 * steps + ":50:10";
	}

	@Test
	public void firstSyncOfADeviceClearsRowsAndAsksFor29Days() throws InterruptedException {
		connect();
		// An empty address means no pedometer was synced before, so this sync counts as a first
		// one.
		BaseViewActivity.bluetoothAddress = "";
		ContentValues values = new ContentValues();
		values.put("pedometer_year", 2026);
		SQLiteDatabase db = new SaveDataBase.SaveDataBaseHelp(home).getWritableDatabase();
		// A row with only the year set is enough to show that the first sync empties the table.
		db.insert("db_pedometer_info", null, values);
		db.close();
		click(home, R.id.sync_btn);
		assertArrayEquals(frame(0x43, 29), pedometer.next());
		// No reply was sent, so the table was already cleared when the request went out.
		assertEquals("", rows());
	}

	@Test
	public void syncStoresEachDayUntilToday() throws InterruptedException {
		connect();
		syncedBefore(2);
		click(home, R.id.sync_btn);
		View overlay = home.findViewById(R.id.ll_con_pb);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		for (int daysBack = 2; daysBack >= 0; daysBack--) {
			assertArrayEquals(frame(0x43, daysBack), pedometer.next());
			// Steps of 1000 + daysBack differ per day, so a row stored under the wrong date fails
			// the comparison.
			pedometer.reply(dayTotals(daysBack, 1000 + daysBack));
			idle();
		}
		assertEquals(row(2, 1002) + " " + row(1, 1001) + " " + row(0, 1000), rows());
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(day(0), home.getSharedPreferences("DateTime", 0).getString("user_time", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.bluetooth_updateDataNow)));
	}

	@Test
	public void secondSyncOfTheDayReplacesToday() throws InterruptedException {
		connect();
		syncedBefore(0);
		for (int steps = 100; steps <= 200; steps += 100) {
			click(home, R.id.sync_btn);
			// Today is asked for on each sync, and the second reply must replace today's row, not
			// add one.
			assertArrayEquals(frame(0x43, 0), pedometer.next());
			pedometer.reply(dayTotals(0, steps));
			idle();
		}
		assertEquals(row(0, 200), rows());
	}

	@Test
	public void syncWhileNotConnectedAsksToConnect() {
		click(home, R.id.sync_btn);
		assertEquals(home.getString(R.string.home_page_blutooth_dialog), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostConnectionStopsAsking() throws InterruptedException {
		connect();
		syncedBefore(2);
		click(home, R.id.sync_btn);
		assertArrayEquals(frame(0x43, 2), pedometer.next());
		pedometer.drop();
		idle();
		pedometer.reply(dayTotals(2, 1000));
		// After the drop, a late reply must lead to no new request; next() waits its three seconds
		// and gives null.
		assertNull(pedometer.next());
	}

	@Test
	public void dayCountsCrossMonthsAndLeapDays() {
		assertEquals("1", CalendarUtil.getTwoDay("2026-01-01", "2025-12-31"));
		assertEquals("2", CalendarUtil.getTwoDay("2024-03-01", "2024-02-28"));
		// getTwoDay gives the first date minus the second in days, as a string: across a year end,
		// over a leap February, and negative when the first date is earlier.
		assertEquals("-29", CalendarUtil.getTwoDay("2026-11-01", "2026-11-30"));
	}
}
