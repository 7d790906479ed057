/*
 * Shows a list of historical trade fills for a begin/end date range. The constructor picks a
 * requester by account type, and sendRequest hands it the two dates; both of its callbacks lead
 * into receive. For a table response, receive builds a ColumnTableModel and sends it to a
 * main-looper Handler, which stores it in tableData, refreshes ChengJiaoAdapter and shows or hides
 * the no-data text. For a message response, receive posts either a jump to the unopened-account
 * page or a prompt dialog. The adapter reads tableData by fixed column positions 0 to 5, so the id
 * order from getIDs decides what each row cell shows.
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
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 历史成交内容
 */
public class HistoryChengJiaoColumnDragableTable extends LinearLayout implements PageComponent,ComponentContainer,ComponentLifecycle {
    /**普通账号的columnIds */
    private static  final int[] columnIdsDefault = {
	    4056,
	    2102,
	    2129,
	    2128,
	    2143,
	    2141
	};
	
    /**账号类型为8888时的columnIds */
	private static  final int[] columnIdsAlt = {
		4056,
		2102,
		2129,
		2128,
		2142,
		2141
	};
	private int pageId = 11610;
	private int functionId = 22321;

	private RelativeLayout headerLayout;
	private TextView typeView;
	private TextView priceDirectionView;
	private TextView numView;
	private TextView operationView;

	private RelativeLayout backOrderLayout;
	private WeituoShowInfoListView listView;
	private TextView noDataView;

	private ChengJiaoAdapter chengJiaoAdapter;
	private ColumnTableModel tableData;

	private CapitalDataContract requester;

	// 提示对话框
	private Dialog tipsDialog;

	// 两种表头，成交页只显示成交表头
	private RelativeLayout firstHeaderLayout;
	private RelativeLayout firstHeaderChengJiaoLayout;

	/**
	 * Tags the model message so handleMessage only acts on messages that receive built.
	 */
	private final int messageWhat = 10003;

	/**
	 * 根据登陆的账号类型，返回对应的COLUMNIDS
	 */
	private int[] getIDs(){
		 // The "8888" set differs from the default only in the fifth id (2142 instead of 2143),
		 // which getView shows as the commission time column.
		 if(GoldContractUtils.isAccountType("8888")) {
			 return columnIdsAlt;
		 }else{
			 return columnIdsDefault;
		 }
	 }

	public HistoryChengJiaoColumnDragableTable(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// The requester is chosen once, at construction, from the account type at that moment, so
		// sendRequest can be used as soon as the view exists.
		initRequester();

	}

	public HistoryChengJiaoColumnDragableTable(Context context) {
		super(context);
		initRequester();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViews must run first because setHeaderTexts and setHeaderColors dereference the
		// fields it assigns.
		findViews();
		setHeaderTexts();
		setHeaderColors();
	}

