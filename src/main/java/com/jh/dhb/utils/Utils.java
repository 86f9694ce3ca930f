/*
 * Static helpers shared by the screens: empty checks, text trimming, time display, task type and
 * status lookups, input checks and coloured hint banners. Task type codes pass through typeIndex,
 * which maps 15 to express and any unknown code to slot 0, so the three parallel arrays are always
 * indexed in range. Each hint banner keeps at most one pending auto-hide Runnable in a weak map,
 * and a new hint cancels that timer before posting its own. The date helpers build a new
 * SimpleDateFormat on each call instead of sharing one instance.
 */
package com.jh.dhb.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.dhb.R;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 公共工具类：判空、时间、任务类型/状态文字与图标、提示信息
 */
public class Utils {

	/** 任务类型：1 快递 2 公益 3 娱乐 4 运动 5 学习 6 跑腿（15 寄快递，算作快递） */
	private static final String[] TASK_TYPES = { "", "快递", "公益", "娱乐", "运动", "学习", "跑腿" };
	/**
	 * Same order as TASK_TYPES, so one typeIndex result picks both the name and the icon; slot 0
	 * holds 0 for unknown types.
	 */
	private static final int[] TASK_TYPE_IMAGES = { 0, R.drawable.kd_find, R.drawable.gy_find,
			R.drawable.yl_find, R.drawable.yd_find, R.drawable.xx_find, R.drawable.pt_find };
	/**
	 * Index 0 is the general hint, used for any type code that typeIndex maps to 0.
	 */
	private static final String[] TASK_DETAIL_HINTS = { "说说你需要什么帮助吧...",
			"说说要取的快递吧：快递公司、取件地点、取件码...", "说说公益活动的内容吧：时间、地点、需要做什么...",
			"想找人一起玩什么？说说吧...", "想找人一起做什么运动？说说吧...", "学习上需要什么帮助？说说吧...",
			"需要跑腿做什么？说说吧：去哪里、买什么、送到哪..." };

	/** 提示信息显示后自动隐藏的时间 */
	private static final long HINT_MILLIS = 2000;
	/**
	 * Banner background colours: warning and long-time hints use orange, success uses green,
	 * failure uses red.
	 */
	private static final int HINT_WARNING = Color.parseColor("#FF9800");
	private static final int HINT_SUCCESS = Color.parseColor("#43A047");
	private static final int HINT_FAILURE = Color.parseColor("#F44336");
	/**
	 * Maps each banner TextView to its pending hider. Weak keys let a view that is gone be
	 * collected even while it is still listed here.
	 */
	private static final Map<TextView, Runnable> hintHiders = new WeakHashMap<TextView, Runnable>();
	/**
	 * The second digit must be 3 to 9 and the whole string exactly 11 digits, so "12345678901" and
	 * "1381234567" both fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 判空：null、长度为0的字符串（只含空格的不算空）、空集合/Map/数组、空的 JSON 数组或对象
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// Covers String, StringBuilder and any other CharSequence, so it must come before the
		// general checks below.
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof org.json.JSONArray) {
			return ((org.json.JSONArray) obj).length() == 0;
		}
		if (obj instanceof org.json.JSONObject) {
			return ((org.json.JSONObject) obj).length() == 0;
		}
		// Reflection handles arrays of any element type, including primitive arrays that cannot be
		// cast to Object[].
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 超过 length 个字的截断并加 "..."，null 变成 "" */
	public static String trimString(String str, int length) {
		if (str == null) {
			return "";
		}
		// For example, ("abcdef", 3) gives "abc...", while a string of exactly length characters
		// is returned unchanged.
		return str.length() > length ? str.substring(0, length) + "..." : str;
	}

