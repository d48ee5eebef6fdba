/*
 * Gives fragments that extend it the same dialog, toast and keyboard helpers as the activity base
 * classes, reached through the host activity. It adds a back-key hook, an image-size probe and
 * Handler message helpers. The back-key listener is static, so only the last one passed to
 * setOnBackKeyLister is consulted, whatever fragment set it. onBackKeyDown can be called without
 * any fragment reference. Helpers that use getActivity() need the fragment to be attached.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

	/**
	 * The value returned by onBackPressed is passed straight back by onBackKeyDown.
	 */
	public interface onKeyDownLister {
		public boolean onBackPressed();
	}

	private ProgressDialog mProgressDialog = null;
	private static Toast mToast = null;

	private static onKeyDownLister mKeyLister = null;

	/**
	 * Returns false when no listener is registered, otherwise whatever the listener returns.
	 */
	public static boolean onBackKeyDown() {
		if (mKeyLister != null) {
			return mKeyLister.onBackPressed();
		}

		return false;
	}
	
	/**
	 * Decodes the whole bitmap just to read its size and returns {width, height}, or {0, 0} when
	 * decoding gives null.
	 */
	protected int[] getImageSize(int resourcedId) {
		int[] size = new int [2];
		
		Bitmap bitmap = BitmapFactory.decodeResource(
				this.getResources(), resourcedId);
		if (bitmap != null) {
			size[0] = bitmap.getWidth();
			size[1] = bitmap.getHeight();
		}
		
		return size;
	}
	
	/**
	 * Hide progress dialog
	 */
	protected void hindProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog on the
			// current activity.
			mProgressDialog = null;
		}
	}
	
	/**
	 * Hide soft keyboard
	 */
	protected void hindSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() || getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(
					getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs here while the view is being torn down and the fragment still has its activity for
		// the window token.
		hindSoftKeyboard();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Send message
	 * @param handler
	 * @param what
	 * @param arg1
	 * @param arg2
	 */
	protected void sendMessage(Handler handler, int what, int arg1, int arg2){
		// A null handler is silently ignored. obtainMessage gives a Message already targeted at
		// this handler.
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Send message
	 * @param handler
	 * @param what
	 * @param data
	 */
	protected void sendMessage(Handler handler, int what, Bundle data){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = what;
			// The Bundle is attached as given, without copying, and arg1 and arg2 keep their
			// default values.
			msg.setData(data);
			
			handler.sendMessage(msg);
		}
	}
	
	public void setOnBackKeyLister(onKeyDownLister lister) {
		// Overwrites the one static listener shared by all fragments, and passing null turns the
		// hook off.
		mKeyLister = lister;
	}

	/**
	 * Show soft keyboard
	 */
	protected void showInputMethod(){
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.isActive() || getActivity().getCurrentFocus() != null){
			imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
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
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(cancelable);
		}
		else{
			// While a dialog is showing, the new message and cancelable flag are ignored.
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
	protected void showToast(int resId){
		showToast(getActivity().getString(resId));
	}
	
	/**
	 * Display toast
	 * @param message
	 */
	protected void showToast(final String message){
		// Posted to the UI thread so background threads may call it. getActivity() must be
		// non-null at the call.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mToast == null){
					mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
				}
				else{
					// Reusing the static toast replaces the visible text instead of stacking
					// toasts.
					mToast.setText(message);
				}
				mToast.show(); 
			}
		});
		
	}
}
