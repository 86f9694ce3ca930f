/*
 * Focus and text changes both call updateClearIcon, which puts the icon in the end compound slot
 * only while the field is focused and non-empty. onTouchEvent treats a release over that slot as a
 * tap on the icon.
 */
package base.org.dhb.frame.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its end, shown while it has focus and text; a tap on the icon
 * empties the field.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		// An end drawable given by the layout is reused as the icon; only without one is the
		// platform clear icon taken.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// The icon is sized to the text, e.g. 40 px text gives a 48 px square.
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit strip is the icon's width, measured left from the right padding edge.
			if (event.getX() <= right && event.getX() >= right - mClearDrawable.getBounds().width()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Runs from the super constructor too, before the icon exists.
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = hasFocus() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Swaps drawables only when visibility changes, keeping the other three slots.
		if ((d[2] != null) != visible) {
			setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
		}
	}
}
