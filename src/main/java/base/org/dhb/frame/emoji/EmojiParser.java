package base.org.dhb.frame.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jh.dhb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's emoji set. A message carries an emoji as its code "[e01]" … "[e20]"; on screen the
 * code is covered by an ImageSpan of the code's drawable, whose source is the code again.
 */
public class EmojiParser {
	private static EmojiParser instance;

	private static final int[] EMOJI_RES = { R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03,
			R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
			R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13,
			R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18,
			R.drawable.emoji_19, R.drawable.emoji_20 };
	/** The Unicode emoji each code stands for, in the same order; parseEmoji turns them into codes. */
	private static final int[] EMOJI_UNICODE = { 0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x1F609, 0x1F60D, 0x1F618,
			0x1F61A, 0x1F61C, 0x1F61D, 0x1F633, 0x1F601, 0x1F614, 0x1F60C, 0x1F612, 0x1F61E, 0x1F622, 0x1F602,
			0x1F62D, 0x1F44D };

	private final List<MsgEmojiModle> emojiList = new ArrayList<MsgEmojiModle>();
	private final Map<String, Integer> codeToRes = new HashMap<String, Integer>();
	private final Map<Integer, String> unicodeToCode = new HashMap<Integer, String>();

	private EmojiParser() {
		for (int i = 0; i < EMOJI_RES.length; i++) {
			String code = String.format("[e%02d]", i + 1);
			emojiList.add(new MsgEmojiModle(EMOJI_RES[i], code));
			codeToRes.put(code, EMOJI_RES[i]);
			unicodeToCode.put(EMOJI_UNICODE[i], code);
		}
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/** The whole set in code order. */
	public List<MsgEmojiModle> getEmojiList() {
		return Collections.unmodifiableList(emojiList);
	}

	/** The drawable of a code, or 0 when the code is not in the set. */
	public int getEmojiRes(String code) {
		Integer res = codeToRes.get(code);
		return res == null ? 0 : res;
	}

	/** The code form of a picked emoji: a Unicode emoji of the set becomes its code, a code stays. */
	public String convertEmoji(String character) {
		return parseEmoji(character);
	}

	/** emojiStr covered by an ImageSpan of resId, sized to about the text height. */
	public SpannableString addFace(Context context, int resId, String emojiStr) {
		SpannableString ss = new SpannableString(emojiStr);
		ss.setSpan(newSpan(context, resId, emojiStr), 0, emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	ImageSpan newSpan(Context context, int resId, String code) {
		Drawable drawable = context.getResources().getDrawable(resId);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, code, ImageSpan.ALIGN_BOTTOM);
	}

	/** Message text in code form: Unicode emoji of the set become their codes; null becomes "". */
	public String parseEmoji(String message) {
		if (message == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < message.length();) {
			int cp = message.codePointAt(i);
			String code = unicodeToCode.get(cp);
			if (code != null) {
				sb.append(code);
			} else {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** source without emoji characters (see isEmojiCharacter); null becomes "". */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			if (!isEmojiCharacter(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** Characters outside the Basic Multilingual Plane (surrogate pairs), symbol/dingbat emoji and their joiners. */
	public static boolean isEmojiCharacter(int cp) {
		return cp >= 0x10000 || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F
				|| Character.isSurrogate((char) cp);
	}
}
