/*
 * Callback receiving the wheel plus its old and new values on change.
 */
package base.org.dhb.frame.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
