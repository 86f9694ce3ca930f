/*
 * Callbacks fired when a wheel's scrolling starts and when it finishes.
 */
package base.org.dhb.frame.widget.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
