/*
 * Opens a one-window play window, puts a file camera for the given path into window 0 and starts
 * it. The window is stopped again when the screen is destroyed.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;

import com.mm.Api.FileCamera;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.uc.PlayWindow;

/**
 * Plays one recording kept on the phone: extra "fileName" is the .h264 file, "name" the title.
 */
public class FilePlayBackActivity extends BaseActivity {
	private PlayWindow mPlayWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("name"));
		mPlayWindow = new PlayWindow(this);
		mPlayWindow.setSplit(1);
		setContentView(mPlayWindow);
		FileCamera camera = new FileCamera();
		camera.filePath = getIntent().getStringExtra("fileName");
		mPlayWindow.addCamera(0, camera);
		mPlayWindow.playAsync(0);
	}

	@Override
	protected void onDestroy() {
		// Window 0 is stopped before super.onDestroy, while the play window is still held.
		mPlayWindow.stopAsync(0);
		super.onDestroy();
	}
}
