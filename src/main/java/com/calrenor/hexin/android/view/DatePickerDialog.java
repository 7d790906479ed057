/*
 * Shows a year/month/day picker on the three wheels supplied by BaseDialog. Year and month labels
 * come from shared static lists. The day list is rebuilt whenever a year or month change alters
 * the month's length, and the day wheel then gets a fresh adapter. On confirm the dialog dismisses
 * and turns wheel positions back into numbers, keeping the month 0-based as Calendar does.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends BaseDialog implements WheelView.OnItemSelectedListener {

	/**
	 * The static block fills these once and every dialog shares them: "1900".."2100" (201 entries)
	 * and "1".."12".
	 */
	private static final List<String> years = new ArrayList<String>(200);
	private static final List<String> months = new ArrayList<String>(12);
	private List<String> days = new ArrayList<String>();

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	private DateSelectListener listener;

	static {
		for (int i = 1900; i <= 2100; i++) {
			years.add(String.valueOf(i));
		}
		for (int i = 1; i <= 12; i++) {
			months.add(String.valueOf(i));
		}
	}

	public DatePickerDialog(Context context, int themeStyle, DateSelectListener listener, int year, int month, int day) {
		super(context, themeStyle);
		initDate(listener, year, month, day);
	}

	private void initDate(DateSelectListener listener, int year, int month, int day) {
		this.findViewById(R.id.dialog_wheel_view).setBackgroundColor(
				ThemeManager.getColor(R.color.lj_date_pick_bg));
		this.findViewById(R.id.wheel_view_divider).setBackgroundColor(
				ThemeManager.getColor(R.color.lj_color_dddddd));
		((TextView) this.findViewById(R.id.wheel_confirm)).setTextColor(ThemeManager.getColor(R.color.lj_date_pick_value));

		this.listener = listener;

		yearWheel = firstWheel;
		// A year outside 1900-2100 has no label, so indexOf gives -1.
		setFirstWheelItems(years, years.indexOf(String.valueOf(year)));

		monthWheel = secondWheel;
		// month arrives 0-based, so adding 1 matches the labels; for example, month 1 selects "2",
		// and the wheel index again equals the Calendar month.
		setSecondWheelItems(months, months.indexOf(String.valueOf(month + 1)));

		// Must run before the third wheel is set up, so that days already holds the right count
		// for the initial month and year.
		updateDays(monthWheel.getCurrentItem(), yearWheel.getCurrentItem() + 1900);
		dayWheel = thirdWheel;
		setThirdWheelItems(days, days.indexOf(String.valueOf(day)));

		setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (DatePickerDialog.this.listener != null) {
					// Positions map back as year = index + 1900, month = index (0-based) and day =
					// index + 1; picking "2024", "3", "15" reports (2024, 2, 15).
					DatePickerDialog.this.listener.onDateSelected(yearWheel.getCurrentItem() + 1900,
							monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				}
			}
		});
		yearWheel.setItemSelectedListener(this);
		monthWheel.setItemSelectedListener(this);

	}

	/**
	 * Returns true only when the month length differs from the current list size; January to
	 * February 2023 (31 to 28) rebuilds the list, January to March does not.
	 */
	private boolean updateDays(int month, int year) {
		int maxDay = daysInMonth(month, year);
		if (maxDay != days.size()) {
			days.clear();
			for (int i = 1; i <= maxDay; i++) {
				days.add(String.valueOf(i));
			}
			return true;
		}

		return false;
	}

	private static int daysInMonth(int month, int year) {
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		case Calendar.FEBRUARY:
			// Gregorian rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
			return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29
					: 28;
		default:
			throw new IllegalArgumentException("Invalid Month");
		}
	}

	@Override
	public void onItemSelected(WheelView wheelView, int oldValue, int newValue) {
		if ((wheelView == monthWheel) || (yearWheel == wheelView)) {
			if (updateDays(monthWheel.getCurrentItem(), yearWheel
					.getCurrentItem() + 1900)) {
				// The list was refilled in place with a different length, so the day wheel is
				// given a new adapter over it.
				dayWheel.setAdapter(new ListWheelAdapter(days));
			}
		}
	}

	@Override
	protected void setupWheelView(WheelView wheelView) {
		super.setupWheelView(wheelView);
		wheelView.setTextColor(ThemeManager.getColor(R.color.lj_date_pick_text));
		wheelView.setValueColor(ThemeManager.getColor(R.color.lj_date_pick_value));
	}

	public interface DateSelectListener {
		void onDateSelected(int year, int month, int day);
	}

}
