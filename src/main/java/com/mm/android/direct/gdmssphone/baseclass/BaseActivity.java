/*
 * Gives every screen that extends it shared helpers for one progress dialog, one reused toast and
 * the soft keyboard. The dialog lives in a per-instance field. showProgressDialog creates or
 * reuses it, and hindProgressDialog dismisses it and clears the field, so the next show builds a
 * fresh dialog. The toast is static, so all instances of this class share it, and a new message
 * replaces the text already on screen. onDestroy hides the keyboard as the screen goes away.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity extends Activity {
	private ProgressDialog mProgressDialog = null;
	private static Toast mToast = null;
	
	/**
	 * Hide progress dialog
	 */
	protected void hindProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog instead of
			// reusing this one.
			mProgressDialog = null;
		}
	}
	
	/**
	 * Hide soft keyboard
	 */
	protected void hindSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() || getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hindSoftKeyboard();
	}
	
	/**
	 * Show soft keyboard
	 */
	protected void showInputMethod(){
		InputMethodManager imm = (InputMethodManager) 
				getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The request goes to whichever view has focus at call time, so focus the input field
		// before calling.
		if (!imm.isActive() || getCurrentFocus() != null){
			imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * Display progress dialog
	 * @param resId
	 * @param cancelable
	 */
	protected void showProgressDialog(int resId, boolean cancelable){
		showProgressDialog(getString(resId), cancelable);
	}
	
	/**
	 * Display progress dialog
	 * @param message
	 * @param cancelable
	 */
	protected void showProgressDialog(String message, boolean cancelable){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(cancelable);
		}
		else{
			// A dialog already on screen is left alone, and the new message and cancelable flag
			// are dropped until it is hidden.
			if (mProgressDialog.isShowing()){
				return;
			}
			
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(cancelable);
		}
		mProgressDialog.show();
	}
	
	/**
	 * Display toast
	 * @param resId
	 */
	protected void showToast(int resId) {
		showToast(getString(resId));
	}
	
	/**
	 * Display toast
	 * @param message
	 */
	protected void showToast(final String message){
		// Posting to the UI thread lets background threads call this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mToast == null){
					mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT); 
				}
				else{
					// Three rapid calls show one toast with the last text, not three queued
					// toasts.
					mToast.setText(message);
				}
				mToast.show(); 
			}
		});
		
	}
}
