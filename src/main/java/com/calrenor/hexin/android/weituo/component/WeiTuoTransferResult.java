/*
 * Shows a transfer-detail table with four fixed column ids and one title array, filled from
 * date-range queries. onFinishInflate styles the view and chooses the query component by account
 * type. sendRequest hands a from/to pair to it, and its callback returns to receive. receive posts
 * a ColumnTableModel to handler or passes message responses to the superclass. onRemove releases
 * the component.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.TitleBarViews;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 转账明细
 */
public class WeiTuoTransferResult extends WeiTuoBaseColumnDragableTable {
    
    /**
     * Set only in notifyDataReceived from onFinishInflate; requestData and onRemove both
     * dereference it.
     */
    private QueryComponentBase dataRequester;
    
    /**
     * Unlike the fund-flow table, these ids do not vary by account type; only the query component
     * does.
     */
    private static final int[] columnIds = new int[] {
            2141, 3658, 3659, 4020
    };

    /**
     * Replaced by setPageAndFrameId and by the current page id whenever getBaseDataCollect runs.
     */
    private int pageId = 11623;// 请求数据的页面id
    private int frameId = 22314;// 请求数据的帧号

    int defaultTextColor = getContext().getResources().getColor(R.color.lj_color_333333);

    public WeiTuoTransferResult(Context context) {
        // Runs after field initializers, so columnTitles is filled before any data can arrive.
        super(context);
        checkLoginState();
    }

