/*
 * Lists a user's pending take-profit/stop-loss instructions as a column table and lets a row be
 * deleted or opened for editing. The table is loaded by sending a query through the middleware.
 * receive() then keeps the valid instructions, sorts them, copies them to displayedEntries and
 * hands a ColumnTableModel to the inherited handler. Deleting takes two chained requests: a
 * "cancel" sent by DeleteRequest, then a "delete" sent by ModifyRequest once the first reply
 * reaches messageHandler, after which the list is re-queried. Holdings are fetched each time the
 * page comes to the foreground, and the title-bar add button reads them to choose which page to
 * open.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.DragableListViewItem;
import com.calrenor.hexin.android.component.TitleBarTextView;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.android.weituo.account.AccountGroup;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * Holds selection state and the latest holdings on the main thread, which the row buttons, the
 * title button and the delete chain all read.
 */
public class ZhiYingZhiSunWeiChuFaColumnDragableTable extends WeiTuoBaseColumnDragableTable {
   private TextView noDataTextView;
    /**
     * Message code that DeleteRequest sends as the literal 1, so the two values must stay equal.
     */
    private final int deleteMessageCode = 1;
    /**
     * Message code that ModifyRequest puts on its replies to the "delete" step.
     */
    private final int modifyMessageCode = 2;
   /**
    * Order that was last tapped, set in performOnItemClickFunctionView; the delete and modify
    * buttons act on it rather than on their own row.
    */
   private ConditionOrder selectedOrder;
   /**
    * Helper requesters are created lazily on first use, reused afterwards, and released in
    * onRemove.
    */
   private DeleteRequest deleteRequest;
    private ModifyRequest modifyRequest;
   private HoldingRequest holdingRequest;

