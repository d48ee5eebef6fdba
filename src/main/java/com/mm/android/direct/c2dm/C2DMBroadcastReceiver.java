/*
 * Copies each received intent with its action and extras and points the copy at the C2DMReceiver
 * service, so the work runs in that service and not in onReceive.
 */
package com.mm.android.direct.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.C2DMReceiver;

/**
 * Hands the push service's registration and message intents to the app's C2DMReceiver service.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, C2DMReceiver.class));
	}
}
