/*
 * Reads the current theme's action bar height in pixels for subclasses that lay out content below
 * the bar.
 */
package com.jh.dhb.activity;

import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 标题栏的高度(像素)
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] textSizeAttr = new int[] { android.R.attr.actionBarSize };
		TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
		// The -1 default is returned when the attribute cannot be resolved to a dimension.
		int actionBarSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarSize;
	}
}
