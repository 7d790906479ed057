/*
 * Shows a trading account's open positions in a horizontally draggable column table, with an
 * action strip under the selected row for adding to a position, closing it, or setting
 * stop-profit/stop-loss. Rows are built either from a StuffTableStruct passed to receive or from
 * position lists pushed by the shared Transaction.chiCangModel. The table listens to that model
 * only between onForeground and onBackground. Both paths build a ColumnTableModel and post it to
 * the base class handler as message 1. Column ids, header titles and column widths all depend on
 * the account type reported by GoldContractUtils. Later refresh pushes patch only the two income
 * columns in place.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.DragableListViewItem;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.component.tablecolumn.TableModelFactory;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.ComponentLifecycle;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.RiskStatusHelper;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageResponse;
import unnamed.ResponseData;

public class WeiTuoChiCangColumnDragableTable extends WeiTuoBaseColumnDragableTable implements ComponentLifecycle, ChiCangPresenter.ChiCangListener {
    
    /**
     * Column ids for accounts other than "8888". Index i must line up with columnTitles[i].
     * getGroupIndexes always merges indexes 2 and 3, so reordering this array changes which cells
     * share a group.
     */
    private static final int[] defaultColumnIds2 = {2102, 4065, 4067, 4066, 4068, 4086, 4085, 4069, 4064};
    
    private static final String TAG = "WeiTuoChiCangColumnDragableTable";
    
    /**
     * 点击平仓按钮
     */
    public static final int FUNC_POS_PING = 0;
    
    /**
     * 点击加仓按钮
     */
    public static final int FUNC_POS_JIA = 1;
    
    /**
     * The same nine ids in a different order, used only for "8888" accounts; getIDs chooses
     * between the two arrays.
     */
    private static final int[] sjrColumnIds = {2102, 4065, 4067, 4066, 4085, 4069, 4068, 4086, 4064};
    
    private int pageSize = 10;
    /**
     * Set by the last accepted row click. The add, close and stop-profit/stop-loss buttons on
     * every row read this field when clicked, not the row they sit in.
     */
    private PositionListModel selectedItem;
    private byte[] emptyBytes = new byte[]{};
    /**
     * Index of the row whose edit strip is open, or -1 for none. Each data rebuild resets it,
     * because old indexes may point at different positions afterwards.
     */
    private int selectedPosition = -1;
    /**
     * Latest position list from the presenter. Its index i is the table row i that
     * getChiCangListModel and the income patching rely on.
     */
    private List<PositionListModel> chiCangList;
    /**
     * True between onBackground and the next onForeground.
     */
    private boolean inBackground = false;
    public WeiTuoChiCangColumnDragableTable(Context context) {
        super(context);
        // Run from both constructors so extra columns and titles exist before onFinishInflate
        // needs columnTitles.
        notifyDataReceived();
    }

    public WeiTuoChiCangColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        notifyDataReceived();
    }
    /**
     * Rebuilds extraColumnIds from scratch, so repeated calls never add duplicates. For "8888"
     * accounts it holds only 4064; for others it holds 4085, 4069 and 4064. It then loads the
     * matching header titles.
     */
    private void notifyDataReceived() {
        extraColumnIds.clear();
        if (!GoldContractUtils.isAccountType("8888")) {
            extraColumnIds.add(4085);
            extraColumnIds.add(4069);
        }
        extraColumnIds.add(4064);
        refreshTableHeaders();
    }
    /**
     * Picks the header title array by account type. When none of the four types match,
     * columnTitles is left as it was. If it is null, receive and notifyChiCangDataArrived return
     * early and checkLoginState does nothing.
     */
    public void refreshTableHeaders() {
        if (GoldContractUtils.isAccountType("8890")) {
            columnTitles = getResources().getStringArray(R.array.lj_trade_chicang_table_header_icbc);
        } else if (GoldContractUtils.isAccountType("8889") || GoldContractUtils.isAccountType("8891")) {
            columnTitles = getResources().getStringArray(R.array.lj_trade_chicang_table_header);
        } else if (GoldContractUtils.isAccountType("8888")) {
            columnTitles = getResources().getStringArray(R.array.lj_trade_chicang_table_header_sjr);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be set before initListView, which hands it to the header; getListItemView and
        // bindDataItem reuse it for the rows.
        fontType = 4;
        listView.setIsCanScrollY(false);
        // Depends on columnTitles loaded in the constructor and on the header's fixed-column
        // count.
        checkLoginState();
        initListView();
    }

    /**
     * 表头用持仓文字颜色并与行一样合并第3、4列; 列表不上下滑动时让无数据提示填满页面
     */
    private void initListView() {
        header.setFontType(fontType);
        header.setGroupIndexes(getGroupIndexes());
        adjustEmptyViewSize();
    }

    /**
     * For "8888" accounts, both widths start at 70dp. If the window fits more than four scrolling
     * columns but fewer than five, the width becomes the ceiling of the remaining space divided by
     * 4; at five or more, divided by 5. Example: fixed=col=210px, window 1080 → 1050 < 1080 <
     * 1260, so (1080-210)=870, 870%4=2 → 217+1=218. If the window fits four or fewer, 70dp is
     * kept.
     */
    @Override
    protected void updateColumnWidths(){
        if (GoldContractUtils.isAccountType("8888")) {
            mColumnWidth = (int) getResources().getDimension(R.dimen.lj_dimen_70dp);
            mColumnFixWidth = (int) getResources().getDimension(R.dimen.lj_dimen_70dp);
            int windowWidth = HexinUtils.getWindowWidth();
            if (windowWidth > 0) {
                if (windowWidth > (mColumnFixWidth + mColumnWidth * 4) && windowWidth < (mColumnFixWidth + mColumnWidth * 5)) {
                    mColumnWidth = ((windowWidth - mColumnFixWidth) % 4) == 0 ? (windowWidth - mColumnFixWidth) / 4 : (windowWidth - mColumnFixWidth) / 4 + 1;
                } else if (windowWidth >= (mColumnFixWidth + mColumnWidth * 5)) {
                    mColumnWidth = ((windowWidth - mColumnFixWidth) % 5) == 0 ? (windowWidth - mColumnFixWidth) / 5 : (windowWidth - mColumnFixWidth) / 5 + 1;
                }
            }
        } else {
            // Other account types use the base class's even split across five portrait columns.
            setTotalColumnCountsPortrait(5);
            updateColumnWidthsByCount();
        }
    };
    
    /**
     * 为表头最后一个可滚动列设置侧边图标
     */
    private void checkLoginState () {
        if (columnTitles == null) {
            return;
        }
        
        boolean[] isSideds = new boolean[columnTitles.length];
        isSideds[columnTitles.length - 1 - header.getFixCount()] = true;
        
        header.setIsSideDrawable(isSideds);
    }
    
    
    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.lj_nochicang);
    }
    
    @Override
    public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
        // Header sorting is turned off every time the request description is built.
        setHeaderSortAble(false);
        // Page size, ids and titles come from this table's account-type-dependent state, so they
        // change when the account type changes.
        return new ColumnDragableTable.BaseDataCollect(0, 22309, 11606, pageSize, getIDs(), columnTitles, null);
    }
    
    @Override
    public void receive(ResponseData response) {
        // Fills the grid column by column. For each id, the values array and the color array are
        // read by row index. An id with either array missing leaves its column null/0. Rows beyond
        // the shorter array are left at their defaults.
        if (response instanceof StuffTableStruct) {
            StuffTableStruct modeStruct = (StuffTableStruct) response;

            int row = modeStruct.getRowCount();
            int col = modeStruct.getColumnCount();
            String[] titles = columnTitles;
            int[] ids = getIDs();
            if (ids == null || titles == null) {
                return;
            }
            ArrayList<Integer> matchingIndexList = new ArrayList<Integer>();
            collectMatchingIndexes(ids, extraColumnIds, matchingIndexList);
            
            int idsLength = ids.length;
            
            // Totals are read from extended data. Any text that fails isDigital falls back to 0
            // below.
            String totalMarketDigit = String.valueOf(modeStruct.getExtData(34056));
            String totalGainDigit = String.valueOf(modeStruct.getExtData(34055));
            // 市值和盈亏有可能为空，此时取0，以免程序运行异常
            int totalMarket = HexinUtils.isDigital(totalMarketDigit) ? Integer.valueOf(totalMarketDigit) : 0;
            int totalGain = HexinUtils.isDigital(totalGainDigit) ? Integer.valueOf(totalGainDigit) : 0;
            
            // The grid is sized by the local ids array, while setColCount below receives the
            // struct's own column count; the two can differ.
            int[][] mColors = new int[row][idsLength];
            String[][] mValues = new String[row][idsLength];
            for (int i = 0; i < idsLength; i++) {
                int currentId = ids[i];
                String[] vals = modeStruct.getData(currentId);
                int[] dataColor = modeStruct.getDataColor(currentId);
                if (vals == null || dataColor == null) {
                    continue;
                }
                int valuesLength = vals.length;
                int colorsLength = dataColor.length;
                for (int k = 0; k < row; k++) {
                    if (k >= valuesLength || k >= colorsLength) {
                        break;
                    }
                    String value = vals[k];
                    if (TextUtils.isEmpty(value)) {
                        value = "--";
                    }
                    mValues[k][i] = value;
                    mColors[k][i] = dataColor[k];

                }
            }
            ColumnTableModel tableModel = new ColumnTableModel(-1);
            tableModel.setColumnIds(ids);
            tableModel.setRowCount(row);
            tableModel.setColCount(col);
            tableModel.setValues(mValues);
            tableModel.setColors(mColors);
            tableModel.setTotalMarket(totalMarket);
            tableModel.setTitles(titles);
            tableModel.setTotalGain(totalGain);
            tableModel.setIndexList(matchingIndexList);
            // Clears the selection before the new model is shown, so no stale edit strip reappears
            // on a different position.
            selectedPosition = -1;
            // The model is not applied here. It is sent to the base class handler as message 1,
            // which updates the list on the handler's thread.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tableModel;
            handler.sendMessage(msg);

        } else if (response instanceof MessageResponse) {
            // The header refresh is posted to the view's thread. setValues runs before
            // refreshTableHeaders, so it shows the titles held at that moment.
            post(new Runnable() {
                @Override
                public void run() {
                    if (header != null) {
                        ArrayList<Integer> matchingIndexList = new ArrayList<Integer>();
                        collectMatchingIndexes(getIDs(), extraColumnIds, matchingIndexList);
                        header.setValues(columnTitles, matchingIndexList);
                        refreshTableHeaders();
                    }
                }

            });
            // The base class then handles the message itself.
            super.receive(response);
        }
    }
    
    /**
     * Collects positions in ids, not ids themselves, whose id appears in src. Example: default ids
     * with extras {4085, 4069, 4064} → [6, 7, 8]. The "8888" ids with {4064} → [8]. A null src
     * adds nothing, and null ids leaves the list untouched.
     */
    @Override
    protected void collectMatchingIndexes(int[] ids, ArrayList<Integer> src,
            ArrayList<Integer> matchingIndexList) {
        if (ids == null) {
            return;
        }
        int lenth = ids.length;
        for (int i = 0; i < lenth; i++) {
            if (src != null && src.contains(ids[i])) {
                matchingIndexList.add(i);
            }
        }
    }
    
    @Override
    public void showTipsDialog(String title, String message) {
        // Dismisses any previous dialog first, so at most one prompt is showing from this table.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message,
                getResources().getString(R.string.lj_button_ok));
        if(dialog == null){
            return;
        }
        // The OK button only closes the dialog; nothing else is triggered.
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    @Override
    public void request() {
        // No data request is sent from here. It only re-applies header labels and extra-column
        // indexes and clears the selection.
        Logger.debug(TAG, "request()");

        ArrayList<Integer> matchingIndexList = new ArrayList<Integer>();
        collectMatchingIndexes(getIDs(), extraColumnIds, matchingIndexList);
        if (header != null) {
            header.setValues(columnTitles, matchingIndexList);
        }
        refreshTableHeaders();
        selectedPosition = -1;
    }

    @Override
    public void refreshChiCangTable () {
        // Collapses any open edit strip and redraws from the existing model without rebuilding it.
        selectedPosition = -1;
        getSimpleListAdapter().notifyDataSetChanged();
    }

    /**
     * 用最新的持仓数据刷新对应列的数值和颜色
     */
    public void refreshChiCangTableWithNewData () {
        if (getSimpleListAdapter() == null) {
            return;
        }
        ColumnTableModel tableModel = getSimpleListAdapter().getDataModel();
        if (tableModel == null) {
            return;
        }
        // Patching works only when the cached model has exactly one row per list entry. Otherwise
        // the update is dropped until a full rebuild.
        if (chiCangList == null || tableModel.getRowCount() != chiCangList.size()) {
            return;
        }
        String[][] cacheValues = tableModel.getValues();
        int[][] cacheColors = tableModel.getColors();
        int halfRowCount = tableModel.getRowCount();
        int fullColumnCount = getIDs().length;
        String[] holdIncomes = new String[halfRowCount];
        String[] floatIncomes = new String[halfRowCount];
        // Copies the new holding and floating income figures per row, by the same index as the
        // table rows.
        for (int i = 0; i < halfRowCount; i++) {
            holdIncomes[i] = chiCangList.get(i).getNewHoldingPnl();
            floatIncomes[i] = chiCangList.get(i).getNewFloatingPnl();
         }
        // Changes only the 4069 column (holding income) and the 4086 column (floating income),
        // writing directly into the adapter's cached arrays. A value is replaced only when it is
        // numerical and differs from the cached text. Example: cached "12.5", new "13.0" →
        // replaced and recolored; new "--" → ignored, old value kept.
        for (int i = 0; i < fullColumnCount; i++) {
            if (getIDs()[i] == 4069) {
               String[] values = new String[halfRowCount];
               for (int j = 0; j < halfRowCount; j++) {
                   values[j] = holdIncomes[j];
                   String value = values[j];

                   if (HexinUtils.isNumerical(value) && !TextUtils.equals(value, cacheValues[j][i])) {
                       cacheValues[j][i] = value;
                       cacheColors[j][i] = getColorForValue(value);
                   }
                }
            } 
            if (getIDs()[i] == 4086) {
                for (int j = 0; j < halfRowCount; j++) {
                    String value = floatIncomes[j];
                    if (HexinUtils.isNumerical(value) && !TextUtils.equals(value, cacheValues[j][i])) {
                        cacheValues[j][i] = value;
                        cacheColors[j][i] = getColorForValue(value);
                    }
                 }
             }
        }
        // Redraws from the mutated model; no new model is created.
        getSimpleListAdapter().notifyDataSetChanged();
    }
    

    /** 获取对应的颜色，红涨绿跌，0为白色
     * @param value
     * @return */
    private int getColorForValue(String value) {
        // Zero and non-numerical text both return -1. parseDouble runs only after isNumerical has
        // passed.
        int initColor = -1;
        if (HexinUtils.isNumerical(value)) {
            double valueNum = Double.parseDouble(value);
            if (valueNum > 0.0) {
                initColor = -65536;
            } else if (valueNum < 0.0) {
                initColor = -16711936;
            } else {
                initColor = -1;
            }
        }
        return initColor;
    }
    
    @Override
    public void performOnItemClickFunctionView(AdapterView<?> arg0, View view, int position, long id,
            EQBasicStockInfo mStockInfo) {
        // Out-of-range or null positions are ignored without changing the selection.
        if (chiCangList == null || position < 0 || position >= chiCangList.size()) {
            return;
        }
        selectedItem = chiCangList.get(position);
        if (selectedItem == null) {
            return;
        }
        
        // Positions whose code is not in the contract map get a toast and no expansion.
        if (!GoldContractUtils.getContractsByCode().containsKey(selectedItem.getCode())) {
            // 暂不支持
            ToastUtils.showToast(getContext(),
                    getResources().getString(R.string.lj_wt_xiadan_not_surpport_agreement), 2000,
                    1);
            return;
        }
        Transaction.TradeType type = GoldContractUtils.getContractsByCode().get(selectedItem.getCode());
        // The display name comes from the contract entry, with "--" when that entry is null.
        selectedItem.setName(type == null ? "--" : type.getName());
        View editLayout = view.findViewById(R.id.editLayout);
        // fromClick is true when the row's edit strip was hidden before this click, meaning the
        // row is being opened.
        notifyOnItemClicked(selectedItem,editLayout.getVisibility() == View.VISIBLE ? false : true);
        
        // A second click on the open row toggles its strip directly, without a full redraw. A
        // click on another row records it and redraws, and getListItemView then opens only that
        // row.
        if (selectedPosition == position) {
            selectedPosition = -1;
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.editLayout);
            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
                resetItemBackground(view, position);
            } else {
                layout.setVisibility(View.VISIBLE);
                view.setBackgroundColor(ThemeManager.getColor(R.color.chicang_listview_item_bg_pressed_color));
            }
        } else {
            selectedPosition = position;
            getSimpleListAdapter().notifyDataSetChanged();
        }
      
    }
    
    /**
     * Forwards the selection to every callback registered on the shared position model. Nothing
     * happens when the model or its callback list is null.
     */
    public void notifyOnItemClicked(PositionListModel item, boolean fromClick) {
                if (Transaction.chiCangModel != null && Transaction.chiCangModel.getCallbacks() != null) {
                    for (OnStockSelectListener listener : Transaction.chiCangModel.getCallbacks()) {
                        listener.notifySelectStock(item,fromClick);
                    }
                }
    }
    
    /**
     * Returns null for a null list or an out-of-range index instead of throwing.
     */
    public PositionListModel getChiCangListModel(int position) {
        if (chiCangList == null || position < 0 || position >= chiCangList.size()) {
            return null;
        }
        return chiCangList.get(position);
        
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent, ColumnTableModel tableModel, String[] columnTitles, int[] columnIds) {
        DragableListViewItem dragableListViewItem = null;
        // When the model reports right-fixed rows, list positions are shifted down by that count
        // before data binding.
        int startRow = tableModel.getRightFixedCount();
        int newPos;
        if (startRow <= 0) {
            newPos = position;
        } else {
            newPos = position - startRow;
        }
        // tableModel is declared as ColumnTableModel, so this check fails only for null;
        // convertView is then returned unchanged, possibly null.
        if (tableModel instanceof ColumnTableModel) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lj_chicang_column_dragable_list_item, null);
                dragableListViewItem = (DragableListViewItem)convertView;
            } else {
                dragableListViewItem = (DragableListViewItem) convertView;
            }
            
            RelativeLayout editLayout = (RelativeLayout) dragableListViewItem.findViewById(R.id.editLayout);
            TextView jiaCangTextView = (TextView) convertView.findViewById(R.id.jiacangTextView);
            TextView pingCangTextView = (TextView) convertView.findViewById(R.id.pingcangTextView);
            View dividerView = convertView.findViewById(R.id.divider);
            // Button backgrounds use the unshifted position, while cell data uses newPos.
            PositionListModel model = getChiCangListModel(position);
            if (model != null) {//设置背景
                // The add button's background depends on the position's direction.
                if (model.isMultiDirection())
                {
                    jiaCangTextView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_chicang_listview_jiacang_duo));
                } else {
                    jiaCangTextView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_chicang_listview_jiacang_kong));
                }
                pingCangTextView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_chicang_listview_pingcang));
            }
            dividerView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42));
            TextView zhiyingzhisunTextView = (TextView) convertView.findViewById(R.id.zhiyingzhisunTextView);
            zhiyingzhisunTextView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.lj_shape_chicang_listview_zhiyingzhisun));
            // The stop-profit/stop-loss button is shown only when the version flag enables it.
            if (VersionControlManager.isZhiyingZhisunEnabled()) {
                zhiyingzhisunTextView.setVisibility(View.VISIBLE);
            } else {
                zhiyingzhisunTextView.setVisibility(View.GONE);
            }
            
            // Listeners are re-set on every bind because views are recycled. They act on
            // selectedItem at click time.
            jiaCangTextView.setOnClickListener(new View.OnClickListener () {

                @Override
                public void onClick(View v) {
                    if (Transaction.chiCangModel != null) {
                        OnFunctionClickListener listener = Transaction.chiCangModel.getColumnListener();
                        if (listener != null) {
                            listener.onFunctionClick(FUNC_POS_JIA, selectedItem);
                        }
                    }
                }
            });
            
            pingCangTextView.setOnClickListener(new View.OnClickListener () {

                @Override
                public void onClick(View v) {
                    if (Transaction.chiCangModel != null) {
                        OnFunctionClickListener listener = Transaction.chiCangModel.getColumnListener();
                        if (listener != null) {
                            listener.onFunctionClick(FUNC_POS_PING, selectedItem);
                        }
                    }
                }
            });
            zhiyingzhisunTextView.setOnClickListener(new View.OnClickListener () {

                @Override
                public void onClick(View v) {
                    onZhiYingZhiSunClicked();
                }
            });
            // Expansion state comes only from selectedPosition, so recycled views never keep
            // another row's open strip.
            if (selectedPosition == position) {
                editLayout.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(ThemeManager.getColor(R.color.chicang_listview_item_bg_pressed_color));
            } else {
                editLayout.setVisibility(View.GONE);
                resetItemBackground(convertView, position);
            }

            
            dragableListViewItem.setFontType(fontType);
            // Rows outside the model's range get a placeholder row built from loadingText.
            if (newPos >= 0 && newPos < tableModel.getRowCount()) {
                bindDataItem(dragableListViewItem, newPos, tableModel);
            } else {
                bindLoadingItem(dragableListViewItem, tableModel, tableModel.makeDefaultRow(loadingText), columnIds);
            }
            
        }
        return convertView;
    }
    
    
    private void onZhiYingZhiSunClicked() {
        // Records the statistic, then stores entry type 1 and the selected position in the runtime
        // data manager. That happens only when the manager exists.
        PageStatistics.reportPage("caozuo.zyzs", true);
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().setEntryType(1);
            MiddlewareProxy.getmRuntimeDataManager().setWeituoSession(selectedItem);
        }
        // The order page is opened only if the risk-status check reports success through the
        // callback.
        RiskStatusHelper.checkRiskStatus(new ZhiYingZhiSunManager.LoginCallback() {
            @Override
            public void onLoginResult(boolean isLoginSuccess) {
                if (isLoginSuccess) {
                    submitOrder();
                }
            }
        });
    }
    
    /**
     * Every row gets the same background; position is not used.
     */
    protected void resetItemBackground(View view, int position) {
        view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_212125));
    }

    /**
     * Left empty so rows get their backgrounds only from resetItemBackground and the pressed color
     * set in this class.
     */
    @Override
    protected void applyRowBackground(View view, int position) {
        
    }

    private void submitOrder() {
        
        // With nothing selected, no page request is sent.
        if (selectedItem == null) {
            return;
        }
        // Packs the selected position's name, code, direction, available volume and open average
        // price into a ConditionOrder. That order is wrapped in a ResultRequest, attached to a
        // PageRequest, and executed.
        PageRequest req = new PageRequest(1, 4301);
        ConditionOrder order = new ConditionOrder();
        order.setName(selectedItem.getName());
        order.setSecurity(selectedItem.getCode());
        order.setDuoKong(selectedItem.getDirection());
        order.setKeYong(selectedItem.getAvailableVolumeText());
        order.setKaiCangJunJia(selectedItem.getOpenAvgPrice());
        ResultRequest superReq = new ResultRequest(18, order);
        req.setPayload(superReq);
        MiddlewareProxy.executorAction(req);
    }

    @Override
    protected void bindDataItem(DragableListViewItem listItem, int position, ColumnTableModel ctm) {
        if (ctm == null) {
           return;
        }
        int[] myIds = ctm.getColumnIds();
        // Takes row position from the model; the grid arrays are indexed [row][column].
        String[] texts = ctm.getValues()[position]; // 取出第n行数据
        if (myIds == null || texts == null) {
            return;
        }
        int myIdLength = myIds.length;
        byte[] textColors = new byte[myIdLength]; // 每列均使用颜色
        for (int i = 0; i < textColors.length; i++) {
            textColors[i] = 1;
        }
        // Colors are made opaque before use, and the same column grouping as the header is passed
        // so merged cells line up.
        listItem.setValuesWithOneLine(texts, TableModelFactory.toOpaqueColors(ctm.getColors()[position]), mColumnWidth, mColumnFixWidth, null,
                ctm.indexList, textColors, null,getGroupIndexes());
    }
    
    /**
     * Builds one group per column index, except that index 2 also takes index 3. The ++i also
     * skips 3 in the loop. For nine ids: [[0],[1],[2,3],[4],[5],[6],[7],[8]], eight groups.
     */
    private ArrayList<ArrayList<Integer>> getGroupIndexes () {
        ArrayList<ArrayList<Integer>> groupIndexes = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < getIDs().length; i++) {
            ArrayList<Integer> integers = new ArrayList<Integer>();
            integers.add(i);

            // 第3、4列合为一组
            if (i == 2) {
                integers.add(++i);
            }
            groupIndexes.add(integers);
        }
        return groupIndexes;
    }
    
    @Override
    public void onForeground() {
        Logger.debug(TAG, "onForeground()");
        super.onForeground();
        inBackground = false;

        // Registering here and unregistering in onBackground means position pushes reach this
        // table only while it is in the foreground.
        if (Transaction.chiCangModel != null) {
            Transaction.chiCangModel.addListener(this);
        }

    }

    @Override
    public void onBackground() {
        Logger.debug(TAG, "onBackground()");
        super.onBackground();
        inBackground = true;
        
        if (Transaction.chiCangModel != null) {
            Transaction.chiCangModel.removeListener(this);
        }

    }
    
    @Override
    public void onRemove() {
        Logger.debug(TAG, "onRemove()");
        super.onRemove();
    }

    @Override
    public void notifyChiCangDataArrived(List<PositionListModel> paramChiCangListModel) {
        Logger.debug(TAG, "notifyChiCangDataArrived() params:" + paramChiCangListModel);
        // The list is stored even if the method returns early below, so later clicks and patches
        // use it.
        chiCangList = paramChiCangListModel;
        String[] titles = columnTitles;
        int[] ids = getIDs();
        if (ids == null || titles == null) {
            return;
        }
        // A null list gives a zero-row model, so the table is emptied rather than left stale.
        int row = paramChiCangListModel == null ? 0 : paramChiCangListModel.size();
        int col = ids.length;
        ArrayList<Integer> matchingIndexList = new ArrayList<Integer>();
        collectMatchingIndexes(ids, extraColumnIds, matchingIndexList);
        
        int idsLength = ids.length;
        
        // Totals are always 0 on this path.
        int totalMarket = 0;
        int totalGain =  0;
        
        int[][] mColors = new int[row][idsLength];
        String[][] mValues = new String[row][idsLength];
        if (paramChiCangListModel != null) {
            for (int i = 0; i < row; i++) {
                PositionListModel positionListModel = chiCangList.get(i);
                
                for (int k = 0; k < col; k++) {
                    // Each cell is looked up on the position object by column id. Empty text
                    // becomes "--", as in receive.
                    String value = positionListModel.getStringByKey(ids[k]);
                    int color = positionListModel.getColorById(ids[k]);
                    
                    if (TextUtils.isEmpty(value)) {
                        value = "--";
                    }
                    mValues[i][k] = value;
                    mColors[i][k] = color;
                }
            }
        }
        ColumnTableModel tableModel = new ColumnTableModel(-1);
        tableModel.setColumnIds(ids);
        tableModel.setRowCount(row);
        tableModel.setColCount(col);
        tableModel.setValues(mValues);
        tableModel.setColors(mColors);
        tableModel.setTotalMarket(totalMarket);
        tableModel.setTitles(titles);
        tableModel.setTotalGain(totalGain);
        tableModel.setIndexList(matchingIndexList);
        selectedPosition = -1;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tableModel;
        handler.sendMessage(msg);
    }

    @Override
    public void notifyChiCangDataError(MessageResponse messageResponse) {
        // Same header refresh and base handling as the MessageResponse branch of receive.
        post(new Runnable() {
            @Override
            public void run() {
                if (header != null) {
                    ArrayList<Integer> matchingIndexList = new ArrayList<Integer>();
                    collectMatchingIndexes(getIDs(), extraColumnIds, matchingIndexList);
                    header.setValues(columnTitles, matchingIndexList);
                    refreshTableHeaders();
                }
            }

        });
        super.receive(messageResponse);
    }

    @Override
    public void notifyChiCangDataRefresh(List<PositionListModel> refreshedChiCangDataCollect) {
        // A null refresh keeps the previous list and cached values.
        if (refreshedChiCangDataCollect == null) {
            return;
        }
        chiCangList = refreshedChiCangDataCollect;
        refreshChiCangTableWithNewData();
    }
    
    @Override
    public void onRefreshData() {
        Logger.debug(TAG, "onRefreshData()");

    }
    /**
     * Receives FUNC_POS_JIA or FUNC_POS_PING together with the currently selected position.
     */
    public interface OnFunctionClickListener {
        public void onFunctionClick(int type,Object object);
    }
    
    /**
     * Receives the clicked position and whether the click opened its row.
     */
    public interface OnStockSelectListener {
        public void notifySelectStock(PositionListModel listModel,boolean fromClick);
    }
    
    @Override
    public void onAttachToRootPage(WtTabContent rootPage) {
        Logger.debug(TAG, "onAttachToRootPage()");
    }

    /**
     * Returns the shared static array itself for the current account type; no copy is made.
     */
    private int[] getIDs() {
        if (GoldContractUtils.isAccountType("8888")) {
            return sjrColumnIds;
        }
        return defaultColumnIds2;
    }
}
