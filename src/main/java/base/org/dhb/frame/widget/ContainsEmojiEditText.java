package base.org.dhb.frame.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import base.org.dhb.frame.emoji.EmojiParser;

/**
 * EditText that rejects emoji input: typed or pasted emoji characters (surrogate pairs, symbol
 * emoji) are dropped, with a short hint; the rest of the input is kept.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		this(context, null);
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		InputFilter[] filters = getFilters();
		InputFilter[] all = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, all, 0, filters.length);
		all[filters.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String input = source.subSequence(start, end).toString();
				String kept = EmojiParser.filterEmoji(input);
				if (kept.length() == input.length()) {
					return null;
				}
				Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
				return kept;
			}
		};
		setFilters(all);
	}
}
