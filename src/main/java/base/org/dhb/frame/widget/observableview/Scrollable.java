package base.org.dhb.frame.widget.observableview;

import android.view.ViewGroup;

/**
 * 可滚动组件的接口
 */
public interface Scrollable {

	/**
	 * Add the specified <code>ObservableScrollViewCallbacks</code> as a callback
	 * that listens for changes in this <code>Scrollable</code>'s scroll position.
	 *
	 * @param listener the <code>ObservableScrollViewCallbacks</code> to add
	 */
	void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	/**
	 * set the specified <code>ObservableScrollViewCallbacks</code> as a callback
	 * that listens for changes in this <code>Scrollable</code>'s scroll position.
	 *
	 * @param listener the <code>ObservableScrollViewCallbacks</code> to add
	 * @deprecated replaced by {@link #addScrollViewCallbacks(ObservableScrollViewCallbacks)}
	 */
	@Deprecated
	void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	/**
	 * Remove the specified <code>ObservableScrollViewCallbacks</code> from the list
	 * of callbacks listening for changes in this <code>Scrollable</code>'s scroll position.
	 * If the <code>ObservableScrollViewCallbacks</code> isn't in the list already, it is ignored.
	 *
	 * @param listener the <code>ObservableScrollViewCallbacks</code> to remove
	 */
	void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

	/**
	 * Remove all <code>ObservableScrollViewCallbacks</code> instances from the list
	 * of callbacks listening for changes in this <code>Scrollable</code>'s scroll position.
	 */
	void clearScrollViewCallbacks();

	/**
	 * @return View's current scroll Y.
	 */
	int getCurrentScrollY();

	/**
	 * Vertically scrolls to the scroll Y.
	 * @param scrollY
	 */
	public void scrollVerticallyTo(int scrollY);

	/**
	 *  Sets the parent ViewGroup that takes part in intercepting this Scrollable's touch events.
	 */
	void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
