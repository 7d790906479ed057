package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.allalia.netlib.util.PriceFormat;

import com.calrenor.hexin.android.component.StockWDMMView;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.view.ComponentLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.util.List;

import unnamed.MessageResponse;

/**
 * The order page (tab page 11606 of the trade frame): contract, direction, price and hands with
 * the max hands, the account's funds and risk, the confirm and submit of an order, and the
 * holdings list below. Also holds the trading types shared by the trade pages.
 */
public class Transaction extends LinearLayout implements PageLifecycle, ComponentLifecycle, View.OnClickListener,
        WeiTuoChiCangColumnDragableTable.OnStockSelectListener {

    /**
     * The holdings of the order page while it is shown; the holdings table registers with it and
     * its 加仓/平仓 buttons report to it.
     */
    public static ChiCangPresenter chiCangModel;

    /** Exchange type of each direction: open long, open short, close long, close short. */
    private static final String[] EXCH_TYPES = {"4041", "4042", "4043", "4044"};

    private static final int OPEN_LONG = 0;
    private static final int OPEN_SHORT = 1;
    private static final int CLOSE_LONG = 2;
    private static final int CLOSE_SHORT = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TradeComponent tradeComponent;
    private ChiCangPresenter holdings;
    /** The holdings table below the form; the page hands its lifecycle on to it. */
    private WeiTuoChiCangColumnDragableTable chiCangTable;
    /** The five-level quote of the selected contract. */
    private StockWDMMView wdmmView;
    /** The app's keyboards of the price (metal price, 14) and hands (metal volume, 15) fields. */
    private SoftKeyboardManager keyboard;
    /** Buy 1 and sell 1 as the five-level quote hands them on; null until it does. */
    private String buyPrice;
    private String salePrice;

    private LinearLayout contractLayout;
    private RadioGroup directionGroup;
    private EditText priceEdit;
    private EditText volumeEdit;
    private TextView maxVolumeView;
    private TextView fundsView;
    private TextView riskView;

    private TradeType tradeType;
    private int direction = OPEN_LONG;
    /** Available funds from the funds reply, sent with the max hands lookup. */
    private String availableFunds;
    /** Max hands for the current contract, direction and price; null while unknown. */
    private String maxVolume;

    public Transaction(Context context) {
        super(context);
    }

    public Transaction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contractLayout = (LinearLayout) findViewById(R.id.contractLayout);
        directionGroup = (RadioGroup) findViewById(R.id.directionGroup);
        priceEdit = (EditText) findViewById(R.id.priceEditText);
        volumeEdit = (EditText) findViewById(R.id.volumeEditText);
        maxVolumeView = (TextView) findViewById(R.id.maxVolumeTextView);
        fundsView = (TextView) findViewById(R.id.fundsTextView);
        riskView = (TextView) findViewById(R.id.riskTextView);
        chiCangTable = (WeiTuoChiCangColumnDragableTable) findViewById(R.id.chicangTable);
        wdmmView = (StockWDMMView) findViewById(R.id.wdmmView);
        findViewById(R.id.confirmButton).setOnClickListener(this);
        wdmmView.addStockWDMMSelectChangeListner(new StockWDMMView.StockWDMMSelectChangeListener() {
            @Override
            public void notifyPriceChange(boolean isSyn, String buy, String sale) {
                buyPrice = buy;
                salePrice = sale;
            }
        });
        // a tapped level of the quote gives its price; a level without one ("--") gives none
        wdmmView.setTextFloatingListener(new StockWDMMView.TextFloatingListener() {
            @Override
            public void floatingText(PointF center, PointF offset, String text, int color) {
                if (HexinUtils.isNumerical(text)) {
                    priceEdit.setText(text);
                    priceEdit.setSelection(priceEdit.length());
                }
            }
        });

        for (TradeType type : GoldContractUtils.getContracts()) {
            TextView contractView = (TextView) inflate(getContext(), R.layout.lj_view_transaction_contract, null);
            contractView.setText(type.getName());
            contractView.setTag(type);
            contractView.setOnClickListener(this);
            contractLayout.addView(contractView);
        }
        directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                direction = directionOf(checkedId);
                refreshMaxVolume();
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshMaxVolume();
            }
        });
        selectContract(GoldContractUtils.getContracts().get(0));
    }

    private static int directionOf(int checkedId) {
        if (checkedId == R.id.openShortRadio) {
            return OPEN_SHORT;
        } else if (checkedId == R.id.closeLongRadio) {
            return CLOSE_LONG;
        } else if (checkedId == R.id.closeShortRadio) {
            return CLOSE_SHORT;
        }
        return OPEN_LONG;
    }

    private void selectContract(TradeType type) {
        tradeType = type;
        for (int i = 0; i < contractLayout.getChildCount(); i++) {
            View child = contractLayout.getChildAt(i);
            child.setSelected(child.getTag() == type);
        }
        buyPrice = null;
        salePrice = null;
        wdmmView.setStockInfo(new EQBasicStockInfo(type.getName(), type.getType()));
        wdmmView.clearData();
        wdmmView.request();
        refreshMaxVolume();
    }

    private void selectDirection(int newDirection) {
        int[] radios = {R.id.openLongRadio, R.id.openShortRadio, R.id.closeLongRadio, R.id.closeShortRadio};
        directionGroup.check(radios[newDirection]);
    }

    /**
     * The price field gets the metal price keyboard, whose 对手价 / 排队价 / 最新价 keys fill the
     * price; the hands field the metal volume keyboard.
     */
    private void setupKeyboard() {
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new SoftKeyboardManager(getContext());
        keyboard.addTarget(new SoftKeyboardManager.EditorTarget(priceEdit, 14));
        keyboard.addTarget(new SoftKeyboardManager.EditorTarget(volumeEdit, 15));
        keyboard.setInputListener(new SoftKeyboardManager.InputEventAdapter() {
            @Override
            public void onItemsSelected(int keyCode, View view, int[] keyCodes) {
                if (keyCode == -60009 || keyCode == -60010) {
                    step((EditText) view, keyCode == -60009 ? 1 : -1);
                    return;
                }
                String price = priceOfKey(keyCode);
                if (HexinUtils.isNumerical(price)) {
                    priceEdit.setText(price);
                }
            }

            @Override
            public void onItemChanged(int keyCode, View view) {
                // 下一项 (-101): from the price on to the hands; from the hands the keyboard closes
                if (view == priceEdit) {
                    volumeEdit.requestFocus();
                } else {
                    keyboard.hideIfShowing();
                }
            }
        });
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    /**
     * 对手价 (-60005): the best price of the other side, sell 1 for a buy (open long, close short)
     * and buy 1 for a sell; 排队价 (-60006): the best price of the order's own side; 最新价 (-60007).
     */
    private String priceOfKey(int keyCode) {
        boolean buying = direction == OPEN_LONG || direction == CLOSE_SHORT;
        switch (keyCode) {
            case -60005:
                return buying ? salePrice : buyPrice;
            case -60006:
                return buying ? buyPrice : salePrice;
            case -60007:
                return wdmmView.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX);
            default:
                return null;
        }
    }

    /**
     * + (-60009) and − (-60010): the price by 0.01, the hands by one hand but not below one; a field
     * without a number stays as it is.
     */
    private void step(EditText field, int sign) {
        String text = field.getText().toString().trim();
        if (!HexinUtils.isNumerical(text)) {
            return;
        }
        double value = Double.parseDouble(text);
        field.setText(field == priceEdit ? PriceFormat.formatTwoDecimals(value + sign * 0.01)
                : String.valueOf(Math.max(1, (int) value + sign)));
    }

    /**
     * Opening: the server works out the hands the funds allow at the typed price (22317).
     * Closing: the available hands of the held position on that side.
     */
    private void refreshMaxVolume() {
        showMaxVolume(null);
        if (tradeType == null) {
            return;
        }
        if (direction == CLOSE_LONG || direction == CLOSE_SHORT) {
            showMaxVolume(availableToClose());
            return;
        }
        String price = priceEdit.getText().toString().trim();
        if (tradeComponent == null || TextUtils.isEmpty(price) || TextUtils.isEmpty(availableFunds)) {
            return;
        }
        final TradeType requested = tradeType;
        final int requestedDirection = direction;
        tradeComponent.requestPriceChange(tradeType, price, new TradeComponent.TextCallback() {
            @Override
            public void onText(final String newPrice) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requested == tradeType && requestedDirection == direction) {
                            showMaxVolume(newPrice);
                        }
                    }
                });
            }

            @Override
            public void onResult(MessageResponse msg) {
            }
        }, availableFunds);
    }

    private String availableToClose() {
        if (holdings == null) {
            return null;
        }
        List<PositionListModel> held = holdings.queryHoldingsByCode(tradeType.getCode());
        if (held == null) {
            return null;
        }
        int total = 0;
        for (PositionListModel model : held) {
            boolean side = direction == CLOSE_LONG ? model.isMultiDirection() : model.isEmptyDirection();
            if (side && HexinUtils.isNumerical(model.getAvailableVolumeText())) {
                total += (int) Double.parseDouble(model.getAvailableVolumeText());
            }
        }
        return String.valueOf(total);
    }

    private void showMaxVolume(String volume) {
        maxVolume = volume;
        int format = direction == CLOSE_LONG || direction == CLOSE_SHORT
                ? R.string.lj_wt_order_max_close : R.string.lj_wt_order_max_open;
        maxVolumeView.setText(getResources().getString(format, volume == null ? "--" : volume));
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof TradeType) {
            selectContract((TradeType) v.getTag());
        } else if (v.getId() == R.id.confirmButton) {
            confirmOrder();
        }
    }

    /**
     * Checks the price and hands, then asks for the confirm text of the order (3137).
     */
    private void confirmOrder() {
        String price = priceEdit.getText().toString().trim();
        String volume = volumeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            ToastUtils.show(getContext(), getResources().getString(R.string.lj_wt_input_price_tip));
            return;
        }
        if (TextUtils.isEmpty(volume)) {
            ToastUtils.show(getContext(), getResources().getString(R.string.lj_first_input_shoushu_tip));
            return;
        }
        if (HexinUtils.isNumerical(volume) && HexinUtils.isNumerical(maxVolume)
                && Double.parseDouble(volume) > Double.parseDouble(maxVolume)) {
            ToastUtils.show(getContext(), getResources().getString(R.string.lj_input_shoushu_tip, maxVolume));
            return;
        }
        tradeComponent.requestFiveFields(new TradeComponent.FiveFieldParams(tradeType.getCode(),
                EXCH_TYPES[direction], price, volume, tradeType.getName()), orderListener);
    }

    /**
     * The confirm text (3137) asks before the order is sent; the reply to the order (3139
     * submitted, 3140 refused) is shown and the funds and holdings are asked again.
     */
    private final QueryListenerHolder.ResultListener orderListener = new QueryListenerHolder.ResultListener() {
        @Override
        public void onResult(final MessageResponse msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (msg.getId() == 3137) {
                        showConfirmDialog(msg);
                    } else {
                        showMessage(msg.getTitle(), msg.getContent());
                        if (msg.getId() == 3139) {
                            volumeEdit.setText("");
                            requestAccountData();
                        }
                    }
                }
            });
        }
    };

    private void showConfirmDialog(MessageResponse msg) {
        final CustomDialog dialog = DialogFactory.createConfirmDialog(getContext(), msg.getTitle(), msg.getContent(),
                getResources().getString(R.string.lj_button_cancel), getResources().getString(R.string.lj_button_ok));
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GoldContractUtils.setOperationTag(direction < CLOSE_LONG ? direction + 1 : 3, 0,
                        (TextView) contractLayout.findViewWithTag(tradeType));
                tradeComponent.requestSimple(orderListener);
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showMessage(String title, String content) {
        final CustomDialog dialog = DialogFactory.createPromptDialog(getContext(),
                TextUtils.isEmpty(title) ? getResources().getString(R.string.lj_notice) : title, content,
                getResources().getString(R.string.lj_button_ok));
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Funds (22315), which the max hands lookup needs, the risk (22322) and the holdings.
     */
    private void requestAccountData() {
        tradeComponent.requestTransactionInfo(new TradeComponent.TransactionCallback() {
            @Override
            public void onTransactionInfo(final PriceWarning priceWarning) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        availableFunds = HexinUtils.isNumerical(priceWarning.highPrice) ? priceWarning.highPrice : null;
                        fundsView.setText(getResources().getString(R.string.lj_wt_order_funds, priceWarning.highPrice));
                        refreshMaxVolume();
                    }
                });
            }

            @Override
            public void onResult(MessageResponse msg) {
            }
        });
        tradeComponent.requestStringResult(new TradeComponent.StringCallback() {
            @Override
            public void onText(final String fieldText) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        riskView.setText(getResources().getString(R.string.lj_wt_order_risk,
                                TextUtils.isEmpty(fieldText) ? "--" : fieldText));
                    }
                });
            }

            @Override
            public void onResult(MessageResponse msg) {
            }
        });
        if (holdings != null) {
            holdings.queryHoldings();
        }
    }

    @Override
    public void onForeground() {
        if (tradeComponent == null) {
            boolean http = GoldContractUtils.isAccountType("8888");
            tradeComponent = http ? new TradeComponentImpl() : new TradeRequestComponent();
            holdings = http ? new PositionTableLoader(handler) : new PositionListComponent(handler);
            holdings.setColumnListener(functionClickListener);
            holdings.addCallback(this);
        }
        chiCangModel = holdings;
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        for (int id : new int[] {R.id.openLongRadio, R.id.openShortRadio, R.id.closeLongRadio, R.id.closeShortRadio, R.id.priceEditText, R.id.volumeEditText}) {
            ((TextView) findViewById(id)).setTextColor(ThemeManager.getColor(getContext(), R.color.lj_text_dark_color));
            ((TextView) findViewById(id)).setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_hint_color));
        }
        for (TextView info : new TextView[] {maxVolumeView, fundsView, riskView}) {
            info.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_aaaaaa));
        }
        chiCangTable.onForeground();
        wdmmView.request();
        requestAccountData();
        setupKeyboard();
    }

    @Override
    public void onBackground() {
        chiCangTable.onBackground();
        wdmmView.requestStopRealTimeData();
    }

    @Override
    public void onRemove() {
        chiCangTable.onRemove();
        wdmmView.onRemove();
        if (tradeComponent != null) {
            tradeComponent.release();
        }
        if (holdings != null) {
            holdings.release();
            if (chiCangModel == holdings) {
                chiCangModel = null;
            }
        }
    }

    @Override
    public void onAttachToRootPage(WtTabContent rootPage) {
        chiCangTable.onAttachToRootPage(rootPage);
    }

    @Override
    public void onRefreshData() {
        if (tradeComponent != null) {
            requestAccountData();
        }
        chiCangTable.onRefreshData();
    }

    @Override
    public void lock() {
        chiCangTable.lock();
    }

    @Override
    public void unlock() {
        chiCangTable.unlock();
    }

    @Override
    public void onActivity() {
        chiCangTable.onActivity();
    }

    @Override
    public void onPageFinishInflate() {
        chiCangTable.onPageFinishInflate();
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        chiCangTable.parseRuntimeParam(param);
    }

    /**
     * 加仓/平仓 of a holdings row: the row's contract and side go into the form, 加仓 as an open
     * order on that side, 平仓 as a close of that side with the available hands.
     */
    private final WeiTuoChiCangColumnDragableTable.OnFunctionClickListener functionClickListener =
            new WeiTuoChiCangColumnDragableTable.OnFunctionClickListener() {
                @Override
                public void onFunctionClick(int type, Object object) {
                    if (!(object instanceof PositionListModel)) {
                        return;
                    }
                    PositionListModel model = (PositionListModel) object;
                    TradeType contract = GoldContractUtils.getContractByCode(model.getCode());
                    if (contract == null) {
                        return;
                    }
                    selectContract(contract);
                    boolean isLong = model.isMultiDirection();
                    if (type == WeiTuoChiCangColumnDragableTable.FUNC_POS_PING) {
                        selectDirection(isLong ? CLOSE_LONG : CLOSE_SHORT);
                        volumeEdit.setText(model.getAvailableVolumeText());
                        volumeEdit.setSelection(volumeEdit.length());
                    } else {
                        selectDirection(isLong ? OPEN_LONG : OPEN_SHORT);
                    }
                }
            };

    /** A tapped holdings row selects its contract. */
    @Override
    public void notifySelectStock(PositionListModel listModel, boolean fromClick) {
        TradeType contract = GoldContractUtils.getContractByCode(listModel.getCode());
        if (contract != null) {
            selectContract(contract);
        }
    }

    /**
     * The account's funds as the order page shows them: equity in latestPrice and stockCode,
     * available funds in highPrice and lowPrice, the usage ratio or remarks in remark.
     */
    public static class PriceWarning {
        public String latestPrice;
        public String stockCode;
        public String highPrice;
        public String lowPrice;
        public String remark;
    }

    /** Counts down once when the five-level quote's first answer arrives (StockWDMMView). */
    public interface CountDownWaiter {
        void countDownOnce();
    }

    /**
     * One tradable contract: Chinese name, contract code as the trading server knows it (e.g.
     * "Au(T+D)"), quote code (e.g. "AUTD"), trade unit and the factor from price to unit.
     */
    public static class TradeType {
        private final String name;
        private final String code;
        private final String type;
        private final int index;
        private final float ratio;

        public TradeType(String name, String code, String type, int index, float ratio) {
            this.name = name;
            this.code = code;
            this.type = type;
            this.index = index;
            this.ratio = ratio;
        }

        /** A contract known by its code alone (e.g. "Au(T+D)", as the order tables show it). */
        public TradeType(String code) {
            this(null, code, null, 0, 0);
        }

        public String getName() {
            return name;
        }

        /** 行情代码, e.g. "AUTD" */
        public String getType() {
            return type;
        }

        /** 合约代码, e.g. "Au(T+D)" */
        public String getCode() {
            return code;
        }

        /** 交易单位 */
        public int getIndex() {
            return index;
        }

        /** Price to unit factor: 1 for gold (per gram), 0.001 for silver (per kilogram). */
        public float getRatio() {
            return ratio;
        }
    }
}
