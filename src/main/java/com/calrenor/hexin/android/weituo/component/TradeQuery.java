/*
 * Provides a date-range query bar for trade records, with two date fields, a query button and two
 * tables. After inflation the views are bound, themed and given a default range that ends at the
 * server's current date. Tapping a date field opens a picker seeded from that field's text, and
 * the chosen date is written back into it, so the text views are the only store of the range.
 * Pressing the button or returning to the foreground checks the range against a maximum span. If
 * it passes, the doQuery hook runs, preceded by onBeforeQuery for the button only; if it fails, a
 * toast is shown.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.firstpage.ServerTimeManager;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.DatePickerDialog;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DateFormatUtils;
import com.calrenor.hexin.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TradeQuery extends RelativeLayout implements View.OnClickListener, ComponentContainer {

    /**
     * 默认的查询天数(10天)
     */
    public static final int DEFAULT_QUERY_DAYS_10 = 10;
    
    /**
     * 默认的查询天数(5天)
     */
    public static final int DEFAULT_QUERY_DAYS_5 = 5;

    /**
     * 默认的查询天数(4天)
     */
    public static final int DEFAULT_QUERY_DAYS_4 = 4;

    /**
     * Bound by id in initViews and not touched again in this class.
     */
    protected ColumnDragableTable columnTable;
    
    protected HistoryChengJiaoColumnDragableTable historyColumnTable;

    /**
     * 开始日期
     */
    protected TextView fromTimeView;

    /**
     * 结束日期
     */
    protected TextView toTimeView;

    /**
     * 查询按钮
     */
    protected TextView queryButton;
    
    /**
     * One pattern is shared by the default-range writer, the picker parser and the range check, so
     * the field text always parses. Changing it also means changing the literal patterns in
     * getStartTime, getEndTime, onDateSelected and queryIfValid.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    public TradeQuery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeQuery(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initViews must run before applyTheme, because applyTheme dereferences the fields that
        // initViews assigns.
        initViews();
        applyTheme();
    }

    private void initViews() {
        fromTimeView = (TextView) findViewById(R.id.tv_queryTime_from);
        fromTimeView.setTag(getResources().getString(R.string.lj_trade_fromtime_set));
        fromTimeView.setOnClickListener(this);

        toTimeView = (TextView) findViewById(R.id.tv_queryTime_to);
        toTimeView.setTag(getResources().getString(R.string.lj_trade_totime_set));
        toTimeView.setOnClickListener(this);

        queryButton = (TextView) findViewById(R.id.queryBtn);
        queryButton.setOnClickListener(this);

        columnTable = (ColumnDragableTable) findViewById(R.id.columnDragableTable);
        // The cast throws ClassCastException if the layout's view with this id is not that table
        // type; the same holds for the other casts here.
        historyColumnTable = (HistoryChengJiaoColumnDragableTable) findViewById(R.id.columnDragableTable_new);
        
        // Runs last so that both date fields exist when the default text is written.
        loadDefaultTimes();
    }
    
    private void applyTheme() {
        // themeView背景色
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        int textColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);
                
        ((TextView) findViewById(R.id.queryTextView)).setTextColor(textColor);
        fromTimeView.setTextColor(textColor);
        fromTimeView.setBackgroundResource(
                ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_trade_query_time));

        ((TextView) findViewById(R.id.toTextView)).setTextColor(textColor);
        toTimeView.setTextColor(textColor);
        toTimeView.setBackgroundResource(
                ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_trade_query_time));

        queryButton.setTextColor(ThemeManager.getColor(getContext(), 
                R.color.lj_selector_confirm_btn_textcolor));
        queryButton.setBackgroundResource(
                ThemeManager.getDrawableRes(getContext(), R.drawable.lj_selector_confirm_btn));
    }
    
    /**
     * Fills both fields from server time rather than the device clock. The end is the server's
     * current date and the start is getQueryDays() calendar days earlier. With the default of 4,
     * the start is four days before the end, and Calendar.add rolls back across month and year
     * boundaries as needed.
     */
    private void loadDefaultTimes() {
        int days = getQueryDays();
        
        long currentTimeMillis = ServerTimeManager.getInstance(getContext()).getServerTime();
        Date toDate = new Date(currentTimeMillis);
        Calendar c = Calendar.getInstance();
        c.setTime(toDate);
        c.add(Calendar.DAY_OF_MONTH, -days);
        
        String time2 = dateFormat.format(toDate);
        String time1 = dateFormat.format(c.getTime());

        fromTimeView.setText(time1);
        toTimeView.setText(time2);
    }
    
    /**
     * 获取最大允许的查询天数
     */
    protected int getMaxQueryDays() {
        // The account-type check picks the maximum span passed to DateUtils.checkDateRange: 7 days
        // for that type, 30 for every other type.
        if(GoldContractUtils.isAccountType("8890")) {
            return 7;
        } else {
            return 30;
        }
    }
    
    /**
     * 得到查询开始时间
     */
    protected String getStartTime() {
        // Converts the displayed yyyy-MM-dd text into the compact yyyyMMdd form, which has the
        // same digits without hyphens.
        return DateUtils.reformatDate(fromTimeView.getText().toString(),
                "yyyy-MM-dd", "yyyyMMdd");
    }
    
    /**
     * 得到查询结束时间
     */
    protected String getEndTime() {
        return DateUtils.reformatDate(toTimeView.getText().toString(),
                "yyyy-MM-dd", "yyyyMMdd");
    }
    
    /**
     * 获取默认的查询天数
     */
    protected int getQueryDays() {
        // Subclasses override this to change the default range. Only loadDefaultTimes reads it, so
        // it sets the initial text and not the allowed maximum.
        return DEFAULT_QUERY_DAYS_4;
    }
    
    @Override
    public void onClick(View v) {
        if(v == fromTimeView || v == toTimeView) {
            final TextView textView = (TextView) v;
            String time = textView.getText().toString();

            // month is Calendar's zero-based value and is passed to the picker unchanged.
            int year = getCalendarField(time, Calendar.YEAR);
            int month = getCalendarField(time, Calendar.MONTH);
            int day = getCalendarField(time, Calendar.DAY_OF_MONTH);
            
            // If the field text is empty or cannot be parsed, the picker stays closed.
            if (year == -1 || month == -1 || day == -1) {
                return;
            }

            DatePickerDialog datePicker = new DatePickerDialog(getContext(), getDatePickerTheme(),
                    new DatePickerDialog.DateSelectListener() {

                        @Override
                        public void onDateSelected(int year, int month, int dayOfMonth) {

                            Date date = DateFormatUtils.buildDate(year, month, dayOfMonth);
                            String dateAsStr = DateFormatUtils.formatDate(date,
                                    "yyyy-MM-dd");
                            // The picked date overwrites the field text, which is what later range
                            // checks and getStartTime/getEndTime read.
                            textView.setText(dateAsStr);
                        }
                    }, year, month, day);
            
            // getContext() must be an Activity here or the cast throws; a finishing Activity gets
            // no dialog.
            if(!((Activity) getContext()).isFinishing()) {
                datePicker.show();
            }
            
        } else if(v == queryButton) {
            queryIfValid(true);
        }
    }
    
    /**
     * Parses the yyyy-MM-dd text with the shared format and returns the requested Calendar field.
     * Empty text or a parse error returns -1, which onClick takes as the signal to skip the
     * picker.
     */
    private int getCalendarField(String time, int calendarField) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }

        try {
            Date date = dateFormat.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            return c.get(calendarField);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1;
    }
    
    /**
     * 获得日期选择器Dialog的主题
     */
    private int getDatePickerTheme() {
        int theme = 0;
        // Below API 11 the theme stays 0 and the dialog gets no explicit style. On newer versions,
        // theme index 0 picks the light Holo panel and any other index picks the dark one.
        if (Build.VERSION.SDK_INT >= 11) {
            if (ThemeManager.getCurrentTheme() == 0) {
                theme = android.R.style.Theme_Holo_Light_Panel;
            } else {
                theme = android.R.style.Theme_Holo_Panel;
            }
        }
        return theme;
    }
    
    /**
     * 校验日期合法性后进行查询
     * @param checkRange 是否在查询前调用onBeforeQuery()
     */
    private void queryIfValid(boolean checkRange) {
        String startDate = fromTimeView.getText().toString();
        String endDate = toTimeView.getText().toString();
        int maxDays = getMaxQueryDays();// 最大查询天数:7天或30天
        // Only result 5 lets the query run. Every other result is turned into a message by
        // getQueryErrorMessage, using the same maxDays, and shown as a toast.
        int type = DateUtils.checkDateRange("yyyy-MM-dd",
                startDate, endDate, maxDays);
        if(type == 5) {
            // Button presses pass true and so run onBeforeQuery first; foreground refreshes pass
            // false and go straight to doQuery.
            if(checkRange) {
                onBeforeQuery();
                doQuery();
            } else {
                doQuery();
            }
        } else {
            String tip = DateUtils.getQueryErrorMessage(getContext(), type, maxDays);
            ToastUtils.showToast(getContext(), tip, 2000, 1);
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public void onComponentContainerForeground() {
        // Re-checks whatever dates the fields hold now, so an invalid range shows the error toast
        // every time the page comes back.
        queryIfValid(false);
    }
    
    /**
     * 即将执行查询之前，在这里实现提示相关操作
     */
    protected void onBeforeQuery() {
    }
    
    /**
     * 执行查询
     */
    protected void doQuery() {
    	
    }
    
    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
 
}
