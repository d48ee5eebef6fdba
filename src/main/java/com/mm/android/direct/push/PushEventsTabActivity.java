package com.mm.android.direct.push;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.logic.R;

/**
 * Shows one received alarm: the record in extra "msg" (device, channel, alarm type, time) and how
 * it was pushed, extra "pushType" (an index of push_display_type; 3 = a door-station call).
 */
public class PushEventsTabActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] msg = getIntent().getStringExtra("msg").split("::");
		int pushType = getIntent().getIntExtra("pushType", 0);
		String[] pushTypes = getResources().getStringArray(R.array.push_display_type);
		String text = msg[0] + "\n" + getString(R.string.remote_chn_num) + " " + (Integer.parseInt(msg[2]) + 1)
				+ "\n" + StringUtility.getAlarmStringByType(this, msg[3]) + "\n" + msg[4];
		if (pushType < pushTypes.length) {
			text += "\n" + pushTypes[pushType];
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setTextSize(18);
		view.setText(text);
		setContentView(view);
	}
}
