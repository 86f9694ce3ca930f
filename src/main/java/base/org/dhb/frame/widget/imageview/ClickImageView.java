/*
 * Gives a clickable ImageView pressed feedback by tinting its image while the pressed state is on.
 */
package base.org.dhb.frame.widget.imageview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens while pressed, as feedback for a clickable image.
 */
public class ClickImageView extends ImageView {

	public ClickImageView(Context context) {
		this(context, null);
	}

	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on each drawable state change. SRC_ATOP puts the colour only over the image's
		// non-transparent pixels, and clearing removes any colour filter, including one set
		// elsewhere.
		if (isPressed()) {
			setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
