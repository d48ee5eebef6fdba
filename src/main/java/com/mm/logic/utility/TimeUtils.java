/*
 * Helpers for SDK times and time strings: field-by-field ordering of NET_TIME values, and
 * rewriting a formatted time as a compact run of digits.
 */
package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
	/** Orders two SDK times: below 0 when a is earlier, 0 when equal, above 0 when later. */
	public static int compareNetTime(NET_TIME a, NET_TIME b) {
		// Fields run from most to least significant, so the first differing one decides; with the
		// same year, month 3 against month 4 gives -1 without looking at days.
		int[] x = {a.dwYear, a.dwMonth, a.dwDay, a.dwHour, a.dwMinute, a.dwSecond};
		int[] y = {b.dwYear, b.dwMonth, b.dwDay, b.dwHour, b.dwMinute, b.dwSecond};
		for (int i = 0; i < x.length; i++) {
			if (x[i] != y[i]) {
				return x[i] < y[i] ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * A time written in the given format as one run of digits (yyyyMMddHHmmss), fit for a folder
	 * name. A time that does not fit the format is returned as it is.
	 */
	public static String getConStringByString(String time, String format) {
		try {
			// Locale.US keeps the parsing and the output digits independent of the device's
			// locale.
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(
					new SimpleDateFormat(format, Locale.US).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
