/*
 * Scrollable fee detail page whose content comes from its layout. After inflation it first colours
 * the four marker bars, the titles, the values and the special note from the current theme. It
 * then adjusts labels according to two CapitalInfoPresenter feature checks. Both steps need those
 * view ids in the inflated layout, and since every lifecycle callback is empty, nothing changes
 * after inflation.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.plat.android.R;

public class FeeDetail extends ScrollView implements PageLifecycle {
    public FeeDetail(Context context) {
        super(context);
    }

    public FeeDetail(Context context,AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyThemeColors();
        applyFeeLabels();
    }

    /**
     * The two checks are independent. With neither feature, row 2 and the special note switch to
     * their alternate strings. With hasFeature8891, the title, value and marker of row 4 are
     * hidden whatever the other check says.
     */
    private void applyFeeLabels() {
        if (!CapitalInfoPresenter.hasFeature8889() && !CapitalInfoPresenter.hasFeature8891()) {
            ((TextView) findViewById(R.id.title2)).setText(getResources().getString(R.string.lj_fee_detail_title2_1));
            ((TextView) findViewById(R.id.value2)).setText(getResources().getString(R.string.lj_fee_detail_value2_1));
            ((TextView) findViewById(R.id.fee_special)).setText(getResources().getString(R.string.lj_fee_detail_special_1));
        }
        if (CapitalInfoPresenter.hasFeature8891()) {
            findViewById(R.id.title4).setVisibility(View.GONE);
            findViewById(R.id.value4).setVisibility(View.GONE);
            findViewById(R.id.flag4).setVisibility(View.GONE);
        }
    }

    /**
     * ThemeManager.getColor resolves each colour for the active theme; this runs only once at
     * inflation, and no method here runs it again on a theme change.
     */
    private void applyThemeColors() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_27272c));
        findViewById(R.id.flag1).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
        findViewById(R.id.flag2).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
        findViewById(R.id.flag3).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
        findViewById(R.id.flag4).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
        ((TextView) findViewById(R.id.title1)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
        ((TextView) findViewById(R.id.title2)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
        ((TextView) findViewById(R.id.title3)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
        ((TextView) findViewById(R.id.title4)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
        ((TextView) findViewById(R.id.value1)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.value2)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.value3)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.value4)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.fee_special)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
    }


    /**
     * The page lifecycle hooks below take no action, since the page keeps no state to parse,
     * refresh or lock.
     */
    @Override
    public void parseRuntimeParam(RuntimeParam arg1) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onRemove() {

    }

    /**
     * Ignores the data and always returns 0.
     */
    public int OnNotifyProcess(String data) {

        return 0;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }
}
