/*
 * Presents a form for editing a take-profit and stop-loss condition instruction on one held
 * contract, and submits it as a new or modified instruction. parseRuntimeParam installs the
 * ConditionOrder model and fills the fields. onForeground then queries holdings and unfinished
 * instructions, and both replies are posted to the main-thread handler, which merges the open
 * price, the available volume and a computed maximum hand count into the model. Text watchers on
 * the hand, take-profit and stop-loss fields reject bad input and redraw tips whose amounts come
 * from computeProfit. The save button validates the form, builds a condition expression and a JSON
 * payload, and sends them through saveClient; the reply reaches the handler as message 1, while
 * message 2, queued 3000 ms after sending, re-enables the button if no reply came.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrenor.hexin.android.component.firstpage.ServerTimeManager;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.ViewLifecycleListener;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager.EditorTarget;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager.InputEventAdapter;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager.InstructionListCallback;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager.QueryResult;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DateFormatUtils;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * Acts as a PageComponent, so quote replies for the current contract arrive in receive, and as a
 * PageLifecycle, so the page drives queries and keyboard setup through onForeground, onBackground
 * and onRemove.
 */
public class ZhiYingZhiSunSetting extends LinearLayout
        implements View.OnClickListener, PageComponent, PageLifecycle {

    /**
     * Suffixes appended to numbers for display: shareUnit follows the maximum hand count and
     * orderUnit follows the direction text.
     */
    private final String shareUnit = "手";
    private final String orderUnit = "单";

    private TextView metalNameView;

    private TextView metalCodeView;

    private TextView openPriceView;

    private TextView maxVolumeView;

    private TextView latestPriceView;

    private TextView directionView;

    private EditText shareEdit;

    private TextView shareTipView;

    private EditText takeProfitEdit;

    private TextView takeProfitTipView;

    private EditText stopLossEdit;

    private TextView stopLossTipView;

    private RadioButton currentTradeDayRadio;

    private RadioButton sevenNatureDayRadio;

    private Button saveButton;

    private DatePickerTextView endTimePicker;

    /**
     * The instruction being edited. parseRuntimeParam sets it, and the holdings reply later
     * updates it in place with the open price, available volume and maximum hand count. Most
     * methods return early or fall back when it is null, but isNewOrder, isSameStock and the
     * hand-count watcher read it directly.
     */
    private ConditionOrder model;

    /**
     * Created lazily on the first save and reused afterwards; its registry entry is removed in
     * onRemove.
     */
    private ZhiYingZhiSunSaveClient saveClient;

    /**
     * Created lazily by queryOrderList and reused for every foreground refresh.
     */
    private ZhiYingZhiSunQueryClient queryClient;

    /**
     * Cleared on background so that setupKeyboard builds and registers a fresh manager on the next
     * foreground; hideKeyboard tolerates the null.
     */
    private SoftKeyboardManager keyboard;

    private final int defaultType = 1;
    private final int[] presetValues = {55, 4, 10};

    /**
     * Bound to the main looper, so callbacks that arrive on other threads post their view updates
     * here. Message what 1 carries a save reply and what 2 is the save timeout.
     */
    private Handler handler;
    /**
     * Last error text from a failed holdings query, cleared before each new query. validateInput
     * shows it instead of the generic data error when the model is unusable.
     */
    private String errorMessage;
    /**
     * Holdings from the latest query, replaced wholesale on the main thread and matched against
     * the model to find the open price and available volume.
     */
    private List<PositionListModel> priceList = new ArrayList<PositionListModel>();
    /**
     * Unfinished instructions from queryZhiYingZhiSun; their hand counts are subtracted from the
     * available volume of the matching holding.
     */
    private List<ConditionOrder> positionList = new ArrayList<ConditionOrder>();

    public ZhiYingZhiSunSetting(Context context) {
        super(context);
        // Both constructors install the same handler. On what 1 the save button becomes clickable
        // again and the queued timeout is dropped. On what 2 the button is re-enabled without any
        // message, which covers a save that never gets a reply.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        setSavePending(false);
                        // The reply has arrived, so the timeout queued by submitOrder is removed;
                        // left in the queue, it could later re-enable the button while a following
                        // save is still pending.
                        handler.removeMessages(2);
                        // If parsing produced no QueryResult, the only effect is that the button
                        // is re-enabled, with no toast.
                        if (msg.obj instanceof QueryResult) {
                            QueryResult result = (QueryResult) msg.obj;
                            if (result.code == QueryResult.SUCCESS_CODE) {
                                ToastUtils.show(getContext(),
                                        ZhiYingZhiSunSetting.this.getResources()
                                                .getString(R.string.lj_zhiyingzhisun_save_successful));
                                refreshAfterSave();
                            } else {
                                String defaultMessage =
                                        ZhiYingZhiSunSetting.this.getResources()
                                                .getString(R.string.lj_zhiyingzhisun_save_fail);
                                String message = defaultMessage;
                                // A non-empty server message, trimmed of surrounding whitespace,
                                // replaces the generic failure text.
                                if (!TextUtils.isEmpty(result.message)) {
                                    message = result.message.trim();
                                }
                                ToastUtils.show(getContext(), message);
                            }
                        }
                        break;
                    case 2:
                        setSavePending(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Layout inflation uses this two-argument constructor; it builds the same handler as the
     * single-argument one.
     */
    public ZhiYingZhiSunSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        setSavePending(false);
                        handler.removeMessages(2);
                        if (msg.obj instanceof QueryResult) {
                            QueryResult result = (QueryResult) msg.obj;
                            if (result.code == QueryResult.SUCCESS_CODE) {
                                ToastUtils.show(getContext(),
                                        ZhiYingZhiSunSetting.this.getResources()
                                                .getString(R.string.lj_zhiyingzhisun_save_successful));
                                refreshAfterSave();
                            } else {
                                String defaultMessage =
                                        ZhiYingZhiSunSetting.this.getResources()
                                                .getString(R.string.lj_zhiyingzhisun_save_fail);
                                String message = defaultMessage;
                                if (!TextUtils.isEmpty(result.message)) {
                                    message = result.message.trim();
                                }
                                ToastUtils.show(getContext(), message);
                            }
                        }
                        break;
                    case 2:
                        setSavePending(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        // Child views can be looked up only once inflation has finished. applyTheme colors the
        // fields that initViews assigns, so initViews must run first.
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    private void initViews() {
        metalNameView = (TextView) findViewById(R.id.metalNameTextView);
        metalCodeView = (TextView) findViewById(R.id.metalCodeTextView);
        openPriceView = (TextView) findViewById(R.id.kaiCangJunJiaValueTextView);
        maxVolumeView = (TextView) findViewById(R.id.maxVolumeValueTextView);
        latestPriceView = (TextView) findViewById(R.id.zuiXinJiaValueTextView);
        directionView = (TextView) findViewById(R.id.duoKongValueTextView);
        saveButton = (Button) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);

        // The current-trading-day option is checked before its listener is attached, so that
        // listener does not fire while sevenNatureDayRadio is still unassigned. The two listeners
        // then keep the options exclusive by unchecking the other one whenever one becomes
        // checked.
        currentTradeDayRadio = (RadioButton) findViewById(R.id.currentTradeDayRadioBtn);
        currentTradeDayRadio.setChecked(true);
        currentTradeDayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    sevenNatureDayRadio.setChecked(false);
                }
            }
        });
        sevenNatureDayRadio = (RadioButton) findViewById(R.id.sevenNatureDayRadioBtn);
        sevenNatureDayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    currentTradeDayRadio.setChecked(false);
                }
            }
        });
        shareEdit = (EditText) findViewById(R.id.shoushuEditText);
        shareEdit.addTextChangedListener(new TextWatcher() {
            // Holds the field text from just before each edit so that an over-limit value can be
            // rolled back.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputString = s.toString();
                String maxString = model.getMaxVolume() + "";
                // A maximum of -1 means updateShareFromPositions has not yet computed a limit, so
                // any count is accepted and the tips are not redrawn.
                if (maxString.equals("-1")) {
                    return;
                }
                // Input that isNumerical rejects, such as an emptied field, is left as it is and
                // the tips are not refreshed.
                if (HexinUtils.isNumerical(inputString, maxString)) {
                    double max = Double.valueOf(maxString);
                    double input = Double.valueOf(inputString);
                    if (input > max) {
                        // Example: the maximum is 5, the field holds "3" and the user types "8" to
                        // make "38". Since 38 > 5, the field goes back to "3" with the cursor at
                        // the end, and a toast names the limit. The setText call re-enters this
                        // watcher with "3", which passes the check.
                        shareEdit.setText(previousText);
                        shareEdit.setSelection(shareEdit.getText().length());
                        ToastUtils.show(getContext(), String
                                .format(ZhiYingZhiSunSetting.this.getResources().getString(R.string.lj_input_shoushu_tip),
                                        maxString));
                    } else {
                        // Hand count is a factor in computeProfit, so both tips are redrawn here.
                        // They use the prices currently entered in the fields.
                        updateTakeProfitTip(getZhiYingJiaText());
                        updateStopLossTip(getZhiSunJiaText());
                    }
                }
            }
        });
        shareTipView = (TextView) findViewById(R.id.shoushuTipTextView);
        takeProfitEdit = (EditText) findViewById(R.id.zhiyingjiaEditText);
        takeProfitEdit.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String takeProfitString = s.toString();

                // Ag(T+D) prices must be whole numbers, so any dot rolls the field back. If the
                // previous text also held a dot, for example a decimal price loaded from the
                // model, restoring it would only trigger this branch again, so the field is
                // emptied instead.
                int dotIndex = GoldContractUtils.lastDotIndex(takeProfitString);
                if (isAgContract() && dotIndex != -1) {
                    if (!TextUtils.isEmpty(previousText) &&
                            GoldContractUtils.lastDotIndex(previousText) != -1) {
                        previousText = "";
                    }
                    setZhiYingJiaText(previousText);
                    String tip = getContext().getResources()
                            .getString(R.string.lj_price_ag_must_integer);
                    ToastUtils.showToast(getContext(), tip, 4000, 0);
                    return;
                }

                //如果输入仅为“.”，在之前自动添加“0”。
                if (takeProfitString.equals(".")) {
                    // Setting "0." re-enters this watcher, which redraws the tip for "0.". The
                    // outer call then continues with ".", whose dot index 0 leaves zero decimals,
                    // so it also passes the next check.
                    setZhiYingJiaText("0.");
                }
                //保留两位小数。
                if (dotIndex != -1 && takeProfitString.length() - 1 - dotIndex > 2) {
                    // Decimal places are counted as length minus one minus the dot index. "12.345"
                    // gives 6 - 1 - 2 = 3, which is rejected and rolled back, while "12.34" gives
                    // 2 and is kept.
                    setZhiYingJiaText(previousText);
                    String tip = getContext().getResources()
                            .getString(R.string.lj_zhiyingzhisun_price_max_decimal_places);
                    ToastUtils.showToast(getContext(), tip, 4000, 0);
                    return;
                }
                updateTakeProfitTip(getZhiYingJiaText());
            }
        });
        takeProfitTipView = (TextView) findViewById(R.id.zhiyingjiaTipTextView);
        stopLossEdit = (EditText) findViewById(R.id.zhisunjiaEditText);
        stopLossEdit.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String stopLossString = s.toString();
                int dotIndex = GoldContractUtils.lastDotIndex(stopLossString);
                // Same rules as the take-profit field: no dot at all for Ag(T+D), a lone "."
                // becomes "0.", and at most two decimals. Only accepted text redraws the stop-loss
                // tip.
                if (isAgContract() && dotIndex != -1) {
                    if (!TextUtils.isEmpty(previousText) &&
                            GoldContractUtils.lastDotIndex(previousText) != -1) {
                        previousText = "";
                    }
                    setZhiSunJiaText(previousText);
                    String tip = getContext().getResources()
                            .getString(R.string.lj_price_ag_must_integer);
                    ToastUtils.showToast(getContext(), tip, 4000, 0);
                    return;
                }

                //如果输入仅为“.”，在之前自动添加“0”。
                if (stopLossString.equals(".")) {
                    setZhiSunJiaText("0.");
                }
                //保留两位小数。
                if (dotIndex != -1 && stopLossString.length() - 1 - dotIndex > 2) {
                    setZhiSunJiaText(previousText);
                    String tip = getContext().getResources()
                            .getString(R.string.lj_zhiyingzhisun_price_max_decimal_places);
                    ToastUtils.showToast(getContext(), tip, 4000, 0);
                    return;
                }
                updateStopLossTip(getZhiSunJiaText());
            }
        });
        stopLossTipView = (TextView) findViewById(R.id.zhisunjiaTipTextView);
        // The expiry-date label string is stored as the picker's tag. The date itself is set later
        // by parseRuntimeParam, through setDefaultEndTime or from the model's end date.
        endTimePicker = (DatePickerTextView) findViewById(R.id.endTimeDatePickerTextView);
        endTimePicker
                .setTag(ZhiYingZhiSunSetting.this.getResources().getString(R.string.lj_expire_date));

        endTimePicker.setType(DatePickerTextView.TYPE_ZHIYINGZHISUN);

    }

    /**
     * Colors come from ThemeManager when inflation finishes. Labels that have no member field are
     * looked up by id here rather than kept as fields.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(R.color.lj_color_e5e5e5_212125));
        int itemBgColor = ThemeManager.getColor(R.color.lj_color_f5f5f5_27272c);
        int titleColor = ThemeManager.getColor(R.color.lj_color_000000_ffae00);
        int valueColor = ThemeManager.getColor(R.color.lj_color_000000_ffffff);
        int hintColor = ThemeManager.getColor(R.color.lj_textcolor_light_999999_666666);
        int tipColor = ThemeManager.getColor(R.color.lj_textcolor_dark_333333_dddddd);

        metalNameView.setTextColor(titleColor);
        metalCodeView.setTextColor(titleColor);
        ((TextView) findViewById(R.id.kaiCangJunJiaTextView)).setTextColor(valueColor);
        openPriceView.setTextColor(valueColor);
        ((TextView) findViewById(R.id.maxVolumeTextView)).setTextColor(valueColor);
        maxVolumeView.setTextColor(valueColor);
        ((TextView) findViewById(R.id.zuixinTextView)).setTextColor(valueColor);
        latestPriceView.setTextColor(valueColor);
        ((TextView) findViewById(R.id.chiyouTextView)).setTextColor(valueColor);

        findViewById(R.id.shoushuLayout).setBackgroundColor(itemBgColor);
        ((TextView) findViewById(R.id.shoushuTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.shoushuEditText)).setTextColor(valueColor);
        ((EditText) findViewById(R.id.shoushuEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.shoushuTipTextView)).setTextColor(tipColor);

        findViewById(R.id.zhiyingjiaLayout).setBackgroundColor(itemBgColor);
        ((TextView) findViewById(R.id.zhiyingjiaTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.zhiyingjiaEditText)).setTextColor(valueColor);
        ((EditText) findViewById(R.id.zhiyingjiaEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.zhiyingjiaTipTextView)).setTextColor(tipColor);

        findViewById(R.id.zhisunjiaLayout).setBackgroundColor(itemBgColor);
        ((TextView) findViewById(R.id.zhisunjiaTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.zhisunjiaEditText)).setTextColor(valueColor);
        ((EditText) findViewById(R.id.zhisunjiaEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.zhisunjiaTipTextView)).setTextColor(tipColor);

        findViewById(R.id.endTimeLayout).setBackgroundColor(itemBgColor);
        ((TextView) findViewById(R.id.endTimeTipTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_000000_dddddd));
        ((TextView) findViewById(R.id.endTimeDatePickerTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_333333_dddddd));
        ((TextView) findViewById(R.id.endTimeDatePickerTextView))
                .setBackgroundResource(ThemeManager
                        .getDrawableRes(R.drawable.lj_shape_zhiyingzhisun_expiredate_textview));
        ((TextView) findViewById(R.id.endTimeTextView))
                .setTextColor(ThemeManager.getColor(R.color.lj_textcolor_light_666666_aaaaaa));
        ((RadioButton) findViewById(R.id.currentTradeDayRadioBtn)).setTextColor(tipColor);
        ((RadioButton) findViewById(R.id.sevenNatureDayRadioBtn)).setTextColor(tipColor);

        ((Button) findViewById(R.id.saveBtn))
                .setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.lj_selector_confirm_btn));
        ((Button) findViewById(R.id.saveBtn)).setTextColor(ThemeManager
                .getColorStateList(getContext(), R.color.lj_selector_confirm_btn_textcolor));

        ((TextView) findViewById(R.id.mianZeShengMingTextView)).setTextColor(
                ThemeManager.getColor(R.color.lj_textcolor_hint_aaaaaa_666666));
    }

    /**
     * Moves the cursor to the end after replacing the text. setText fires the take-profit watcher
     * again, so callers inside that watcher rely on the re-entered pass seeing acceptable text.
     */
    private void setZhiYingJiaText(String text) {
        takeProfitEdit.setText(text);
        takeProfitEdit.setSelection(takeProfitEdit.getText().length());
    }

    private String getZhiYingJiaText() {
        String text = takeProfitEdit.getText().toString();
        return text;
    }

    private void setZhiSunJiaText(String text) {
        stopLossEdit.setText(text);
        stopLossEdit.setSelection(stopLossEdit.getText().length());
    }

    private String getZhiSunJiaText() {
        String text = stopLossEdit.getText().toString();
        return text;
    }

    /**
     * Returns true only when a model is present and its code is exactly "Ag(T+D)"; both price
     * watchers limit that contract's prices to integers.
     */
    private boolean isAgContract() {
        if (model == null) {
            return false;
        } else if ("Ag(T+D)".equals(model.getCode())) {
            return true;
        }
        return false;
    }

    /**
     * The base time comes from ServerTimeManager instead of the device clock. Before close the
     * default expiry is today; otherwise one calendar day is added, with no trading-calendar
     * adjustment, so the result can fall on a non-trading day.
     */
    private void setDefaultEndTime() {
        long systemCurrentTime = ServerTimeManager.getInstance(getContext()).getServerTime();
        boolean isBeforeClose = ZhiYingZhiSunManager.isBeforeClose();
        if (isBeforeClose) {
            endTimePicker.setTime(new Date(systemCurrentTime), DateFormatUtils.DEFAULT_FORMAT);
        } else {
            Calendar todayDate = Calendar.getInstance();
            todayDate.setTime(new Date(systemCurrentTime));
            todayDate.add(Calendar.DATE, 1);
            Date defaultDate = todayDate.getTime();
            endTimePicker.setTime(defaultDate, DateFormatUtils.DEFAULT_FORMAT);
        }
    }

    /**
     * Returns "" without a model. That value fails the numeric checks, so the tips fall back to
     * the plain requirement texts and validation skips the price comparison.
     */
    private String getKaiCangJunJia() {
        if (model == null) {
            return "";
        }
        return model.getOpenPrice();
    }

    private boolean isLongPosition() {
        if (model == null) {
            return false;
        }
        return model.isLongDirection();
    }

    /**
     * For a long position the profit target must lie above the open price; for a short one it must
     * lie below. When both strings are numeric and the target is on the right side, the tip shows
     * the price gap to two decimals plus the highlighted amount from computeProfit; otherwise it
     * states the requirement against the open price. Example: long, open 400, target 412.5 gives a
     * gap of 12.50.
     */
    private void updateTakeProfitTip(String takeProfitPrice) {
        String openingPriceString = getKaiCangJunJia();
        if (HexinUtils.isNumerical(takeProfitPrice, openingPriceString)) {
            double tempTakeProfit = Double.parseDouble(takeProfitPrice);
            double tempOpeningPrice = Double.parseDouble(openingPriceString);
            if (isLongPosition()) {
                if (tempTakeProfit > tempOpeningPrice) {
                    double diff = tempTakeProfit - tempOpeningPrice;
                    String income = computeProfit(diff);
                    String tip = String
                            .format(getContext().getString(R.string.lj_zhiying_dayu_yingli_tip),
                                    HexinUtils.formatDouble(diff, 2), income);
                    takeProfitTipView.setText(HexinUtils.spanText(tip, income,
                            HexinUtils.getTransformedColor(-65536, getContext())));
                } else {
                    takeProfitTipView.setText(
                            String.format(getResources().getString(R.string.lj_zhiying_dayu_tip),
                                    openingPriceString));
                }
            } else {
                if (tempTakeProfit < tempOpeningPrice) {
                    double diff = tempOpeningPrice - tempTakeProfit;
                    String income = computeProfit(diff);
                    String tip = String
                            .format(getContext().getString(R.string.lj_zhiying_xiaoyu_yingli_tip),
                                    HexinUtils.formatDouble(diff, 2), income);
                    takeProfitTipView.setText(HexinUtils.spanText(tip, income,
                            HexinUtils.getTransformedColor(-65536, getContext())));
                } else {
                    takeProfitTipView.setText(
                            String.format(getResources().getString(R.string.lj_zhiying_xiaoyu_tip),
                                    openingPriceString));
                }
            }
        } else {
            if (isLongPosition()) {
                takeProfitTipView.setText(
                        String.format(getResources().getString(R.string.lj_zhiying_dayu_tip),
                                openingPriceString));
            } else {
                takeProfitTipView.setText(
                        String.format(getResources().getString(R.string.lj_zhiying_xiaoyu_tip),
                                openingPriceString));
            }
        }
    }

    /**
     * Mirror of updateTakeProfitTip for losses: a long stop must lie below the open price and a
     * short stop above it. Example: short, open 400, stop 405 gives a gap of 5.00 and a loss from
     * computeProfit, while a stop at or under 400 shows the requirement text. The highlight color
     * differs from the one in the profit tip.
     */
    private void updateStopLossTip(String stopLossPrice) {
        String openingPriceString = getKaiCangJunJia();
        if (HexinUtils.isNumerical(stopLossPrice, openingPriceString)) {
            double tempStopLoss = Double.parseDouble(stopLossPrice);
            double tempOpeningPrice = Double.parseDouble(openingPriceString);
            if (isLongPosition()) {
                if (tempStopLoss < tempOpeningPrice) {
                    double diff = tempOpeningPrice - tempStopLoss;
                    String loss = computeProfit(diff);
                    String tip = String
                            .format(getContext().getString(R.string.lj_zhisun_xiaoyu_sunshi_tip),
                                    HexinUtils.formatDouble(diff, 2), loss);
                    stopLossTipView.setText(HexinUtils.spanText(tip, loss,
                            HexinUtils.getTransformedColor(-16711936, getContext())));
                } else {
                    stopLossTipView.setText(
                            String.format(getResources().getString(R.string.lj_zhisun_xiaoyu_tip),
                                    openingPriceString));
                }
            } else {
                if (tempStopLoss > tempOpeningPrice) {
                    double diff = tempStopLoss - tempOpeningPrice;
                    String loss = computeProfit(diff);
                    String tip = String
                            .format(getContext().getString(R.string.lj_zhisun_dayu_sunshi_tip),
                                    HexinUtils.formatDouble(diff, 2), loss);
                    stopLossTipView.setText(HexinUtils.spanText(tip, loss,
                            HexinUtils.getTransformedColor(-16711936, getContext())));
                } else {
                    stopLossTipView.setText(
                            String.format(getResources().getString(R.string.lj_zhisun_dayu_tip),
                                    openingPriceString));
                }
            }
        } else {
            if (isLongPosition()) {
                stopLossTipView.setText(
                        String.format(getResources().getString(R.string.lj_zhisun_xiaoyu_tip),
                                openingPriceString));
            } else {
                stopLossTipView.setText(
                        String.format(getResources().getString(R.string.lj_zhisun_dayu_tip),
                                openingPriceString));
            }
        }
    }

    /**
     * Amount = price gap × hand count × contract index × contract ratio, formatted to two
     * decimals. Example: gap 2.5, 4 hands, index 10 and ratio 1.0 give 100.00. Returns null when
     * there is no model, when GoldContractUtils finds no contract for the code, or when the hand
     * field is not numeric; the tip then receives null as its amount.
     */
    private String computeProfit(double diff) {
        if (model == null) {
            return null;
        }
        Transaction.TradeType contract = GoldContractUtils.getContractByCode(model.getCode());
        if (contract == null) {
            return null;
        }
        // The hand count is read from the field rather than from the model, so the tips follow the
        // count while it is being typed.
        String volumeString = shareEdit.getText().toString();
        if (!HexinUtils.isNumerical(volumeString)) {
            return null;
        }
        double volume = Double.parseDouble(volumeString);
        double total = diff * volume * (double) contract.getIndex() * contract.getRatio();
        return HexinUtils.formatDouble(total, 2);
    }

    /**
     * Save flow: hide the keyboard, validate, log the click, build the condition and extension
     * payloads, and hand them to submitOrder. When validation fails it has already shown a toast,
     * and nothing is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                hideKeyboard();
                if (validateInput()) {
                    logSaveClick();
                    String takeProfit = takeProfitEdit.getText().toString();
                    String stopLoss = stopLossEdit.getText().toString();
                    JSONObject conditionJson = new JSONObject();
                    StringBuilder sb = new StringBuilder();
                    // The condition joins one term per filled price with " or ". For long
                    // positions the take-profit term uses f108 and the stop-loss term f109; short
                    // positions swap them. Example: long, take profit 410, stop loss 390 yields
                    // "f108(410) or f109(390)"; a short with only a stop loss of 390 yields
                    // "f108(390)". Validation guarantees that at least one price is filled.
                    if (!TextUtils.isEmpty(takeProfit) && !TextUtils.isEmpty(stopLoss)) {
                        sb.append(model.isLongDirection() ? "f108" : "f109");
                        sb.append("(");
                        sb.append(takeProfit);
                        sb.append(")");
                        sb.append(" or ");
                        sb.append(model.isLongDirection() ? "f109" : "f108");
                        sb.append("(");
                        sb.append(stopLoss);
                        sb.append(")");
                    } else if (!TextUtils.isEmpty(takeProfit)) {
                        sb.append(model.isLongDirection() ? "f108" : "f109");
                        sb.append("(");
                        sb.append(takeProfit);
                        sb.append(")");
                    } else if (!TextUtils.isEmpty(stopLoss)) {
                        sb.append(model.isLongDirection() ? "f109" : "f108");
                        sb.append("(");
                        sb.append(stopLoss);
                        sb.append(")");
                    }
                    // A JSONException here is only printed, leaving conditionJson with whichever
                    // keys were added before it.
                    try {
                        String contractName =
                                GoldContractUtils.getContractNameByCode(model.getCode());
                        conditionJson.put("code", contractName);
                        conditionJson.put("condition", sb.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The picker shows its date as yyyy-MM-dd, while the payload carries the same
                    // date as yyyyMMdd without dashes.
                    String endDate =
                            DateFormatUtils.convertDate(endTimePicker.getText().toString(),
                                    "yyyy-MM-dd", "yyyyMMdd");
                    // "1" and "7" are the same duration values that parseRuntimeParam reads back
                    // from getDuration to choose a radio button.
                    String endDateType = currentTradeDayRadio.isChecked() ? "1" : "7";
                    String extendedJson =
                            ZhiYingZhiSunManager.buildExtendJson(model.getDirection(),
                                    model.getOpenPrice(),
                                    endDateType, takeProfit,
                                    stopLoss, model.getKeYong());
                    String isMod, orderIl;
                    // A new instruction carries the logged-in user id; a modification keeps the
                    // user id stored on the existing instruction.
                    if (isNewOrder()) {
                        isMod = "new";
                        orderIl = MiddlewareProxy.getUserId();
                    } else {
                        isMod = "modify";
                        orderIl = model.getUserId();
                    }
                    // Arguments are positional and go straight into the add or modify JSON
                    // builders. The order id decides which builder submitOrder uses, and the fixed
                    // string values are forwarded unchanged.
                    submitOrder(
                            isMod,
                            model.getOrderId(),
                            orderIl,
                            ZhiYingZhiSunManager.getInstance().getAccountId(),
                            model.getCode(),
                            "102",
                            model.isLongDirection() ? "1" : "0",
                            "1",
                            shareEdit.getText().toString(),
                            "16",
                            "1",
                            "1",
                            conditionJson,
                            "0",
                            endDate,
                            extendedJson);
                }
                break;
            default:
                break;
        }
    }

    private void logSaveClick() {
        PageStatistics.reportPage("baocun", true);
    }

    /**
     * Checks run in order, and the first failure shows one toast and returns false: a usable model
     * with a computed maximum, a non-empty hand count, a hand count of at least one, at least one
     * price, then each price on the correct side of the open price.
     */
    private boolean validateInput() {
        // A negative maximum means no holdings reply has produced a limit yet. If that query
        // failed, its stored server message is shown instead of the generic data error.
        if (model == null || model.getMaxVolume() < 0) {
            if (errorMessage != null) {
                ToastUtils.show(errorMessage);
            } else {
                ToastUtils.show(
                        getResources().getString(R.string.lj_zhiyingzhisun_data_error));
            }
            return false;
        }

        if (TextUtils.isEmpty(shareEdit.getText())) {
            ToastUtils.show(getContext(),
                    getResources()
                            .getString(R.string.lj_first_input_shoushu_tip));
            return false;
        }
        String shareString = shareEdit.getText().toString();
        // Text that does not parse as an int, such as "1.5" or a number beyond int range, leaves
        // the count at 0, and the minimum-count check below reports it.
        int shareFromTextView = 0;
        try {
            shareFromTextView = Integer.parseInt(shareString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (shareFromTextView < 1) {
            ToastUtils.show(getContext(),
                    getResources()
                            .getString(R.string.lj_first_input_shoushu_min_tip));
            return false;
        }
        if (TextUtils.isEmpty(takeProfitEdit.getText()) && TextUtils
                .isEmpty(stopLossEdit.getText())) {
            ToastUtils.show(getContext(),
                    getResources()
                            .getString(R.string.lj_first_input_oneof_zhiyingjia_zhisunjia));
            return false;
        }
        String openingPriceString = getKaiCangJunJia();
        String takeProfitPrice = takeProfitEdit.getText().toString();
        String stopLossPrice = stopLossEdit.getText().toString();
        // Prices equal to the open price are rejected: a long target must be strictly above it and
        // a short target strictly below. When isNumerical rejects either string, for example an
        // empty price field, the comparison is skipped.
        if (HexinUtils.isNumerical(takeProfitPrice, openingPriceString)) {
            double tempTakeProfit = Double.parseDouble(takeProfitPrice);
            double tempOpeningPrice = Double.parseDouble(openingPriceString);
            if (isLongPosition()) {
                if (tempTakeProfit <= tempOpeningPrice) {
                    String tip = String
                            .format(getResources()
                                            .getString(R.string.lj_zhiying_dayu_tip),
                                    openingPriceString);
                    ToastUtils.show(getContext(), tip);
                    return false;
                }
            } else {
                if (tempTakeProfit >= tempOpeningPrice) {
                    String tip = String
                            .format(getResources()
                                            .getString(R.string.lj_zhiying_xiaoyu_tip),
                                    openingPriceString);
                    ToastUtils.show(getContext(), tip);
                    return false;
                }
            }
        }
        // Stops mirror the targets: a long stop must be strictly below the open price and a short
        // stop strictly above, with the same skip for non-numeric values.
        if (HexinUtils.isNumerical(stopLossPrice, openingPriceString)) {
            double tempStopLoss = Double.parseDouble(stopLossPrice);
            double tempOpeningPrice = Double.parseDouble(openingPriceString);
            if (isLongPosition()) {
                if (tempStopLoss >= tempOpeningPrice) {
                    String tip = String
                            .format(getResources()
                                            .getString(R.string.lj_zhisun_xiaoyu_tip),
                                    openingPriceString);
                    ToastUtils.show(getContext(), tip);
                    return false;
                }
            } else {
                if (tempStopLoss <= tempOpeningPrice) {
                    String tip = String
                            .format(getResources()
                                            .getString(R.string.lj_zhisun_dayu_tip),
                                    openingPriceString);
                    ToastUtils.show(getContext(), tip);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackground() {
        // Dropping the manager makes setupKeyboard build and register a new one when the page
        // returns.
        keyboard = null;
    }

    @Override
    public void onForeground() {
        // Runs on each return to the page: keyboard registration, the holdings query that also
        // yields the open price and available volume, and the instruction query used to reserve
        // hands. It then re-enables save regardless of any earlier save state.
        setupKeyboard();
        queryOrderList();
        queryZhiYingZhiSun();
        setSavePending(false);
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {
        // Releases the registry entries of this view and both network clients; either client is
        // still null if it was never created.
        InstanceRegistry.removeInstance(this);
        InstanceRegistry.removeInstance(saveClient);
        InstanceRegistry.removeInstance(queryClient);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param == null) {
            return;
        }
        Object value = param.getValue();
        // Only a ConditionOrder value is accepted; any other value leaves the form unchanged. The
        // model is assigned before any field is set because the hand-count watcher, triggered by
        // setText below, reads it.
        if (value instanceof ConditionOrder) {
            this.model = (ConditionOrder) value;
            Logger.debug("ZhiYingZhiSunSetting", "zyzsModel=" + model);
            metalNameView.setText(model.getName());
            metalCodeView.setText(model.getCode());
            directionView.setText(model.getDirection() + orderUnit);
            directionView.setTextColor(directionColor(model.getDirection()));
            // A holding count of 0 clears the field rather than showing "0", so validation then
            // asks for a count.
            shareEdit.setText(
                    model.getHoldingCount() == 0 ? null : model.getHoldingCount() + "");
            takeProfitEdit.setText(model.getTakeProfitPrice());
            stopLossEdit.setText(model.getStopLossPrice());
            // A duration of 1 selects the current trading day and 7 selects the seven-day option;
            // any other value keeps the current radio state.
            int endDate = model.getDuration();
            if (endDate == 1) {
                currentTradeDayRadio.setChecked(true);
                sevenNatureDayRadio.setChecked(false);
            } else if (endDate == 7) {
                currentTradeDayRadio.setChecked(false);
                sevenNatureDayRadio.setChecked(true);
            }
            // New orders get a server-based default expiry. Existing ones show their stored end
            // date, converted from yyyyMMdd to the picker's yyyy-MM-dd.
            if (isNewOrder()) {
                setDefaultEndTime();
            } else {
                endTimePicker.setTime(model.getEndDate(),
                        "yyyyMMdd",
                        "yyyy-MM-dd");
            }
        }
    }

    /**
     * An order without an id counts as new. This reads model without a null check, so callers need
     * a model to be set.
     */
    private boolean isNewOrder() {
        if (TextUtils.isEmpty(model.getOrderId())) {
            return true;
        }
        return false;
    }

    /**
     * Maps the two direction strings to two distinct colors and anything else to a third, each
     * adjusted by getTransformedColor for the current context.
     */
    private int directionColor(String direction) {
        if ("多".equals(direction)) {
            return HexinUtils.getTransformedColor(-65536, getContext());
        } else if ("空".equals(direction)) {
            return HexinUtils.getTransformedColor(-16711936, getContext());
        }
        return HexinUtils.getTransformedColor(-1, getContext());
    }

    @Override
    public void receive(ResponseData response) {
        if (response instanceof StuffTableStruct) {
            StuffTableStruct table = (StuffTableStruct) response;
            // Values are extracted on the calling thread. Only the first price and its color are
            // shown, and the view update is posted to the main-thread handler.
            final String[] prices = table.getRowStrings(10);
            final int[] colors = table.getRowInts(10);
            //异步更新界面
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If either array is null or empty, the latest-price view keeps its previous
                    // text and color.
                    if (prices != null && prices.length > 0 && colors != null &&
                            colors.length > 0) {
                        latestPriceView.setText(prices[0]);
                        latestPriceView.setTextColor(HexinUtils.getTransformedColor(
                                colors[0], getContext()));
                    }
                }
            });
        }
    }

    public int OnNotifyProcess(String msgParam1) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void unlock() {
    }

    /**
     * Requests the quote for the current contract. Nothing is sent until a model is set and its
     * code maps to a contract with a non-empty type.
     */
    @Override
    public void request() {
        requestStockQuote();
    }

    private void requestStockQuote() {
        if (model == null) {
            return;
        }
        // The contract's getType value is sent as the stock code, in a single "\r\nstockcode="
        // line.
        Transaction.TradeType tradeType =
                GoldContractUtils.getContractsByCode().get(model.getCode());
        if (tradeType == null) {
            return;
        }
        String stockCode = tradeType.getType();
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        String content = "\r\nstockcode=" + stockCode;
        MiddlewareProxy.request(2205, 1260, InstanceRegistry.acquireInstanceId(this), content);
    }

    /**
     * Parameter names mirror the builders' slots: content9 is the order id, and content11 is
     * filled in here from the latest trading account. Without an account nothing is sent, and the
     * button stays clickable.
     */
    private void submitOrder(String isMod, String content9, String content10, String content12,
            String content13, String content14, String content15, String content16,
            String content17, String content18, String content19, String content20,
            JSONObject content21, String content22, String content24, String content25) {
        WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLatestAccount();
        if (weituoAccount == null) {
            return;
        }
        // The branch id falls back to the session's qsId when it is empty. If both are missing,
        // obs stays empty or null and is passed on as it is.
        String obs = weituoAccount.getBranchId();
        if (TextUtils.isEmpty(obs)) {
            AccountGroup group = weituoAccount.getSession();
            if (group != null) {
                obs = group.qsId;
            }
        }
        String content11 = weituoAccount.getAccount();
        String jsonContent;
        // An empty order id selects the add builder and anything else the modify builder, the same
        // test that isNewOrder applies in onClick.
        if (TextUtils.isEmpty(content9)) {
            jsonContent = ZhiYingZhiSunManager.buildAddInstructionJson(isMod, content10, content11,
                    content12, content13, content14, content15, content16, content17, content18,
                    content19, content20, content21, content22, content24, content25, obs);
        } else {
            jsonContent = ZhiYingZhiSunManager.buildModifyInstructionJson(isMod, content9,
                    content10, content11, content12, content13, content14, content15, content16,
                    content17, content18, content19, content20, content21, content22, content24,
                    content25, obs);
        }
        // A null payload aborts before the button is disabled, so no timeout is queued.
        if (jsonContent == null) {
            return;
        }
        // The JSON is wrapped in a three-line request text that names the host, carries the
        // payload as Url and marks the call as post.
        String jsonRequestContent = "Host=quant_instruction" + "\r\nUrl=" + jsonContent + "\r\nflag=post";
        if (null == saveClient) {
            saveClient = new ZhiYingZhiSunSaveClient();
        }
        // Disable save, queue the 3000 ms timeout as what 2, then send. If the reply arrives
        // first, handler message 1 re-enables the button and removes the timeout.
        setSavePending(true);
        handler.sendEmptyMessageDelayed(2, 3000);
        saveClient.setContent(jsonRequestContent);
        saveClient.request();
    }

    /**
     * A separate PageComponent with its own instance id for the save request. setContent must be
     * called before request, because request sends whatever content holds.
     */
    private class ZhiYingZhiSunSaveClient implements PageComponent {
        private String content;

        public void setContent(String text) {
            this.content = text;
        }

        @Override
        public void request() {
            // Sends the text stored by the last setContent call, under this client's own instance
            // id.
            MiddlewareProxy.request(4307, 1101, InstanceRegistry.acquireInstanceId(this), content);
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof BinaryResponse) {
                BinaryResponse binaryResponse = (BinaryResponse) data;
                String result = null;
                try {
                    // The payload is decoded as GBK. If that charset were unavailable, result
                    // would stay null and would still be passed to parseResponse.
                    result = new String(binaryResponse.getPayload(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.debug("ZhiYingZhiSunSetting",
                        "SaveZhiYingZhiSunNetWorkClient, receive(), result=" + result);
                QueryResult queryResult = ZhiYingZhiSunManager.parseResponse(result);
                // The parsed result travels to the main thread as message 1, where the button is
                // re-enabled and a success or failure toast is shown.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = queryResult;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Only clickability changes; the enabled state of the button is untouched.
     */
    private void setSavePending(
            boolean pending) {
        saveButton.setClickable(!pending);
    }

    /**
     * After a successful save, fires an EventActionWithParam built from fixed ids through
     * MiddlewareProxy.executorAction.
     */
    private void refreshAfterSave() {
        MiddlewareProxy.executorAction(
                new EventActionWithParam(1, 4302,
                        4303));
    }

    /**
     * The stored error is cleared before each query, so validateInput does not show a message left
     * from an earlier failure.
     */
    private void queryOrderList() {
        if (null == queryClient) {
            queryClient = new ZhiYingZhiSunQueryClient();
        }
        errorMessage = null;
        queryClient.request();
    }

    /**
     * Fetches the holdings table with an empty request body. A table reply refreshes prices and
     * volumes; a message reply is handled as an error.
     */
    private class ZhiYingZhiSunQueryClient implements PageComponent {

        @Override
        public void request() {
            MiddlewareProxy
                    .request(11606, 22309, InstanceRegistry.acquireInstanceId(this), "");
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof StuffTableStruct) {
                // A null list from HoldingDataUtils ends handling with no change to the view.
                final List<PositionListModel> holdings = HoldingDataUtils.buildHoldingList(data);
                if (holdings == null) {
                    return;
                }
                // On the main thread the list is copied into priceList, the open price is applied
                // before the volumes are recalculated, and the holdings are also passed to
                // GoldContractUtils.updateRuntimeData.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        priceList.clear();
                        priceList.addAll(holdings);
                        updatePriceFromList();
                        updateShareFromPositions();
                        GoldContractUtils.updateRuntimeData(holdings);
                    }
                });
            } else if (data instanceof MessageResponse) {
                handleRequestError((MessageResponse) data);
            }
        }
    }

    /**
     * Runs on the main thread through the handler. Text type 3000 leads to the unopened-account
     * page through MiddlewareProxy; any other message is stored as errorMessage for validateInput
     * and shown as a toast.
     */
    private void handleRequestError(final MessageResponse response) {
        if (response == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.getTextType() == 3000) {
                    MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                } else {
                    String msg = response.getContent();
                    errorMessage = msg;
                    ToastUtils.show(msg);
                }
            }
        });
    }

    /**
     * Asks ZhiYingZhiSunManager for all instructions. A null list is ignored, finished
     * instructions are dropped, and the rest replace positionList on the main thread before the
     * maximum hand count is recalculated.
     */
    public void queryZhiYingZhiSun() {
        ZhiYingZhiSunManager.getInstance()
                .queryInstructions(new InstructionListCallback() {
                    @Override
                    public void onInstructionList(ArrayList<ConditionOrder> list) {
                        if (list == null) {
                            return;
                        }
                        final ArrayList<ConditionOrder> filtered =
                                new ArrayList<>();
                        // Filtering happens before posting, so the main thread only copies the
                        // finished list.
                        for (int i = 0; i < list.size(); i++) {
                            ConditionOrder model = list.get(i);
                            if (!model.isFinished()) {
                                filtered.add(model);
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                positionList.clear();
                                positionList.addAll(filtered);
                                // The two queries answer independently, and each reply
                                // recalculates with whatever the other list holds at that moment,
                                // so the limit is complete only after both have arrived.
                                updateShareFromPositions();
                            }
                        });
                    }
                });
    }

    /**
     * Compares code and direction against the model. The model must be non-null, which
     * updateShareFromPositions checks before calling.
     */
    private boolean isSameStock(ConditionOrder other) {
        if (other == null) {
            return false;
        }
        String otherCode = other.getCode();
        String otherDirection = other.getDirection();
        if (otherCode != null && otherCode.equals(model.getCode()) &&
                otherDirection != null &&
                otherDirection.equals(model.getDirection())) {
            return true;
        }
        return false;
    }

    /**
     * Applies the open average price of the first holding that
     * ZhiYingZhiSunManager.matchesInstruction pairs with the model, then redraws both tips against
     * it. Without a match the open price stays as loaded.
     */
    private void updatePriceFromList() {
        if (priceList == null || model == null) {
            return;
        }
        for (PositionListModel holding : priceList) {
            if (ZhiYingZhiSunManager.matchesInstruction(holding, model)) {
                model.setKaiCangJunJia(holding.getOpenAvgPrice());
                openPriceView.setText(holding.getOpenAvgPrice());
                updateTakeProfitTip(getZhiYingJiaText());
                updateStopLossTip(getZhiSunJiaText());
                break;
            }
        }
    }

    /**
     * Derives the maximum hand count for this instruction from the first matching holding minus
     * the hands of other effective instructions, stores it on the model and displays it.
     */
    private void updateShareFromPositions() {
        if (priceList == null || positionList == null || model == null) {
            return;
        }
        for (PositionListModel holding : priceList) {
            if (ZhiYingZhiSunManager.matchesInstruction(holding, model)) {
                // The available volume and open price are stored on the model even when the volume
                // text does not parse.
                String availableString = holding.getAvailableVolumeText();
                model.setKeYong(holding.getAvailableVolumeText());
                model.setKaiCangJunJia(holding.getOpenAvgPrice());
                // -1 marks an unparseable volume. The whole limit block is then skipped, and the
                // previous maximum stays in place.
                int shareFromServer = -1;
                try {
                    shareFromServer = Integer.parseInt(availableString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int maxVolume = shareFromServer;
                if (maxVolume != -1) {
                    // 扣除同一合约同方向其他有效指令已占用的手数
                    if (TextUtils.isEmpty(model.getOrderId())) {
                        // Example: an available volume of 10 and two effective instructions with
                        // the same code and direction holding 3 and 4 hands leave 3. For a new
                        // order every such instruction counts; when editing, the instruction with
                        // the model's own order id is skipped so that its hands are not reserved
                        // twice.
                        for (ConditionOrder position : positionList) {
                            if (isSameStock(position) && position.isEffective()) {
                                maxVolume = maxVolume - position.getHoldingCount();
                            }
                        }
                    } else {
                        for (ConditionOrder position : positionList) {
                            if (isSameStock(position) && position.isEffective() &&
                                    !model.getOrderId().equals(position.getOrderId())) {
                                maxVolume = maxVolume - position.getHoldingCount();
                            }
                        }
                    }
                    // Reservations can exceed the available volume, so the limit is floored at 0.
                    if (maxVolume < 0) {
                        maxVolume = 0;
                    }
                    model.setMaxVolume(maxVolume);
                    maxVolumeView.setText(maxVolume + shareUnit);
                    shareTipView.setText(
                            String.format(getResources().getString(R.string.lj_shoushu_tip),
                                    maxVolume + ""));
                    // Compares against the model's loaded count, not the current field text. If
                    // the loaded count is above the new limit, the field is lowered to the limit,
                    // which also fires the hand-count watcher.
                    int share = model.getHoldingCount();
                    if (maxVolume < share) {
                        shareEdit.setText(maxVolume + "");
                    }
                }
                break;
            }
        }
    }

    /**
     * An existing manager with all listeners is kept. Otherwise a new one is built with the hand
     * field and both price fields as targets, plus a panel listener and a focus listener, and is
     * registered with the current page.
     */
    private void setupKeyboard() {
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }

        keyboard = new SoftKeyboardManager(getContext());
        EditorTarget shareTarget = new EditorTarget(shareEdit, 3);
        keyboard.addTarget(shareTarget);
        EditorTarget takeProfitTarget = new EditorTarget(takeProfitEdit, 2);
        keyboard.addTarget(takeProfitTarget);
        EditorTarget stopLossTarget = new EditorTarget(stopLossEdit, 2);
        keyboard.addTarget(stopLossTarget);
        ViewLifecycleListener panelListener = new ViewLifecycleListener() {
            private int clickCount = 0;

            @Override
            public void onViewAttached(int where, View view) {
                // A fresh Exception is passed so the log carries the call stack from the moment
                // the panel is attached.
                Logger.error("ZhiYingZhiSunSetting",
                        "onKeyBoardShow(), view=" + view,
                        new Exception());
            }

            @Override
            public void onViewDetached(int where, View view) {
            }
        };
        keyboard.setPanelListener(panelListener);
        InputEventAdapter inputListener = new InputEventAdapter() {

            @Override
            public void onEditorFocusChanged(View view, boolean hasFocus) {
                Logger.info("ZhiYingZhiSunSetting",
                        "onHexinFocusChange(), v=" + view + "  ,hasFocus=" +
                                hasFocus);
                // 未输入手数时，把焦点和键盘转回手数输入框
                if (view == takeProfitEdit) {
                    // While no hand count is entered, the price field gives up focus and hides its
                    // cursor, focus moves to the hand field, and the keyboard is opened there
                    // after 200 ms through the handler. With a count present, the cursor is shown
                    // again.
                    if (hasFocus) {
                        if (TextUtils.isEmpty(shareEdit.getText().toString())) {
                            takeProfitEdit.clearFocus();
                            takeProfitEdit.setCursorVisible(false);
                            shareEdit.requestFocus();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    keyboard.showKeyboardFor(shareEdit);
                                }
                            }, 200);
                            String msg = getResources()
                                    .getString(R.string.lj_first_input_shoushu_tip);
                            ToastUtils.show(getContext(), msg);
                        } else {
                            takeProfitEdit.setCursorVisible(true);
                        }
                    }
                } else if (view == stopLossEdit && hasFocus) {
                    // Same redirection for the stop-loss field, applied only when it gains focus.
                    if (TextUtils.isEmpty(shareEdit.getText().toString())) {
                        stopLossEdit.clearFocus();
                        stopLossEdit.setCursorVisible(false);
                        shareEdit.requestFocus();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                keyboard.showKeyboardFor(shareEdit);
                            }
                        }, 200);
                        String msg = getResources()
                                .getString(R.string.lj_first_input_shoushu_tip);
                        ToastUtils.show(getContext(), msg);
                    } else {
                        stopLossEdit.setCursorVisible(true);
                    }
                }
            }

            @Override
            public void onItemChanged(int where, View view) {
            }
        };
        keyboard.setInputListener(inputListener);
        // Registration with the current page happens on every rebuild, including the one after
        // onBackground cleared the old manager.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    /**
     * Does nothing while the manager is null, for example between onBackground and the next
     * onForeground.
     */
    private void hideKeyboard() {
        if (keyboard != null) {
            keyboard.hideIfShowing();
        }
    }
}
