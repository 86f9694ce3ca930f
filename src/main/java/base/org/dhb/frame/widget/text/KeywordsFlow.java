package base.org.dhb.frame.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows fed keywords as clickable TextViews of random sizes (between the min and max text size),
 * flowing in centred rows. Keywords are fed first and shown together by go2Show.
 */
public class KeywordsFlow extends ViewGroup {
	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;

	private final List<String> vecKeywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800;
	private int max = 10;
	private int maxTextSize = 18;
	private int minTextSize = 12;
	private OnClickListener itemClickListener;

	public KeywordsFlow(Context context) {
		this(context, null);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	/** Queues a keyword for the next go2Show; false (and dropped) once max are queued. */
	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() >= max) {
			return false;
		}
		vecKeywords.add(keyword);
		return true;
	}

	/** Empties the queue; the shown keywords stay until the next go2Show. */
	public void rubKeywords() {
		vecKeywords.clear();
	}

	/** Replaces the shown keywords by the queued ones, fading in (ANIMATION_IN) or out. */
	public boolean go2Show(int animType) {
		removeAllViews();
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		for (String keyword : vecKeywords) {
			TextView tv = new TextView(getContext());
			tv.setText(keyword);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize + random.nextInt(Math.max(1, maxTextSize - minTextSize + 1)));
			tv.setPadding(pad, pad, pad, pad);
			tv.setOnClickListener(itemClickListener);
			addView(tv);
		}
		AlphaAnimation animation = animType == ANIMATION_OUT ? new AlphaAnimation(1, 0) : new AlphaAnimation(0, 1);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		startAnimation(animation);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (lineWidth > 0 && lineWidth + child.getMeasuredWidth() > maxWidth) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			width = Math.max(width, lineWidth);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		int start = 0;
		while (start < getChildCount()) {
			int end = start, lineWidth = 0, lineHeight = 0;
			while (end < getChildCount()
					&& (end == start || lineWidth + getChildAt(end).getMeasuredWidth() <= maxWidth)) {
				lineWidth += getChildAt(end).getMeasuredWidth();
				lineHeight = Math.max(lineHeight, getChildAt(end).getMeasuredHeight());
				end++;
			}
			int left = getPaddingLeft() + Math.max(0, (maxWidth - lineWidth) / 2);
			for (int i = start; i < end; i++) {
				View child = getChildAt(i);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
			top += lineHeight;
			start = end;
		}
	}
}
