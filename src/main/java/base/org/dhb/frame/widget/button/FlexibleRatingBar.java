package base.org.dhb.frame.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five-star rating bar that keeps the width of its stars even when laid out wider.
 */
public class FlexibleRatingBar extends RatingBar {

	public FlexibleRatingBar(Context context) {
		this(context, null);
	}

	public FlexibleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A fixed width would stretch the stars; the bar takes at most that width instead.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
