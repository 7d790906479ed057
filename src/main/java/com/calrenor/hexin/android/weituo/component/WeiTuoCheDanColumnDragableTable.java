/*
 * Shows an order list as a themed table with a button on each row, and runs the
 * request-and-confirm flow around it. A requester chosen at construction fetches rows, and receive
 * copies the response columns listed in COLUMN_IDS into a string matrix. It wraps that matrix in a
 * ColumnTableModel and hands it through a main-looper Handler, which installs a new CheDanAdapter
 * and shows or hides the no-data tip. Tapping an enabled row button records the row's contract and
 * direction and sends a request built from that row. Message responses come back through receive,
 * where the code picks a confirm dialog, a result dialog, a plain tip or the account-opening page.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.hangqing.AutoAdaptContentTextView;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ComponentLifecycle;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * The header, list and no-data tip come from inflated XML, so the view fields exist only after
 * onFinishInflate. The container's lifecycle callbacks drive theming, loading and releasing the
 * requester.
 */
public class WeiTuoCheDanColumnDragableTable extends LinearLayout implements PageComponent, ComponentContainer, ComponentLifecycle {

    private static final String TAG = "WeiTuoCheDanColumnDragableTable";
    /**
     * Set by onAttachToRootPage and null until then; showResultDialog checks it before asking the
     * root page to refresh.
     */
    private WtTabContent tabContent;
    /**
     * Holds only the dialog from showTipsDialog, so a new tip can close the one still showing; the
     * other dialogs are local to their runnables.
     */
    private Dialog dialog;
    /**
     * Stays 0 until a row is tapped. updateContractInfo sets 1 for 开 with 多, 2 for 开 with 空 and 3
     * for 平, and reportOperation reads it on code 3143.
     */
    private int directionType = 0;
    /**
     * Column 8 of the last tapped enabled row; reportOperation looks it up among the contracts.
     */
    private String contractName;
    /**
     * Field ids read from the response; each id's array index is its column in the value matrix.
     * Index 0 is the name, 1 the time, 2 the price, 3 the status text, 4 a "back/weituo" pair, 5
     * the back status, 6 a value that must be numeric before a request is sent, 7 the "1" flag
     * that enables the button and 8 the contract name. Indexes 0 and 8 share id 2102, so the name
     * is copied twice.
     */
    private static final int[] COLUMN_IDS = new int[] {2102, 2140, 2110, 4056, 3000, 4059, 2945, 3001, 2102};
    /**
     * Field id whose numeric value becomes the model's left fixed column count.
     */
    private static final int COL_ID_ZHUI_CANCEL = 34056;
    private WeituoShowInfoListView listView;
    private TextView typeTimeText;
    private TextView priceDirectionText;
    private TextView backOrderText;
    private TextView statusText;
    private RelativeLayout firstHeader;               /*首行的表头*/
    private RelativeLayout headerLayout;            /*标题所在的布局*/
    private RelativeLayout firstHeaderChengjiao;
    private View topDivider;                      /*标题和listView之间的分割线*/
    private TextView operationText;
    private TextView noDataText;
    private ColumnTableModel model;
    private CheDanAdapter adapter;
    /**
     * One holder shared by getView and updateStatusStyle. It always points at the row being bound,
     * so updateStatusStyle is valid only inside getView after the holder is assigned.
     */
    private CheDanAdapter.CheDanViewHolder holder;
    /**
     * Chosen once per instance in createRequester; every load, confirm and row request goes
     * through it.
     */
    private QuoteQueryComponent requester;
    private long lastRequestTime = 0;
    private final long timeoutMillis = 3000;

