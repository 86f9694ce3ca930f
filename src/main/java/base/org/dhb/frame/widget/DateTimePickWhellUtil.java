package base.org.dhb.frame.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import base.org.dhb.frame.widget.wheel.ArrayWheelAdapter;
import base.org.dhb.frame.widget.wheel.OnWheelChangedListener;
import base.org.dhb.frame.widget.wheel.WheelView;

/**
 * Start/end time picker: a dialog with a day wheel (today and the next 59 days), an hour wheel and
 * a minute wheel. "确定" writes the pick into the TextView as "yyyy年MM月dd日 HH:mm", the pattern
 * the task screens parse.
 */
public class DateTimePickWhellUtil {
	private static final String DATE_TIME_PATTERN = "yyyy年MM月dd日 HH:mm";
	private static final int DAYS = 60;

	private Activity activity;
	private String initDateTime;
	private Calendar today;
	private WheelView dayWheel, hourWheel, minuteWheel;
	private AlertDialog dialog;

	/**
	 * initDateTime is the time the wheels start at; when null, the TextView's own text is used, and
	 * when that does not parse either, the current time. The dialog is a window of its own, so the
	 * screen's root view is not needed.
	 */
	public DateTimePickWhellUtil(Activity activity, View parentView, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		Calendar init = Calendar.getInstance();
		try {
			String text = initDateTime != null ? initDateTime : inputDate.getText().toString();
			init.setTime(new SimpleDateFormat(DATE_TIME_PATTERN).parse(text));
		} catch (ParseException e) {
			// keeps the current time
		}
		today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		String[] dayItems = new String[DAYS];
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		for (int i = 0; i < DAYS; i++) {
			Calendar c = (Calendar) today.clone();
			c.add(Calendar.DAY_OF_MONTH, i);
			dayItems[i] = dayFormat.format(c.getTime());
		}
		long dayMillis = 24L * 60 * 60 * 1000;
		int dayIndex = (int) Math.floor((init.getTimeInMillis() - today.getTimeInMillis()) / (double) dayMillis);
		dayIndex = Math.max(0, Math.min(DAYS - 1, dayIndex));

		dayWheel = newWheel(dayItems, dayIndex);
		hourWheel = newWheel(numbers(24), init.get(Calendar.HOUR_OF_DAY));
		minuteWheel = newWheel(numbers(60), init.get(Calendar.MINUTE));
		minuteWheel.setCyclic(true);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(dayWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		layout.addView(hourWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(minuteWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		OnWheelChangedListener titleUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dialog.setTitle(getDateTime());
			}
		};
		dayWheel.addChangingListener(titleUpdater);
		hourWheel.addChangingListener(titleUpdater);
		minuteWheel.addChangingListener(titleUpdater);

		dialog = new AlertDialog.Builder(activity).setTitle(getDateTime()).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						inputDate.setText(getDateTime());
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}

	/** The wheels' pick in DATE_TIME_PATTERN. */
	private String getDateTime() {
		Calendar c = (Calendar) today.clone();
		c.add(Calendar.DAY_OF_MONTH, dayWheel.getCurrentItem());
		c.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
		c.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(c.getTime());
	}

	private WheelView newWheel(String[] items, int current) {
		WheelView wheel = new WheelView(activity);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setCyclic(items.length < DAYS);
		wheel.setVisibleItems(5);
		wheel.setCurrentItem(current);
		return wheel;
	}

	private static String[] numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.format("%02d", i);
		}
		return items;
	}
}
