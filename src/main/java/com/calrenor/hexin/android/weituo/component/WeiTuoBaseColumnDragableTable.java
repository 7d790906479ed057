/*
 * Base table view for trading pages, with no bottom buttons. Table data arrives as a
 * ColumnTableModel in a what==1 message on a main-looper handler, which calls the listener and
 * then refreshes the adapter, headers and no-data tip. Server messages arrive through receive():
 * error code 3000 opens the unopened-account page, and anything else shows a prompt dialog; both
 * are posted to the UI thread. onForeground checks the login state before the base foreground
 * work, and onRemove drops pending handler messages. Subclasses override hooks such as
 * getNoDataTipStr and showOkDialog.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.calrenor.hexin.android.component.DragableListViewItem;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.component.tablecolumn.TableModelFactory;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 交易中 业务逻辑相关 基类
 * 没有底部按钮
 * @see ColumnDragableTable
 * */
public class WeiTuoBaseColumnDragableTable extends ColumnDragableTable implements
		ComponentContainer {

	/**
	 * Fired for every what==1 message, before the model is applied, even when the message carries
	 * no ColumnTableModel.
	 */
	public interface RequestCompleteListener {
		void onDataReceive();
	}
	protected TextView noDataTipsView; //当没有接收到数据的时候显示的提示
	protected RequestCompleteListener requestCompleteListener;
	
	protected int maxColumns = 8;
	protected String[] columnTitles=null;


	/**
	 * The handler is bound to the main looper, so the model is applied on the UI thread whichever
	 * thread sends the message; messages with any other what value are ignored.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notifyDataReceived();
				if (msg.obj instanceof ColumnTableModel) {
					columnModel = (ColumnTableModel) msg.obj;
					// Without an adapter, the model is still stored and the tip is still toggled,
					// but the headers and list state are not refreshed.
					if (getSimpleListAdapter() != null) {
						getSimpleListAdapter().setDataModel(columnModel);
						
						setHeaderValues(columnModel.getTitles(), columnModel.getIndexList());
						setListState();
					}
					// A model with 0 rows shows the tip with getNoDataTipStr() and hides the list;
					// 1 or more rows does the reverse.
					if (columnModel.getRowCount() < 1) {
						setNoDataTipVisible(true, getNoDataTipStr());
					}else{
						setNoDataTipVisible(false,getNoDataTipStr());
					}
					showOkDialog();
				}

			}
		}
	};

	public WeiTuoBaseColumnDragableTable(Context context) {
		super(context);
	}

	public WeiTuoBaseColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void notifyDataReceived() {
		if (requestCompleteListener != null) {
			requestCompleteListener.onDataReceive();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// getListItemView later passes this value to each row item through setFontType.
		fontType = 2;
		this.setHeaderFixColumnVisisble(true);

		// The inflated layout must contain nodata_tips, because the next line uses the view
		// without a null check.
		noDataTipsView = (TextView) findViewById(R.id.nodata_tips);
		noDataTipsView.setTextColor(ThemeManager.getColor(getContext(),R.color.lj_color_bbbbbb_888888));
		header.setBackgroundColorResId(R.color.lj_color_e5e5e5_1b1b1e);
		header.setTopDividerColorResId(-1);
		header.setBottomDividerColorResId(-1);
	}


	/**
	 * 列表无法上下滑动时 让无数据提示填满页面
	 */
	protected void adjustEmptyViewSize(){
		// Only a list that cannot scroll vertically gets the tip resized, to full width and the
		// transaction page content height.
		if (listView.isCanScrollY()) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = noDataTipsView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = HexinUtils.getTransactionPageContentHeight(getContext());
	}
	/**
	 * 获取底部布局
	 */
	@Override
	public View getFooterView() {
		return null;
	};

	@Override
	protected void applyTheme() {
		// The cached theme is compared first, so repeated calls under the same theme change
		// nothing.
		if (currentTheme != ThemeManager.getCurrentTheme()) {
			currentTheme = ThemeManager.getCurrentTheme();
			setBackgroundColor(ThemeManager.getColor(getContext(),
					R.color.lj_color_f5f5f5_212125));
			if (listView != null) {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
			if (header != null) {
				header.initTheme();
			}
		}
	}

	public RequestCompleteListener getColumnDragableTableRequestCompleteListener() {
		return requestCompleteListener;
	}

	public void setColumnDragableTableRequestCompleteListener(
			RequestCompleteListener listener) {
		requestCompleteListener = listener;
	}

	/**
	 * 当接收到数据之后 无数据的时候 显示文字信息
	 */
	protected void setNoDataTipVisible(boolean b, String tip) {
		// When b is true, the tip text is set, the tip is shown and the list is hidden; when
		// false, the reverse happens. The list is toggled even if noDataTipsView is null.
		if(b){
			if(noDataTipsView != null){
				noDataTipsView.setText(tip);
				noDataTipsView.setVisibility(View.VISIBLE);
			}
		}else{
			if(noDataTipsView != null){
				noDataTipsView.setVisibility(View.GONE);
			}
		}
		if (getListView() != null) {
			getListView().setVisibility(b ? View.GONE : View.VISIBLE);
		}
	}

	protected TextView getNoDataTipsView() {
		return noDataTipsView;
	}

	protected void showOkDialog() {
	}

	/**
	 * With the default of null, onForeground leaves the tip text unchanged and the handler passes
	 * null as the tip.
	 */
	protected String getNoDataTipStr() {
		return null;
	}

	protected void collectMatchingIndexes(int[] templist,
										  ArrayList<Integer> datalist, ArrayList<Integer> indexList) {
		// Appends the position of each templist entry found in datalist; for templist {10,20,30}
		// and datalist [30,10], it adds 0 and 2. A null templist or datalist adds nothing.
		if (templist != null) {
			for (int i = 0, size = templist.length; i < size; i++) {
				if (datalist != null && datalist.contains(templist[i])) {

					indexList.add(i);
				}
			}
		}
	}

	@Override
	public void onForeground() {
		// The login check comes before super.onForeground, so navigation is started before the
		// base foreground work runs; the tip text is refreshed afterwards.
		checkLoginState();
		super.onForeground();
		if(noDataTipsView != null && getNoDataTipStr() != null){
			noDataTipsView.setText(getNoDataTipStr());
		}
	}
	
	
	// 临时用户跳转登录页，没有账户时跳转未开户页
	private void checkLoginState() {
		// A temporary user is sent to the login page; otherwise a user with no latest account is
		// sent to the unopened-account page.
		if (MiddlewareProxy.isUserInfoTemp()) {
			MiddlewareProxy.gotoThsLoginPage();
		} else {
			if(WeituoAccountManager.getInstance().getLatestAccount() == null){
				MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
				return;
			}
		}
	}

	@Override
	public void onRemove() {
		super.onRemove();
		if(handler != null){
			// Clears all queued messages, so a late what==1 message cannot update a removed table.
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void requestVisibleData() {
	}

	@Override
	public String getExtrRequestStr(boolean up) {
		return null;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
	}

	@Override
	public void onComponentContainerBackground() {
	}

	@Override
	public void onComponentContainerRemove() {
	}

	@Override
	public TitleStruct getTitleStruct() {
		return null;
	}
	
	@Override
	public BaseDataCollect getBaseDataCollect() {
	    return null;
	}

	public void requestRefreshData() {}

	@Override
	public void receive(ResponseData response) {
		Logger.debug("CommunicationManager", "receive22");
		if (response instanceof MessageResponse) {
			MessageResponse message = (MessageResponse) response;
			// Both branches go through post(), so page navigation and the dialog run on the UI
			// thread; title and content are copied into final locals for the Runnable.
			if(message.getErrorCode()==3000){//要求打开账户页面
				post(new Runnable() {

					@Override
					public void run() {
						MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
					}
				});
				
			}else{
				final String title = message.getTitle();
				final String content = message.getContent();
				post(new Runnable() {
					@Override
					public void run() {
						showTipsDialog(title,content);
					}
				});
			}
		}

	}
	public void showTipsDialog(final String title,final String  content){
		// Any dialog still showing is dismissed before the field is replaced, so the field only
		// refers to the newest prompt.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content,getResources().getString(R.string.lj_button_ok));
		if (dialog == null)	return;
		View okBtn = dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public View getListItemView(int position, View convertView,
			ViewGroup parent, ColumnTableModel tableModel, String[] indexId,
			int[] fixColumnIds) {
		View view;
		DragableListViewItem item;
		// The position is shifted down by the right-fixed count; with a count of 2, position 1
		// becomes -1 and falls through to the placeholder branch below.
		int exChangeCount = tableModel.getRightFixedCount();
		if(exChangeCount>0){
			position-=exChangeCount;
		}
		if (tableModel instanceof ColumnTableModel) {
			if (convertView == null) {
				view = inflater.inflate(R.layout.lj_column_dragable_list_item,
						null);
				item = (DragableListViewItem) view;
			} else {
				item = (DragableListViewItem) convertView;
				view = convertView;
			}
			item.setFontType(fontType);
			// Positions outside 0 to rowCount-1 get a default row built from loadingText, which
			// fills blank space when the data is shorter than one screen.
			if (position < 0 || position >= tableModel.getRowCount()) {// 数据不足一屏时需要填充空白
				bindLoadingItem(item, tableModel,
						tableModel.makeDefaultRow(loadingText), fixColumnIds);
			} else {
				bindDataItem(item, position, tableModel);
			}
		}else{
			view = convertView;
		}
		// The row background is chosen from the shifted position, not the adapter position.
		applyRowBackground(view, position);
		return view;
	}
	
	@Override
	protected void bindDataItem(DragableListViewItem item, int position,
			ColumnTableModel tableModel) {
		if (tableModel == null) {
			return;
		}
		
		int[] ids = tableModel.getColumnIds();
		// The row is read by position without a bounds check; getListItemView only calls this for
		// positions inside the row count.
		String[] values = tableModel.getValues()[position];
		if (ids != null && values != null) {
			int length = ids.length;
			// Every column is passed as enabled.
			byte[] enables = new byte[length];
			for (int i = 0; i < length; i++) {
				enables[i] = 1;
			}
			
			//#4059 列：当 #3001 列的值为 "1" 时做特殊标记
			int[] alignFlags = new int[length];
			// Each 4059 column gets flag 1 when some 3001 column in the same row holds "1",
			// otherwise 0; for ids {3001,4059} and values {"1","x"}, alignFlags becomes {0,1}.
			for (int i = 0; i < length; i++) {
				alignFlags[i] = 0;
				if (ids[i] == 4059) {
					boolean isDanbao = false;
					for (int k = 0; k < length; k++) {
						if (ids[k] == 3001) {
							String num =values[k];
							if ("1".equals(num)) {
								isDanbao = true;
							}
						}
					}
					if (isDanbao) {
						alignFlags[i] = 1;
					}
				}
			}

			// Colors for the row pass through TableModelFactory.toOpaqueColors before reaching the
			// item, together with the current column widths and the model's index list.
			item.setValuesWithOneLine(values,
					TableModelFactory.toOpaqueColors(tableModel.getColors()[position]),
					mColumnWidth, mColumnFixWidth, null,
					tableModel.indexList, enables,alignFlags);
		}
	}
}
