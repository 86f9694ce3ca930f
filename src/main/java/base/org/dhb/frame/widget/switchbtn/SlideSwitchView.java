package base.org.dhb.frame.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: a rounded track with a round thumb, on at the right. A tap toggles it; a drag turns it
 * to the side the thumb is let go on. Only the user's toggle reaches OnSwitchChangedListener;
 * setChecked changes the state quietly.
 */
public class SlideSwitchView extends View {

	private boolean mChecked;
	private boolean mDragged;
	private float mDownX;
	private float mThumbOffset = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private OnSwitchChangedListener mOnSwitchChangedListener;

	public SlideSwitchView(Context context) {
		this(context, null);
	}

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mOnSwitchChangedListener = listener;
	}

	private void changeByUser(boolean checked) {
		if (mChecked != checked) {
			setChecked(checked);
			if (mOnSwitchChangedListener != null) {
				mOnSwitchChangedListener.onSwitchChange(this, checked);
			}
		}
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		changeByUser(!mChecked);
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragged && Math.abs(event.getX() - mDownX) > getHeight() / 3f) {
				mDragged = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mDragged) {
				mThumbOffset = Math.max(0, Math.min(1, (event.getX() - getHeight() / 2f) / (getWidth() - getHeight())));
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragged) {
				mDragged = false;
				boolean checked = mThumbOffset > 0.5f;
				mThumbOffset = -1;
				changeByUser(checked);
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragged = false;
			mThumbOffset = -1;
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float offset = mThumbOffset >= 0 ? mThumbOffset : (mChecked ? 1 : 0);
		mRect.set(0, 0, w, h);
		mPaint.setColor(offset > 0.5f ? Color.rgb(76, 217, 100) : Color.rgb(220, 220, 220));
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(h / 2 + offset * (w - h), h / 2, h / 2 - 2, mPaint);
	}

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}
}
