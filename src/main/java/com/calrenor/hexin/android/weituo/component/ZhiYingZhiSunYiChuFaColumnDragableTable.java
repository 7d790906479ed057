/*
 * Displays active condition orders in a seven-column draggable table, filled from the reply to a
 * query that callers start with sendQueryRequest. sendQueryRequest works out the trade account and
 * branch from the latest account. zhiYingZhiSunQuery then sends a host/url/flag text request of
 * type 1101 under this table's instance id; request() itself sends nothing. receive decodes the
 * GBK reply, parses it with ZhiYingZhiSunManager, keeps the active orders sorted by descending
 * numeric order id, and passes a ColumnTableModel to the base handler as message 1.
 * getListItemView then binds rows from that model.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.DragableListViewItem;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.ResponseData;

public class ZhiYingZhiSunYiChuFaColumnDragableTable extends WeiTuoBaseColumnDragableTable
{
    /**
     * Row count passed to the base data collector in getBaseDataCollect.
     */
    private int maxRows = 10;

    /**
     * Seven column ids; the length of this array fixes the column count of every table model built
     * in receive.
     */
    private static final int[] columnIndexes = new int[] { 0, 1, 2, 3, 4, 5, 6 };

    public ZhiYingZhiSunYiChuFaColumnDragableTable(Context context)
    {
        super(context);
        // Runs in both constructors so columnTitles is set before getBaseDataCollect or receive
        // reads it.
        initColumns();
    }

    public ZhiYingZhiSunYiChuFaColumnDragableTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initColumns();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    private void initColumns()
    {
        // Clearing extraColumnIds means receive passes an empty extra-id list to
        // collectMatchingIndexes.
        extraColumnIds.clear();
        columnTitles = getResources().getStringArray(R.array.lj_trade_zhiyingzhisun_yichufa);
    }

    @Override
    public ColumnDragableTable.BaseDataCollect getBaseDataCollect()
    {
        // Header sorting is turned off each time the collector is requested; row order comes from
        // zyzsComparator in receive.
        setHeaderSortAble(false);
        return new ColumnDragableTable.BaseDataCollect(0, 1101,
                MiddlewareProxy.getCurrentPageId(),
                maxRows, columnIndexes, columnTitles, null);
    }

    @Override
    protected void applyTheme()
    {
        // Nothing is redone unless the current theme differs from the one last applied here.
        if (currentTheme != ThemeManager.getCurrentTheme())
        {
            currentTheme = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(R.color.lj_color_f5f5f5_212125));
            if (listView != null)
            {
                // Both the divider and its height are cleared so no line is drawn between rows.
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null)
            {
                header.initTheme();
            }
        }
    }

    @Override
    public TitleStruct getTitleStruct()
    {
        return null;
    }

    @Override
    protected void showOkDialog()
    {
    }

    @Override
    public void onForeground()
    {
        super.onForeground();
    }

    /**
     * Left empty: data is fetched only through sendQueryRequest or zhiYingZhiSunQuery.
     */
    @Override
    public void request()
    {
    }

    @Override
    protected String getNoDataTipStr()
    {
        return getResources().getString(R.string.lj_zhiyingzhisun_nodata);
    }
    
    /**
     * Replaced inside a Runnable posted to handler; it is cleared first so each new reply replaces
     * the previous orders rather than appending to them.
     */
    private ArrayList<ConditionOrder> sortedItems = new ArrayList<ConditionOrder>();

    @Override
    public void receive(ResponseData response)
    {
        if (response instanceof BinaryResponse)
        {
            BinaryResponse binaryResponse = (BinaryResponse) response;
            byte[] result = binaryResponse.getData();
            String resultStr = null;
            try
            {
                // On UnsupportedEncodingException the trace is printed and resultStr stays null
                // when passed to parseResponse.
                resultStr = new String(result, "GBK");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            Logger.d("ZhiYingZhiSunYiChuFa", "result=" + resultStr);
            ZhiYingZhiSunManager.QueryResult resultModel = ZhiYingZhiSunManager.parseResponse(resultStr);
            if (resultModel == null)
            {
                // A reply that cannot be parsed sends no model, so the table keeps what it had.
                return;
            }
            int code = resultModel.code;
            if (code == ZhiYingZhiSunManager.QueryResult.SUCCESS_CODE)
            {
                ArrayList<ConditionOrder> zyzsList = resultModel.instructions;
                // 只保留有效的条件单
                Logger.d("ZhiYingZhiSunYiChuFa", "resultModel.zyzsDanList=" + resultModel.instructions);
                ArrayList<ConditionOrder> finalZyzsList = new ArrayList<ConditionOrder>();
                // Only orders whose isActive is true are kept; inactive ones are dropped before
                // sorting and before the row count is taken.
                for (int i = 0; i < zyzsList.size(); i++)
                {
                    ConditionOrder item = zyzsList.get(i);
                    if (item.isActive())
                    {
                        finalZyzsList.add(item);
                    }
                }
                Collections.sort(finalZyzsList, zyzsComparator);
                Logger.d("ZhiYingZhiSunYiChuFa", "finalZyzsList=" + finalZyzsList);
                final ArrayList<ConditionOrder> sortedList = finalZyzsList;
                // The copy into sortedItems is posted to handler, while the table model below goes
                // out as a separate message, so both updates run on the handler's thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sortedItems.clear();
                        sortedItems.addAll(sortedList);
                    }
                });
                int rowCount = finalZyzsList.size();
                int colCount = columnIndexes.length;
                String[] headerCellText = columnTitles;
                ArrayList<Integer> mIndexList = new ArrayList<Integer>();
                collectMatchingIndexes(columnIndexes, extraColumnIds, mIndexList);
                // Row count equals the number of active orders and column count is 7; the colors
                // array stays 0 for every cell except column 1.
                String[][] values = new String[rowCount][colCount];
                int[][] colors = new int[rowCount][colCount];
                int buyBkColor = HexinUtils.getTransformedColor(Color.RED, getContext());
                int sellBkColor = HexinUtils.getTransformedColor(Color.GREEN, getContext());
                for (int i = 0; i < rowCount; i++)
                {
                    ConditionOrder conditinOrder = finalZyzsList.get(i);
                    String[] rowValue = new String[colCount];
                    int[] rowColors = new int[colCount];
                    // 代码
                    rowValue[0] = ZhiYingZhiSunManager.displayText(conditinOrder.getCode());
                    rowValue[1] = ZhiYingZhiSunManager.displayText(conditinOrder.getName());
                    // 买卖方向决定该列颜色
                    int bkColor = conditinOrder.isBuy() ? buyBkColor : sellBkColor;
                    rowColors[1] = bkColor;
                    
                    rowValue[2] = ZhiYingZhiSunManager.displayText(conditinOrder.getPrice());
                    // Column 3 is formatted from the whole order by formatPrice, unlike the other
                    // columns, which pass a single field to displayText.
                    rowValue[3] = ZhiYingZhiSunManager.formatPrice(conditinOrder);
                    rowValue[4] = ZhiYingZhiSunManager.displayText(conditinOrder.getVolume() + "");
                    rowValue[5] = ZhiYingZhiSunManager.displayText(conditinOrder.getDirection());
                    rowValue[6] = ZhiYingZhiSunManager.displayText(conditinOrder.getStatus());
                    values[i] = rowValue;
                    colors[i] = rowColors;
                }
                ColumnTableModel tableModel = new ColumnTableModel(-1);
                tableModel.setColumnIds(columnIndexes);
                tableModel.setRowCount(rowCount);
                tableModel.setColCount(colCount);
                tableModel.setValues(values);
                tableModel.setColors(colors);
                // The left fixed count is set to the row count and the right fixed count to 0, so
                // getListItemView never shifts positions for tables built here.
                tableModel.setLeftFixedCount(rowCount);
                tableModel.setTitles(headerCellText);
                tableModel.setRightFixedCount(0);
                tableModel.setIndexList(mIndexList);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = tableModel;
                // The model goes to handler as message 1, the same code used for the empty model
                // below.
                handler.sendMessage(message);
            }
            else
            {
                // Any non-success code sends a model with zero rows and zero columns through the
                // same message.
                ColumnTableModel model = new ColumnTableModel(-1);
                model.setColumnIds(columnIndexes);
                model.setRowCount(0);
                model.setColCount(0);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = model;
                handler.sendMessage(message);
            }
        }
        else if (response instanceof MessageResponse)
        {
            // Message responses go to the base class; any other response type is ignored.
            super.receive(response);
        }
    }

    @Override
    public void showTipsDialog(String title, String content)
    {
        // An open dialog is dismissed first so only one prompt shows at a time.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(),
                title, content, getResources().getString(
                        R.string.lj_button_ok));
        // If the factory returns no dialog, nothing is shown.
        if (dialog == null)
        {
            return;
        }
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void sendQueryRequest(String startDate, String endDate)
    {
        String tradeAcount = null;
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        String branchId = "";
        if (account != null)
        {
            // The branch id falls back to the session's qsId when the account's own branch id is
            // empty. With no latest account, the trade account stays null and the branch id stays
            // empty.
            branchId = account.getBranchId();
            if (TextUtils.isEmpty(branchId))
            {
                AccountGroup session = account.getSession();
                if (session != null)
                {
                    branchId = session.qsId;
                }
            }
            tradeAcount = account.getAccount();
        }
        // The token argument is the ZhiYingZhiSunManager account id, and the resolved branch id is
        // sent as assetNo.
        zhiYingZhiSunQuery("query", tradeAcount, ZhiYingZhiSunManager.getInstance().getAccountId(), startDate,
                endDate, branchId);
    }

    public void zhiYingZhiSunQuery(String requestMode, String tradeAcount, String token, String startDate,
            String endDate, String assetNo)
    {
        String json = ZhiYingZhiSunManager.buildQueryJson(requestMode, tradeAcount, token, startDate, endDate, assetNo);
        // The body is three CRLF-separated lines: "Host=quant_instruction", "Url=" followed by the
        // JSON, and "flag=post". The last line has no trailing CRLF.
        StringBuilder data = new StringBuilder();
        data.append("Host=");
        data.append("quant_instruction").append("\r\n");
        data.append("Url=");
        data.append(json);
        data.append("\r\n");
        data.append("flag=");
        // 条件单请求方式为post
        data.append("post");
        // Request type 1101 matches the one given in getBaseDataCollect.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 1101, getInstanceId(),
                 data.toString());
    }

    /**
     * 获取表格行view
     * 
     * @param position
     *            行号
     * @param convertView
     *            行view
     * @param parent
     *            父布局
     * @param tableModel
     *            数据模型
     * @param values
     *            值
     * @param textColors
     *            文字颜色
     */
    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent,
            ColumnTableModel tableModel, String[] values, int[] textColors)
    {
        // The right fixed count is subtracted from the position when it is positive. receive
        // always sets it to 0, so for its models positions map directly to rows.
        int startFrozenCount = tableModel.getRightFixedCount();
        if (startFrozenCount > 0)
        {
            position = position - startFrozenCount;
        }
        if (tableModel instanceof ColumnTableModel)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(
                        R.layout.lj_column_dragable_list_item, null);
            }
            DragableListViewItem item = (DragableListViewItem) convertView;
            item.setFontType(fontType);
            // Positions outside 0 to rowCount minus 1 get a placeholder row built from loadingText
            // instead of data.
            if (position >= 0 && position < tableModel.getRowCount())
            {
                bindDataItem(item, position, tableModel);
            }
            else
            {
                String[] defaultvalue = tableModel.makeDefaultRow(loadingText);
                bindLoadingItem(item,
                        tableModel,
                        defaultvalue, textColors);
            }
        }
        // The row background is applied to every row, whether it holds data or a placeholder.
        applyRowBackground(convertView, position);
        return convertView;
    }

    /**
     * Row taps do nothing in this table, for both the function-view and user-defined click paths.
     */
    @Override
    public void performOnItemClickFunctionView(AdapterView<?> parent,
            View view, int position, long id, EQBasicStockInfo stock)
    {

    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> parent,
            View view, int position, long id, EQBasicStockInfo stock)
    {

    }
    
    private Comparator<ConditionOrder> zyzsComparator = new Comparator<ConditionOrder>()
    {

        // Orders by order id in descending numeric order. For ids "12" and "7", 12 > 7 gives -1,
        // so "12" comes first. When isNumerical rejects the pair they compare equal, and because
        // Collections.sort is stable such orders keep their reply order.
        private int compareByNumber(ConditionOrder item1, ConditionOrder item2)
        {
            String aL = item1.getOrderId();
            String bL = item2.getOrderId();
            int result = 0;
            if (HexinUtils.isNumerical(aL, bL))
            {
                long l1 = Long.parseLong(aL);
                long r1 = Long.parseLong(bL);
                if (l1 < r1)
                {
                    result = 1;
                }
                else if (l1 == r1)
                {
                    result = 0;
                }
                else if (l1 > r1)
                {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        public int compare(ConditionOrder lhs, ConditionOrder rhs)
        {
            return compareByNumber(lhs, rhs);
        }
    };
}
