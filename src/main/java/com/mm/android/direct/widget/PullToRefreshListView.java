/*
 * A ListView with only the two-argument constructor used for layout inflation, so it can be
 * declared in XML but not built from a Context alone.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the push screens.
 */
public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
