package base.org.dhb.frame.widget.wheel;

/**
 * 数组轮子适配器: the items are the array's elements as strings.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	public static final int DEFAULT_LENGTH = -1;

	private T[] items;
	private int length;

	/**
	 * @param length the maximum item length in characters, used for the wheel's width
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount() && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
