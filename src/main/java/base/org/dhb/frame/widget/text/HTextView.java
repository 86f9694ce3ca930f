package base.org.dhb.frame.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that text effects (IHText) are made for; without an effect it shows the text at once.
 */
public class HTextView extends TextView {

	public HTextView(Context context) {
		this(context, null);
	}

	public HTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateText(CharSequence text) {
		setText(text);
	}
}
