/*
 * Both factories build a BadgeView on a target view: top-right with a pop animation, or centred
 * without one. They share create, which always sets the text but shows the badge only for a
 * positive count.
 */
package com.jh.dhb.utils;

import android.content.Context;
import android.view.View;

/**
 * 创建新消息数的小圆点
 */
public class BadgeUtil {

	/** 右上角的圆点，显示时有弹出动画；count 大于 0 时显示 */
	public static BadgeView setAnimBadge(View target, Context context, int count) {
		return create(new BadgeView(context, target, BadgeView.POSITION_TOP_RIGHT, true), count);
	}

	/** 居中的圆点；count 大于 0 时显示 */
	public static BadgeView setCenterBadge(View target, Context context, int count) {
		return create(new BadgeView(context, target, BadgeView.POSITION_CENTER, false), count);
	}

	private static BadgeView create(BadgeView badge, int count) {
		badge.setText(formatCount(count));
		// A count of zero or less leaves the badge hidden, since BadgeView starts as GONE, though
		// its text is still set.
		if (count > 0) {
			badge.show();
		}
		return badge;
	}

	/** 超过 99 显示 "99+" */
	public static String formatCount(int count) {
		// Examples: 5 gives "5", 99 gives "99", 120 gives "99+", and a negative number is printed
		// unchanged.
		return count > 99 ? "99+" : String.valueOf(count);
	}
}