    /**
     * Tag that marks the model hand-off message, so the handler ignores any other message.
     */
    private final int messageWhat = 10001;
    /**
     * Runs on the main looper because receive may run on the executor thread used by
     * onComponentContainerForeground, and views may only be touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == messageWhat){
                if(msg.obj instanceof ColumnTableModel){
                    model = (ColumnTableModel) msg.obj;
                    // Builds a fresh adapter for each response instead of updating the old one, so
                    // the list always shows exactly the latest model.
                    adapter = new CheDanAdapter(getContext(), model);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // An empty response shows the same tip that bindViews shows before any data
                    // arrives.
                    if(model.getRowCount() < 1){
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(getNoDataTipStr());
                    }else{
                        noDataText.setVisibility(View.GONE);
                    }
                }
            }
        };
    };


    public WeiTuoCheDanColumnDragableTable(Context context) {
        super(context);
        // Selects the requester at once, so request, refreshRequest and onComponentContainerRemove
        // can use it before inflation finishes.
        initRequester();									//创建请求数据的对象
    }

    public WeiTuoCheDanColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRequester();									//创建请求数据的对象
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before setHeaderLabels writes to them.
        bindViews();
        setHeaderLabels();
    }

    private void setHeaderLabels() {
        typeTimeText.setText(R.string.lj_weituo_type_time);                     /*类型时间*/
        priceDirectionText.setText(R.string.lj_weituo_price_direction);             /*价格方向*/
        backOrderText.setText(R.string.lj_weituo_back_trust_order);                     /*回报委托*/
        statusText.setText(R.string.lj_weituo_status);                     /*状态*/
        operationText.setText(R.string.lj_weituo_operation1);             /*操作*/
    }

    /**
     * Looks up every view; a missing id would leave a null field and fail on first use.
     */
    private void bindViews() {
        listView = (WeituoShowInfoListView) findViewById(R.id.dragable_listview);
        typeTimeText = (TextView) findViewById(R.id.tv_type_time);
        priceDirectionText = (TextView) findViewById(R.id.tv_price_direction);
        backOrderText = (TextView) findViewById(R.id.tv_back_trust_order);
        statusText = (TextView) findViewById(R.id.tv_status);
        firstHeader = (RelativeLayout) findViewById(R.id.layout_first_header);
        firstHeaderChengjiao = (RelativeLayout) findViewById(R.id.layout_first_header_chengjiao);
        // Needs both header layouts found just above; it shows the plain header and hides the
        // deal-style one.
        showDefaultHeader();
        topDivider = findViewById(R.id.top_divider);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        operationText = (TextView) findViewById(R.id.tv_operation);


        noDataText = (TextView) findViewById(R.id.nodata_tips);
        noDataText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_888888));
        // Before any response the model is null, so the tip shows right after inflation.
        if (model == null) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getNoDataTipStr());
        }
    }

    /**
     * Reapplies theme colours; called on foreground and on background so a theme switch shows once
     * the page becomes visible again.
     */
    protected void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
        typeTimeText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        priceDirectionText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        backOrderText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        statusText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        operationText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        headerLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_1b1b1e));
    }


    /**
     * 初始化请求对象
     */
    private void initRequester(){
        createRequester();
    }

    /**
     * 按账户类型选择请求对象
     */
    private void createRequester(){
        // Accounts of type "8888" get CancelOrderComponent and all others QuoteComponent; both are
        // used only through QuoteQueryComponent.
        if (GoldContractUtils.isAccountType("8888")) {
            requester = new CancelOrderComponent();
        } else {
            requester = new QuoteComponent();
        }
    }

    /**
     * 获取没有数据的时候提示的字符串
     */
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.lj_weituo_list_no_data_tip);
    }


    /**
     * Binds one row of the model's string matrix per list item; column meanings follow COLUMN_IDS.
     */
    public class CheDanAdapter extends BaseAdapter {
        private ColumnTableModel model;

        public CheDanAdapter(Context context, ColumnTableModel model) {
            // A null model stays null, so getCount returns 0 and getView binds no text.
            if (model != null) {
                this.model = model;
            }
        }

        @Override
        public int getCount() {
            return this.model == null ? 0 : model.getRowCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the matrix by position, so the item and id are not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates the row once and caches its views in the tag; recycled rows reuse the
                // cached holder.
                holder = new CheDanViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lj_weituo_chedan_list_item, null);
                holder.nameText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_name);
                holder.timeText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_time);
                holder.priceText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_price);
                holder.statusText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_status);
                holder.backText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_back);
                holder.weituoText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_weituo);
                holder.backStatusText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chedan_backstatus);
                holder.backButton = (Button) convertView.findViewById(R.id.btn_back_order);

                convertView.setTag(holder);
            } else {
                holder = (CheDanViewHolder) convertView.getTag();
            }

            // Alternates row colours: even positions (0, 2, …) get the f5f5f5 shade and odd ones
            // the f2f2f2 shade.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_242428));
            } else {
                convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f2f2f2_212125));
            }
            if (model != null) {
                final String[][] values = model.getValues();

                String name = values[position][0];
                holder.nameText.setText(name);
                holder.nameText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_textcolor_dark_000000_dddddd));

                holder.timeText.setText( values[position][1]);
                holder.timeText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

                holder.priceText.setText(values[position][2]);
                holder.priceText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_textcolor_dark_000000_dddddd));

                // Colours the status text and the button from column 3 and flag column 7 before
                // the text is set; this works because holder already points at this row.
                updateStatusStyle(values[position][3], values[position][7]);
                holder.statusText.setText(values[position][3]);
                // Column 4 holds two counts split on "/": "2/5" shows "2手" in the back field and
                // "5手" in the weituo field.
                String back = values[position][4].split("/")[0];
                String weituo = values[position][4].split("/")[1];

                holder.backText.setText(back + "手");
                holder.backText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_textcolor_dark_000000_dddddd));
                holder.weituoText.setText(weituo + "手");
                holder.weituoText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

                holder.backStatusText.setText(values[position][5]);
                holder.backStatusText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_textcolor_dark_000000_dddddd));

                // A new listener is set on each bind so a recycled button captures this row's
                // position and matrix, not an earlier row's.
                holder.backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows whose flag column 7 is "1" react; the same flag gives the
                        // button its brown style.
                        if("1".equals(values[position][7])){
                            // Passes columns 7, 3, 6, 8 and 4 in the order updateContractInfo
                            // expects: flag, status text, numeric value, contract name, count
                            // pair.
                            updateContractInfo(values[position][7], values[position][3], values[position][6], values[position][8], values[position][4]);
                        }
                    }
                });
            }
            return convertView;
        }


        /**
         * "开空" gets the 009234 colour, "开多" the EB0A34 colour and anything else grey. Separately,
         * flag "1" gets the brown button and any other value the white one.
         */
        public void updateStatusStyle(String text, String flag) {
            if ("开空".equals(text)) {
                holder.statusText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_009234_00AB3F));
            } else if ("开多".equals(text)) {
                holder.statusText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_EB0A34_FF220B));
            } else {
                holder.statusText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
            }

            if ("1".equals(flag)) {
                holder.backButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_back_order_bg_brown));
                holder.backButton.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_333333));
            } else {
                holder.backButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_back_order_bg_white));
                holder.backButton.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_666666));
            }
        }

        /**
         * Caches the row's views so getView does not repeat findViewById on recycled rows.
         */
        public class CheDanViewHolder {
            AutoAdaptContentTextView nameText;
            AutoAdaptContentTextView timeText;
            AutoAdaptContentTextView priceText;
            AutoAdaptContentTextView statusText;
            AutoAdaptContentTextView backText;
            AutoAdaptContentTextView weituoText;
            AutoAdaptContentTextView backStatusText;
            Button backButton;
        }
    }

    /**
     * Gated entry point; onRefreshData and onComponentContainerForeground's executor task call
     * refreshRequest directly.
     */
    @Override
    public void request() {
        if (!canRequest()) {                    /*是否能够请求 数据*/
            return;
        }
        refreshRequest();
    }

    /**
     * 返回是否能够请求数据
     *
     * @return true表示 能够请求数据
     */
    protected boolean canRequest() {
        // A temporary user never loads. A user without an account is sent to the account-opening
        // page, and nothing loads.
        if (MiddlewareProxy.isUserInfoTemp()) {
            return false;
        }
        if (WeituoAccountManager.getInstance().getLatestAccount() == null) { /*用户还未开户 需要跳转到开户页面*/
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return false;
        }
        return true;
    }

    /**
     * Both callback overloads feed receive, which tells a table from a message by its runtime
     * type.
     */
    public void refreshRequest() {
        requester.requestDetail(new QuoteQueryComponent.QuoteCallback() {
            @Override
            public void onResult(StuffTableStruct result) {
                receive(result);
            }

            @Override
            public void onResult(MessageResponse msg) {
                receive(msg);
            }
        });
    }


    @Override
    public void receive(ResponseData resp) {
        if (resp instanceof StuffTableStruct) {
            StuffTableStruct chedanTable = (StuffTableStruct) resp;

            // The matrix uses the response's row count; the model's column count is also taken
            // from the response, while the matrix is always nine columns wide.
            final int rowCount = chedanTable.getRowCount();
            final int colCount = chedanTable.getColCount();
            final int[] colids = COLUMN_IDS;
            if (colids == null)
                return;
            final int colNum = colids.length;

            // String.valueOf turns a missing field into text that isDigital is expected to reject,
            // so the count stays 0.
            String strLeftFixed = String.valueOf(chedanTable.getFieldValue(COL_ID_ZHUI_CANCEL));
            String strRightFixed = String.valueOf(chedanTable.getFieldValue(34055));

            int ileftFixed = 0;
            int irightFixed = 0;
            if (HexinUtils.isDigital(strLeftFixed)) {
                ileftFixed = Integer.valueOf(strLeftFixed);
            }
            if (HexinUtils.isDigital(strRightFixed)) {
                irightFixed = Integer.valueOf(strRightFixed);
            }

            // Cells are filled column by column. A column missing from the response, or one
            // shorter than rowCount, leaves null cells, and getView calls split on column 4.
            String[][] values = new String[rowCount][colNum];
            for (int i = 0; i < colNum; i++) {
                String[] columnValues = chedanTable.getColumnValues(colids[i]);
                if (columnValues != null) {
                    int minLen = Math.min(rowCount, columnValues.length);
                    for (int j = 0; j < minLen; j++) {
                        values[j][i] = columnValues[j];
                    }
                }
            }

            // The model is built off the main thread and handed over whole, so the adapter never
            // sees a half-filled model.
            ColumnTableModel newModel = new ColumnTableModel(-1);
            newModel.setColumnIds(colids);
            newModel.setRowCount(rowCount);
            newModel.setColCount(colCount);
            newModel.setValues(values);
            newModel.setLeftFixedCount(ileftFixed);
            // Sends the model to the main-looper handler, which swaps the adapter and shows or
            // hides the tip.
            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = newModel;
            handler.sendMessage(msg);
        } else if (resp instanceof MessageResponse) {
            MessageResponse msg = (MessageResponse) resp;
            int errorCode = msg.getCode();
            // 3141 asks for confirmation and stops there. 3143 and 3144 fall through to the result
            // dialog, and 3143 also reports statistics first. 3000 opens the account page, and any
            // other code shows a plain tip.
            switch (errorCode) {
                case 3141:
                    showDialog(msg.getTitle(), msg.getContent());
                    return;
                case 3143:
                    // Uses the direction and contract stored by the last row tap.
                    reportOperation(directionType);
                    break;
                case 3144:
                    break;
                default:
                    // Checked inside default because 3000 has no case of its own; it posts
                    // navigation to the UI thread.
                    if (msg.getCode() == 3000) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                            }
                        });
                        return;
                    }
                    final String title = msg.getTitle();
                    final String message = msg.getContent();
                    // Posted because receive may run on a worker thread and dialogs need the UI
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showTipsDialog(title, message);
                        }
                    });
                    return;
            }
            // Reached only for 3143 and 3144; the code is passed on so the dismiss listener can
            // tell them apart.
            showResultDialog(msg.getTitle(), msg.getContent(), errorCode);
        }
    }

    /**
     * Closes any tip still showing before making the next, so tips never stack; returns without
     * showing if the factory gives no dialog.
     */
    public void showTipsDialog(String title, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, getResources().getString(R.string.lj_button_ok));
        if(dialog == null) return;
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Reports a page name made of a contract letter and the direction digit, for example index 2
     * and direction 1 give "c1". A contract not in the list, with index -1, reports nothing.
     */
    private void reportOperation(int directionType) {
        Transaction.TradeType type = new Transaction.TradeType(contractName);
        int indexOfContract = GoldContractUtils.indexOfContract(type);
        if (indexOfContract == -1) {
            return;
        }
        // Adding the char offset maps index 0 to 'a', 1 to 'b' and so on.
        indexOfContract += 'a';
        PageStatistics.reportPage("" + (char) indexOfContract + directionType, true);
    }

    /**
     * 显示展示结果的对话框
     *
     * @param title   提示对话框的标题
     * @param message 提示对话框的内容
     * @param code    提示的code
     */
    private void showResultDialog(final String title, final String message, final int code) {
        // Builds the dialog on the UI thread; the OK button only dismisses it, and the follow-up
        // work sits in the dismiss listener.
        post(new Runnable() {
            @Override
            public void run() {
                String ok = getResources().getString(R.string.lj_button_ok);
                final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, ok);
                ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (3143 == code) {                     /*对话框消失后刷新数据*/
                            // After a successful operation the list reloads and the root page is
                            // asked to refresh, so both show the new state.
                            refreshRequest();
                            if (tabContent != null) {
                                tabContent.refreshRootUIControllerData(-1);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 弹出 信息 对话框 包括确定和取消操作
     *
     * @param title   对话框标题
     * @param message 对话框内容
     */
    public void showDialog(final String title, final String message) {
        // Confirm dialog for code 3141; only OK sends the follow-up request, and cancel just
        // closes it.
        post(new Runnable() {
            @Override
            public void run() {
                String ok = getResources().getString(R.string.lj_button_ok);
                String cancel = getResources().getString(R.string.lj_button_cancel);
                final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), title, message, cancel, ok);
                ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent before the dialog closes; its reply comes back
                        // through receive and can open another dialog.
                        submitCancel();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                ((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the follow-up request on confirmation; any MessageResponse reply goes through the same
     * code switch in receive.
     */
    private void submitCancel() {
        requester.requestAdapter(new QuoteQueryComponent.ResultListener() {
            @Override
            public void onResult(MessageResponse response) {
                receive(response);
            }
        });
    }

    /**
     * Builds the request from the tapped row: name gets column 6, code gets column 8 and type gets
     * column 4, matching the argument order from updateContractInfo.
     */
    private void cancelOrder(String zhuiInsCode, String marketId, String insCode) {
        QuoteQueryComponent.QuoteParams quoteParams = new QuoteQueryComponent.QuoteParams();
        quoteParams.name = zhuiInsCode;
        quoteParams.code = marketId;
        quoteParams.type = insCode;

        requester.requestQuote(quoteParams, new QuoteQueryComponent.ResultListener() {
            @Override
            public void onResult(MessageResponse response) {
                receive(response);
            }
        });
    }

    @Override
    public void onComponentContainerRemove() {
        // Frees the requester when the container removes this page.
        requester.release();
    }

    @Override
    public void onComponentContainerForeground() {
        applyTheme();
        // Loads on the shared executor instead of the UI thread; the handler brings the result
        // back.
        if (canRequest()) {
            AsyncExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshRequest();
                }
            });
        }
        // Redraws existing rows so colours from the newly applied theme take effect before fresh
        // data arrives.
        if (adapter != null) {
            adapter.notifyDataSetChanged();     /*刷新数据列表*/
        }
    }

    /**
     * 展示默认的表头
     */
    private void showDefaultHeader() {
        // Makes the plain header the visible one; the deal-style header stays hidden.
        firstHeader.setVisibility(VISIBLE);
        firstHeaderChengjiao.setVisibility(GONE);
    }

    @Override
    public void onComponentContainerBackground() {
        // Only re-themes and redraws; no request is sent here.
        applyTheme();
        if (adapter != null) {
            adapter.notifyDataSetChanged();     /*刷新数据列表*/
        }
    }

    @Override
    public void onRefreshData() {
        Logger.debug(TAG, "onRefreshData()");
        // Reloads without the canRequest check that request applies.
        refreshRequest();
    }

    public void savePageState() {

    }

    @Override
    public void onAttachToRootPage(WtTabContent rootPage) {
        Logger.debug(TAG, "onAttachToRootPage()");
        // Kept for showResultDialog, which refreshes the root page after code 3143.
        tabContent = rootPage;
    }


    /**
     * 更新点击的合约的信息
     */
    private void updateContractInfo(String zhuiInsCode, String insDetail, String marketId, String insCode, String marketName) {
        // Stored before any check, so reportOperation uses this row's contract even when no
        // request is sent.
        contractName = insCode;
        if (!TextUtils.isEmpty(insDetail)) {
            // A status without 开 or 平, or an empty one, leaves directionType at its previous
            // value.
            if (insDetail.contains("开")) {
                if (insDetail.contains("多")) {
                    directionType = 1;
                } else if (insDetail.contains("空")) {
                    directionType = 2;
                }
            } else if (insDetail.contains("平")) {
                directionType = 3;
            }
        }
        // Sends the request only when the flag is "1" and column 6 is numeric; any other case just
        // records the row.
        if (TextUtils.isEmpty(zhuiInsCode)) {
            return;
        } else if (zhuiInsCode.equals("1") && HexinUtils.isDigital(marketId)) {
            cancelOrder(marketId, insCode, marketName);
        }
    }

    /**
     * Handles no menu items, hides the bottom bar and supplies no title structure.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }
}
