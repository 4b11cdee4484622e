/*
 * Holds the sync's starting day count in one static field.
 */
package com.PelnoTia.ui.calendar;

public class Tool {
	/** The number of days back that the running sync began with. */
	public static int syncDate;
}
