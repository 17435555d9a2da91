/*
 * Shows one list row per month, from minDate's month through the month of the last day before
 * maxDate, and keeps picked days in selectedCals as midnight calendars. Callers run init, then the
 * returned FluentInitializer's inMode and withSelectedDates in that order, since both the size
 * checks and selectDay follow the current mode. Cell taps go through onCellClicked to selectDay,
 * which applies the mode's rules; the adapter is then refreshed and the listener told.
 * isSelectable and isSelected set each cell's colours when MonthAdapter builds a month.
 */
package com.evlavex.android.zhanpianyi.widget.timessquare;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavex.android.zhanpianyi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 日历选择控件（times-square 的精简移植）：按月纵向列出 minDate 到 maxDate（不含）之间的日期，
 * 支持单选、多选和区间选择。区间模式下选中的是首尾之间的每一天。
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		SINGLE, MULTIPLE, RANGE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnInvalidDateSelectedListener {
		void onInvalidDateSelected(Date date);
	}

	private final List<Calendar> months = new ArrayList<Calendar>();
	/**
	 * Midnight calendars in the order they were picked; in RANGE mode at most two, a start and
	 * then a later end.
	 */
	private final List<Calendar> selectedCals = new ArrayList<Calendar>();
	private Calendar minCal;
	private Calendar maxCal;
	/**
	 * Carries the time of construction, but sameDate compares only year and day of year, so
	 * today's cell still matches.
	 */
	private final Calendar today = Calendar.getInstance();
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private final MonthAdapter adapter = new MonthAdapter();
	private final DateFormat monthNameFormat;
	private final DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	private OnDateSelectedListener dateListener;
	/**
	 * The default handler toasts the selectable bounds; passing null to
	 * setOnInvalidDateSelectedListener silences invalid taps, since onCellClicked checks for null.
	 */
	private OnInvalidDateSelectedListener invalidDateListener = new OnInvalidDateSelectedListener() {
		@Override
		public void onInvalidDateSelected(Date date) {
			String errMessage = getResources().getString(R.string.invalid_date,
					fullDateFormat.format(minCal.getTime()), fullDateFormat.format(maxCal.getTime()));
			Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();
		}
	};

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		monthNameFormat = new SimpleDateFormat(context.getString(R.string.month_name_format));
		setDivider(null);
		setDividerHeight(0);
		setBackgroundColor(getResources().getColor(R.color.calendar_bg));
		setCacheColorHint(getResources().getColor(R.color.calendar_bg));
	}

	/**
	 * 设置可选区间 [minDate, maxDate)，返回用于继续设置模式和已选日期的初始化器。
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null) {
			throw new IllegalArgumentException("minDate and maxDate must be non-null");
		}
		// Equal dates pass this check, but then no day is selectable because maxDate is excluded.
		if (minDate.after(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate");
		}
		// A second init drops the earlier mode and selection, so inMode must be called again.
		selectionMode = SelectionMode.SINGLE;
		selectedCals.clear();
		months.clear();
		minCal = Calendar.getInstance();
		minCal.setTime(minDate);
		setMidnight(minCal);
		maxCal = Calendar.getInstance();
		maxCal.setTime(maxDate);
		setMidnight(maxCal);

		Calendar month = Calendar.getInstance();
		month.setTime(minCal.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = Calendar.getInstance();
		last.setTime(maxCal.getTime());
		// One millisecond before maxDate is the last selectable instant, so a maxDate on the first
		// of a month adds no row for that month. Example: min 15 Jan and max 1 Mar give rows for
		// January and February.
		last.add(Calendar.MILLISECOND, -1);
		while (!month.after(last)) {
			Calendar m = Calendar.getInstance();
			m.setTime(month.getTime());
			months.add(m);
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			adapter.notifyDataSetChanged();
			return this;
		}

		public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
			// These limits use the mode in force now, which is why inMode must come first.
			if (selectionMode == SelectionMode.SINGLE && selectedDates.size() > 1) {
				throw new IllegalArgumentException("SINGLE mode can't be used with multiple selectedDates");
			}
			if (selectionMode == SelectionMode.RANGE && selectedDates.size() > 2) {
				throw new IllegalArgumentException("RANGE mode only allows two selectedDates.");
			}
			for (Date date : selectedDates) {
				// Dates outside the range are dropped without calling the invalid-date listener.
				// In MULTIPLE mode a date listed twice is selected and then removed again, because
				// selectDay toggles.
				Calendar cal = toDay(date);
				if (isSelectable(cal)) {
					selectDay(cal);
				}
			}
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
		invalidDateListener = listener;
	}

	/**
	 * 已选日期，按先后排列；区间模式下包含首尾之间的每一天。
	 */
	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>();
		// With a complete range every day from start to end is listed, both included: 30 Mar to 2
		// Apr gives four dates. Otherwise the days come back in the order they were picked.
		if (selectionMode == SelectionMode.RANGE && selectedCals.size() == 2) {
			Calendar cur = Calendar.getInstance();
			cur.setTime(selectedCals.get(0).getTime());
			while (!cur.after(selectedCals.get(1))) {
				dates.add(cur.getTime());
				cur.add(Calendar.DAY_OF_MONTH, 1);
			}
			return dates;
		}
		for (Calendar cal : selectedCals) {
			dates.add(cal.getTime());
		}
		return dates;
	}

	private void onCellClicked(Calendar cal) {
		if (!isSelectable(cal)) {
			if (invalidDateListener != null) {
				invalidDateListener.onInvalidDateSelected(cal.getTime());
			}
			return;
		}
		// The listener hears only about the tapped day, even when that tap completes a range
		// covering many days.
		boolean selected = selectDay(cal);
		adapter.notifyDataSetChanged();
		if (dateListener != null) {
			if (selected) {
				dateListener.onDateSelected(cal.getTime());
			} else {
				dateListener.onDateUnselected(cal.getTime());
			}
		}
	}

	/**
	 * 按模式记入一个日期，返回它此后是否处于选中状态。
	 */
	private boolean selectDay(Calendar cal) {
		// Trace in RANGE mode: day 10 gives [10]; day 14 gives [10, 14]; day 20 clears the full
		// range, giving [20]; day 5, not after the start, clears again, giving [5]. Every path
		// ends by appending the day and returning true, except a MULTIPLE removal.
		switch (selectionMode) {
		case RANGE:
			// 已有完整区间，或新日期不晚于起点时，重新从这一天开始
			if (selectedCals.size() > 1
					|| (selectedCals.size() == 1 && !cal.after(selectedCals.get(0)))) {
				selectedCals.clear();
			}
			break;
		case MULTIPLE:
			for (Calendar c : selectedCals) {
				if (sameDate(c, cal)) {
					selectedCals.remove(c);
					return false;
				}
			}
			break;
		case SINGLE:
		default:
			// Tapping the day already chosen selects it again, so SINGLE mode never reports an
			// unselect.
			selectedCals.clear();
			break;
		}
		selectedCals.add(cal);
		return true;
	}

	private boolean isSelectable(Calendar cal) {
		return !cal.before(minCal) && cal.before(maxCal);
	}

	private boolean isSelected(Calendar cal) {
		// Range ends are inclusive; with only a start picked, the loop below matches that single
		// day.
		if (selectionMode == SelectionMode.RANGE && selectedCals.size() == 2) {
			return !cal.before(selectedCals.get(0)) && !cal.after(selectedCals.get(1));
		}
		for (Calendar c : selectedCals) {
			if (sameDate(c, cal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the date into a fresh calendar at midnight, so comparisons with minCal, maxCal and
	 * the selection are by day.
	 */
	private static Calendar toDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setMidnight(cal);
		return cal;
	}

	private static void setMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static boolean sameDate(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 每个月一项：月份标题、星期表头和按周排列的日期格。
	 */
	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the whole month anew on each call without using convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			Resources res = getResources();
			Calendar month = months.get(position);

			LinearLayout monthView = new LinearLayout(context);
			monthView.setOrientation(LinearLayout.VERTICAL);

			TextView title = new TextView(context);
			title.setText(monthNameFormat.format(month.getTime()));
			title.setGravity(Gravity.CENTER);
			title.setTextColor(res.getColor(R.color.calendar_text_active));
			title.setTextSize(18);
			title.setPadding(0, 16, 0, 16);
			monthView.addView(title);

			SimpleDateFormat weekdayNameFormat = new SimpleDateFormat(
					context.getString(R.string.day_name_format));
			Calendar day = Calendar.getInstance();
			day.setTime(month.getTime());
			int firstDayOfWeek = day.getFirstDayOfWeek();
			LinearLayout header = newRow(context);
			// Weekday names start at the locale's first day of the week, matching the column order
			// of the grid below.
			for (int c = 0; c < 7; c++) {
				day.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + c);
				TextView cell = newCell(context, weekdayNameFormat.format(day.getTime()));
				cell.setTextColor(res.getColor(R.color.calendar_text_inactive));
				header.addView(cell);
			}
			monthView.addView(header);

			// 从该月第一天所在周的第一天开始，逐周排到本月结束
			Calendar cal = Calendar.getInstance();
			cal.setTime(month.getTime());
			// Leading blank days: a month starting on Wednesday (4) with Sunday (1) first gives
			// offset 3; a month starting on Sunday with Monday (2) first gives -1, wrapped to 6.
			int offset = cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
			if (offset < 0) {
				offset += 7;
			}
			cal.add(Calendar.DAY_OF_MONTH, -offset);
			int monthOfYear = month.get(Calendar.MONTH);
			// Rows are added until one ends past the month's last day, so a month ending on a
			// row's last cell gets no empty trailing row.
			do {
				LinearLayout row = newRow(context);
				for (int c = 0; c < 7; c++) {
					// A separate midnight copy for the click listener, since cal keeps advancing.
					final Calendar date = toDay(cal.getTime());
					boolean inMonth = cal.get(Calendar.MONTH) == monthOfYear;
					// Days from neighbouring months fill the row as blank cells with no colours
					// and no click listener.
					TextView cell = newCell(context, inMonth ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "");
					if (inMonth) {
						bindCell(cell, date);
					}
					row.addView(cell);
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				monthView.addView(row);
			} while (cal.get(Calendar.MONTH) == monthOfYear);
			return monthView;
		}

		private void bindCell(TextView cell, final Calendar date) {
			Resources res = getResources();
			boolean selectable = isSelectable(date);
			boolean selected = isSelected(date);
			if (selected) {
				// Range start and end, and every pick in the other modes, get the selected-day
				// colour; days strictly inside a range get the range colour.
				boolean edge = selectionMode != SelectionMode.RANGE || selectedCals.size() < 2
						|| sameDate(date, selectedCals.get(0)) || sameDate(date, selectedCals.get(1));
				cell.setBackgroundColor(res.getColor(edge ? R.color.calendar_selected_day_bg
						: R.color.calendar_selected_range_bg));
				cell.setTextColor(res.getColor(R.color.calendar_text_selected));
			} else if (selectable) {
				cell.setBackgroundColor(res.getColor(R.color.calendar_active_month_bg));
				// Today is marked only when it is selectable and not selected.
				cell.setTextColor(res.getColor(sameDate(date, today) ? R.color.calendar_highlighted_day_bg
						: R.color.calendar_text_active));
			} else {
				cell.setBackgroundColor(res.getColor(R.color.calendar_inactive_month_bg));
				cell.setTextColor(res.getColor(R.color.calendar_text_unselectable));
			}
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCellClicked(date);
				}
			});
		}

		private LinearLayout newRow(Context context) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			return row;
		}

		private TextView newCell(Context context, String text) {
			TextView cell = new TextView(context);
			cell.setText(text);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 20, 0, 20);
			cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			return cell;
		}
	}
}
