/*
 * Shows the account, bank and intermediary company that funds are transferred into, with
 * tap-to-copy links and a link to a transfer description page. Inflation binds the views and fills
 * the number and company from string resources, then themes the panel. The tip title is filled
 * from the logged-in account's entry in the bank list. request() asks the middleware for live data
 * under a fresh instance id. receive() either posts the three returned fields onto the displayed
 * views or toasts a returned message. A tap on the description text opens an in-app browser page
 * whose URL depends on the logged-in display account.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import unnamed.DataResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * Acts both as a themed view and as a page component that sends and receives middleware data; the
 * six text views below are bound once in initViews and reused by every later update.
 */
public class WeituoBankToStockHXStub extends ConstraintLayout implements View.OnClickListener, PageComponent,
        PageLifecycle {
    private TextView bankNumTv;
    private TextView copyBankNumTv;
    private TextView bankNameTv;
    private TextView mediumCoTv;
    private TextView mediumCoCopyTv;
    private TextView transferDescribeTv;

    public WeituoBankToStockHXStub(Context context) {
        super(context);
    }

    public WeituoBankToStockHXStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run before applyTheme, because applyTheme colours bankNumTv, bankNameTv,
        // mediumCoTv and transferDescribeTv through the fields that initViews assigns.
        initViews();
        applyTheme();
    }

    private void applyTheme() {
        // Each colour and drawable is resolved through ThemeManager so the same layout follows the
        // active theme.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        findViewById(R.id.content_area).setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_hx_stub_content_bg));
        ((TextView) findViewById(R.id.tip_title_tv)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_333333_dddddd));
        ((TextView) findViewById(R.id.medium_acct_title)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_666666_aaaaaa));
        bankNumTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        ((TextView) findViewById(R.id.bank_name_title)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_666666_aaaaaa));
        ((TextView) findViewById(R.id.medium_co_title)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_666666_aaaaaa));
        bankNameTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        mediumCoTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        ((ImageView) findViewById(R.id.notice_iv)).setImageResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_transfer_notice));
        ((TextView) findViewById(R.id.transfer_time)).setTextColor(ThemeManager.getColor(getContext(),
                R.color.lj_color_999999_666666));
        transferDescribeTv.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
        transferDescribeTv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_transfer_btn_selector));
    }

    /**
     * Views are looked up first because setBankNumber and setCompanyName toggle the copy links and
     * would otherwise touch unassigned fields.
     */
    private void initViews() {
        bankNumTv = findViewById(R.id.bank_num);
        copyBankNumTv = findViewById(R.id.copy_bank_num);
        bankNameTv = findViewById(R.id.bank_name);
        mediumCoTv = findViewById(R.id.medium_co);
        mediumCoCopyTv = findViewById(R.id.medium_co_copy);
        transferDescribeTv = findViewById(R.id.transfer_describe);
        transferDescribeTv.setOnClickListener(this);
        // These resource values are only defaults; receive replaces them when the response carries
        // non-empty values.
        setBankNumber(getResources().getString(R.string.lj_bank_transfer_in_acct_no_sjr));
        setCompanyName(getResources().getString(R.string.lj_bank_transfer_in_co_name_sjr));
        setupCopySpans();
        updateTipTitle();
    }

    private void updateTipTitle() {
        // The title keeps its layout text unless a login exists and its display account is a key
        // of BANK_LIST, in which case that entry's value is formatted into the title string.
        WeituoLoginController.LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        if (loginInfo != null && AllaLiaTradeUtil.BANK_LIST.containsKey(loginInfo.getDisplayAccount())) {
            ((TextView) findViewById(R.id.tip_title_tv)).setText(String.format(getResources().getString
                            (R.string.lj_bank_transfer_in_tip_title),
                    AllaLiaTradeUtil.BANK_LIST.get(loginInfo.getDisplayAccount())));
        }
    }

    /**
     * Builds two clickable labels from the same copy text: one copies the bank number, the other
     * the company name. Each click reads the target view's text at click time, so later updates to
     * those views are copied without rebuilding the spans.
     */
    private void setupCopySpans() {
        String copy = getResources().getString(R.string.lj_bank_card_code_copy);
        SpannableString spannableString = new SpannableString(copy);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // An empty view is not copied and shows no success toast.
                if (TextUtils.isEmpty(bankNumTv.getText())) {
                    return;
                }
                HexinUtils.copyTextToClipboard(getContext(), bankNumTv.getText().toString());
                showCopySuccess(getResources().getString(R.string.lj_copy_bank_card_num_sucess_tip));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the span text in the accent colour with an underline, so it looks like a
                // link.
                ds.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole label, so a tap anywhere on it triggers the copy.
        spannableString.setSpan(clickableSpan, 0, copy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan,
        // and the copy would never run.
        copyBankNumTv.setMovementMethod(LinkMovementMethod.getInstance());
        copyBankNumTv.setText(spannableString);

        SpannableString serilableSpan = new SpannableString(copy);
        ClickableSpan serilableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (TextUtils.isEmpty(mediumCoTv.getText())) {
                    return;
                }
                HexinUtils.copyTextToClipboard(getContext(), mediumCoTv.getText().toString());
                showCopySuccess(getResources().getString(R.string.lj_copy_bank_card_co_sucess_tip));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00));
                ds.setUnderlineText(true);
            }
        };
        serilableSpan.setSpan(serilableSpan1, 0, copy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mediumCoCopyTv.setMovementMethod(LinkMovementMethod.getInstance());
        mediumCoCopyTv.setText(serilableSpan);
    }

    /**
     * Formats a number into groups of four separated by spaces. For example, "1234567890" has len
     * 10, num 2 and rem 2, which gives "1234 5678 90". When the length is a multiple of four, the
     * result ends with a space, as with "12345678" giving "1234 5678 ". Empty input shows the
     * placeholder "---- ---- ---- ----" and hides the copy link.
     */
    private void setBankNumber(String bankNumber) {
        String text = null;
        if (TextUtils.isEmpty(bankNumber) || bankNumber.length() <= 0) {
            StringBuffer stringBuffer = new StringBuffer();
            text = stringBuffer.append("--").append("--").append(" ").append("--").append("--").append(" ").append(
                    "--").append(
                    "--").append(" ").append("--").append("--").toString();
            copyBankNumTv.setVisibility(View.GONE);
        } else {
            int len = bankNumber.length();
            int rem = len % 4;
            int num = len / 4;
            int i = 0;
            StringBuffer stringBuffer = new StringBuffer();
            while (i < num) {
                // append(CharSequence, start, end) copies characters start to end-1, so group i
                // covers indexes 4i to 4i+3.
                stringBuffer.append(bankNumber, 4 * i, 4 * (i + 1));
                stringBuffer.append(" ");
                i++;
            }
            if (rem != 0) {
                // The leftover rem characters at the end form a final, shorter group.
                stringBuffer.append(bankNumber.substring(len - rem));
            }
            text = stringBuffer.toString();
            copyBankNumTv.setVisibility(View.VISIBLE);
        }
        bankNumTv.setText(text);
    }

    /**
     * Empty input shows "--" and hides the copy link; otherwise the name is shown and the link is
     * made visible.
     */
    private void setCompanyName(String companyName) {
        if (TextUtils.isEmpty(companyName)) {
            mediumCoCopyTv.setVisibility(View.GONE);
            mediumCoTv.setText("--");
        } else {
            mediumCoCopyTv.setVisibility(View.VISIBLE);
            mediumCoTv.setText(companyName);
        }
    }

    private void showCopySuccess(String tips) {
        ToastUtils.showWithDuration(getContext(), tips, 2000);
    }

    public int OnNotifyProcess(String data) {
        return 0;
    }

    @Override
    public void request() {
        // The request goes out under the current page id, with an instance id that routes the
        // reply back to this object's receive.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22391, getInstanceid(), "");
    }

    /**
     * Registers this component and returns its id, or -1 when the registry throws
     * QueueFullException. The request is still sent with -1 in that case.
     */
    private int getInstanceid() {
        int instid = -1;
        try {
            instid = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instid;
    }

    @Override
    public void receive(ResponseData data) {
        if (data instanceof DataResponse) {
            DataResponse response = (DataResponse) data;
            // The three fields are read by numeric id. The post() below moves the view changes
            // onto this view's UI thread.
            final String bankNum = response.getData(35010);
            final String companyName = response.getData(35011);
            final String bankName = response.getData(35012);
            post(new Runnable() {
                @Override
                public void run() {
                    // Each field updates only when it is non-empty, so a partial response leaves
                    // the earlier or default value in place. A new bank number also rebuilds the
                    // copy spans.
                    if (!TextUtils.isEmpty(bankNum)) {
                        setBankNumber(bankNum);
                        setupCopySpans();
                    }
                    if (!TextUtils.isEmpty(companyName)) {
                        setCompanyName(companyName);
                    }
                    if (!TextUtils.isEmpty(bankName)) {
                        bankNameTv.setText(bankName);
                    }
                }
            });

        } else if (data instanceof MessageResponse) {
            final String message = ((MessageResponse) data).getMessage();
            post(new Runnable() {
                @Override
                public void run() {
                    // A MessageResponse carries only text and is shown as a toast.
                    ToastUtils.showToast(getContext(), message, 2000, 4);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == transferDescribeTv) {
            openTransferDescribe();
        }
    }

    private void openTransferDescribe() {
        WeituoLoginController.LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        // The key falls back to "common" unless the login has a sub-account and a non-empty
        // display account listed in BANK_LIST. That key selects the value from TRANSFER_DESCRIBE
        // that is formatted into the URL string resource.
        String key = "common";
        if (loginInfo != null && loginInfo.hasSubAccount() && !TextUtils.isEmpty(loginInfo.getDisplayAccount())
                && AllaLiaTradeUtil.BANK_LIST.containsKey(loginInfo.getDisplayAccount())) {
            key = loginInfo.getDisplayAccount();
        }
        // The browser entity, holding the title and the formatted URL, is wrapped as a result
        // payload on a page request and executed by the middleware.
        PageRequest pageRequest = new PageRequest(1, 1727);
        pageRequest.setPayload(new ResultRequest(19,
                CommonBrowserLayout.createCommonBrowserEnity(getResources().getString(R.string.lj_bank_transfer_description_title), String.format(
                        ResourceHelper.getString(R.string
                                .lj_sjr_transfer_describe_url), AllaLiaConstants.TRANSFER_DESCRIBE.get(key)))));
        MiddlewareProxy.executorAction(pageRequest);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam rp) {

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

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onRemove() {

    }
}
