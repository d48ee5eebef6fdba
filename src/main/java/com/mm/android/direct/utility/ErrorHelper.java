/*
 * Maps an SDK error code to a string resource. Both password codes share one message, and any code
 * not listed, 0 included, falls to the unknown-error text.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.company.NetSDK.FinalVar;
import com.mm.android.direct.gdmssphone.R;

/**
 * Turns the SDK's error codes into text for the user.
 */
public class ErrorHelper {
	public static String getError(int errorCode, Context context) {
		int res;
		switch (errorCode) {
		case FinalVar.NET_LOGIN_ERROR_PASSWORD:
		case FinalVar.NET_USER_PWD_ERROR:
			res = R.string.error_password;
			break;
		case FinalVar.NET_LOGIN_ERROR_CONNECT:
			res = R.string.error_connect;
			break;
		case FinalVar.NET_INVALID_HANDLE:
			res = R.string.error_not_login;
			break;
		case FinalVar.NET_UNSUPPORTED:
			res = R.string.error_unsupported;
			break;
		default:
			res = R.string.error_unknown;
			break;
		}
		return context.getString(res);
	}
}
