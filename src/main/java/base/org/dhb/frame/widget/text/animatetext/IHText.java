/*
 * Text animation strategy for HTextView: initialise from view attributes, reset or animate to new
 * text, then draw frames.
 */
package base.org.dhb.frame.widget.text.animatetext;

import android.graphics.Canvas;
import android.util.AttributeSet;

import base.org.dhb.frame.widget.text.HTextView;

public interface IHText {

    public void init(HTextView hTextView, AttributeSet attrs, int defStyle);

    public void reset(CharSequence text);

    public void animateText(CharSequence text);

    public void onDraw(Canvas canvas);
}
