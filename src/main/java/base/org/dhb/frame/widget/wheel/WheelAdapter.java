/*
 * Supplies a wheel's item count, item text by index and maximum length.
 */
package base.org.dhb.frame.widget.wheel;

public interface WheelAdapter {
	
	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
