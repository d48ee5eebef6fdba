/*
 * Stand-in for the play component's time value (com.mm.Api.Time): a moment in seconds since 1970.
 */
package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {
	private final long mSeconds;

	public Time(long seconds) {
		mSeconds = seconds;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mSeconds * 1000L));
	}
}
