package base.org.dhb.frame.widget.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * 滚轮选择器: the adapter's items drawn as text in a column, the current one in the middle between
 * two lines. A vertical drag turns the wheel item by item (a fling goes on further) and it settles
 * on the nearest item on release; a tap on an item above or below the middle selects it. Every
 * change of the current item, by the user or by setCurrentItem, reaches the changing listeners.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic;
	private int textSize;
	private float scrollOffset;
	private float downY;
	private float lastY;
	private boolean isScrollingPerformed;
	private VelocityTracker velocityTracker;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items; the current index is kept (brought inside the new items if needed, without
	 * telling the listeners).
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
	 * @param animated kept for callers; the wheel moves at once
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	/** The wheel draws no label; AddressAct and AreaAct turn it off. */
	public void setShowLabel(boolean showLabel) {
	}

	/**
	 * @param size 字体大小, in px
	 */
	public void setTextSize(int size) {
		textSize = size;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		float width = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (adapter != null && adapter.getMaximumLength() > 0) {
			width = adapter.getMaximumLength() * textSize;
		} else {
			for (int i = 0; i < count; i++) {
				String item = adapter.getItem(i);
				width = Math.max(width, item == null ? 0 : paint.measureText(item));
			}
		}
		int w = (int) width + textSize * 2 + getPaddingLeft() + getPaddingRight();
		int h = visibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(textSize);
		paint.setColor(Color.rgb(200, 200, 200));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			int alpha = Math.max(40, 255 - (int) (Math.abs(y - centerY) * 200 / (half * itemHeight)));
			paint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			paint.setAlpha(alpha);
			canvas.drawText(text, centerX, y + textSize / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > getItemHeight() / 4f) {
				isScrollingPerformed = true;
			}
			if (isScrollingPerformed) {
				scrollBy(event.getY() - lastY);
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				velocityTracker.computeCurrentVelocity(1000);
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					scrollBy(velocityTracker.getYVelocity() * 0.15f);
				}
				int steps = Math.round(scrollOffset / getItemHeight());
				scrollOffset = 0;
				setCurrentItem(isCyclic ? currentItem - steps
						: Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps)));
				isScrollingPerformed = false;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / getItemHeight()));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the wheel by dy px: each whole item height passed turns it by one item; the rest is
	 * kept as a shift of the drawn items. A non-cyclic wheel stops at its first and last items.
	 */
	private void scrollBy(float dy) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollOffset += dy;
		int steps = (int) (scrollOffset / itemHeight);
		int target = currentItem - steps;
		if (!isCyclic) {
			target = Math.max(0, Math.min(count - 1, target));
			steps = currentItem - target;
		}
		scrollOffset -= steps * itemHeight;
		setCurrentItem(target);
		if (!isCyclic && ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
