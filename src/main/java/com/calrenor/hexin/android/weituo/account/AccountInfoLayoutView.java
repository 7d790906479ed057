/*
 * Shows the latest trading account as one bar with the branch display name, the masked account
 * number and an up or down arrow. The arrow and clickability appear only when more than one
 * account is visible. onFinishInflate binds the child views, and initData must then be called to
 * load the account, so a view that never gets initData keeps its inflated text. A click flips the
 * expanded flag and, when opening, asks WeituoLoginManager to show its login view for the stored
 * account. While the view is attached it listens to that manager, and the manager's dismiss
 * callback flips the arrow back down.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class AccountInfoLayoutView extends LinearLayout implements View.OnClickListener, LoginDialogListener {
    private TextView accountNameText;
    private TextView accountInfoText;
    private ImageView foldIcon;
    /**
     * True while the arrow points up; a click sets it, and initData or a login dialog dismissal
     * clears it.
     */
    private boolean expanded = false;
    /**
     * Set by initData; while null the view is hidden, and a click only toggles the arrow without
     * opening the login view.
     */
    private WeituoAccount accountInfo;

    public AccountInfoLayoutView(Context context) {
        super(context);
    }

    public AccountInfoLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountInfoLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run first, because refreshTextColor and refreshFoldIcon dereference the child
        // fields that bindViews assigns.
        bindViews();
        refreshTextColor();
        refreshFoldIcon();
    }

    private void bindViews() {
        accountNameText = findViewById(R.id.account_qsname_text);
        accountInfoText = findViewById(R.id.account_info_text);
        foldIcon = findViewById(R.id.fold_icon);
        // On Android, setting a click listener also makes the view clickable, so the bar is
        // clickable until initData calls updateFoldState; onClick reacts only if this view carries
        // the id account_info_layout.
        setOnClickListener(this);
    }

    private void refreshTextColor() {
        if (isTradePage()) {
            accountNameText.setTextColor(ThemeManager.getColor(R.color.lj_text_dark_color));
            accountInfoText.setTextColor(ThemeManager.getColor(R.color.lj_text_dark_color));
        } else {
            accountNameText.setTextColor(getResources().getColor(R.color.lj_color_333333_dddddd_night));
            accountInfoText.setTextColor(getResources().getColor(R.color.lj_color_333333_dddddd_night));
        }
    }

    /**
     * Every page id except the two listed counts as a trade page and gets the theme colour.
     */
    private boolean isTradePage() {
        int id = MiddlewareProxy.getCurrentPageId();
        return id != 11606 && id != 11633;
    }

    public void initData() {
        refreshTextColor();
        WeituoAccount info = WeituoAccountManager.getInstance().getLatestAccount();
        // Resetting here means every refresh starts with the arrow pointing down, whatever the
        // previous click state.
        expanded = false;
        accountInfo = info;
        if (accountInfo != null) {
            setVisibility(VISIBLE);
            AccountGroup group = WeituoAccountManager.getInstance().getSyncManager().findYyb(accountInfo.getBranchName(), accountInfo.getBranchId());
            // When no group is found the name text keeps whatever it showed before, for example
            // the previous account's branch name.
            if (group != null) {
                accountNameText.setText(getAccountDisplayName(group));
            }
            accountInfoText.setText(WeituoAccount.maskAccount(accountInfo.getAccount()));

            // With one visible account the bar is not clickable and the arrow is gone; with two or
            // more, both are enabled.
            boolean multiAccount = hasMultipleAccounts();
            updateFoldState(multiAccount);
            refreshFoldIcon();
        } else {
            setVisibility(GONE);
        }
    }

    private String getAccountDisplayName(AccountGroup group) {
        if (group == null) {
            return null;
        }
        // Three qsId values each get the shared template filled with their own account-type
        // string; any other id, including null, falls back to yybName.
        if ("8890".equals(group.qsId)) {
            return String.format(getResources().getString(R.string.lj_yyb_transfer_template), getResources().getString(R.string.lj_icbc_yyb_account_type));
        } else if ("8889".equals(group.qsId)) {
            return String.format(getResources().getString(R.string.lj_yyb_transfer_template), getResources().getString(R.string.lj_spd_yyb_account_type));
        } else if ("8891".equals(group.qsId)) {
            return String.format(getResources().getString(R.string.lj_yyb_transfer_template), getResources().getString(R.string.lj_boc_yyb_account_type));
        }
        return group.yybName;
    }

    private boolean hasMultipleAccounts() {
        return WeituoAccountManager.getInstance().getVisibleAccounts().size() > 1;
    }

    private void updateFoldState(boolean hasMultipleAccounts) {
        setClickable(hasMultipleAccounts);
        foldIcon.setVisibility(hasMultipleAccounts ? VISIBLE : GONE);
    }

    private void refreshFoldIcon() {
        if (expanded) {
            foldIcon.setImageResource(R.drawable.lj_arrow_select_up);
        } else {
            foldIcon.setImageResource(R.drawable.lj_arrow_select_down);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.account_info_layout) {
            // Non-trade pages report one statistic name with true, trade pages another with false.
            if (!isTradePage()) {
                PageStatistics.reportPage("qhzh", true);
            } else {
                PageStatistics.reportPage("fenshi.xiadan.qhzh", false);
            }
            // A second click only flips the arrow back; it does not close anything opened by the
            // first click.
            expanded = !expanded;
            refreshFoldIcon();
            if (expanded && accountInfo != null) {
                WeituoLoginManager.getInstance().showLoginView(getContext(), 3, accountInfo);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach adds this view as a listener and each detach removes it, so callbacks are
        // only registered while in a window.
        WeituoLoginManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WeituoLoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onLoginDialogShow() {
    }

    @Override
    public void onLoginDialogDissmiss() {
        // Resetting here keeps the arrow in step with the dialog, so the next click opens the
        // login view again.
        expanded = false;
        refreshFoldIcon();
    }
}