   /**
    * Runs on the main looper, so the reply callbacks of the helper requesters can safely show
    * toasts and start a reload from here.
    */
   private Handler messageHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
         // A parsed reply that is null fails the instanceof checks below, so nothing happens for
         // that step.
         switch(message.what) {
         case deleteMessageCode:
            // the cancel step has answered, now delete the instruction
            if (message.obj instanceof ZhiYingZhiSunManager.QueryResult) {
               sendModifyRequest("delete", selectedOrder.getInstructionId());
            }

            return;
         case modifyMessageCode:
            if (message.obj instanceof ZhiYingZhiSunManager.QueryResult) {
               ZhiYingZhiSunManager.QueryResult result = (ZhiYingZhiSunManager.QueryResult)message.obj;
               // Only the exact success code counts; any other code falls through to the failure
               // toast.
               if (result.code == ZhiYingZhiSunManager.QueryResult.SUCCESS_CODE) {
                  ToastUtils.show(getContext(), getResources().getString(R.string.lj_zhiyingzhisun_delete_successful));
                  trackDeleteClick();
                  // The reload reuses the date range held by the enclosing ZhiYingZhiSunWeiChuFa
                  // view; with any other parent the list is not refreshed.
                  View parentView = (View)getParent();
                  if (parentView instanceof ZhiYingZhiSunWeiChuFa) {
                     ZhiYingZhiSunWeiChuFa zhiYingZhiSunWeiChuFa = (ZhiYingZhiSunWeiChuFa)parentView;
                     String beginTime = zhiYingZhiSunWeiChuFa.getStartTime();
                     String endTime = zhiYingZhiSunWeiChuFa.getEndTime();
                     sendQueryRequest(beginTime, endTime);
                  }

                  return;
               }

               // The server's message, trimmed, replaces the generic failure text when it is not
               // empty.
               String hint = getResources().getString(R.string.lj_zhiyingzhisun_delete_fail);
               if (!TextUtils.isEmpty(result.message)) {
                  hint = result.message.trim();
               }

               ToastUtils.show(getContext(), hint);
            }
         default:
         }
      }
   };
   /**
    * Index of the row whose edit bar is open; -1 means none.
    */
   private int selectedPosition = -1;
   /**
    * Filtered, sorted orders in the same order as the table rows, so a click position maps
    * straight to an order.
    */
   private ArrayList<ConditionOrder> displayedEntries = new ArrayList();
   /**
    * Replaced only on the main thread by HoldingRequest; the add button reads it.
    */
   private List<PositionListModel> holdings = new ArrayList();
   /**
    * Text of a MessageResponse to the holdings request, shown when there are no holdings.
    */
   private String holdingErrorMessage = null;
   /**
    * False from the time requestHoldings starts until the holdings reply has been handled; the add
    * button refuses to act while it is false.
    */
   private boolean holdingsLoaded = false;
   /**
    * Row page size passed to the base table through getBaseDataCollect.
    */
   private int pageSize = 10;
   // newest order id first
   private Comparator<ConditionOrder> entryComparator = new Comparator<ConditionOrder>() {
      @Override
      public int compare(ConditionOrder o1, ConditionOrder o2) {
         return compareOrderIds(o1, o2);
      }

      // Sorts by descending numeric id, for example "105" against "98" gives -1, so 105 comes
      // first.
      public int compareOrderIds(ConditionOrder order1, ConditionOrder order2) {
         int result = 0;
         String orderId1 = order1.getOrderId();
         String orderId2 = order2.getOrderId();
         // If either id is not numeric the pair compares as equal, and Collections.sort, being
         // stable, leaves that pair in arrival order.
         if (HexinUtils.isNumerical(orderId1, orderId2)) {
            long id1 = Long.parseLong(orderId1);
            long id2 = Long.parseLong(orderId2);
            if (id1 < id2) {
               return 1;
            } else if (id1 == id2) {
               return 0;
            } else if (id1 > id2) {
               return -1;
            }
         }

         return result;
      }
   };

   public ZhiYingZhiSunWeiChuFaColumnDragableTable(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Each constructor sets up columns in the same way, so titles are ready before the first
      // data arrives.
      initColumns();
   }

   public ZhiYingZhiSunWeiChuFaColumnDragableTable(Context context) {
      super(context);
      initColumns();
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // applyTheme uses this view, so theming relies on inflation having completed.
      this.noDataTextView = ((TextView)findViewById(R.id.nodataTextView));
   }

   /**
    * Eight ids, matching the eight cells that receive() fills for each row.
    */
   private static final int[] defaultColumnIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7};

   /**
    * Drops any user-added columns and takes the titles from the string array, so the table shows
    * only the fixed columns.
    */
   private void initColumns() {
      this.extraColumnIds.clear();
      this.columnTitles = this.getResources().getStringArray(R.array.lj_trade_zhiyingzhisun_weichufa);
   }

   @Override
   protected void applyTheme() {
      // Restyling runs only when the theme has changed since the last call, so repeated calls cost
      // nothing.
      if (this.currentTheme != ThemeManager.getCurrentTheme()) {
         this.currentTheme = ThemeManager.getCurrentTheme();
         this.setBackgroundColor(ThemeManager.getColor(R.color.lj_color_f5f5f5_212125));
         if (this.listView != null) {
            this.listView.setDivider(null);
            this.listView.setDividerHeight(0);
         }

         if (this.header != null) {
            this.header.initTheme();
         }

         this.noDataTextView.setTextColor(ThemeManager.getColor(R.color.lj_textcolor_dark_333333_dddddd));
      }
   }

   @Override
   public void parseRuntimeParam(RuntimeParam param) {
      if (param != null) {
         // Only type 18 with a PositionListModel value shows the limit notice; any other parameter
         // is ignored.
         if (param.getType() == 18) {
            if (param.getValue() instanceof PositionListModel) {
               PositionListModel model = (PositionListModel)param.getValue();
               if (this.dialog != null) {
                  this.dialog.dismiss();
               }

               String title = this.getResources().getString(R.string.lj_notice);
               // Fills the format string with the holding's code, direction and available-volume
               // text.
               String message = String.format(this.getResources().getString(R.string.lj_zhiyingzhisun_max_can_set), new Object[]{model.getCode(), model.getDirection(), model.getAvailableVolumeText()});
               String button = this.getResources().getString(R.string.lj_chicang_zhidaole);
               this.dialog = DialogFactory.createPromptDialog(this.getContext(), title, (CharSequence)message, button);
               this.dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     if (ZhiYingZhiSunWeiChuFaColumnDragableTable.this.dialog != null) {
                        ZhiYingZhiSunWeiChuFaColumnDragableTable.this.dialog.dismiss();
                     }

                  }
               });
               this.dialog.show();
            }
         }
      }
   }

   @Override
   public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
      // Header sorting is turned off because rows are already ordered by entryComparator.
      this.setHeaderSortAble(false);
      // Requests page 1101 on the current page with a page size of pageSize and the fixed columns.
      ColumnDragableTable.BaseDataCollect dataCollect = new ColumnDragableTable.BaseDataCollect(0, 1101, MiddlewareProxy.getCurrentPageId(), this.pageSize, defaultColumnIds, this.columnTitles, null);
      return dataCollect;
   }

   @Override
   public void onForeground() {
      super.onForeground();
      // Holdings are fetched again each time the page returns, so the add button sees fresh data.
      this.requestHoldings();
   }

   public void sendQueryRequest(String beginDate, String endDate) {
      // Clears the open edit bar, since row positions can change after the reload.
      this.selectedPosition = -1;
      WeituoAccountManager manager = WeituoAccountManager.getInstance();
      WeituoAccount account = manager.getLatestAccount();
      String accountId = null;
      String qsId = "";
      if (account != null) {
         qsId = account.getBranchId();
         AccountGroup group;
         // The account's branch id is used first; if it is empty, the session group's qsId is used
         // instead.
         if (TextUtils.isEmpty(qsId)) {
            group = account.getSession();
            if (group != null) {
               qsId = group.qsId;
            }
         }

         accountId = account.getAccount();
      }

      // With no account, accountId stays null and qsId stays blank.
      this.queryZhiYingZhiSun("query", accountId, ZhiYingZhiSunManager.getInstance().getAccountId(), beginDate, endDate, qsId);
   }

   private void requestHoldings() {
      if (this.holdingRequest == null) {
         this.holdingRequest = new HoldingRequest();
      }

      // Reset before the request so that a stale error or the loaded flag from an earlier visit
      // cannot be read.
      this.holdingErrorMessage = null;
      this.holdingsLoaded = false;
      this.holdingRequest.request();
   }

   private void postHoldingsLoaded() {
      // Posted to the main thread so the flag changes on the same thread that reads it in the add
      // button.
      this.messageHandler.post(new Runnable() {
         @Override
         public void run() {
            ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdingsLoaded = true;
         }
      });
   }

   @Override
   protected String getNoDataTipStr() {
      return this.getResources().getString(R.string.lj_zhiyingzhisun_nodata);
   }

   @Override
   protected void setNoDataTipVisible(boolean visible, String noDatamsg) {
      ViewGroup noDataTipView = (ViewGroup)this.findViewById(R.id.noDataLayout);
      // The tip layout and the list are shown in turn, so exactly one of them is visible.
      noDataTipView.setVisibility(visible ? VISIBLE : GONE);
      if (this.getListView() != null) {
         this.getListView().setVisibility(visible ? GONE : VISIBLE);
      }

   }

   @Override
   protected void showOkDialog() {
   }

   @Override
   public void receive(ResponseData data) {
      // Binary replies carry the instruction list; MessageResponse goes to the base class and
      // other reply types are ignored.
      if (data instanceof BinaryResponse) {
         BinaryResponse binaryResponse = (BinaryResponse)data;
         String responseText = null;

         try {
            // The reply bytes are decoded as GBK; if that fails, the null text goes to
            // parseResponse.
            responseText = new String(binaryResponse.getBytes(), "GBK");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         ZhiYingZhiSunManager.QueryResult resultModel = ZhiYingZhiSunManager.parseResponse(responseText);
         // A reply that cannot be parsed leaves the table as it is.
         if (resultModel == null) {
            return;
         }

         if (resultModel.code == ZhiYingZhiSunManager.QueryResult.SUCCESS_CODE) {
            ArrayList<ConditionOrder> zyzsList = resultModel.instructions;
            Logger.d("ZhiYingZhiSunManager", "resultModel.zyzsDanList=" + resultModel.instructions);
            ArrayList<ConditionOrder> zyzsWeiChuFaList = new ArrayList();

            // Only orders whose isValid() is true are kept.
            for(int i = 0; i < zyzsList.size(); ++i) {
               if (zyzsList.get(i).isValid()) {
                  zyzsWeiChuFaList.add(zyzsList.get(i));
               }
            }

            Collections.sort(zyzsWeiChuFaList, this.entryComparator);
            Logger.d("ZhiYingZhiSunManager", "finalZyzsList=" + zyzsWeiChuFaList);
            final ArrayList<ConditionOrder> snapshot = zyzsWeiChuFaList;
            // Queued on the same handler before the model message, so displayedEntries already
            // matches the new rows when they are drawn.
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  ZhiYingZhiSunWeiChuFaColumnDragableTable.this.displayedEntries.clear();
                  ZhiYingZhiSunWeiChuFaColumnDragableTable.this.displayedEntries.addAll(snapshot);
               }
            });
            // Example: 3 valid orders give a 3 by 8 values grid and a 3 by 8 colors grid.
            int rowSize = zyzsWeiChuFaList.size();
            int colSize = defaultColumnIds.length;
            int[] columnIds = defaultColumnIds;
            String[] titles = this.columnTitles;
            ArrayList<Integer> indexes = new ArrayList();
            this.collectMatchingIndexes(columnIds, this.extraColumnIds, indexes);
            String[][] values = new String[rowSize][colSize];
            int[][] colors = new int[rowSize][colSize];
            int negativeColor = HexinUtils.getTransformedColor(-65536, this.getContext());
            int positiveColor = HexinUtils.getTransformedColor(-16711936, this.getContext());

            for(int i = 0; i < rowSize; ++i) {
               ConditionOrder zyzsBean = zyzsWeiChuFaList.get(i);
               String[] row = new String[colSize];
               int[] rowColors = new int[colSize];
               row[0] = ZhiYingZhiSunManager.displayText(zyzsBean.getStockCode());
               row[1] = ZhiYingZhiSunManager.displayText(zyzsBean.getStockName());
               // Only the name column is colored, by buy or sell; the other cells keep color 0.
               rowColors[1] = zyzsBean.isBuy() ? negativeColor : positiveColor;
               row[2] = ZhiYingZhiSunManager.displayText(zyzsBean.getOrderPrice());
               row[3] = ZhiYingZhiSunManager.displayText(zyzsBean.getDealVolume());
               row[4] = ZhiYingZhiSunManager.displayText(zyzsBean.getDealPrice());
               row[5] = ZhiYingZhiSunManager.displayText(zyzsBean.getOrderVolume() + "");
               row[6] = ZhiYingZhiSunManager.displayText(zyzsBean.getOrderTime());
               row[7] = ZhiYingZhiSunManager.displayText(zyzsBean.getStatusText());
               values[i] = row;
               colors[i] = rowColors;
            }

            ColumnTableModel model = new ColumnTableModel(-1);
            model.setColumnIds(columnIds);
            model.setRowCount(rowSize);
            model.setColCount(colSize);
            model.setValues(values);
            model.setColors(colors);
            // The left fixed count is set to the row count and the right fixed count to 0.
            model.setLeftFixedCount(rowSize);
            model.setTitles(titles);
            // With a right fixed count of 0, getListItemView uses each position as the row index
            // directly.
            model.setRightFixedCount(0);
            model.setIndexList(indexes);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = model;
            this.handler.sendMessage(msg);
         } else {
            // A failed reply sends an empty model with 0 rows and 0 columns, which clears the
            // table.
            ColumnTableModel model = new ColumnTableModel(-1);
            model.setColumnIds(defaultColumnIds);
            model.setRowCount(0);
            model.setColCount(0);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = model;
            this.handler.sendMessage(msg);
         }
      } else if (data instanceof MessageResponse) {
         // Message replies go to the base class handling.
         super.receive(data);
      }

   }

   @Override
   public void showTipsDialog(String title, String tips) {
      // Any dialog already showing is closed first, so only one is open at a time.
      if (this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

      String buttonText = this.getResources().getString(R.string.lj_button_ok);
      this.dialog = DialogFactory.createPromptDialog(this.getContext(), title, (CharSequence)tips, buttonText);
      // If the factory returns no dialog, nothing is shown.
      if (this.dialog == null) {
         return;
      }

      this.dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ZhiYingZhiSunWeiChuFaColumnDragableTable.this.dialog.dismiss();
         }
      });
      this.dialog.show();
   }

   @Override
   public void performOnItemClickUserDefined(AdapterView<?> parent, View view, final int position, final long id, EQBasicStockInfo stockInfo) {
   }

   @Override
   public void performOnItemClickFunctionView(AdapterView<?> parent, View view, final int position, final long id, EQBasicStockInfo stockInfo) {
      // Out-of-range positions, such as a loading row, are ignored.
      if (position >= 0 && position < this.displayedEntries.size()) {
         this.selectedOrder = this.displayedEntries.get(position);
         if (this.selectedOrder == null) {
            return;
         }

         // The display name comes from the gold contract map keyed by stock code, or "--" when the
         // code is not in the map.
         Transaction.TradeType tradeType = GoldContractUtils.getContractsByCode().get(this.selectedOrder.getStockCode());
         String stockName;
         if (tradeType == null) {
            stockName = "--";
         } else {
            stockName = tradeType.getName();
         }

         this.selectedOrder.setName(stockName);
         // Tapping the open row again clears the selection and toggles its edit bar directly on
         // the tapped view, without a redraw.
         if (this.selectedPosition == position) {
            this.selectedPosition = -1;
            RelativeLayout editLayout = (RelativeLayout)view.findViewById(R.id.editLayout);
            if (editLayout.getVisibility() == VISIBLE) {
               editLayout.setVisibility(GONE);
            } else {
               editLayout.setVisibility(VISIBLE);
            }
         } else {
            // Selecting a new row redraws the list, so getListItemView opens the edit bar only on
            // this position.
            this.selectedPosition = position;
            this.getSimpleListAdapter().notifyDataSetChanged();
         }
      }

   }

   public void queryZhiYingZhiSun(String action, String accountCode, String accountId, String start, String end, String qsId) {
      String params = ZhiYingZhiSunManager.buildQueryJson(action, accountCode, accountId, start, end, qsId);
      // The request text is three CRLF-separated lines: host, the built parameters as the URL, and
      // the post flag.
      String json = "Host=quant_instruction\r\nUrl=" + params + "\r\nflag=post";
      int currentPageId = MiddlewareProxy.getCurrentPageId();
      int instanceId = this.getInstanceId();
      // The reply comes back to this table's receive() through its instance id.
      MiddlewareProxy.request(currentPageId, 1101, instanceId, json);
   }

   @Override
   public TitleStruct getTitleStruct() {
      TitleStruct titleStruct = new TitleStruct();
      titleStruct.setRightView(this.getRightView());
      return titleStruct;
   }

   private View getRightView() {
      TitleBarTextView topRightButton = (TitleBarTextView)LayoutInflater.from(this.getContext()).inflate(R.layout.lj_view_title_left, (ViewGroup)null);
      String addString = this.getResources().getString(R.string.lj_zhiyingzhisun_add);
      topRightButton.setText(addString);
      topRightButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // The checks run in order: still loading, then no holdings, then exactly one holding,
            // then more than one.
            if (!ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdingsLoaded) {
               ToastUtils.show(ZhiYingZhiSunWeiChuFaColumnDragableTable.this.getResources().getString(R.string.lj_zhiyingzhisun_querying_chicang));
            } else if (ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings == null || ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings.size() == 0) {
               if (!TextUtils.isEmpty(ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdingErrorMessage)) {
                  ToastUtils.show(ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdingErrorMessage);
               } else {
                  ToastUtils.show(ZhiYingZhiSunWeiChuFaColumnDragableTable.this.getResources().getString(R.string.lj_nochicang));
               }
            } else if (ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings.size() == 1) {
               PositionListModel positionListModel = ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings.get(0);
               PageRequest pageGoto = new PageRequest(1, 4301);
               ConditionOrder bean = new ConditionOrder();
               bean.setName(positionListModel.getName());
               bean.setSecurity(positionListModel.getCode());
               bean.setKeYong(positionListModel.getAvailableVolumeText());
               bean.setDuoKong(positionListModel.getDirection());
               bean.setKaiCangJunJia(positionListModel.getOpenAvgPrice());
               ResultRequest r = new ResultRequest(18, bean);
               pageGoto.setPayload(r);
               MiddlewareProxy.executorAction(pageGoto);
            } else {
               PageRequest pageGoto = new PageRequest(1, 4306);
               ResultRequest r = new ResultRequest(18, ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings);
               pageGoto.setPayload(r);
               MiddlewareProxy.executorAction(pageGoto);
            }

         }
      });
      return topRightButton;
   }

   @Override
   public View getListItemView(int position, View convertView, ViewGroup parent, ColumnTableModel model, String[] rowValues, int[] rowColors_s) {
      int realPosition = position;
      // The right fixed count is used as an offset, for example a count of 2 makes position 5 show
      // row 3; models built here set it to 0.
      int topShadowHeight = model.getRightFixedCount();
      if (topShadowHeight > 0) {
         realPosition = position - topShadowHeight;
      }

      if (!(model instanceof ColumnTableModel)) {
         return convertView;
      } else {
         DragableListViewItem listItem;
         // Row views are recycled, so listeners and edit-bar visibility are set again on every
         // bind.
         if (convertView == null) {
            listItem = (DragableListViewItem)this.inflater.inflate(R.layout.lj_column_dragable_list_item_zyzs_weichufa, (ViewGroup)null);
            convertView = listItem;
         } else {
            listItem = (DragableListViewItem)convertView;
         }

         RelativeLayout editLayout = (RelativeLayout)listItem.findViewById(R.id.editLayout);
         TextView delView = (TextView)convertView.findViewById(R.id.deleteTextView);
         TextView modifyView = (TextView)convertView.findViewById(R.id.modifyTextView);
         delView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.lj_shape_weichufa_btn));
         modifyView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.lj_shape_weichufa_btn));
         // The delete and modify buttons act on selectedOrder, which the row tap that opened the
         // edit bar has already set.
         delView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               ZhiYingZhiSunWeiChuFaColumnDragableTable.this.showDeleteConfirmDialog();
            }
         });
         modifyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               ZhiYingZhiSunWeiChuFaColumnDragableTable.this.trackModifyClick();
               // A blocked order shows a toast instead of opening the edit page; the click is
               // tracked either way.
               if (ZhiYingZhiSunWeiChuFaColumnDragableTable.this.selectedOrder.isModifyBlocked()) {
                  ToastUtils.show(ZhiYingZhiSunWeiChuFaColumnDragableTable.this.getResources().getString(R.string.lj_zhiyingzhisun_cannot_modify));
               } else {
                  ZhiYingZhiSunWeiChuFaColumnDragableTable.this.executeModifyAction();
               }

            }
         });
         // Only the row at selectedPosition shows the edit bar; every other row has it hidden,
         // which undoes any earlier direct toggle.
         if (this.selectedPosition == position) {
            editLayout.setVisibility(VISIBLE);
         } else {
            editLayout.setVisibility(GONE);
         }

         listItem.setFontType(this.fontType);
         // Positions inside the model's row count are bound to data; any others get a loading row.
         if (realPosition >= 0 && realPosition < model.getRowCount()) {
            this.bindDataItem(listItem, realPosition, model);
         } else {
            this.bindLoadingItem(listItem, model, model.makeDefaultRow(this.loadingText), rowColors_s);
         }

         return convertView;
      }
   }

   private void showDeleteConfirmDialog() {
      // The dialog is built from the current activity, so nothing happens when there is none.
      if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
         Context activity = MiddlewareProxy.getUiManager().getActivity();
         String strLeft = activity.getResources().getString(R.string.lj_button_cancel);
         String strRight = activity.getResources().getString(R.string.lj_button_ok);
         String text = activity.getResources().getString(R.string.lj_dialog_tip_zhiyingzhisun_msg);
         final CustomDialog delConfirmDialog = DialogFactory.createConfirmDialog(activity, activity.getString(R.string.lj_revise_notice), text, strLeft, strRight);
         if (delConfirmDialog == null) {
            return;
         }

         Button okBtn = (Button)delConfirmDialog.findViewById(R.id.ok_btn);
         okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (delConfirmDialog != null) {
                  delConfirmDialog.dismiss();
               }

               // Confirming starts the first step, "cancel"; when its reply arrives,
               // messageHandler sends the "delete" step.
               ZhiYingZhiSunWeiChuFaColumnDragableTable.this.sendDeleteRequest("cancel", ZhiYingZhiSunWeiChuFaColumnDragableTable.this.selectedOrder.getInstructionId());
            }
         });
         Button btnCancel = (Button)delConfirmDialog.findViewById(R.id.cancel_btn);
         btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (delConfirmDialog != null) {
                  delConfirmDialog.dismiss();
               }

            }
         });
         // The dialog is not shown if the activity has finished.
         if (!HexinUtils.isHexinActivityFinished()) {
            delConfirmDialog.show();
         }

      }
   }

   private void trackModifyClick() {
      // Reports a tap on the modify button to page statistics.
      PageStatistics.reportPage("xiugai", true);
   }

   private void trackDeleteClick() {
      // Reports a deletion that has completed successfully.
      PageStatistics.reportPage("shanchu", true);
   }

   @Override
   protected void applyRowBackground(View convertView, int position) {
      super.applyRowBackground(convertView, position);
   }

   private void executeModifyAction() {
      // Opens page 4301 with the selected order as a type-18 payload, the same target used for a
      // single holding from the add button.
      PageRequest pageGoto = new PageRequest(1, 4301);
      ResultRequest r = new ResultRequest(18, this.selectedOrder);
      pageGoto.setPayload(r);
      MiddlewareProxy.executorAction(pageGoto);
   }

   @Override
   public void onRemove() {
      super.onRemove();
      // Releases the instance ids that the three helper requesters took, so they are no longer
      // registered after removal.
      InstanceRegistry.removeInstance(this.deleteRequest);
      InstanceRegistry.removeInstance(this.modifyRequest);
      InstanceRegistry.removeInstance(this.holdingRequest);
   }

   private void sendDeleteRequest(String action, String instruction) {
      // Both steps build their parameters with buildCancelJson; only the action string differs.
      String params = ZhiYingZhiSunManager.buildCancelJson(action, instruction);
      String json = "Host=quant_instruction\r\nUrl=" + params + "\r\nflag=post";
      // One DeleteRequest is reused; setParams must run before request() because request() sends
      // the stored text.
      if (this.deleteRequest == null) {
         this.deleteRequest = new DeleteRequest();
      }

      this.deleteRequest.setParams(json);
      this.deleteRequest.request();
   }

    private void sendModifyRequest(String action, String instruction) {
        // Called with "delete" once the cancel step has answered; the reply is handled under
        // modifyMessageCode.
        String params = ZhiYingZhiSunManager.buildCancelJson(action, instruction);
        String json = "Host=quant_instruction\r\nUrl=" + params + "\r\nflag=post";
        if (this.modifyRequest == null) {
            this.modifyRequest = new ModifyRequest();
        }

        this.modifyRequest.setParams(json);
        this.modifyRequest.request();
    }

   @Override
   public void request() {
   }

   /**
    * Fetches the account's holdings for the add button and the gold contract data.
    */
   private class HoldingRequest implements PageComponent {
      @Override
      public void request() {
         // Sends fixed request and page ids with an empty body, using its own instance id so the
         // reply reaches this class.
         short requestId = 22309;
         int currentPageId = 11606;
         int instanceId = InstanceRegistry.acquireInstanceId(this);
         MiddlewareProxy.request(currentPageId, requestId, instanceId, "");
      }

      @Override
      public void receive(ResponseData data) {
         if (data instanceof StuffTableStruct) {
            // Table replies are converted to holding models; a null result leaves the current
            // holdings as they are.
            final List<PositionListModel> holdingList = HoldingDataUtils.buildHoldingList(data);
            if (holdingList == null) {
               ZhiYingZhiSunWeiChuFaColumnDragableTable.this.postHoldingsLoaded();
               return;
            }

            // The holdings list and the shared gold contract data are both updated on the main
            // thread.
            ZhiYingZhiSunWeiChuFaColumnDragableTable.this.messageHandler.post(new Runnable() {
               @Override
               public void run() {
                  ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings.clear();
                  ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdings.addAll(holdingList);
                  GoldContractUtils.updateRuntimeData(holdingList);
               }
            });
         } else if (data instanceof MessageResponse) {
            // Stores the error text so that the add button can show it when no holdings arrived.
            MessageResponse message = (MessageResponse)data;
            ZhiYingZhiSunWeiChuFaColumnDragableTable.this.holdingErrorMessage = message.getText();
         }

         // Posted after the list update, so the flag turns true on the main thread only once the
         // new holdings are in place.
         ZhiYingZhiSunWeiChuFaColumnDragableTable.this.postHoldingsLoaded();

      }
   }

   /**
    * Sends the "cancel" step of a deletion and forwards the parsed reply to messageHandler.
    */
   private class DeleteRequest implements PageComponent {
      private String params;

      private DeleteRequest() {
      }

      public void setParams(String params) {
         this.params = params;
      }

      @Override
      public void request() {
         short requestId = 4307;
         int currentPageId = 1101;
         int instanceId = InstanceRegistry.acquireInstanceId(this);
         // A new instance id is taken on every send, and the stored params are sent as the body.
         MiddlewareProxy.request(requestId, currentPageId, instanceId, this.params);
      }

      @Override
      public void receive(ResponseData data) {
         if (data instanceof BinaryResponse) {
            BinaryResponse binaryResponse = (BinaryResponse)data;
            String responseText = null;

            try {
               responseText = new String(binaryResponse.getBytes(), "GBK");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            // The result may be null if the reply could not be parsed; messageHandler then ignores
            // it.
            ZhiYingZhiSunManager.QueryResult resultModel = ZhiYingZhiSunManager.parseResponse(responseText);
            Message msg = Message.obtain();
            // The literal 1 equals deleteMessageCode, which routes this reply into the "delete"
            // step.
            msg.what = 1;
            msg.obj = resultModel;
            ZhiYingZhiSunWeiChuFaColumnDragableTable.this.messageHandler.sendMessage(msg);
         }

      }
   }

    /**
     * Sends the "delete" step and forwards its parsed reply to messageHandler.
     */
    private class ModifyRequest implements PageComponent {
        private String params;

        private ModifyRequest() {
        }

        public void setParams(String params) {
            this.params = params;
        }

        @Override
        public void request() {
            int currentPageId = 1101;
            int instanceId = InstanceRegistry.acquireInstanceId(this);
            // Sends the stored params under the current page id, with its own instance id so the
            // reply reaches receive().
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), currentPageId, instanceId, this.params);
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof BinaryResponse) {
                BinaryResponse binaryResponse = (BinaryResponse)data;
                String responseText = null;

                try {
                    responseText = new String(binaryResponse.getBytes(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                ZhiYingZhiSunManager.QueryResult resultModel = ZhiYingZhiSunManager.parseResponse(responseText);
                Message msg = Message.obtain();
                // Uses modifyMessageCode, so the success or failure toast and the list reload run
                // for this reply.
                msg.what = modifyMessageCode;
                msg.obj = resultModel;
                ZhiYingZhiSunWeiChuFaColumnDragableTable.this.messageHandler.sendMessage(msg);
            }

        }
    }
}
