/*
 * Text view that shows a date as yyyy-MM-dd and, when tapped, opens a date picker seeded with the
 * date it currently shows. In the default type the picked date is written back as it is. In
 * TYPE_ZHIYINGZHISUN the pick is measured in days from today's server date, and
 * ZhiYingZhiSunManager either accepts it or a toast explains the rejection. The shown text must
 * parse with dateFormat, or a tap does nothing.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calrenor.hexin.android.component.firstpage.ServerTimeManager;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.DatePickerDialog;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DateFormatUtils;
import com.calrenor.hexin.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerTextView extends TextView implements View.OnClickListener {

    /**
     * Type constants for setType; they are public static but not final, so any code can reassign
     * them.
     */
    public static int TYPE_ZHIYINGZHISUN = 1;
    public static int TYPE_DEFAULT = 0;
    private int type = TYPE_DEFAULT;

    public DatePickerTextView(Context context) {
        super(context);
    }

    public DatePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pattern that parseField uses to read the current text back; text set through setTime must
     * match it for the picker to open.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }


    public void init() {
        setTag(getResources().getString(R.string.lj_time_setting));
        setOnClickListener(this);

    }

    public void setTime(Date date, SimpleDateFormat format) {
        setText(format.format(date));
    }

    public void setTime(String time, String oldFormat, String newFormat) {
        setText(DateFormatUtils.convertDate(time, oldFormat, newFormat));
    }

    @Override
    public void onClick(View v) {
        final TextView view = (TextView) v;
        String date = view.getText().toString();
        // Calendar.MONTH is zero-based, so text for the third month gives 2, and that same
        // convention is passed to the dialog.
        int mYear = parseField(date, Calendar.YEAR);
        int mMonth = parseField(date, Calendar.MONTH);
        int mDay = parseField(date, Calendar.DAY_OF_MONTH);
        // Empty or unparseable text yields -1 for a field, and the tap is then ignored.
        if (mYear == -1 || mMonth == -1 || mDay == -1)
            return;

        DatePickerDialog dlg = new DatePickerDialog(getContext(), getDatePickerTheme(), new DatePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                if (type == TYPE_ZHIYINGZHISUN) {
                    Date todayDate = null;
                    Date selectDate = null;
                    try {
                        //以服务器时间作为今天的日期
                        Calendar currentData = Calendar.getInstance();
                        // Today is taken from server time and cut to a whole day by building a
                        // date string and parsing it back, so the span counts whole days.
                        currentData.setTime(new Date(ServerTimeManager.getInstance(getContext()).getServerTime()));
                        todayDate = DateUtils.DAY_FORMAT.parse(DateUtils.buildDateString(currentData.get(Calendar.YEAR), currentData.get(Calendar.MONTH), currentData.get(Calendar.DAY_OF_MONTH)));
                        selectDate = DateUtils.DAY_FORMAT.parse(DateUtils.buildDateString(year, monthOfYear, dayOfMonth));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If either parse failed, the selection is dropped silently and the text keeps
                    // its old value.
                    if (todayDate != null && selectDate != null) {
                        long timeSpan = DateUtils.daysBetween(todayDate, selectDate);
                        // A result of 0 accepts the date and records the span, -1 and -2 each show
                        // their own toast, and any other value does nothing.
                        int result = ZhiYingZhiSunManager.checkDateRange(timeSpan);
                        if (result == 0) {

                            reportTimeSpan(timeSpan);

                            view.setText(DateUtils.formatCompactDate(DateUtils.buildDateString(year, monthOfYear, dayOfMonth), "yyyy-MM-dd"));
                        } else if (result == -1) {
                            ToastUtils.show(getResources().getString(R.string.lj_expire_max_days));
                        } else if (result == -2) {
                            ToastUtils.show(getResources().getString(R.string.lj_expire_date_should_bigger));
                        }
                    }
                } else {
                    view.setText(DateUtils.formatCompactDate(DateUtils.buildDateString(year, monthOfYear, dayOfMonth), "yyyy-MM-dd"));
                }
            }
        }, mYear, mMonth, mDay);


        // The context must be an Activity for this cast; the dialog is skipped while that activity
        // is finishing.
        if (!((Activity) getContext()).isFinishing())
            dlg.show();
    }

    private void reportTimeSpan(long timeSpan) {
        // A span of 5 days is reported as page "T5".
        PageStatistics.reportPage("T"+timeSpan, true);
    }

    private int parseField(String time, int field) {
        if (TextUtils.isEmpty(time))
            return -1;
        Date d = null;
        try {
            d = dateFormat.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            return cal.get(field);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns 0 below Honeycomb, leaving the dialog's default style; above that, theme 0 selects
     * the light Holo panel and any other theme the dark one.
     */
    private int getDatePickerTheme() {
        int theme = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switch (ThemeManager.getCurrentTheme()) {
                case 0:
                    theme = android.R.style.Theme_Holo_Light_Panel;
                    break;
                default:
                    theme = android.R.style.Theme_Holo_Panel;
                    break;
            }
        }
        return theme;
    }

    public void setType(int type) {
        this.type = type;
    }
}
