/*
 * Two static helpers for scrolling code: clamping a float to a range, and running a task once
 * after a layout pass.
 */
package base.org.dhb.frame.widget.observableview;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 滚动相关的工具方法.
 */
public final class ScrollUtils {

	private ScrollUtils() {
	}

	/**
	 * 把value限制在min与max之间: getFloat(300, 0, 136) gives 136.
	 */
	public static float getFloat(final float value, final float minValue, final float maxValue) {
		// If minValue is greater than maxValue, maxValue is returned.
		return Math.min(maxValue, Math.max(minValue, value));
	}

	/**
	 * Runs the runnable once, after the view's next layout pass.
	 */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself before running, so the task runs only on the first layout pass
				// even if it triggers another.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}
}
