package base.org.dhb.frame.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between message text (emoji as codes "[e01]") and displayed text (codes covered by images).
 */
public class ParseEmojiMsgUtil {
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[e\\d{2}\\]");

	/** str with every known emoji code shown as its image; unknown codes stay text. */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString ss = new SpannableString(str == null ? "" : str);
		EmojiParser parser = EmojiParser.getInstance(context);
		Matcher m = EMOJI_CODE.matcher(ss);
		while (m.find()) {
			int res = parser.getEmojiRes(m.group());
			if (res != 0) {
				ss.setSpan(parser.newSpan(context, res, m.group()), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/** The text to send: every emoji image of the input becomes its code. */
	public static String convertToMsg(CharSequence cs, Context context) {
		if (cs == null) {
			return "";
		}
		if (!(cs instanceof Spanned)) {
			return cs.toString();
		}
		final Spanned sp = (Spanned) cs;
		ImageSpan[] spans = sp.getSpans(0, sp.length(), ImageSpan.class);
		// Replaced from the end, so the offsets of the spans still to do stay valid.
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return sp.getSpanStart(b) - sp.getSpanStart(a);
			}
		});
		StringBuilder sb = new StringBuilder(cs.toString());
		for (ImageSpan span : spans) {
			if (span.getSource() != null) {
				sb.replace(sp.getSpanStart(span), sp.getSpanEnd(span), span.getSource());
			}
		}
		return sb.toString();
	}
}
