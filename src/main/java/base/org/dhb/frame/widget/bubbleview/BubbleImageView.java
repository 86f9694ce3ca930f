package base.org.dhb.frame.widget.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Chat bubble image: an ImageView framed by the same rounded background as BubbleTextView.
 */
public class BubbleImageView extends ImageView {

	public BubbleImageView(Context context) {
		this(context, null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		if (getBackground() == null) {
			setBackgroundDrawable(BubbleTextView.bubble(context));
		}
		setPadding(pad, pad, pad, pad);
	}
}
