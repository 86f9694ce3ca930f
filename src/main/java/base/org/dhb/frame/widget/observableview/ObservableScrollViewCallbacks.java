package base.org.dhb.frame.widget.observableview;

/**
 * Scroll position arrives with each onScrollChanged, but direction arrives only when the touch
 * ends, as a ScrollState.
 */
public interface ObservableScrollViewCallbacks {
	/**
	 * Called upon each scroll
	 * @param scrollY   Scroll Y
	 * @param firstScroll	firstScroll?
	 * @param dragging		是否拖拽?
	 */
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	/**
	 * Called when a touch event's action is MotionEvent#ACTION_DOWN.
	 */
	void onDownMotionEvent();

	/**
	 * Called when a touch event's action is MotionEvent#ACTION_UP or MotionEvent#ACTION_CANCEL.
	 * @param scrollState <code>ScrollState</code> indicates the scroll direction.
	 */
	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