	private void setHeaderTexts(){
		typeView.setText(R.string.lj_weituo_direction);
		priceDirectionView.setText(R.string.lj_weituo_product_direction);
		numView.setText(R.string.lj_weituo_chenjiao_num);
		operationView.setText(R.string.lj_weituo_trusttime);
	}
	private void findViews() {
		listView = (WeituoShowInfoListView) findViewById(R.id.dragable_listview);

		typeView = (TextView) findViewById(R.id.tv_type);
		priceDirectionView = (TextView) findViewById(R.id.tv_price_direction);

		backOrderLayout = (RelativeLayout) findViewById(R.id.layout_backorder);
		headerLayout = (RelativeLayout) findViewById(R.id.layout_header);

		// 成交列表不显示该布局
		backOrderLayout.setVisibility(View.GONE);

		firstHeaderLayout = (RelativeLayout) findViewById(R.id.layout_first_header);
		firstHeaderChengJiaoLayout = (RelativeLayout) findViewById(R.id.layout_first_header_chengjiao);
		hideFirstHeader();
		// numView and operationView reuse tv_status and tv_operation from the shared layout, and
		// setHeaderTexts relabels them as fill quantity and commission time.
		numView = (TextView) findViewById(R.id.tv_status);
		operationView = (TextView) findViewById(R.id.tv_operation);

		noDataView = (TextView) findViewById(R.id.nodata_tips);
		noDataView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_bbbbbb_888888));

		// The adapter is attached while tableData is still null, so getCount returns 0 and the
		// list stays empty until the first response.
		chengJiaoAdapter = new ChengJiaoAdapter();
		listView.setAdapter(chengJiaoAdapter);
		chengJiaoAdapter.notifyDataSetInvalidated();

	}


	private void hideFirstHeader(){
		firstHeaderLayout.setVisibility(View.GONE);
		firstHeaderChengJiaoLayout.setVisibility(View.VISIBLE);
	}

	private void setHeaderColors(){
		typeView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_666666_AAAAAA));
		priceDirectionView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_666666_AAAAAA));
		numView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_666666_AAAAAA));
		operationView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_666666_AAAAAA));
		// 设置header背景颜色
		headerLayout.setBackgroundColor(ThemeManager.getColor(getContext(),
				R.color.lj_color_e5e5e5_1b1b1e));
	}

	private void initRequester() {
		createRequester();
	}

	private void createRequester(){
		if(GoldContractUtils.isAccountType("8888")) {
			requester = new RuntimeDataLoader();
		}else{
			requester = new SecurityQueryComponent();
		}
	}


	/**
	 * Does nothing; loading is driven only by sendRequest with a date range.
	 */
	@Override
	public void request() {

	}

	protected String getNoDataTipStr() {
		return getResources().getString(R.string.lj_trade_history_query_nodata);
	}

	@Override
	public void receive(ResponseData response) {
		if (response instanceof StuffTableStruct) {
			StuffTableStruct struct = (StuffTableStruct) response;
			// rows sets the matrix height; cols goes to the model as its column count, while the
			// matrix width is ids.length.
			int rows = struct.getRow();
			int cols = struct.getCol();
			int[] ids = getIDs();
			if(ids == null){
				return;
			}
			int maxColumns = ids.length;
			// Fixed-column counts come from extension data; any text that isDigital rejects leaves
			// the count at 0.
			String leftFixedString = String.valueOf(struct.getExtData(34056));
			String rightFixedString = String.valueOf(struct.getExtData(34055));
			int leftFixed = 0;
			if (HexinUtils.isDigital(leftFixedString)) {
				leftFixed = Integer.valueOf(leftFixedString).intValue();
			}
			int rightFixed = 0;
			if (HexinUtils.isDigital(rightFixedString)) {
				rightFixed = Integer.valueOf(rightFixedString).intValue();
			}
			int[][] colorMatrix = new int[rows][maxColumns];
			String[][] stringMatrix = new String[rows][maxColumns];
			// Fills the matrix column by column: a missing column stays all null, and a short
			// column stops early; for example rows=3 with two values fills rows 0 and 1 and leaves
			// row 2 null.
			for (int i = 0; i < maxColumns; i++) {
				String[] colValues = struct.getData(ids[i]);
				if (colValues != null) {
					for (int j = 0; j < rows; j++) {
						if (j < colValues.length) {
							stringMatrix[j][i] = colValues[j];
							continue;
						}
						break;
					}
				}

			}

			// 用tablemodel封装数据
			ColumnTableModel model = new ColumnTableModel(-1);
			model.setColumnIds(ids);
			model.setRowCount(rows);
			model.setColCount(cols);
			model.setValues(stringMatrix);
			model.setLeftFixedCount(leftFixed);
			model.setRightFixedCount(rightFixed);
			// The model goes through the main-looper handler so that tableData and the list views
			// are changed on the main thread.
			Message msg = new Message();
			msg.what = messageWhat;
			msg.obj = model;
			handler.sendMessage(msg);

		} else if (response instanceof MessageResponse) {
			final MessageResponse message = (MessageResponse) response;
			int id = message.getId();
			// Message id 3000 opens the account-opening page instead of a dialog, and the return
			// keeps the dialog path from also running.
			if (id == 3000) {
				// 未开户的处理方式 id=3000
				post(new Runnable() {
					@Override
					public void run() {
						MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
					}
				});
				return;
			}
			// Caption and content are captured as finals so the posted Runnable can show them
			// later on the UI thread.
			final String title = message.getCaption();
			final String content = message.getContent();
			post(new Runnable() {
				@Override
				public void run() {
					showTipsDialog(title, content);
				}

			});
		}
	}

	public void showTipsDialog(String title, String msg) {
		// Dismisses any prompt that is still showing, so at most one prompt from this view is
		// open.
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
		tipsDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) msg, getResources()
				.getString(R.string.lj_button_ok));
		// Stops if the factory gives no dialog, before findViewById would be called on null.
		if (tipsDialog == null) {
			return;
		}

		// The OK button only dismisses the dialog; it has no other action.
		View cancelView = tipsDialog.findViewById(R.id.ok_btn);
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.show();
	}

	public void savePageState() {}

	/**
	 * 发送请求
	 */
	public void sendRequest(String beginDate, String endDate){
		// If either date is null or empty, no query is sent and the list keeps its current data.
		if (TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate)) {
			return;
		}
		// Both callback overloads route back into receive, so direct and callback responses share
		// one handling path.
		requester.query(new CapitalDataContract.RequestArgs(beginDate, endDate), new StuffQuery.StuffCallback() {


			@Override
			public void onResult(StuffTableStruct struct) {
				HistoryChengJiaoColumnDragableTable.this.receive(struct);

			}

			@Override
			public void onResult(MessageResponse message) {
				HistoryChengJiaoColumnDragableTable.this.receive(message);
			}
		});
	}

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Both the what code and the payload type must match; other messages are ignored.
			if (msg.what == messageWhat && msg.obj instanceof ColumnTableModel) {
				tableData = (ColumnTableModel) msg.obj;
				chengJiaoAdapter.notifyDataSetChanged();
				// Notifies the adapter first so the list empties, then shows the no-data text when
				// the model has no rows.
				if (tableData.getRowCount() < 1) {
					noDataView.setVisibility(View.VISIBLE);
					noDataView.setText(getNoDataTipStr());

				} else {
					noDataView.setVisibility(View.GONE);

				}
			}
		}
	};

	/**
	 * 历史成交的Adapter类
	 */
	public class ChengJiaoAdapter extends BaseAdapter {
		/**
		 * The holder is shared across calls; getView sets it for the current row before calling
		 * setDirectionStyle, which reads it.
		 */
		private ChengJiaoViewHolder holder;

		@Override
		public int getCount() {
			return tableData == null ? 0 : tableData.getRowCount();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no view to reuse, and caches its child views in
			// the tag for later reuse.
			if (convertView == null) {
				holder = new ChengJiaoViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.lj_weituo_chengjiao_list_item, null);

				holder.directionView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_direction);
				holder.productView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_product);
				holder.priceView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_price);
				holder.trustNumView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_num);
				holder.directionBgLayout = (RelativeLayout) convertView.findViewById(R.id.layout_chengjiao_direction_bg);
				holder.trustTimeView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_trust_time);
				holder.dateView = (AutoAdaptContentTextView) convertView
						.findViewById(R.id.tv_chengjiao_date);

				convertView.setTag(holder);
			} else {
				holder = (ChengJiaoViewHolder) convertView.getTag();
			}
			//设置背景颜色
			if (position % 2 == 0) {
				// Alternates the background by row parity: even rows use one themed color and odd
				// rows the other.
				convertView
						.setBackgroundColor(ThemeManager.getColor(getContext(),
								R.color.lj_color_f5f5f5_242428));
			} else {
				convertView
						.setBackgroundColor(ThemeManager.getColor(getContext(),
								R.color.lj_color_f2f2f2_212125));
			}
			//各列依次为 方向，产品，成交价格，成交数量，委托时间，成交日期
			String directionstr = tableData.getValues()[position][0];
			// The raw direction text in column 0 picks the text color and background of the
			// direction cell.
			setDirectionStyle(directionstr);
			String productStr = tableData.getValues()[position][1];
			holder.directionView.setText(tableData.getValues()[position][0]);
			holder.productView.setText(productStr);
			holder.productView.setTextColor(ThemeManager.getColor(getContext(),R.color.lj_color_333333_DDDDDD));

			// 设置成交价格颜色
			holder.priceView.setText(tableData.getValues()[position][2]);
			// Next, the column 3 quantity is shown with the 手 suffix appended.
			holder.priceView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_666666_AAAAAA));

			// 设置成交数量颜色
			holder.trustNumView.setText(tableData.getValues()[position][3]
					+ "手");
			holder.trustNumView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD));

			// 设置委托时间颜色
			holder.trustTimeView.setText(tableData.getValues()[position][4]);
			holder.trustTimeView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_DDDDDD));


			//根据拆分的日期重新组合成需要显示的日期
			String originalDatestr = tableData.getValues()[position][5];
			// Column 5 holds the compact date, which is split into dashed form before display.
			String chengjiaoDate = getChengJiaoDate(originalDatestr);
			holder.dateView.setText(chengjiaoDate);
			holder.dateView.setTextColor(ThemeManager.getColor(getContext(),
					R.color.lj_color_666666_AAAAAA));
			return convertView;
		}

		/**
		 * 根据条目中方向的不同，设置不同的颜色背景
		 */
		public void setDirectionStyle(String dirctionStr) {
			//开空
			 if("开空".equals(dirctionStr)){
				// Only an exact "开空" match gets this style.
				holder.directionView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_009234_00AB3F));
				holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_openkong));
			}//平空或者平多
			else if("平空".equals(dirctionStr) || "平多".equals(dirctionStr) ){
				// Both closing directions share one style.
				holder.directionView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_ggbutton_text));
				holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_balancekong));
			}
			//其他方向
			else{
				// Any other value, including null, falls through to this third style.
				holder.directionView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_EB0A34_FF220B));
				holder.directionBgLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_weituo_chengjiao_direction_openmore));
			}

		}

		/**
		 * ViewHolder类
		 */
		public class ChengJiaoViewHolder {
			AutoAdaptContentTextView directionView; // 成交方向
			AutoAdaptContentTextView productView;// 产品
			AutoAdaptContentTextView priceView;// 成交价格
			AutoAdaptContentTextView trustNumView;// 成交数量
			RelativeLayout directionBgLayout;// 方向背景
			AutoAdaptContentTextView trustTimeView;// 委托时间
			AutoAdaptContentTextView dateView;// 成交日期

		}

	}

	/**
	 * 把yyyyMMdd格式的日期转成yyyy-MM-dd格式
	 */
	public static String getChengJiaoDate(String orginalDate) {
		// Null or empty input gives "". Otherwise the text is cut at fixed indices 4 and 6, so
		// "12345678" becomes "1234-56-78" and anything after index 6 is kept as is.
		if (orginalDate == null || TextUtils.isEmpty(orginalDate)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(orginalDate.substring(0, 4));
		sb.append("-");
		sb.append(orginalDate.substring(4, 6));
		sb.append("-");
		sb.append(orginalDate.substring(6, orginalDate.length()));
		return sb.toString();
	}

	@Override
	public TitleStruct getTitleStruct() {
		return null;
	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public void onComponentContainerForeground() {
		// Rebinds the visible rows against the current tableData when the container comes back to
		// the foreground.
		if (chengJiaoAdapter != null) {
			chengJiaoAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onComponentContainerBackground() {
		// Rebinds the visible rows again when the container goes to the background.
		if (chengJiaoAdapter != null) {
			chengJiaoAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onAttachToRootPage(WtTabContent rootPage) {
	}

	@Override
	public void onRefreshData() {
		
	}


}
