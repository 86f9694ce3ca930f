/*
 * Draws an index bar of the entries in b, each in an equal slice of the padded height, and
 * highlights the one in choose. A touch maps the finger's Y to a slice. Entering a new slice
 * updates choose, calls the listener and shows the letter in the hint view; lifting or cancelling
 * clears the highlight and hides the hint.
 */
package base.org.dhb.frame.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z 索引栏: the letters are drawn top to bottom; touching or dragging over a letter reports it
 * to the listener (once per letter change) and shows it in the hint text view until the finger
 * is lifted.
 */
public class SideBar extends View {

	/**
	 * Public and static, so a change affects every bar. Measuring, drawing and touch all use its
	 * length.
	 */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private int textSize;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// The default text size is 12 dp, converted to pixels.
		setTextSize((int) (12 * context.getResources().getDisplayMetrics().density));
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	/**
	 * @param size 字母大小, in px
	 */
	public void setTextSize(int size) {
		this.textSize = size;
		paint.setTextSize(size);
		// Requests layout because onMeasure derives the preferred size from textSize.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred width is twice the text size, and height is 1.5 text sizes per entry. At 24
		// px, the 27 entries ask for 972 px plus padding.
		int w = getPaddingLeft() + getPaddingRight() + textSize * 2;
		int h = getPaddingTop() + getPaddingBottom() + b.length * textSize * 3 / 2;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Uses the real height, so a bar laid out shorter than preferred squeezes the letters
		// together.
		float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2f - paint.measureText(b[i]) / 2f;
			// The baseline sits at the slice centre plus a third of the text size, which roughly
			// centres the glyph.
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f + textSize / 3f;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Maps Y to a slice index: with 540 px usable height and no padding, y = 110 gives 110/540
		// × 27 = 5.5, so index 5, "F". Indexes outside the array are ignored below.
		int c = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * b.length);
		// Up or cancel ends the selection wherever the finger is.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
		} else if (c != choose && c >= 0 && c < b.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Consumes every event so the bar receives the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
