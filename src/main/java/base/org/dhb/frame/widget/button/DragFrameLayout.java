/*
 * Lets registered children be dragged inside the frame through a ViewDragHelper. Interception and
 * touch handling are handed to the helper, and its callback decides which child may be captured
 * and keeps the dragged child within the padded bounds.
 */
package base.org.dhb.frame.widget.button;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout whose registered children can be dragged around inside it.
 */
public class DragFrameLayout extends FrameLayout {
	private final List<View> mDragViews = new ArrayList<View>();
	private final ViewDragHelper mDragHelper;

	public DragFrameLayout(Context context) {
		this(context, null);
	}

	public DragFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only views passed to addDragView can be captured; a touch on any other child
				// starts no drag.
				return mDragViews.contains(child);
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps left between the left padding and the point where the child's right edge
				// meets the right padding. With width 500, no padding and a 100 px child, left
				// stays in 0…400.
				return Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - child.getWidth()));
			}

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				// Same clamp on the vertical axis, using the top and bottom padding and the
				// child's height.
				return Math.max(getPaddingTop(), Math.min(top, getHeight() - getPaddingBottom() - child.getHeight()));
			}
		});
	}

	public void addDragView(View dragView) {
		mDragViews.add(dragView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDragHelper.processTouchEvent(ev);
		// Consumes every event, so the helper keeps receiving the rest of a gesture that began
		// here.
		return true;
	}
}
