/*
 * Builds a popup around a ListView of the items' shown labels. A tap dismisses the popup and then
 * hands the tapped item to the listener, and every dismissal, by tap or not, reports onDismiss.
 * The listener can be set after construction because both callbacks read the field only when they
 * fire.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The drop-down list of alarm types; a tap picks one and closes the list.
 */
public class AlarmTypePopWindow extends PopupWindow {
	public interface AlarmTypeListPopListener {
		void onClick(AlarmTypeItem item);

		void onDismiss();
	}

	private AlarmTypeListPopListener mListener;

	public AlarmTypePopWindow(Context context, final ArrayList<AlarmTypeItem> items, int width, int height) {
		super(width, height);
		// Labels are added in list order, so a list position maps straight back to
		// items.get(position).
		ArrayList<String> labels = new ArrayList<String>();
		for (AlarmTypeItem item : items) {
			labels.add(item.getShowType());
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first means the listener gets onDismiss before onClick for the same
				// tap.
				dismiss();
				if (mListener != null) {
					mListener.onClick(items.get(position));
				}
			}
		});
		setContentView(list);
		// Focusable together with outside-touchable lets a touch outside the list close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF263238));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	public void setAlarmTypeListPopListener(AlarmTypeListPopListener listener) {
		mListener = listener;
	}
}
