/*
 * Sends the registration request to the push service and keeps the id in private shared
 * preferences. register only asks; the receiver later calls setRegistrationId, and
 * getRegistrationId reads what it stored.
 */
package com.mm.android.direct.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Registration with the push service. The id it gives back arrives later through
 * C2DMBaseReceiver, which stores it here.
 */
public class C2DMessaging {
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(REQUEST_REGISTRATION_INTENT);
		intent.setPackage(GSF_PACKAGE);
		// A broadcast PendingIntent of this app travels with the request, so the push service can
		// tell which app is registering.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// Returns null when no id was ever stored or after an unregistration removed it.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(PREKEY, null);
	}

	/**
	 * Stores the id, or removes it when null.
	 */
	static void setRegistrationId(Context context, String registrationId) {
		// commit writes synchronously, so a getRegistrationId right after this call already sees
		// the change.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		if (registrationId == null) {
			editor.remove(PREKEY);
		} else {
			editor.putString(PREKEY, registrationId);
		}
		editor.commit();
	}
}
