/*
 * Draws a round download control by hand: a ring, plus either a down arrow or, once startAnimating
 * has been called, a progress arc from the top with the whole-number percentage inside. The
 * setters only store a value and invalidate, and onDraw reads them all. Nothing in this class sets
 * animating back to false, so the arrow does not return.
 */
package base.org.dhb.frame.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download button: a circle with a down arrow until startAnimating, then a progress arc
 * (0 to 100) with the percentage in the middle.
 */
public class ArrowDownloadButton extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int arrowColor = 0xFF2196F3;
	private int circleColor = 0xFFE0E0E0;
	private float progress;
	private boolean animating;

	public ArrowDownloadButton(Context context) {
		this(context, null);
	}

	public ArrowDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimating() {
		animating = true;
		invalidate();
	}

	public void setArrowColor(int arrowColor) {
		this.arrowColor = arrowColor;
		invalidate();
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		invalidate();
	}

	/** Clamped to 0 … 100. */
	public void setProgress(float progress) {
		// Clamps the value, so 150 becomes 100 and -5 becomes 0, and the arc never goes past a
		// full turn.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 64 dp. resolveSize keeps it unless the parent gives an exact size or
		// a smaller limit.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The stroke is a tenth of the smaller half-size, at least 2 px, and the radius is pulled
		// in by one stroke so the ring fits. For 128×128: cx is 64, the stroke 6.4 and the radius
		// 57.6.
		float stroke = Math.max(2, Math.min(cx, cy) / 10);
		float radius = Math.min(cx, cy) - stroke;
		// A view too small to hold the stroke draws nothing.
		if (radius <= 0) {
			return;
		}
		// Style and width are reset on every draw because the text step below leaves the shared
		// paint in FILL.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(circleColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(arrowColor);
		if (!animating) {
			// The arrow is a shaft from half a radius above the centre to half a radius below,
			// plus two strokes from the sides that meet at its bottom tip.
			canvas.drawLine(cx, cy - radius / 2, cx, cy + radius / 2, mPaint);
			canvas.drawLine(cx - radius / 3, cy + radius / 6, cx, cy + radius / 2, mPaint);
			canvas.drawLine(cx + radius / 3, cy + radius / 6, cx, cy + radius / 2, mPaint);
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90°, the top, and sweeps 3.6° per percent, so 25 gives a quarter turn.
		canvas.drawArc(mOval, -90, progress * 3.6f, false, mPaint);
		// The text uses the same paint, so the style switches to fill. The baseline sits radius/6
		// below the centre, and the cast truncates the value, so 42.9 shows "42%".
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(radius / 2);
		canvas.drawText((int) progress + "%", cx, cy + radius / 6, mPaint);
	}
}
