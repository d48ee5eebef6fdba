/*
 * A lazily created singleton over the pushMessage preferences. Both the lookup and the delete walk
 * every stored entry, skip values that are not Strings, and match the rest by the alarm type in
 * "::" field 3 through isOfType. "all" matches every record, and "other" matches anything but
 * FaceDetection and VideoMotion.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The received alarm messages that C2DMReceiver keeps in the "pushMessage" preferences: each one
 * under its own number, a "::"-separated record whose field 3 is the alarm type, beside the
 * counters "first" and "last".
 */
public class PushMessageManager {
	private static final String PREFERENCE = "pushMessage";
	private static PushMessageManager mManager = null;
	private Context mContext;

	private PushMessageManager() {}

	public static synchronized PushMessageManager instance(Context context) {
		if (mManager == null) {
			mManager = new PushMessageManager();
		}
		// Keeps the application context rather than the caller's, so the singleton holds no
		// activity. It is refreshed on every call.
		mManager.mContext = context.getApplicationContext();
		return mManager;
	}

	/**
	 * The records of the type: "all", "FaceDetection", "VideoMotion" or "other" (any type but
	 * those two).
	 */
	public ArrayList<String> getMsgsByAlarmType(String type) {
		ArrayList<String> msgs = new ArrayList<String>();
		// getAll returns a map, so the records come back in no particular order, not sorted by
		// message number.
		for (Object value : getPreferences().getAll().values()) {
			if (value instanceof String && isOfType((String) value, type)) {
				msgs.add((String) value);
			}
		}
		return msgs;
	}

	/** Deletes the records of the type; "all" empties the preferences, counters too. */
	public void detMsgsByAlarmType(String type) {
		SharedPreferences sp = getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		// "all" clears the whole file, entries of any kind included, rather than matching record
		// by record.
		if (type.equals("all")) {
			editor.clear();
		} else {
			// Removals are queued on the editor while iterating the getAll snapshot, then applied
			// together by the single commit.
			for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
				if (entry.getValue() instanceof String && isOfType((String) entry.getValue(), type)) {
					editor.remove(entry.getKey());
				}
			}
		}
		editor.commit();
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	private static boolean isOfType(String msg, String type) {
		// Every String value in the file must have at least four "::" fields, or indexing field 3
		// throws.
		String alarmType = msg.split("::")[3];
		if (type.equals("other")) {
			return !alarmType.equals("FaceDetection") && !alarmType.equals("VideoMotion");
		}
		return type.equals("all") || type.equals(alarmType);
	}
}
