/*
 * A trade-fill list page: it requests a table of filled orders, turns it into a ColumnTableModel
 * and shows one row per fill in a ListView. The constructor picks a StuffQuery implementation, and
 * onFinishInflate binds the views and creates the adapter. request, onComponentContainerForeground
 * and onRefreshData all lead to refreshRequest, whose callback feeds receive. receive builds the
 * model and hands it to a main-looper Handler, which swaps chengJiaoData, redraws the list and
 * toggles the empty-list tip. Error responses either open the unopened-account page or show a
 * prompt dialog, and onComponentContainerRemove releases the requester.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.hangqing.AutoAdaptContentTextView;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ComponentLifecycle;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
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
 * 黄金委托成交页面
 * 
 */
public class WeiTuoChengJiaoColumnDragableTable extends LinearLayout implements PageComponent, ComponentContainer,
        ComponentLifecycle {
    /**
     * Tag passed to Logger.log by onRefreshData and onAttachToRootPage.
     */
    private static final String TAG = "WeiTuoChengJiaoColumnDragableTable";
    private Dialog tipsDialog;
    private long lastClickTime = 0;
    /**
     * Position in this array is the column index the adapter reads: 0 direction, 1 product, 2
     * price, 3 quantity (shown with a 手 suffix), 4 trust time and 5 date (reformatted by
     * getChengJiaoDate).
     */
    private static final int[] columnIds = { 4056, 2102, 2129, 2128, 2142, 2141 };
    private WeituoShowInfoListView listView;
    private RelativeLayout headerLayout;
    private TextView typeView;
    private TextView priceDirectionView;
    private TextView statusView;
    private TextView operationView;
    private TextView noDataView;
    /**
     * Chosen once in the constructor by createRequester and released in
     * onComponentContainerRemove; every refreshRequest reuses it.
     */
    private StuffQuery dataRequester;
    /**
     * Current table, replaced only inside the handler on the main thread; while it is null,
     * getCount reports zero rows.
     */
    private ColumnTableModel chengJiaoData;
    private RelativeLayout backOrderLayout;
    private RelativeLayout firstHeaderLayout;
    private RelativeLayout firstHeaderChengJiaoLayout;

    private final long timeoutMillis = 3000;
    private final int msgWhatData = 0x2712;
    /**
     * Bound to the main looper, so the model swap and view updates run on the UI thread even when
     * receive was reached from an AsyncExecutor worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Messages with another what, or whose obj is not a model, are dropped.
            if (msg.what == msgWhatData && msg.obj instanceof ColumnTableModel) {
                chengJiaoData = (ColumnTableModel) msg.obj;
                adapter.notifyDataSetChanged();

                // A response with zero rows, for example, empties the list and brings the no-data
                // tip back.
                if (chengJiaoData.getRowCount() < 1) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText(getNoDataTipStr());
                }
                else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Only the requester is set up here; the child views exist only after inflation, in
     * onFinishInflate.
     */
    public WeiTuoChengJiaoColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        initRequester();
    }

    public WeiTuoChengJiaoColumnDragableTable(Context context) {
        super(context);
        initRequester();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViews must run first, because initHeaderText dereferences the header TextViews it
        // assigns.
        findViews();
        initHeaderText();
    }

    private void initHeaderText() {
        typeView.setText(R.string.lj_weituo_direction);
        priceDirectionView.setText(R.string.lj_weituo_product_direction);
        statusView.setText(R.string.lj_weituo_chenjiao_num);
        operationView.setText(R.string.lj_weituo_trusttime);

    }

    /**
     * Binds the views, hides the back-order block and swaps in the fill-specific first header. It
     * shows the no-data tip until data arrives and creates the adapter that the handler and
     * lifecycle callbacks later notify.
     */
    private void findViews() {
        listView = (WeituoShowInfoListView) findViewById(R.id.dragable_listview);

        typeView = (TextView) findViewById(R.id.tv_type);
        priceDirectionView = (TextView) findViewById(R.id.tv_price_direction);

        backOrderLayout = (RelativeLayout) findViewById(R.id.layout_backorder);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        backOrderLayout.setVisibility(View.GONE);

        firstHeaderLayout = (RelativeLayout) findViewById(R.id.layout_first_header);

        firstHeaderChengJiaoLayout = (RelativeLayout) findViewById(R.id.layout_first_header_chengjiao);
        hideFirstHeader();
        statusView = (TextView) findViewById(R.id.tv_status);
        operationView = (TextView) findViewById(R.id.tv_operation);

        noDataView = (TextView) findViewById(R.id.nodata_tips);

        noDataView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_bbbbbb_888888));
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setText(getNoDataTipStr());

        adapter = new ChengJiaoAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Re-run on both foreground and background, so header colours follow the current theme each
     * time the container changes state.
     */
    private void updateThemeColors() {
        typeView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        priceDirectionView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        statusView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));
        operationView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

        headerLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_1b1b1e));
    }

    private void initRequester() {
        createRequester();
    }

    private void createRequester() {
        // Account type "8888" selects EntrustQueryComponent; any other type selects
        // StuffQueryComponent. Both are driven through the same StuffQuery callback.
        if (GoldContractUtils.isAccountType("8888")) {
            dataRequester = new EntrustQueryComponent();
        }
        else {
            dataRequester = new StuffQueryComponent();
        }
    }

    protected String getNoDataTipStr() {
        return getResources().getString(R.string.lj_weituo_chengjiao_list_no_data_tip);
    }

    @Override
    public void receive(ResponseData responseData) {
        // Table data is turned into a model and queued to the handler; MessageResponse objects are
        // routed to navigation or a dialog; any other response type is ignored.
        if (responseData instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) responseData;

            final int row = stuffTableStruct.getRow();// 行数
            final int cloumn = stuffTableStruct.getCol();// 列数

            if (columnIds == null) {
                return;
            }
            final int length = columnIds.length;

            // Two ext-data values become the model's left and right fixed counts. Each stays 0
            // unless HexinUtils.isDigital accepts its text; for example "2" gives 2.
            String price = String.valueOf(stuffTableStruct.getExtData(34056));
            String direction = String.valueOf(stuffTableStruct.getExtData(34055));
            int left = 0;
            int right = 0;
            if (HexinUtils.isDigital(price)) {
                left = Integer.valueOf(price);
            }
            if (HexinUtils.isDigital(direction)) {
                right = Integer.valueOf(direction);
            }

            int colorValues[][] = new int[row][length];
            // 将数据写入model中，供表格显示
            String values[][] = new String[row][length];
            for (int i = 0; i < length; i++) {
                int id = columnIds[i];
                String column[] = stuffTableStruct.getData(id);
                if (column != null) {
                    for (int j = 0; j < row && j < column.length; j++) {
                        values[j][i] = column[j];
                    }
                }

            }

            // The row count comes from the struct, and the column count is the struct's own count
            // rather than columnIds.length.
            final ColumnTableModel model = new ColumnTableModel(-1);
            model.setColumnIds(columnIds);
            model.setRowCount(row);
            model.setColCount(cloumn);
            model.setValues(values);

            model.setLeftFixedCount(left);

            model.setRightFixedCount(right);

            // Handing the model to the main-looper handler keeps chengJiaoData and the adapter
            // untouched on the calling thread.
            Message msg = new Message();
            msg.what = msgWhatData;
            msg.obj = model;
            handler.sendMessage(msg);

        }
        else if (responseData instanceof MessageResponse) {
            final MessageResponse messageResponse = (MessageResponse) responseData;

            // Id 3000 sends the user to the unopened-account page instead of showing a dialog.
            // Both branches are posted, so they run on the UI thread.
            if (messageResponse.getId() == 3000) {
                post(new Runnable() {
                    public void run() {
                        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    }
                });
            }
            else {
                final String title = messageResponse.getCaption();
                final String message = messageResponse.getContent();

                post(new Runnable() {
                    public void run() {
                        showTipsDialog(title, message);
                    }
                });

            }

        }
    }

    /**
     * Dismisses any dialog already showing before building a new one, so at most one prompt is
     * visible. If DialogFactory returns null, nothing is shown.
     */
    public void showTipsDialog(String title, String message) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();

        }

        tipsDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message,

        getResources().getString(R.string.lj_button_ok));
        if (tipsDialog == null) {
            return;
        }

        // The dialog layout is expected to contain R.id.ok_btn; tapping it only dismisses the
        // dialog.
        tipsDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

            }
        });
        tipsDialog.show();
    }

    /**
     * 请求数据。 若userInfoTemp是临时用户，则直接return。
     * 若userInfoTemp不是临时用户，再判断有没有委托交易账号，若没有则将用户代入开通/签约页。
     */
    @Override
    public void request() {
        if (!checkLoginState()) {
            return;
        }

        refreshRequest();
    }

    /**
     * Returns false silently for a temporary user. With no latest trade account it also navigates
     * to the unopened-account page, so calling this check can move the user away from the page.
     */
    protected boolean checkLoginState() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            return false;
        }
        if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return false;
        }

        return true;
    }

    /**
     * Performs no login check of its own, so onRefreshData requests even for temporary users. Both
     * callback outcomes go through receive.
     */
    public void refreshRequest() {
        dataRequester.requestStuff(new StuffQuery.StuffCallback() {

            @Override
            public void onResult(StuffTableStruct result) {
                receive(result);
            }

            @Override
            public void onResult(MessageResponse error) {
                receive(error);
            }

        });
    }

    @Override
    public void onComponentContainerForeground() {
        updateThemeColors();

        // The request runs on an AsyncExecutor thread, which is why receive forwards its results
        // to the UI thread.
        if (checkLoginState()) {
            AsyncExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshRequest();
                }
            });
        }

        // Also redraws the existing rows so their theme colours are refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onComponentContainerBackground() {
        updateThemeColors();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stays null until findViews runs during inflation, which is why the lifecycle callbacks check
     * it.
     */
    private ChengJiaoAdapter adapter;

    public class ChengJiaoAdapter extends BaseAdapter {

        /**
         * Shared by all rows: getView points it at the row being drawn before applyDirectionStyle
         * reads it.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            // Drives how many positions getView is asked for, so getView is only called after a
            // model has arrived.
            return chengJiaoData == null ? 0 : chengJiaoData.getRowCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag; a new row inflates the item
            // layout and caches its views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lj_weituo_chengjiao_list_item, null);
                holder.directionText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_direction);
                holder.productText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_product);
                holder.priceText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_price);
                holder.numText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_num);
                holder.directionBgLayout = (RelativeLayout) convertView.findViewById(R.id.layout_chengjiao_direction_bg);
                holder.trustTimeText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_trust_time);
                holder.dateText = (AutoAdaptContentTextView) convertView.findViewById(R.id.tv_chengjiao_date);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Alternate striping: even positions such as 0 and 2 get one colour, odd positions the
            // other.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_242428));
            }
            else {
                convertView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f2f2f2_212125));
            }

            // Indexes come from the columnIds order that receive used when it filled the array.
            String values[][] = chengJiaoData.getValues();
            // Styles the direction cell from the raw value at column 0, before the text itself is
            // set.
            applyDirectionStyle(values[position][0]);
            String product = values[position][1];
            holder.directionText.setText(values[position][0]);
            holder.productText.setText(product);
            holder.productText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD));

            holder.priceText.setText(values[position][2]);
            holder.priceText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

            // Column 3 is the quantity; a null cell would print as "null手".
            holder.numText.setText(values[position][3]+"手");
            holder.numText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD));

            holder.trustTimeText.setText(values[position][4]);
            holder.trustTimeText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD));

            // Column 5 is reformatted; a null or empty value shows as blank.
            String dateStr = getChengJiaoDate(values[position][5]);
            holder.dateText.setText(dateStr);
            holder.dateText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

            return convertView;
        }

        /**
         * Any value other than 开空, 平空 or 平多, including null, gets the third style.
         */
        public void applyDirectionStyle(String type) {
            // Must only be called from getView after holder is set, because it styles whatever row
            // holder currently points to.
            if ("开空".equals(type)) {
                holder.directionText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_009234_00AB3F));
                holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_openkong));
            }
            else if ("平空".equals(type) || "平多".equals(type)) {
                holder.directionText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_ggbutton_text));
                holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_balancekong));
            }
            else {
                holder.directionText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_EB0A34_FF220B));
                holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_openmore));
            }
        }

        /**
         * Stored as the row view's tag, so findViewById runs once per inflated row.
         */
        public class ViewHolder {
            AutoAdaptContentTextView directionText;
            AutoAdaptContentTextView productText;
            AutoAdaptContentTextView priceText;
            AutoAdaptContentTextView numText;
            AutoAdaptContentTextView trustTimeText;
            AutoAdaptContentTextView dateText;
            RelativeLayout directionBgLayout;

        }

    }

    /**
     * Shows only the fill-specific first header and hides the generic one.
     */
    private void hideFirstHeader() {
        firstHeaderLayout.setVisibility(View.GONE);
        firstHeaderChengJiaoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Expects at least six characters: the first four become the year, the next two the month and
     * the rest the day, so "YYYYMMDD" becomes "YYYY-MM-DD". Shorter non-empty input makes
     * substring throw, and null or empty input gives "".
     */
    public static String getChengJiaoDate(String oldDate) {
        if (oldDate != null && !TextUtils.isEmpty(oldDate)) {
            String year = oldDate.substring(0, 4);
            String month = oldDate.substring(4, 6);
            String day = oldDate.substring(6, oldDate.length());
            return year + "-" + month + "-" + day;
        }
        else {
            return "";
        }
    }

    public void savePageState() {
    }

    @Override
    public void onComponentContainerRemove() {
        // Releases the requester chosen in the constructor once the container removes this page.
        dataRequester.release();
    }

    @Override
    public void onRefreshData() {
        // Refreshes directly through refreshRequest, without checkLoginState.
        Logger.log(TAG, "onRefreshData()");
        refreshRequest();
    }

    @Override
    public void onAttachToRootPage(WtTabContent rootPage) {
        // Only logs; no setup depends on the root page.
        Logger.log(TAG, "onAttachToRootPage()");
    }

    /**
     * This page supplies no title, hides the bottom bar and handles no menu items.
     */
    @Override
    public TitleStruct getTitleStruct() {
        return null;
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
