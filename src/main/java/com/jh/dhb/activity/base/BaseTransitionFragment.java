/*
 * Calls two hooks, in order, once the fragment's view exists: onBeforeViewShows and then
 * onBeforeEnter. Its onBeforeBack is consulted by BaseTransitionActivity on each back press.
 */
package com.jh.dhb.activity.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * 带过渡动画的Fragment的基类
 */
public class BaseTransitionFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onBeforeViewShows(view);
		onBeforeEnter(view);
	}

	/**
	 * 界面显示之前
	 */
	public void onBeforeViewShows(View contentView) {
	}

	/**
	 * 进入动画
	 */
	public void onBeforeEnter(View contentView) {
	}

	/**
	 * 返回之前；返回true时拦截返回
	 */
	public boolean onBeforeBack() {
		// The default returns false, so back proceeds unless a subclass returns true.
		return false;
	}
}