    public WeiTuoTransferResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkLoginState();
    }

    @Override
    protected void updateColumnWidths() {
        // Four portrait columns, matching the four ids in columnIds.
        setTotalColumnCountsPortrait(4);
        updateColumnWidthsByCount();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getContext().getResources().getColor(R.color.lj_color_f5f5f5_212125));
        header.setBackgroundColorResId(R.color.lj_color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        TextView noDataTipsView = getNoDataTipsView();
        if (noDataTipsView != null) {
            noDataTipsView.setTextColor(ThemeManager.getColor(getContext(),R.color.lj_color_bbbbbb_888888));
        }
        // Choosing the requester here means sendRequest works only after inflation.
        notifyDataReceived();
    }

    /**
     * Account type 8888 uses TradeRecordQueryComponent; every other type uses
     * AltTwoFieldQueryComponent.
     */
    private void notifyDataReceived() {
        if (GoldContractUtils.isAccountType("8888")) {
            dataRequester = new TradeRecordQueryComponent();
        } else {
            dataRequester = new AltTwoFieldQueryComponent();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        noDataTipsView.setTextColor(ThemeManager.getColor(getContext(),R.color.lj_color_666666_aaaaaa));
    }

    private void checkLoginState() {
        // With extraColumnIds cleared, collectMatchingIndexes in receive starts from no extra ids.
        extraColumnIds.clear();
        columnTitles = getContext().getResources().getStringArray(R.array.lj_weituo_zzmx_title);
    }

    @Override
    public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
        // Overwrites any pageId set through setPageAndFrameId before the refresh requests use it.
        pageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new ColumnDragableTable.BaseDataCollect(0, frameId, pageId, maxColumns, columnIds, columnTitles, null);
    }

    @Override
    public void requestRefreshData() {
        MiddlewareProxy.request(pageId, frameId, getInstanceId(), "", true, false);
    }

    public void sendRequest(String fromdate, String todate) {
        // 当前业务有时间限制，否则不请求
        if (!TextUtils.isEmpty(fromdate) && !TextUtils.isEmpty(todate)) {
            requestData(new QueryComponentBase.StringPair(fromdate, todate));
        }
    }
    
    protected void requestData(QueryComponentBase.StringPair arg) {
        // Both result types go to receive, which sorts them by runtime type.
        dataRequester.requestWithCallback(arg, new QueryComponentBase.QueryCallback() {
            
            @Override
            public void onResult(StuffTableStruct struct) {
                receive(struct);
            }
            @Override
            public void onResult(MessageResponse msgResponse) {
                receive(msgResponse);
            }
        });
    }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.lj_wetiuo_query_list_no_data);
    }
    
    @Override
    public void receive(ResponseData response) {
        if (response instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) response;
            int rowCount = stuffTableStruct.getRowCount();
            int colCount = stuffTableStruct.getColCount();
            String[] titles = columnTitles;
            int[] column = columnIds;
            if (column != null && titles != null) {
                ArrayList<Integer> indexList = new ArrayList<Integer>();
                // Fills indexList with the positions of columnIds that collectMatchingIndexes
                // matches against extraColumnIds.
                collectMatchingIndexes(column,extraColumnIds, indexList);
                int numColumns = column.length;
                String leftFixedStr = String.valueOf(stuffTableStruct.getExtData(34056));
                String rightFixedStr = String.valueOf(stuffTableStruct.getExtData(34055));
                // Text that isDigital rejects gives a fixed count of 0.
                int leftFixedCount = HexinUtils.isDigital(leftFixedStr) ? Integer.valueOf(leftFixedStr) : 0;
                int rightFixedCount = HexinUtils.isDigital(rightFixedStr) ? Integer.valueOf(rightFixedStr) : 0;
                int[][] colors = new int[rowCount][numColumns];
                String[][] content = new String[rowCount][numColumns];
                // Example with 5 data rows: content is 5 by 4, and id 2141 at index 0 fills
                // content[0..4][0]. A short or null column leaves nulls and colour 0.
                for (int row = 0; row < numColumns; row++) {
                    int cId = column[row];
                    String[] contents = stuffTableStruct.getColumnData(cId);
                    int[] colortmp = stuffTableStruct.getColumnColors(cId);
                    if (contents != null && colortmp != null) {
                        for (int col = 0; col < rowCount; col++) {
                            if (col < contents.length && col < colortmp.length) {
                                content[col][row] = contents[col];
                                colors[col][row] = colortmp[col];
                            } else {
                                break;
                            }
                        }
                    }
                }
                ColumnTableModel dataModel = new ColumnTableModel(-1);
                dataModel.setColumnIds(column);
                dataModel.setRowCount(rowCount);
                // colCount comes from the response, not from columnIds.length.
                dataModel.setColCount(colCount);
                dataModel.setValues(content);
                dataModel.setColors(colors);
                dataModel.setLeftFixedCount(leftFixedCount);
                dataModel.setTitles(titles);
                dataModel.setRightFixedCount(rightFixedCount);
                dataModel.setIndexList(indexList);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = dataModel;
                // The model goes to handler as message 1 instead of being applied here.
                handler.sendMessage(msg);
            }
        } else if (response instanceof MessageResponse) {
            // Only message responses reach the base class; other types are dropped.
            super.receive(response);
        }
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // Dismisses any showing dialog so only the newest prompt stays.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(this.getContext(), title, (CharSequence) message, getResources().getString(
                R.string.lj_button_ok));
        // Returns without showing anything if the factory gives no dialog.
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void showOkDialog() {
    }

    /**
     * Empty, so the title bar's refresh click sends no request from this class.
     */
    @Override
    public void request() {
    }

    public void refreshRequest() {
        MiddlewareProxy.request(pageId, frameId, getInstanceId(), "");
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        View view = TitleBarViews.createSingleImageTitleBar(getContext(), R.drawable.lj_trade_refresh);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        titleStruct.setRightView(view);
        titleStruct.setMiddleView(null);
        return titleStruct;
    }


    @Override
    public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id,EQBasicStockInfo info) {
    }

    /**
     * Takes frameId first; pageId lasts only until the next getBaseDataCollect.
     */
    public void setPageAndFrameId(int frameId, int pageId) {
        this.frameId = frameId;
        this.pageId = pageId;
    }
    
    @Override
    public void onRemove() {
        super.onRemove();
        // Releases the component chosen in onFinishInflate, which must have run before removal.
        dataRequester.release();
    }
}
