/*
 * Turns an alarm type key into a display label by its index in one of two fixed lists. The lists
 * must keep the same order as the push_type and push_storage_type string arrays, or types get the
 * wrong labels.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.gdmssphone.R;

import java.util.Arrays;
import java.util.List;

public class StringUtility {
	/** The alarm types in the order of the push_type labels. */
	private static final List<String> ALARM_TYPES = Arrays.asList("VideoMotion", "VideoBlind", "FaceDetection",
			"AlarmLocal", "NoAnswerCall");
	/** The storage alarm types in the order of the push_storage_type labels. */
	private static final List<String> STORAGE_TYPES = Arrays.asList("StorageNotExist", "StorageLowSpace",
			"StorageFailure");

	/**
	 * The label of a pushed alarm type; a type without one is shown as it is.
	 */
	public static String getAlarmStringByType(Context context, String alarmType) {
		// Both door-station call types are an unanswered call.
		if (alarmType.equals("CallNoAnswered")) {
			alarmType = "NoAnswerCall";
		}
		if (ALARM_TYPES.contains(alarmType)) {
			// For example, FaceDetection is index 2 of ALARM_TYPES, so the third push_type entry
			// is returned.
			return context.getResources().getStringArray(R.array.push_type)[ALARM_TYPES.indexOf(alarmType)];
		}
		if (STORAGE_TYPES.contains(alarmType)) {
			return context.getResources().getStringArray(R.array.push_storage_type)[STORAGE_TYPES.indexOf(alarmType)];
		}
		// A type in neither list, such as an empty or new type key, comes back unchanged as its
		// own label.
		return alarmType;
	}
}
