/*
 * Keeps string settings in the "bluetooth_info" SharedPreferences file. It also keeps
 * yh_pedometer.db, where ResolveData.saveDay inserts one row for each synced day.
 */
package com.PelnoTia.lib.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's saved values (the pedometer's address under "bluetooth_device", the last synced day
 * under "date"), and the database of each day's totals.
 */
public class SaveDataBase {
	private static final String PREFERENCES = "bluetooth_info";

	public static void saveUserInfo(Context context, String key, String value) {
		// commit() writes to storage before it returns, and its boolean result is ignored here.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSaveDate(Context context, String key, String defValue) {
		// Returns defValue when the key was never saved, such as "" for the pedometer address on a
		// first start.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/** db_pedometer_info: one row a day; kcal x 100, distance in hundredths of a km, minutes. */
	public static class SaveDataBaseHelp extends SQLiteOpenHelper {

		public SaveDataBaseHelp(Context context) {
			super(context, "yh_pedometer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when yh_pedometer.db does not exist yet. The table has no key, so two rows
			// for the same day can both be stored.
			db.execSQL("CREATE TABLE db_pedometer_info (pedometer_year INTEGER, pedometer_month INTEGER,"
					+ " pedometer_day INTEGER, pedometer_steps INTEGER, pedometer_kcal INTEGER,"
					+ " pedometer_distance INTEGER, pedometer_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
