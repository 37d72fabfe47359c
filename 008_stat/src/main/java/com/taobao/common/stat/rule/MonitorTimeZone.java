/*
 * Holds a week-by-hour grid of booleans marking when a rule may act; StatRule looks up the current
 * day of week and hour of day in it. Rows are days offset by MIN_DAY_OF_WEEK and columns are hours
 * 0 to 23, and every single-cell write and read goes through setDayHour and getDayHour. Two shared
 * presets are built from fixed tables: every hour Monday to Friday, or only some hours of those
 * days.
 */
package com.taobao.common.stat.rule;

import java.util.Arrays;
import java.util.Calendar;

public class MonitorTimeZone {
	public static final int MIN_DAY_OF_WEEK = Calendar.getInstance().getMinimum(Calendar.DAY_OF_WEEK);
	public static final int MAX_DAY_OF_WEEK = Calendar.getInstance().getMaximum(Calendar.DAY_OF_WEEK);
	private static final int DAYS_PER_WEEK = 7;
	private static final int HOURS_PER_DAY = 24;
	
	private static final boolean[] FULL_DAY = new boolean[]{
        true, true, true, true, true, true,
        true, true, true, true, true, true,
        true, true, true, true, true, true,
        true, true, true, true, true, true};
	private static final boolean[] EMPTY_DAY = new boolean[HOURS_PER_DAY];
	private static final boolean[] WORK_DAY = new boolean[]{
        false, false, false, false, false, false,
        false, false, false, true, true, true,
        false, true, true, true, true, true,
        false, false, false, false, false, false};
		
	/**
	 * Row index is day minus MIN_DAY_OF_WEEK, so with Gregorian values row 0 is Sunday and row 6
	 * is Saturday, and both are empty.
	 */
	private static final boolean[][] PREDEFINED_WEEKDAYS = new boolean[][]{
		EMPTY_DAY, FULL_DAY, FULL_DAY, FULL_DAY, FULL_DAY, FULL_DAY, EMPTY_DAY
	};
	private static final boolean[][] PREDEFINED_WORKTIME = new boolean[][]{
		EMPTY_DAY, WORK_DAY, WORK_DAY, WORK_DAY, WORK_DAY, WORK_DAY, EMPTY_DAY
	};
	
	/**
	 * Shared instances: setters called on them change the grid for every rule that holds them.
	 */
	public static final MonitorTimeZone MONITOR_TIMEZONE_WEEKDAYS =
		new MonitorTimeZone(PREDEFINED_WEEKDAYS);
	public static final MonitorTimeZone MONITOR_TIMEZONE_WORKTIME = 
		new MonitorTimeZone(PREDEFINED_WORKTIME);

	private final boolean[][] states;
	
	public void setAllTime(boolean state) {
		for (int i=MIN_DAY_OF_WEEK; i<=MAX_DAY_OF_WEEK; ++i) {
			setWeekDay(i, state);
		}
	}
	
	public void setWeekDay(int day, boolean state) {	
		// states[0].length is the hour count, 24.
		for (int i=0; i<states[0].length; ++i) {
			setDayHour(day, i, state);
		}
	}
	
	public void setDayHour(int day, int hour, boolean state) {
		// Only the lower bound is checked here; a day past MAX_DAY_OF_WEEK or an hour outside 0 to
		// 23 fails on the array index instead.
		if (day < MIN_DAY_OF_WEEK) {
			throw new IllegalArgumentException();
		}
		states[day-MIN_DAY_OF_WEEK][hour] = state;
	}
	
	public void setDayRange(int dayFrom, int dayTo, boolean state) {
		// Both ends are inclusive; a dayFrom greater than dayTo changes nothing.
		for (int i=dayFrom; i<=dayTo; ++i) {
			setWeekDay(i, state);
		}
	}
	
	public void setDayHourRange(int day, int hourFrom, int hourTo, boolean state) {
		for (int i=hourFrom; i<=hourTo; ++i) {
			setDayHour(day, i, state);
		}
	}
	
	public boolean getDayHour(int day, int hour) {
		if (day < MIN_DAY_OF_WEEK) {
			throw new IllegalArgumentException();
		}
		return states[day-MIN_DAY_OF_WEEK][hour];
	}
	
	public MonitorTimeZone() {
		this(true);
	}
	
	public MonitorTimeZone(boolean initialState) {
		states = new boolean[DAYS_PER_WEEK][HOURS_PER_DAY];
		setAllTime(initialState);
	}
	
	/**
	 * Copies each day row, so that setting one day's hour changes no other day or zone.
	 */
	private MonitorTimeZone(final boolean[][] predefinedWeekHours) {
		this.states = new boolean[DAYS_PER_WEEK][];
		for (int i=0; i<DAYS_PER_WEEK; ++i) {
			this.states[i] = predefinedWeekHours[i].clone();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MonitorTimeZone)) {
			return false;
		}
		MonitorTimeZone that = (MonitorTimeZone)obj;
		// Compares cell by cell, which matches Arrays.deepHashCode, so equal grids hash alike.
		for (int i=0; i<states.length; ++i) {
			for (int j=0; j<states[i].length; ++j) {
				if (states[i][j] != that.states[i][j]) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return Arrays.deepHashCode(states);
	}
}
