/*
 * Lets the fragment in R.id.base_fragment take over the back key before the activity's default
 * handling runs.
 */
package com.jh.dhb.activity.base;

import android.app.Activity;
import android.app.Fragment;

import com.jh.dhb.R;

/**
 * 页面切换带过渡动画的界面的基类：返回前先让当前Fragment做退出动画
 */
public class BaseTransitionActivity extends Activity {

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.base_fragment);
		// Only a BaseTransitionFragment that returns true stops the back press. Any other
		// fragment, or none, falls through to the normal behaviour.
		if (fragment instanceof BaseTransitionFragment && ((BaseTransitionFragment) fragment).onBeforeBack()) {
			return;
		}
		super.onBackPressed();
	}
}