	/** 任务内容摘要：换行变成空格，再按 length 截断 */
	public static String formatTaskDetail(String taskDetail, int length) {
		if (taskDetail == null) {
			return "";
		}
		// Each run of line breaks together with the spaces around it becomes one space, so "a \n\n
		// b" becomes "a b" before the cut.
		return trimString(taskDetail.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim(), length);
	}

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 按第一种格式解析，不成再按第二种格式解析；都不成返回 null */
	public static Date stringToDate(String str, String pattern, String otherPattern) {
		// A failed parse, a null string or a null pattern throws and is caught, so the loop moves
		// on to otherPattern. SimpleDateFormat.parse ignores trailing text, so "yyyy-MM-dd HH:mm"
		// also reads "2020-01-02 03:04:05".
		for (String p : new String[] { pattern, otherPattern }) {
			try {
				return new SimpleDateFormat(p).parse(str);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 显示时间：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm（同年），更早的按 pattern（null 为 yyyy-MM-dd）
	 */
	public static String showTime(Date date, String pattern) {
		// A date in the future gives a negative diff, which skips both relative labels.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Integer division rounds down: a diff of 150000 ms shows as "2分钟前".
			return diff / 60000 + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Days are compared only within the same year, so a date on Dec 31 seen on Jan 1 falls
			// through to pattern. A later date in the same year gives a negative count and shows
			// as MM-dd HH:mm.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return "今天 " + hm;
			}
			if (days == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern).format(date);
	}

	/**
	 * 带星期的时间：time 按 pattern（或 yyyy-MM-dd HH:mm[:ss]）解析，显示成 "MM月dd日 星期一 HH:mm"；解析不了原样返回
	 */
	public static String getWeekDate(String time, String pattern) {
		Date date = stringToDate(time, pattern, "yyyy-MM-dd HH:mm");
		if (date == null) {
			return time;
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Monday gives 2 and index 1 picks
		// "一".
		String week = "星期" + "日一二三四五六".charAt(dayOfWeek(date) - 1);
		return new SimpleDateFormat("MM月dd日").format(date) + " " + week + " "
				+ new SimpleDateFormat("HH:mm").format(date);
	}

	private static int dayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	private static int typeIndex(int taskType) {
		if (taskType == 15) {
			return 1;
		}
		// Zero, negative and too-large codes all become 0.
		return taskType > 0 && taskType < TASK_TYPES.length ? taskType : 0;
	}

	/** 任务类型的图标（深色），未知类型返回 0 */
	public static int getTaskTypeImageResIdDark(int taskType) {
		return TASK_TYPE_IMAGES[typeIndex(taskType)];
	}

	/** 任务类型的中文名，未知类型返回 "" */
	public static String getTaskTypeZh(int taskType) {
		return TASK_TYPES[typeIndex(taskType)];
	}

	/** 筛选标题 -> 任务类型代码（"快递" -> "1"），"任务类型" 等其他标题为 "0"（全部） */
	public static String getTaskType(String taskTypeZh) {
		// The search starts at 1, so the empty name in slot 0 never matches. A null title fails
		// every equals check and returns "0".
		for (int i = 1; i < TASK_TYPES.length; i++) {
			if (TASK_TYPES[i].equals(taskTypeZh)) {
				return String.valueOf(i);
			}
		}
		return "0";
	}

	/** 发布任务时内容输入框的提示 */
	public static String getTaskDetailHint(int taskType) {
		return TASK_DETAIL_HINTS[typeIndex(taskType)];
	}

	/**
	 * 任务/接单状态文字：6 已完成（等待打赏），3、9 已打赏，7 已取消，8 已放弃，其他（1、5 等）进行中
	 */
	public static String getTaskStatusZh(int status) {
		switch (status) {
		case 6:
			return "已完成";
		case 3:
		case 9:
			return "已打赏";
		case 7:
			return "已取消";
		case 8:
			return "已放弃";
		default:
			return "进行中";
		}
	}

	public static int getTaskStatusColorId(int status) {
		switch (status) {
		// Status 6 shares the reward colour with 3 and 9, although its text reads "已完成".
		case 3:
		case 6:
		case 9:
			return R.color.task_status_reward;
		case 7:
		case 8:
			return R.color.task_status_cancel;
		default:
			return R.color.task_status_doing;
		}
	}

	/** 已打赏(3、9)、已取消(7)、已放弃(8)的任务不能再聊天 */
	public static boolean canChat(int taskStatus) {
		// Completed tasks (6) and every status still in progress can chat.
		return taskStatus != 3 && taskStatus != 7 && taskStatus != 8 && taskStatus != 9;
	}

	/** 好友关系：1 同校，2 同城，其他 好友 */
	public static String getRelationShipZh(int relationShip) {
		return relationShip == 1 ? "同校" : relationShip == 2 ? "同城" : "好友";
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNumberValid(String phoneNum) {
		return phoneNum != null && PHONE.matcher(phoneNum).matches();
	}

	/** 能否读作 int：空串和超出 int 范围的数字都不能 */
	public static boolean isValidInt(String s) {
		// A null string also throws NumberFormatException and gives false, while a leading "+" or
		// "-" is accepted.
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 警告提示（橙色），2秒后隐藏 */
	public static void showHintMsgOnWaring(Context context, TextView tvHint, String msg) {
		showHint(tvHint, msg, HINT_WARNING, true);
	}

	/** 成功提示（绿色），2秒后隐藏 */
	public static void showHintMsgOnSuccess(Context context, TextView tvHint, String msg) {
		showHint(tvHint, msg, HINT_SUCCESS, true);
	}

	/** 失败提示（红色），2秒后隐藏 */
	public static void showHintMsgOnFailure(Context context, TextView tvHint, String msg) {
		showHint(tvHint, msg, HINT_FAILURE, true);
	}

	/** 一直显示的提示（如 "请稍候..."），直到下一条提示替换它 */
	public static void showHintMsgLongTime(Context context, TextView tvHint, String msg) {
		showHint(tvHint, msg, HINT_WARNING, false);
	}

	/**
	 * Views are changed here, so the caller must be on the UI thread.
	 */
	private static void showHint(final TextView tvHint, String msg, int color, boolean autoHide) {
		// Cancelling the earlier hider keeps an old timer from hiding this newer message too soon.
		Runnable old = hintHiders.remove(tvHint);
		if (old != null) {
			tvHint.removeCallbacks(old);
		}
		tvHint.setText(msg);
		tvHint.setTextColor(Color.WHITE);
		tvHint.setBackgroundColor(color);
		tvHint.setVisibility(View.VISIBLE);
		// A long-time hint posts no hider, so it stays visible until the next showHint call
		// replaces it.
		if (autoHide) {
			Runnable hider = new Runnable() {
				@Override
				public void run() {
					// Removing the entry first keeps the map limited to hiders that are still
					// pending.
					hintHiders.remove(tvHint);
					tvHint.setVisibility(View.GONE);
				}
			};
			hintHiders.put(tvHint, hider);
			tvHint.postDelayed(hider, HINT_MILLIS);
		}
	}

	/** 收起软键盘 */
	public static void hideInputManager(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dp2px(int dp, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
