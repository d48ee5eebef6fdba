/*
 * Runs push-service intents on the IntentService worker thread and sorts them by action.
 * Registration results update the id kept by C2DMessaging and then reach the registered,
 * unregistered or error hook. Pushed messages go to onMessage. Subclasses must supply onError and
 * onMessage and may override the other two hooks.
 */
package com.mm.android.direct.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Handles the intents of the push service: a registration result (id, error or unregistration)
 * and a pushed message.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Called once the new id is stored.
	 */
	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// An intent with any other action is dropped without a callback.
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		// The checks run in this order: an unregistration wins over an error, and an error wins
		// over an id. An intent carrying several of these extras reaches only one hook, and one
		// carrying none reaches no hook.
		if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
			C2DMessaging.setRegistrationId(context, null);
			onUnregistered(context);
		} else if (error != null) {
			onError(context, error);
		} else if (registrationId != null) {
			// The id is stored before onRegistered runs, so the hook can already read it back
			// through getRegistrationId. If the hook throws IOException, the id stays stored and
			// onError gets the exception's message.
			C2DMessaging.setRegistrationId(context, registrationId);
			try {
				onRegistered(context, registrationId);
			} catch (IOException e) {
				onError(context, e.getMessage());
			}
		}
	}
}
