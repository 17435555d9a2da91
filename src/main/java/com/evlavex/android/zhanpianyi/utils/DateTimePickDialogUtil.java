/*
 * Shows a date and time picker dialog seeded from a formatted string and, on OK, writes the chosen
 * value back in the same format. One SimpleDateFormat both parses the seed and formats the result,
 * so text written by one dialog can seed the next.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evlavex.android.zhanpianyi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，结果以"yyyy年MM月dd日   HH:mm"写入文本框
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy年MM月dd日   HH:mm";

	private final Activity activity;
	private final String initDateTime;

	/**
	 * @param initDateTime 初始日期时间（同上格式）；为空或格式不对时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框，确定后把选中的日期时间写入inputText
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputText) {
		// Parsing needs the exact pattern, including the three spaces before the time.
		final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				// If parsing fails, the calendar keeps the current time.
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
				MyLog.v("DateTimePickDialogUtil", "init date time: " + e.getMessage());
			}
		}

		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Calendar.MONTH and DatePicker both count months from 0, so March is 2 in both and no
		// adjustment is needed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// The title shows the seed string, so it is empty when none was given. show() returns the
		// dialog already on screen, and cancel only dismisses it.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds keep the current time's values, but the pattern
						// drops them.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputText.setText(format.format(picked.getTime()));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
