package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.company.NetSDK.NET_TIME;

public class UtilityTest {
	private static NET_TIME time(int year, int month, int day, int hour, int minute, int second) {
		NET_TIME t = new NET_TIME();
		t.dwYear = year;
		t.dwMonth = month;
		t.dwDay = day;
		t.dwHour = hour;
		t.dwMinute = minute;
		t.dwSecond = second;
		return t;
	}

	@Test
	public void compareNetTimeOrdersFieldByField() {
		NET_TIME t = time(2014, 5, 6, 10, 20, 30);
		assertEquals(0, TimeUtils.compareNetTime(t, time(2014, 5, 6, 10, 20, 30)));
		assertTrue(TimeUtils.compareNetTime(t, time(2014, 5, 6, 10, 20, 31)) < 0);
		assertTrue(TimeUtils.compareNetTime(t, time(2013, 12, 31, 23, 59, 59)) > 0);
		assertTrue(TimeUtils.compareNetTime(time(2014, 5, 6, 9, 59, 59), t) < 0);
	}

	@Test
	public void streamTypesMapPreviewToPlayback() {
		// main and extra preview streams play back their own record stream
		assertEquals(0, StreamTypeUtils.getPlayBackTypeByRealPlayType(StreamTypeUtils.getRealPlayType(0)));
		assertEquals(1, StreamTypeUtils.getPlayBackTypeByRealPlayType(StreamTypeUtils.getRealPlayType(1)));
		// zero channels (4 and 16 pictures) play back the main stream
		assertEquals(0, StreamTypeUtils.getPlayBackTypeByRealPlayType(7));
		assertEquals(0, StreamTypeUtils.getPlayBackTypeByRealPlayType(10));
		assertEquals(1, StreamTypeUtils.getAnotherPlaybackType(0));
		assertEquals(0, StreamTypeUtils.getAnotherPlaybackType(1));
	}
}
