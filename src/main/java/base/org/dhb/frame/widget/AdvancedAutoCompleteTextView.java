/*
 * Puts an AutoCompleteTextView in a horizontal row beside a clear button. The text watcher shows
 * the button only while the field holds text, and a tap on the button empties the field, which
 * through the same watcher hides the button again. Threshold and adapter pass straight to the
 * inner field; any other setting goes through the view that getAutoCompleteTextView returns.
 */
package base.org.dhb.frame.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * An AutoCompleteTextView with a clear button at its end that shows while there is text.
 */
public class AdvancedAutoCompleteTextView extends LinearLayout {
	private AutoCompleteTextView mAutoCompleteTextView;
	private ImageView mClearImage;

	public AdvancedAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mAutoCompleteTextView = new AutoCompleteTextView(context);
		mAutoCompleteTextView.setSingleLine(true);
		// Zero width with weight 1 lets the field take all the width the button leaves.
		addView(mAutoCompleteTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mClearImage = new ImageView(context);
		mClearImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Starts hidden to match the empty field.
		mClearImage.setVisibility(GONE);
		mClearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAutoCompleteTextView.setText("");
			}
		});
		addView(mClearImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, whether typed, picked from the dropdown or set in code,
				// so the button always follows the text.
				mClearImage.setVisibility(s.length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	public void setThreshold(int threshold) {
		mAutoCompleteTextView.setThreshold(threshold);
	}

	/**
	 * The bound matches what AutoCompleteTextView.setAdapter requires: a list adapter that can
	 * also filter.
	 */
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		mAutoCompleteTextView.setAdapter(adapter);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return mAutoCompleteTextView;
	}
}
