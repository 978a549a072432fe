/*
 * Date helpers that build dates, times and midnights in one fixed zone from getDateTimeZone,
 * rather than the device zone. parseDateTime strictly reads yyyyMMdd and throws
 * DateTimeFormatException on bad input. The Facebook (MM/dd/yyyy) and Google (yyyy-MM-dd) parsers
 * return null instead of throwing. Further helpers format dates, round to midnight, compute an age
 * in whole years, and pick the latest of several dates.
 */
package com.galvavel.util;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtil {

	public static DateTimeZone getDateTimeZone() {
		return DateTimeZone.forTimeZone(TimeZone.getTimeZone("PST"));
	}

	public static DateTime getDateTime(Date date) {
		return date == null ? null : new DateTime(date, getDateTimeZone());
	}

	public static DateTime now() {
		return new DateTime(getDateTimeZone());
	}

	public static DateTime parseDateTime(String date) throws DateTimeFormatException {
		// A null string throws NullPointerException here. A length-8 string can still fail later:
		// for "2023-1-1", the month text "-1" parses to -1 and is rejected.
		if (date.length() != 8) {
			throw new DateTimeFormatException("Cannot parse date " + date);
		}
		try {
			// The year is not range-checked.
			int year = Integer.parseInt(date.substring(0, 4));

			int month = Integer.parseInt(date.substring(4, 6));
			if (month < 1 || month > 12) {
				throw new DateTimeFormatException("Cannot parse date " + date);
			}

			int day = Integer.parseInt(date.substring(6, 8));

			// Only 1 to 31 is checked here. A day that does not exist in the month, such as
			// "20230231", makes the DateTime constructor throw, and that is reported below as a
			// DateTimeFormatException.
			if (day < 1 || day > 31) {
				throw new DateTimeFormatException("Cannot parse date " + date);
			}

			return new DateTime(year, month, day, 0, 0, 0, 0, getDateTimeZone());

		} catch (NumberFormatException e) {
			throw new DateTimeFormatException("Cannot parse date " + date);
		} catch (IllegalFieldValueException e) {
			throw new DateTimeFormatException("Cannot parse date " + date, e);
		}
	}

	/**
	 * "12/25/1990" gives year 1990, month 12, day 25. A null input, missing fields, non-numbers or
	 * an impossible day are caught and give null.
	 */
	public static DateTime parseFacebookDateTime(String date) {

		DateTime time = null;
		try {
			String[] birthdayFields = date.split("/");
			int year = Integer.parseInt(birthdayFields[2]);
			int month = Integer.parseInt(birthdayFields[0]);
			int day = Integer.parseInt(birthdayFields[1]);

			time = new DateTime(year, month, day, 0, 0, 0, 0, getDateTimeZone());
		} catch (Exception e) {
			// do nothing
		}
		return time;
	}

	/**
	 * "1990-12-25" gives year 1990, month 12, day 25. Null, empty or malformed input gives null.
	 */
	public static DateTime parseGoogleDateTime(String date) {
		DateTime time = null;
		try {
			if (AeSafeStringUtil.isEmpty(date)) {
				time = null;
			} else {
				String[] birthdayFields = date.split("-");
				int year = Integer.parseInt(birthdayFields[0]);
				int month = Integer.parseInt(birthdayFields[1]);
				int day = Integer.parseInt(birthdayFields[2]);

				time = new DateTime(year, month, day, 0, 0, 0, 0, getDateTimeZone());
			}
		} catch (Exception e) {
			// do nothing
		}
		return time;
	}

	public static String serializedDateTime(DateTime dateTime) {
		// Prints the fields as seen in the DateTime's own zone.
		DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMdd");
		return dtf.print(dateTime);
	}

	public static DateTime getDateTime(int year, int monthOfYear, int dayOfMonth) {
		DateTimeZone dateTimeZone = getDateTimeZone();
		return getDateTime(year, monthOfYear, dayOfMonth, dateTimeZone);
	}

	public static DateTime getDateTime(int year, int monthOfYear, int dayOfMonth, DateTimeZone dateTimeZone) {
		return new DateTime(year, monthOfYear, dayOfMonth, 0, 0, 0, 0, dateTimeZone);
	}

	public static DateTime roundToDay(DateTime dateTime) {
		// Reads the calendar fields in dateTime's own zone, then builds midnight of that day in
		// this class's zone.
		return getDateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
	}

	public static DateTime getDateTime(long epoch) {
		return new DateTime(epoch, getDateTimeZone());
	}

	public static int getAge(DateTime birthDateTime) {
		// today uses the device's default zone, not getDateTimeZone. The result counts only
		// completed years, so a birth date one day short of 30 years ago gives 29.
		DateTime today = new DateTime();
		Interval interval = new Interval(birthDateTime, today);
		Period period = interval.toPeriod();
		return period.getYears();
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static Date nowDate() {
		return new Date();
	}

	public static String serializedFacebookDateTime(DateTime dateTime) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");
		return dtf.print(dateTime);
	}

	/**
	 * With no arguments the result is null. Because isAfter is strict, a tie keeps the earlier
	 * argument.
	 */
	public static DateTime getLast(DateTime... dateTimes) {
		DateTime result = null;
		for (DateTime dateTime : dateTimes) {
			if (result == null) {
				result = dateTime;
			} else if (dateTime.isAfter(result)) {
				result = dateTime;
			}
		}
		return result;
	}
}
