/*
 * Closes on OK with the picked date in the result. Leaving by Back returns no data and the default
 * canceled result.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * Picks a day and returns it with RESULT_OK as "year", "month" (1..12) and "day".
 */
public class DateActivity extends BaseActivity {
	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select);
		mDatePicker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("year", mDatePicker.getYear());
				// DatePicker counts months from 0, so March comes as 2 and is returned as 3.
				data.putExtra("month", mDatePicker.getMonth() + 1);
				data.putExtra("day", mDatePicker.getDayOfMonth());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}
