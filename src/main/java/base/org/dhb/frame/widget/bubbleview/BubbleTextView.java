/*
 * Builds a TextView on a rounded, stroked GradientDrawable that bubble also supplies to the image
 * variant in this package. A background set by the layout is kept, and padding is always applied.
 */
package base.org.dhb.frame.widget.bubbleview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Chat bubble text: a TextView on a rounded background (unless the layout gives one) with inner padding.
 */
public class BubbleTextView extends TextView {

	public BubbleTextView(Context context) {
		this(context, null);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp converted to pixels and truncated, so density 1.5 gives 15 px. Padding is set
		// after the background so the value set here wins over any padding the background brings.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		if (getBackground() == null) {
			setBackgroundDrawable(bubble(context));
		}
		setPadding(pad, pad, pad, pad);
	}

	/**
	 * Each call makes a new drawable, so no two bubbles share one instance. The corner radius is 8
	 * dp scaled by density; the stroke is 1 px at any density.
	 */
	static GradientDrawable bubble(Context context) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFF0F0F0);
		bg.setStroke(1, 0xFFD0D0D0);
		bg.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		return bg;
	}
}
