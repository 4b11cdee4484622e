/*
 * Static helpers that format dates with SimpleDateFormat and count or shift whole days. A new
 * formatter is built on each call.
 */
package com.PelnoTia.ui.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Dates as the sync counts them: days as yyyy-MM-dd. */
public class CalendarUtil {

	public static String getNowTime(String pattern) {
		return getFormatDateTime(new Date(), pattern);
	}

	/** Whole days from date2 to date1 (both yyyy-MM-dd), as text; negative when date2 is later. */
	public static String getTwoDay(String date1, String date2) {
		// In UTC every day has 24 hours, so the division is exact.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Dividing by 86,400,000 ms turns the difference into days, so two days nine apart
			// give "9". If either string fails to parse, the result is "".
			return String.valueOf((format.parse(date1).getTime() - format.parse(date2).getTime()) / 86400000L);
		} catch (ParseException e) {
			return "";
		}
	}

	/** Today moved by that many days. */
	public static Date getDateBeforeOrAfter(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so -1 on the first of a month gives the
		// last day of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static String getFormatDateTime(Date date, String pattern) {
		// Formats in the device's default time zone, not in UTC as getTwoDay does.
		return new SimpleDateFormat(pattern).format(date);
	}
}
