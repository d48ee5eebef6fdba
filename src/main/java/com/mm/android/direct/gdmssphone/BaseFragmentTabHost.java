/*
 * Base fragment that builds a bar of tabs, each holding a child fragment. onCreate caches the
 * activity and its layout inflater. onCreateView inflates the tab layout, sets up the
 * FragmentTabHost with the child fragment manager, runs the prepare hook, adds an optional top
 * view, and then adds one tab per index from the abstract getters. Subclasses supply the tab
 * count, ids, fragment classes and tab images. getTabCount and setCurrentTab need the host, which
 * exists only from onCreateView until onDestroy clears it.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

public abstract class BaseFragmentTabHost extends Fragment{
	
	protected Activity mActivity;
	protected LayoutInflater mLayoutflater;
	/**
	 * Assigned in onCreateView and set to null in onDestroy.
	 */
	private FragmentTabHost mTabHost;

	/**
	 * Every index from 0 to getTabItemCount() - 1 gets its own indicator view, with its image set
	 * by the subclass. Each tab is registered under getTabItemId(i), with the fragment class from
	 * getTabItemFragment(i) and no argument bundle.
	 */
	private void initTabSpec() {
		int tab_size = getTabItemCount();
		for (int i = 0; i < tab_size; i++) {
			
			View view = mLayoutflater.inflate(R.layout.tab_item, null);
			setTabItemTextView((ImageView)view.findViewById(R.id.tab_item_tv), i);
			String tab_item_id = getTabItemId(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tab_item_id);
			tabSpec.setIndicator(view);
			mTabHost.addTab(tabSpec, getTabItemFragment(i), null);
		}
	}
	
	protected abstract String getTabItemId(int index);
	protected abstract Class<?> getTabItemFragment(int index);
	protected abstract void setTabItemTextView(ImageView imageView, int index);
	
	/**
	 * The top view is optional: when getTop returns null, the tab_top container stays empty.
	 */
	private void initTop(View view) {
		View topView = getTop();
		if (null == topView) return;
		((LinearLayout)view.findViewById(R.id.tab_top)).addView(topView);
	}
	
	protected View getTop() {
		return null;
	}
	
	protected int getTabCount() {
		return mTabHost.getTabWidget().getTabCount();
	}
	
	protected abstract int getTabItemCount();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
		// mLayoutflater must be set here because initTabSpec inflates each indicator with it
		// during onCreateView.
		mLayoutflater = mActivity.getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfile_fragment_tab,
				container, false);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// setup must come before any addTab call; tab content goes into the realtabcontent
		// container.
		mTabHost.setup(mActivity, getChildFragmentManager(), R.id.realtabcontent);
        // The subclass hook runs after the host is ready but before the top view and the tabs are
        // added.
        prepare();
		initTop(view);
		initTabSpec();
		return view;
	}
	
	protected void prepare(){}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}
	
	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}
}
