/*
 * Draws a check box whose look follows mFraction, from 0 (ring only) to 1 (filled circle with a
 * white tick). setChecked(boolean, boolean) is the one path for every change: it cancels a running
 * animation, stores the state, then either animates mFraction from its current value or jumps it,
 * and tells the listener only on a real change. A tap goes through performClick and toggle, which
 * animate; the Checkable setChecked does not animate.
 */
package base.org.dhb.frame.widget.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: a grey ring when unchecked, a filled circle with a tick when checked. A tap
 * toggles it; every change of state, by tap or by setChecked, is reported to the listener.
 */
public class SmoothCheckBox extends View implements Checkable {
	private static final long ANIM_DURATION = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mTickPath = new Path();
	private int checkedColor = 0xFF61AD62;
	private int uncheckedColor = 0xFFBDBDBD;
	private boolean mChecked;
	/** 0 … 1: how far the checked look is drawn (animated on an animated change). */
	private float mFraction;
	private ValueAnimator mAnimator;
	private OnCheckedChangeListener mListener;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// Toggles before super, so a click listener already sees the new state.
		toggle();
		return super.performClick();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked, true);
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	public void setChecked(boolean checked, boolean animate) {
		if (mAnimator != null) {
			// Cancelled first so an older animator cannot keep writing mFraction after the new
			// state is stored.
			mAnimator.cancel();
		}
		boolean changed = checked != mChecked;
		mChecked = checked;
		float target = checked ? 1f : 0f;
		if (animate && changed) {
			// Starts from the current mFraction, so reversing mid-animation carries on from where
			// the fill stands instead of jumping.
			mAnimator = ValueAnimator.ofFloat(mFraction, target);
			mAnimator.setDuration(ANIM_DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mFraction = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mFraction = target;
			invalidate();
		}
		// The listener runs at once, before any animation ends. Setting the state it already has
		// calls nothing.
		if (changed && mListener != null) {
			mListener.onCheckedChanged(this, mChecked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		this.mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 24 dp, kept unless the parent imposes a size.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Leaves a 2 px margin; the ring's stroke width is radius/8.
		float radius = Math.min(cx, cy) - 2;
		if (radius <= 0) {
			return;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius / 8);
		mPaint.setColor(uncheckedColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		// At fraction 0 only the ring is drawn.
		if (mFraction <= 0) {
			return;
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(checkedColor);
		// The fill grows from the centre and the tick fades in by alpha. At fraction 0.5 the fill
		// is half the radius and the alpha is 127.
		canvas.drawCircle(cx, cy, radius * mFraction, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius / 5);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setAlpha((int) (255 * mFraction));
		// The tick is rebuilt each frame at the current size: from left of centre, down to just
		// left of the lower middle, then up to the right.
		mTickPath.reset();
		mTickPath.moveTo(cx - radius / 2, cy);
		mTickPath.lineTo(cx - radius / 8, cy + radius / 3);
		mTickPath.lineTo(cx + radius / 2, cy - radius / 3);
		canvas.drawPath(mTickPath, mPaint);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
	}
}
