/*
 * Plays a one-shot burst over a window. attach2Window adds a full-window overlay; bang finds the
 * target view's centre in the overlay's coordinates, then runs a 0-to-1 animator for DURATION ms.
 * Each frame scales the target and redraws the dots from the progress fields they share. The end
 * callback restores scale 1, stops the drawing and, like the start, notifies the listener when it
 * is not null.
 */
package base.org.dhb.frame.widget.button.smallbang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "like" burst: an overlay over the whole window that, on bang, pops the given view (shrink,
 * swell, settle) while coloured dots fly out from its centre, then reports the end.
 */
public class SmallBang extends View {
	private static final int[] DOT_COLORS = { 0xFFFFC107, 0xFFFF5722, 0xFFE91E63, 0xFF9C27B0, 0xFF2196F3,
			0xFF4CAF50 };
	/**
	 * Twelve dots spaced 30° apart. Colours cycle through the six in DOT_COLORS, so dot i and dot
	 * i+6 share a colour.
	 */
	private static final int DOTS = 12;
	private static final long DURATION = 500;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCenterX, mCenterY, mStartRadius, mRadius, mProgress;
	private boolean mBanging;

	public SmallBang(Context context) {
		this(context, null);
	}

	public SmallBang(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a SmallBang over the activity's whole window and returns it. */
	public static SmallBang attach2Window(Activity activity) {
		// The decor view is the window's top view, so the overlay is added over everything in it
		// and matches its full size.
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		SmallBang smallBang = new SmallBang(activity);
		rootView.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return smallBang;
	}

	/** Bursts around view; radius (dp) is how far the dots fly beyond the view's edge. */
	public void bang(final View view, float radius, final SmallBangListener listener) {
		int[] viewLocation = new int[2];
		int[] myLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		getLocationInWindow(myLocation);
		// Both locations are window coordinates, so their difference places the view's centre in
		// the overlay's own coordinates.
		mCenterX = viewLocation[0] - myLocation[0] + view.getWidth() / 2f;
		mCenterY = viewLocation[1] - myLocation[1] + view.getHeight() / 2f;
		// Dots start at half the view's larger side, about its edge, and travel mRadius further by
		// the end.
		mStartRadius = Math.max(view.getWidth(), view.getHeight()) / 2f;
		mRadius = radius * getResources().getDisplayMetrics().density;

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				// Piecewise scale: 0.6 at progress 0, up to 1.2 at 0.5, then down to 1.0 at 1. For
				// example, 0.25 gives 0.9 and 0.75 gives 1.1.
				float scale = mProgress < 0.5f ? 0.6f + 1.2f * mProgress : 1.4f - 0.4f * mProgress;
				view.setScaleX(scale);
				view.setScaleY(scale);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mBanging = true;
				if (listener != null) {
					listener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears the flag and restores full size before the listener runs, so the listener
				// sees the view at rest.
				mBanging = false;
				view.setScaleX(1f);
				view.setScaleY(1f);
				invalidate();
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outside a bang the overlay draws nothing.
		if (!mBanging) {
			return;
		}
		// For a 100 px view with radius 30 dp at density 2 (60 px), progress 0.5 gives a distance
		// of 80 and a dot radius of 6; dots shrink to nothing at the end.
		float distance = mStartRadius + mRadius * mProgress;
		float dotRadius = Math.max(0, (1 - mProgress) * mRadius / 5);
		for (int i = 0; i < DOTS; i++) {
			double angle = 2 * Math.PI * i / DOTS;
			mPaint.setColor(DOT_COLORS[i % DOT_COLORS.length]);
			canvas.drawCircle(mCenterX + (float) (distance * Math.cos(angle)),
					mCenterY + (float) (distance * Math.sin(angle)), dotRadius, mPaint);
		}
	}
}
