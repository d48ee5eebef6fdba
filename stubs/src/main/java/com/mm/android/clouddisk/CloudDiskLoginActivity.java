/*
 * Stand-in for the cloud-disk sign-in screen (com.mm.android.clouddisk), which can't be had here:
 * a sign-in service is not rebuilt, so this plain screen only says the cloud disk is not available.
 */
package com.mm.android.clouddisk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

public class CloudDiskLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.cloud_disk_unavailable);
		setContentView(text);
	}
}
