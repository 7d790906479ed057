/*
 * Historical order table built on WeiTuoBaseColumnDragableTable. The constructors clear the extra
 * column ids, load the column titles and pick a PositionDataContract requester by account type.
 * sendRequest passes a date range to that requester, and both callback kinds lead back into
 * receive. For a table response, receive copies the value and color of each id in columnIds into
 * matrices, wraps them with the titles in a ColumnTableModel and sends it with what 1 to handler;
 * message responses go to the base class. getListItemView binds model rows, shifted by the
 * right-fixed count, and renders out-of-range positions as loading rows.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.DragableListViewItem;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 历史委托
 */
public class HistoryWeituoColumnDragableTable extends WeiTuoBaseColumnDragableTable
{
	/**
	 * The index order of these ids is the column order, and it pairs by index with the titles from
	 * lj_weituo_history_weituo_title in both getBaseDataCollect and the model.
	 */
	private static final int[] columnIds = { 
		2102,
		4056,
		2111,
		4059,
		2110,
		4062,
		2140
		};

	// 请求
	private PositionDataContract requester;

	private int pageId = 11611;
	private int functionId = 22320;
	
	public HistoryWeituoColumnDragableTable(Context context) {
		super(context);
		notifyDataReceived();
	}

	public HistoryWeituoColumnDragableTable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		notifyDataReceived();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	private void notifyDataReceived()
	{
		// Clearing extraColumnIds means receive matches columnIds against an empty extra list.
		extraColumnIds.clear();
		columnTitles = getResources()
				.getStringArray(R.array.lj_weituo_history_weituo_title);
		checkLoginState();
	}

	private void checkLoginState()
	{
		// Here the "8888" account type takes PositionDataProvider, and every other account type
		// takes SecurityQueryAltComponent.
		if (GoldContractUtils.isAccountType("8888"))
		{
			requester = new PositionDataProvider();
		} else
		{
			requester = new SecurityQueryAltComponent();
		}
	}

	@Override
	protected void applyTheme()
	{
		super.applyTheme();
	}

	@Override
	public ColumnDragableTable.BaseDataCollect getBaseDataCollect()
	{
		// pageId is refreshed from the current page on each call, and header sorting is turned off
		// before the collect is built.
		pageId = MiddlewareProxy.getCurrentPageId();
		setHeaderSortAble(false);
		return new ColumnDragableTable.BaseDataCollect(0, functionId, pageId, maxColumns,
				columnIds, columnTitles, null);
	}

	@Override
	public void onForeground()
	{
		super.onForeground();
	}

	@Override
	protected String getNoDataTipStr()
	{
		return getResources().getString(R.string.lj_trade_history_query_nodata);
	}

	@Override
	protected void showOkDialog()
	{
	}

	@Override
	public void request()
	{
	}

	@Override
	public TitleStruct getTitleStruct()
	{
		return null;
	}

	@Override
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view,
			int position, long id, EQBasicStockInfo sinfo)
	{
	}

	@Override
	public void receive(ResponseData response)
	{
		if (response instanceof StuffTableStruct) {
			StuffTableStruct struct = (StuffTableStruct) response;
			int rows = struct.getRow();
			int cols = struct.getCol();
			String[] titles = columnTitles;
			int[] ids = columnIds;
			if (ids == null || titles == null) {
				return;
			}
			// 额外的列
			ArrayList<Integer> countList = new ArrayList<Integer>();
			collectMatchingIndexes(ids, extraColumnIds, countList);

			int maxColumns = ids.length;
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
			for (int i = 0; i < maxColumns; i++) {
				int columnId = ids[i];
				String[] colValues = struct.getData(columnId);
				// A column is copied only if both values and colors exist. Copying stops at the
				// shorter array: for example rows=4, four values and three colors fills rows 0 to
				// 2 and leaves row 3 null with color 0.
				int[] colColors = struct.getDataColor(columnId);
				if (colValues == null || colColors == null) {
					continue;
				}
				for (int j = 0; j < rows; j++) {
					if (j < colValues.length && j < colColors.length) {
						stringMatrix[j][i] = colValues[j];
						colorMatrix[j][i] = colColors[j];
					} else {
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
			model.setColors(colorMatrix);
			model.setLeftFixedCount(leftFixed);
			model.setTitles(titles);
			model.setRightFixedCount(rightFixed);
			model.setIndexList(countList);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = model;
			handler.sendMessage(msg);

		} else if (response instanceof MessageResponse) {
			// Message responses use the base class handling rather than the table path above.
			super.receive(response);
		}
	}

	@Override
	public void showTipsDialog(String title, String msg)
	{
		// Dismisses a prompt that is still showing, so at most one is open at a time.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) msg, getResources()
				.getString(R.string.lj_button_ok));
		if (dialog == null)
		{
			return;
		}

		View cancelView = dialog.findViewById(R.id.ok_btn);
		cancelView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void sendRequest(String beginDate, String endDate)
	{
		// If either date is null or empty, nothing is requested.
		if (TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate))
		{
			return;
		}
		requester.query(new CapitalDataContract.RequestArgs(beginDate, endDate),
				new PositionDataContract.PositionQueryCallback()
				{
					@Override
					public void onResult(StuffTableStruct struct)
					{
						HistoryWeituoColumnDragableTable.this.receive(struct);
					}

					@Override
					public void onResult(MessageResponse message)
					{
						HistoryWeituoColumnDragableTable.this.receive(message);
					}
				});
	}


	@Override
	public void onRemove()
	{
		super.onRemove();
		// Releases the requester created in the constructor after the base removal has run.
		requester.release();
	}
	@Override
	public View getListItemView(int position, View convertView, ViewGroup parent, ColumnTableModel model, String[] strings, int[] ints) {
		// Shifts list positions by the right-fixed count. With 2 right-fixed rows, position 2 maps
		// to model row 0, while positions 0 and 1 become negative and render as loading rows.
		int noworderFixed = model.getRightFixedCount();
		if(noworderFixed>0){
			position = position - noworderFixed;
		}
		View view = convertView;
		if(model instanceof ColumnTableModel){
			DragableListViewItem holder = null;
			if(convertView==null){
				convertView =  inflater.inflate(R.layout.lj_column_dragable_list_item, null);
				holder = (DragableListViewItem) convertView;
			}else{
				holder = (DragableListViewItem)convertView;
			}
			holder.setFontType(fontType);
			int rowCount = model.getRowCount();

			// Positions outside the model's rows get a default row built from loadingText instead
			// of data.
			if(position>=0 && position<rowCount){
				bindDataItem(holder, position, model);
			}else{
				strings = model.makeDefaultRow(loadingText);
				bindLoadingItem(holder,model,strings,ints);
			}
			view = convertView;
		}
		// The background is chosen from the shifted position, not from the list position.
		applyRowBackground(view, position);
		return convertView;
	}
}
