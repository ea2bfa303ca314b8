package com.minkutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers: a date as text in one of the DateToStringFormat patterns, and the device's
 * time zone.
 */
public class CDateUtils {

	/** The constant's name is the SimpleDateFormat pattern. */
	public enum DateToStringFormat {
		yyyyMMddHHmmss
	}

	public static String toDateString(Date date, DateToStringFormat format) {
		return new SimpleDateFormat(format.name(), Locale.US).format(date);
	}

	/** The ID of the device's default time zone, e.g. "Asia/Seoul". */
	public static String getLocalTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
