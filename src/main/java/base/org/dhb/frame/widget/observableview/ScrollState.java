package base.org.dhb.frame.widget.observableview;

/**
 * Enum that represents the current scroll state of a {@link android.view.View} that may be scrolled.
 */
public enum ScrollState {
	/**
	 * STOP means no direction; UP and DOWN name the scroll direction.
	 */
	STOP, UP, DOWN
}
