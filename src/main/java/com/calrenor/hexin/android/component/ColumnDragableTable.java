/*
 * Shows a horizontally draggable table of quote rows inside a LinearLayout, with a fixed first
 * column, a header row and an optional footer. Subclasses supply a BaseDataCollect (control id,
 * function id, request type, page type, column ids and names, request parameter), the footer and
 * any extra request text. On foreground the table reads that collect, builds a ColumnTableModel
 * and binds the header. Requests cover the visible rows plus a preload margin and go out through
 * MiddlewareProxy; scroll and touch events decide when a new window is fetched. Each response is
 * parsed into a model in receive and posted to uiHandler, where SimpleListAdapter swaps it in,
 * flashes rows whose change is non-zero and restores a saved scroll position. Row clicks are
 * routed by page type to page-jump actions; column widths and sort states are static and shared by
 * every table.
 */
package com.calrenor.hexin.android.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.component.tablecolumn.TableModelFactory;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.event.action.GotoPageAction;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 列表组件基类：包括列表界面过程通信与数据解析；多通用适用港股、指数等；
 */

@SuppressLint("UseSparseArrays")
public abstract class ColumnDragableTable 
    extends LinearLayout
    implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,
    PageComponent,ColumnDragableListView.OnDragTouchListener,DragableListViewItemExt.SortChangeListener,
    DragableListViewItemExt.SideDrawableClickListener, PageLifecycle{
	
    /**
     * Resolved by id in onFinishInflate; it is null before that and after onRemove, which is why
     * most methods test it first.
     */
    protected ColumnDragableListView listView;
    /**
     * Optional header row; every header setter below does nothing when the layout has no header or
     * after onRemove has cleared it.
     */
    public DragableListViewItemExt header;
    /**
     * Comes from the subclass's getFooterView and is attached to the list before the adapter is
     * set.
     */
    protected View footerView;
    /**
     * Text put in the first cell of placeholder rows whose position lies outside the loaded block
     * of data.
     */
    protected String loadingText;
    /**
     * One prompt dialog shared by showOkDialog and showErrorDialog; opening a new one dismisses a
     * visible old one first, and onBackground dismisses it.
     */
    protected Dialog dialog;
    /**
     * Bound to the thread that builds the view; receive posts each new model through it, and
     * onRemove clears and nulls it so later responses are dropped.
     */
    protected Handler uiHandler = new Handler();
    /**
     * Replaced on every onForeground by getBaseDataCollect; request, click and receive paths
     * return early while it is null.
     */
    protected BaseDataCollect dataCollect;
    protected SimpleListAdapter adapter;
    /**
     * Latest parsed model, swapped in on the UI thread by receive; onForeground builds an empty
     * one from the collect only when none exists yet.
     */
    protected ColumnTableModel columnModel;
    protected LayoutInflater inflater;
    //是否可以快速下滑；
    private boolean fastScrollEnabled;
    //在滚动中不要重新请求界面内容；
    private boolean touching;
    
    /**
     * Pending list position to restore once data arrives; -1 means none. buildRequestTextInRange
     * sets it from a saved UserPage, reductionListPosition sets it to 0, and setListState applies
     * and clears it.
     */
    private int savedPosition = -1;
    //是否是自定义的view；
    private boolean customItemView = false;
    
    /**
     * Line-type constants select setValues (two lines in the fixed column) or setValuesWithOneLine
     * in bindDataItem and bindLoadingItem; any other value binds nothing.
     */
    public static final int FIXCOUNT_LINE_ONE = 1;
    public static final int FIXCOUNT_LINE_TWO = 2;
    //画两行还是一行；
    private int fixCountLineType = FIXCOUNT_LINE_TWO;
    
    /**
     * First visible position at the last scroll-driven request. It stays -1 until the list first
     * goes idle, and onScroll makes no request while it is -1.
     */
    private int lastFirstPosition = -1;
    /**
     * Starts at -1 so the first applyTheme call always applies colours.
     */
    protected int currentTheme = -1;
    /**
     * Extra column ids handed to TableModelFactory.buildModel with the collect; init fills it with
     * HQ_CODE_4 and HQ_CODE_5.
     */
    protected ArrayList<Integer> extraColumnIds = null; //不显示但是需要的列；
    
    //显示哪种字体颜色；
    public static final int FONT_TYPE_HANGQING = 1;//行情界面文字颜色
    /**
     * Font-type constants are passed to the header in onFinishInflate and to every row item in
     * getListItemView via setFontType.
     */
    public static final int FONT_TYPE_WEITUO = 2;//委托界面文字颜色
    public static final int FONT_TYPE_ZICHAN = 3;//资产界面文字颜色
    public static final int FONT_TYPE_CHICANG = 4;//持仓界面文字颜色
    //默认为行情界面的颜色；
    protected int fontType = FONT_TYPE_HANGQING;
    /**
     * Column ids used for the second line of the fixed column; getFixSecondLineDataId picks one of
     * the two.
     */
    public static final int HQ_CODE_4 = 4;
    public static final int HQ_CODE_5 = 5;
    
    //页面类型；
    public static final int PAGE_TYPE_GG = 1;
    /**
     * Page-type constants are matched against dataCollect.pageType in onItemClick; a value with no
     * branch there, such as PAGE_TYPE_HP, makes a row click do nothing.
     */
    public static final int PAGE_TYPE_HP = 3;
    public static final int PAGE_TYPE_V_GJS = 6;
    public static final int PAGE_TYPE_L_GJS = 7;
    public static final int PAGE_TYPE_USER_DEFINED = 8;
    public static final int PAGE_TYPE_POPUP_VIEW = 9; //弹出窗口类型；
    public static final int PAGE_TYPE_FUNCTION_VIEW = 10; //功能视图类型；
    /**
     * MAX_REQUEST_COUNT is the minimum rows per request and OFFSET the preload margin on each side
     * of the visible rows; with rows 10 to 19 visible the count is max(19 - 10 + 16, 20) = 25.
     */
    public static final int MAX_REQUEST_COUNT = 20;
    public static final int OFFSET = 8;
    
    //是否显示数据变化时的背景闪动效果；
    protected boolean overlayEnabled = false;
    
	/**
	 * Code-built instances pass null attributes, so init falls back to fast scroll on and the
	 * quote font type.
	 */
	public ColumnDragableTable(Context context) {
		super(context);
		init(context,null);
	}
	
	public ColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	/**
	 * Called on every onForeground; returning null leaves the table without a header model and
	 * blocks all requests.
	 */
	public abstract BaseDataCollect getBaseDataCollect();
	/**
	 * Returned text is appended after the sort parameter on its own line; null or blank text adds
	 * nothing.
	 */
	public abstract String getExtrRequestStr(boolean isStock);
	
	/**
	 * Reads styled attribute 0 as the fast-scroll flag (default true) and attribute 1 as the font
	 * type, then recycles the array. It also fills the static defaultColumnIds map, so every new
	 * instance rewrites the same shared entries.
	 */
	public void init(Context context, AttributeSet attrs) {
		TypedArray attributeArray = context.obtainStyledAttributes(
				attrs, LibResources.ShapeAttrs.LJ_AndroidColumnDragableTable);
    	
    	// get parameters
		fastScrollEnabled = attributeArray.getBoolean(0, true);
		fontType = attributeArray.getInt(1, FONT_TYPE_HANGQING);
		attributeArray.recycle();
		
        extraColumnIds = new ArrayList<Integer>();
        extraColumnIds.add(HQ_CODE_4);
        extraColumnIds.add(HQ_CODE_5);
        // Function ids listed here open function id 2216 when a row is clicked on a PAGE_TYPE_GG
        // page; any other function id opens 2205.
        defaultColumnIds.put(2315, 2216);
        defaultColumnIds.put(2316, 2216);
        defaultColumnIds.put(2321, 2216);
        defaultColumnIds.put(2317, 2216);
        defaultColumnIds.put(2318, 2216);
        defaultColumnIds.put(2319, 2216);
        defaultColumnIds.put(2320, 2216);
	}
	/**
	 * Empty hook run by onForeground after the theme is applied and before the collect is read.
	 */
	public void initLandScapeAttr(){
	}
	/**
	 * Returns the cached collect, which stays null until the first onForeground.
	 */
	public BaseDataCollect getBaseBaseDataCollect(){
		return dataCollect;
	}
	/**
	 * Static map from control id to sort state, shared by every table; buildRequestTextInRange
	 * looks up columnModel.type here to get the sort parameter.
	 */
	public static Map<Integer, SortStateData> ctrlIdSortItemData = new HashMap<Integer, SortStateData>();
	/**
	 * 在获取屏幕宽度之后在获得mColumnWidth
	 */
	protected void updateColumnWidths(){
	    // Starts from the dimension values and, when the window holds more than three but fewer
	    // than four default columns beside the fixed one, stretches to exactly three; with room
	    // for four or more it uses four. Division rounds up so the columns fill the width: fix
	    // 100, cell 125, window 540 gives 440 / 3 = 146 remainder 2, so 147. A window of at most
	    // fix plus three cells, or an unknown width of 0, keeps the dimension values.
	    mColumnWidth = (int)getResources().getDimension(R.dimen.lj_dragablelist_cell_width);
        mColumnFixWidth = (int)getResources().getDimension(R.dimen.lj_dragablelist_fix_cell_width);
        int windowWidth = HexinUtils.getWindowWidth();
        if (windowWidth > 0) {
            //计算列宽.
            if ((windowWidth > mColumnFixWidth + mColumnWidth * 3 
                    && (windowWidth < mColumnFixWidth + mColumnWidth * 4))){
                if ((windowWidth - mColumnFixWidth) % 3 == 0) {
                    mColumnWidth = (windowWidth - mColumnFixWidth) / 3;
                } else {
                    mColumnWidth = (windowWidth - mColumnFixWidth) / 3 + 1;
                }
            } else if (windowWidth >= mColumnFixWidth + mColumnWidth * 4) {
                if ((windowWidth - mColumnFixWidth) % 4 == 0) {
                    mColumnWidth = (windowWidth - mColumnFixWidth) / 4;
                } else {
                    mColumnWidth = (windowWidth - mColumnFixWidth) / 4 + 1;
                }
            }
        }
	}
	
	/**
	 * 计算指数行情每屏展示的列数时，改为处理当前已经计算好的 获取的 已经明确定义的 每屏展示的列数
	 */
	protected void updateColumnWidthsByCount(){
	    // Splits the window by a given column count instead of by default cell size: the fixed
	    // column takes width / count and the rest is shared by count minus one columns, rounded
	    // up. Window 1080 with count 4 gives fix 270 and 810 / 3 = 270.
	    mColumnWidth = (int)getResources().getDimension(R.dimen.lj_dragablelist_cell_width);
        mColumnFixWidth = (int)getResources().getDimension(R.dimen.lj_dragablelist_fix_cell_width);
        int windowWidth = HexinUtils.getWindowWidth();
        if (windowWidth <= 0) {
            return;
        }
        
        //获得fix的列宽(第一列是fix的)
        mColumnFixWidth = windowWidth / portraitColumnCount;
        //获得其余列的column宽,列数由程序进行设定
        if ((windowWidth - mColumnFixWidth) % (portraitColumnCount-1) == 0) {
          mColumnWidth = (windowWidth - mColumnFixWidth) / (portraitColumnCount-1);
        } else {
          mColumnWidth = (windowWidth - mColumnFixWidth) / (portraitColumnCount-1) + 1;
        }
	}
	
	//竖屏上，指数行情计算每屏展示的列数时使用
	protected int portraitColumnCount = 3;
	/**
	 * Portrait count feeds updateColumnWidthsByCount; both counts keep their values until a setter
	 * changes them.
	 */
	protected int landscapeColumnCount = 5;
	/**
	 * @param portraitTotalCount
	 */
	public void setTotalColumnCountsPortrait(int portraitTotalCount){
      // Takes effect on the next updateColumnWidthsByCount call; widths already computed are not
      // recalculated here.
      this.portraitColumnCount = portraitTotalCount;
	}
	/**
	 * @param landScapeTotalCount
	 */
  public void setTotalColumnCountsLandscape(int landScapeTotalCount){
    this.landscapeColumnCount = landScapeTotalCount;
  }


	/**
	 * Wires the inflated children: the footer is added before setAdapter, which older list views
	 * require, and the list reports clicks, scrolls and raw touches back to this table. Column
	 * widths are computed last, after fast scroll is set up.
	 */
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    inflater = LayoutInflater.from(getContext());
	    adapter = new SimpleListAdapter();
	    listView = (ColumnDragableListView)findViewById(R.id.dragable_listview);
	    header = (DragableListViewItemExt)findViewById(R.id.dragable_listview_header);
	    if( header != null ){
	        header.setOnSideDrawableClickListener(this);
	    }
	    loadingText = getResources().getString(R.string.lj_list_loading);
	    
	    if( listView != null && adapter != null ) {
	        footerView = getFooterView();
	        if (footerView != null) {
	            listView.addFooterView(footerView);
	        }
	        listView.setAdapter(adapter);
	        // Read once here, so a subclass's getItemClickAble result must not depend on state set
	        // after inflation.
	        if (getItemClickAble()) {
	            listView.setOnItemClickListener(this);
	        }
	        listView.setOnScrollListener(this);
	        listView.setDragableListViewTouchListener(this);
	        
	       if( header != null ){
	           listView.setListHeader(header);
	           //设置字体按哪种风格；
	           header.setFontType(fontType);
	       }
	    }

	    initScrollType();
	    updateColumnWidths();
	}
	
	/**
	 * 改变主题颜色；
	 */
	protected void applyTheme(){
	    //避免每次切换前后台重复设置主题;
	    if( currentTheme != ThemeManager.getCurrentTheme() ){
	        currentTheme = ThemeManager.getCurrentTheme();
            this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_global_bg));
            if( listView != null ){
                listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(),R.color.lj_list_divide_color)));
                listView.setDividerHeight(1);
                listView.setSelector(ThemeManager.getDrawableRes(getContext(),R.drawable.lj_bg_common_list_item));
            }
            if( header != null ){
                header.initTheme();
            }
	    }
	}
	
	@Override
	public void onSideDrawableClicked(View v) {
		showOkDialog();
		
	}
	/**
	 * Dismisses any visible dialog before replacing the field; if the factory returns no dialog
	 * nothing is shown. The OK button dismisses whatever dialog the field holds when it is
	 * pressed.
	 */
	private void showOkDialog(){
	    if (dialog != null && dialog.isShowing()){
	        dialog.dismiss();
	    }
	    String stringOk = getContext().getResources().getString(R.string.lj_button_ok);
	    dialog = DialogFactory.createPromptDialog(getContext(), "", "", stringOk);
	    if (dialog == null){
	        return;
	    }
	    View enterBtn = dialog.findViewById(R.id.ok_btn);
	    enterBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (dialog != null) {
	                dialog.dismiss();
	            }
	        }
	    });
	    dialog.show();
	}
	
	/**
	 * Applies the fast-scroll flag and, on API levels 14 to 18 only, reaches the list's private
	 * fast scroller by reflection to replace its thumb drawable. Reflection failures are printed
	 * and ignored, leaving the platform thumb in place.
	 */
	public void initScrollType() {
	    if( listView == null )
	        return;
	    listView.setFastScrollEnabled(fastScrollEnabled);
        if (fastScrollEnabled && Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
            try {
                Field f1 = AbsListView.class.getDeclaredField("mFastScroller");
                f1.setAccessible(true);
                Object o = f1.get(listView);
                f1 = f1.getType().getDeclaredField("mThumbDrawable");
                f1.setAccessible(true);
                Drawable drawable = (Drawable) f1.get(o);
                drawable = getContext().getResources().getDrawable(R.drawable.lj_scrollbar_handle_accelerated_anim2);
                f1.set(o, drawable);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	}
	
    /**
     * May return null, in which case no footer is added.
     */
    public abstract View getFooterView();
    
    public View getFootView(){
        return footerView;
    }
    
    /**
     * Same as getRequestText with the outstock flag set to true.
     */
    public String getDefaultRequestText(){
        return getRequestText(true);
    }
    
    /**
     * 将列表的位置移动到滑动前的位置；
     */
    public void setListState(){
    	   // Run after each new model is bound in receive; the stored position is applied once and
    	   // then reset to -1.
    	   if( savedPosition != -1 ){
				   listView.setSelection(savedPosition);
			}
		   savedPosition = -1;
    }
    
    /**
     * 有些界面无论从哪里滑动过来都要恢复到开头
     */
    public void reductionListPosition(){
        // Makes the next setListState jump to the first row whatever position the page was left
        // at.
        savedPosition = 0;
    }
    
    /**
     * 根据参数生成请求串；
     * @param startRow
     * @param rowCount
     * @param sortParam
     * @param outstock
     * @return
     */
    public String createRequestStr(int startRow ,int rowCount,String sortParam,boolean outstock){
        // Builds lines of the form "rowcount=N", "startrow=S", then the sort parameter, then any
        // extra text. startRow 92 and rowCount 26 give "rowcount=26\nstartrow=92\n" followed by
        // the sort text. A null sortParam falls back to the collect's requestParam, and with no
        // collect the result is empty.
        StringBuilder sb = new StringBuilder();
        if( dataCollect != null ){
            if( sortParam == null){
                sortParam = dataCollect.requestParam;
            }
            
            sb.append("rowcount=").append(rowCount).append("\n")
             .append("startrow=").append(startRow).append("\n").append(sortParam);
            
            String extrRequestStr = getExtrRequestStr(outstock);
            if( extrRequestStr != null && !"".equals(extrRequestStr.trim())){
                sb.append("\n").append(extrRequestStr);
            }
        }
        return sb.toString();
    }
    
    /**
     * Header setters from here on forward to the header only while it exists, so they are safe to
     * call before inflation or after onRemove.
     */
    public void setHeaderModel(ColumnTableModel model){
        if( header != null ){
            header.setModel(model);
        }
    }
    
    public void setHeaderViewVisibility(int visibility){
        if( header != null ){
            header.setVisibility(visibility);
        }
    }
    
    public void setHeaderValues(String[] text,int[] state){
        if( header != null ){
            header.setValues(text,state);
        }
    }
    
    /**
     * 设置不需要排序的col ID；
     * @param ids
     */
    public void setDisableSortIds(int[] ids ){
        if( header != null ){
            header.setDisableSortIds(ids);
        }
    }
    
    public ColumnDragableListView getListView(){
        return listView;
    }
    
    public SimpleListAdapter getSimpleListAdapter(){
        return adapter;
    }
    
    public ColumnTableModel getModel(){
        return columnModel;
    }
    
    public Handler getUIHandler(){
    	return uiHandler;
    }
    
    public void setHeaderValues(String[] text){
        if( header != null ){
            header.setValues(text);
        }
    }
    
    public void setHeaderValues(String[] text,ArrayList<Integer> colIds){
        if( header != null ){
            header.setValues(text,colIds);
        }
    }
    
    /**
     * 隐藏header view中固定列的按钮；
     * @param visisble
     */
    public void setHeaderFixColumnVisisble(boolean visisble){
        if( header != null ){
            header.setFixColumnVisisble(visisble);
        }
    }
    
    /**
     * 是否显示恢复可滚动view的按钮；
     * @param visibility
     */
    public void setNeedHeaderrestoreButton(boolean visibility){
        if( header != null ){
            header.setRestoreButtonVisibility(visibility);
        }
    }
    
    /**
     * 设置画一行还是画两行；
     * @param lineType
     */
    public void setFixCountLineType(int lineType){
        // Read when rows are bound, so the change shows on the next getView for each row.
        fixCountLineType = lineType;
    }
    
    /**
     * 控制是否可以长按；
     * @param flag
     */
    @Override
    public void setLongClickable(boolean flag){
        if( listView != null )
            listView.setLongClickable(flag);
    }
    
    /**
     * 自定义item长按监听事件；
     * @param listener
     */
    public void setOnItemLongClickListener(ColumnDragableListView.OnItemLongClickListener listener){
        if( listView != null ){
            listView.setOnHexinItemLongClickListener(listener);
        }
    }
    /**
     * 获得listview的x滚动的距离；
     * @return
     */
    public int getListMoveItemScrollX(){
        int offset = 0;
        if(listView != null ){
            offset = listView.getItemScrollX();
        }
        return offset;
    }
    
    /**
     * 设置需要自定义的view；在这个view里处理相关的事件；
     * @param needView
     */
    public void setNeedCustomItemView(boolean needView){
        // When set, getView takes rows from createCustomItemView instead of getListItemView.
        customItemView = needView;
    }
    
    /**
     * 设置是否可以可以排序；
     * @param enable
     */
    public void setHeaderSortAble(boolean enable){
        if( header != null ){
            header.setSortable(enable);
        }
    }
    
    /**
     * 添加排序样式；
     * @param id
     * @param data
     */
	  public static void addFrameSortData( int id , SortStateData data ){
	      if( id == -1 || data == null )
	          return;
		        ctrlIdSortItemData.put(id, data);
		 }
    
    /**
     * 获得sort state data；
     * @param ctrlid
     * @return
     */
    public static SortStateData getSortStateData(int ctrlid){
        SortStateData data = null;
        if( ctrlIdSortItemData != null ){
            data = ctrlIdSortItemData.get(ctrlid);
        }
        return data;
    }
    
    /**
     * 将横向滚动的位置设置回初始状态；
     */
    public void setListViewXRestore(){
        // Jumps to the first row as well as resetting the horizontal scroll.
        if( listView != null ){
            listView.setSelection(0);
            listView.scrollXRestore();
        }
    }
    
//    拖到单个item的右边缘
    public void snapToTheLastColumn(){
        if( listView != null ){
            listView.snapToTheLastColumn();
        }
    }
    
    public void snapToTheFirstColumn(){
        if( listView != null ){
            listView.snapToTheFirstColumn();
        }
    }
    
    /**
     * Widths are static, so the last table to run updateColumnWidths sets them for every table;
     * the value 125 holds only until the first calculation.
     */
    public static int mColumnWidth = 125;
    public static int mColumnFixWidth = 125;
    /**
     * Shared function-id routing map filled by init and read by onItemClick.
     */
    private static HashMap<Integer, Integer> defaultColumnIds = new HashMap<Integer, Integer>();
    
    public static int getColumnWidth() {
        return mColumnWidth;
    }
    public static int getFixColumnWidth(){
        return mColumnFixWidth;
    }
    /**
     * 返回列表中单个item的view，在此方法中对view的行为做处理；
     */
    public View getListItemView(int position, View convertView, ViewGroup parent,
	        ColumnTableModel listModel, String[] temp, int[] trendStates) {
    	int rightFixedCount = listModel.getRightFixedCount();
        if( rightFixedCount > 0 ){
            position -= rightFixedCount;
        }
        DragableListViewItem item = null;
        View view = convertView;
        if (listModel instanceof ColumnTableModel)  {
            if( convertView == null ){
                // The layout is chosen only when a new view is created; isListItemEnable receives
                // the shifted model row here, not the adapter position.
                if( !isListItemEnable(position) )
                    item = (DragableListViewItem) inflater.inflate(R.layout.lj_column_dragable_list_item_classify, null);
                else
                    item = (DragableListViewItem) inflater.inflate(R.layout.lj_column_dragable_list_item, null);
                view = item;
            }else{
                item = (DragableListViewItem)view;
            }
            item.setFontType(fontType);
            
            //绑定数据；
            if( position >= 0 && position < listModel.getRowCount() ){
                bindDataItem(item,position,listModel);
            }else{
            	// Replaces the incoming array with a default row built from the loading text, so
            	// the temp argument is never used as given.
            	temp = listModel.makeDefaultRow(loadingText);
                bindLoadingItem(item, listModel,temp,trendStates);
            }
        }
	    return view;
	}
	
    /**
     * 绑定需要显示的数据；
     * @param item
     * @param position
     * @param listModel
     */
	protected void bindDataItem( DragableListViewItem item, int position, ColumnTableModel listModel ){
	    if( listModel != null ){
	        if( fixCountLineType == FIXCOUNT_LINE_TWO ){
	            item.setValues(listModel.getValues()[position], 
	                    TableModelFactory.toOpaqueColors(listModel.getColors()[position]),
	                    listModel.getCellValueByColumnId(position, getFixSecondLineDataId()),
	                    mColumnWidth, mColumnFixWidth,
	                    listModel.indexList,
	                    listModel.getDisplayMode(position));
	        }else if( fixCountLineType == FIXCOUNT_LINE_ONE ){
	            item.setValuesWithOneLine( listModel.getValues()[position],
	                    TableModelFactory.toOpaqueColors(listModel.getColors()[position]),
	                    mColumnWidth,
	                    mColumnFixWidth,
	                    listModel.getCellValueByColumnId(position, getFixSecondLineDataId()));
	        }
	    }
	}
	
	/**
	 * 绑定加载的数据
	 * @param item
	 * @param listModel
	 * @param orginalDatas
	 * @param orginalColors
	 */
	protected void bindLoadingItem( DragableListViewItem item, ColumnTableModel listModel, String[] orginalDatas, int[] orginalColors ){
	    orginalDatas[0] = loadingText;
	    if( fixCountLineType == FIXCOUNT_LINE_TWO ){
	          item.setValues(orginalDatas, orginalColors, 
            null,
            mColumnWidth,
            mColumnFixWidth,listModel.indexList,0);
	    }else if( fixCountLineType == FIXCOUNT_LINE_ONE ){
	        item.setValuesWithOneLine(orginalDatas, orginalColors, mColumnWidth, mColumnFixWidth);
	    }
	}
	
	/**
	 * 获得第二行固定行的值；
	 * @return
	 */
	protected int getFixSecondLineDataId(){
	    if( this.dataCollect != null && dataCollect.columnIds != null && dataCollect.columnIds.length > 0 ){
	        for( int i = dataCollect.columnIds.length - 1 ; i>=0; i-- ){
                if( dataCollect.columnIds[i] == HQ_CODE_4 ){
                    return HQ_CODE_4;
                    
                }
            }
	    }
	    return HQ_CODE_5;
	}
	/**
	 * 处理行背景；区分奇偶行的背景色；
	 * @param view
	 */
	protected void applyRowBackground(View view, int position){
        if( position % 2 == 0 ){
            view.setBackgroundColor(ThemeManager.getColor(getContext(),
                    R.color.lj_color_f5f5f5_242428));
        }else{
            view.setBackgroundColor(ThemeManager.getColor(getContext(),
                    R.color.lj_color_f2f2f2_212125));
        }
    }
    
    /**
     * 为item view设置监听；
     * @param item
     */
    public void addScrollableListItems( ColumnDragableListView.ScrollableItem item ){
        // Registers a view with the list so it follows the list's horizontal drag; removal below
        // undoes this.
        if( listView != null ){
            listView.addScrollableListItems(item);
        }
    }
    
    public void removeScrollableListItems( ColumnDragableListView.ScrollableItem item ){
        if( listView != null ){
            listView.removeScrollableListItems(item);
        }
    }
	
    /**
     * 判断是否每一条数据都可以响应点击事件；
     * @return
     */
	public boolean isListItemEnable( int position){
	    return true;
	}
	
	/**
	 * 可以重写这个方法，默认就是显示数据；
	 * @return
	 */
	protected boolean getItemClickAble(){
	    return true;
	}
	
	/**
	 * 在实现此方法时可以添加itemview的事件；
	 * @param position
	 * @param convertView
	 * @param parent
	 * @param listmodel
	 * @param temp
	 * @param trendStates
	 * @return
	 */
	protected View createCustomItemView( int position, View convertView, ViewGroup parent,
	        ColumnTableModel listmodel, String[] temp, int[] trendStates){
	    return null;
	}
	/**
	 * Adapter over the current model; it shares the table's list view, overlay flag and
	 * custom-view flag, and runs the up/down flash on each row's overlay view.
	 */
	public class SimpleListAdapter extends BaseAdapter{
		private ColumnTableModel dataModel = null;
		/* 与条目和时间对应的背景色标识 */
		private int[] trendStates;
		
		/**
		 * Adapter positions whose overlay is still inside its flash period, so getView does not
		 * wipe the background when the row is rebound.
		 */
		private ArrayList<Integer> flashingPositions = new ArrayList<Integer>();
		
		/**
		 * Reads the per-row trend that computeTrendStates stored in the model's sort ids after the
		 * same shift as getListItemView: -1 gives the drop gradient, 1 the rise gradient, anything
		 * else 0. The entry is reset to 0, so each change flashes once even if the row is bound
		 * again.
		 */
		private int getTrendBackground( int position ){
            int bg = 0;
            int[] sortIds = dataModel.getSortIds();
            if (sortIds != null) {
                int offset = dataModel.getRightFixedCount();
                if( offset > 0 ){
                    position -= offset;
                }
                if (position >= 0 && position < sortIds.length) {
                    int state = sortIds[position];
                    if (state == -1) {
                        bg = ThemeManager.getDrawableRes(getContext(), R.drawable.lj_bg_drop_gradient_selfstock);
                    } else if (state == 1) {
                        bg = ThemeManager.getDrawableRes(getContext(), R.drawable.lj_bg_raise_gradient_selfstock);
                    }
                    sortIds[position] = 0;
                }
            }
            return bg;
        }
		
		/**
		 * 开启闪动的背景特效；
		 */
        private void flashBackground( int position, View overlay, int trendBackground ){
            if( overlay != null ){
                removeFlashingPosition(position);
                overlay.clearAnimation();
                handler.removeMessages(1, overlay);
                
                overlay.setBackgroundResource(trendBackground);
                flashingPositions.add(position);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = position;
                msg.obj = overlay;
                handler.sendMessageDelayed(msg, 1000);
            }
        }
        /**
         * 有消失的动画；
         * @param position
         * @param overlay
         */
        private void fadeOutOverlay(final int position, final View overlay) {
            if (overlay == null) {
                return;
            }
            if (listView != null && adapter != null) {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                if (position >= first && position <= last) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.lj_item_selfstock_fade_out);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if ( removeFlashingPosition(position)) {
                                overlay.setBackgroundResource(0);
                            }
                        }
                    });
                    overlay.startAnimation(animation);
                }else {
                    removeFlashingPosition(position);
                }
            }
        }
        /**
         * Created on the thread that builds the adapter; message what 1 carries the position in
         * arg1 and the overlay view in obj.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    View overlay = (View) msg.obj;
                    int position = msg.arg1;
                    fadeOutOverlay(position, overlay);
                    break;
                }
            }
        };
        
        /**
         * Removes one occurrence of the position and reports whether it was present; indexOf boxes
         * the int while remove takes the list index, so the element itself is removed.
         */
        private boolean removeFlashingPosition( int position ){
            boolean flashOver = false;
            int index = flashingPositions.indexOf(position);
            if( index != -1 ){
                flashingPositions.remove(index);
                flashOver = true;
            }
            return flashOver;
        }

        public ColumnTableModel getDataModel() {
			return dataModel;
		}

		/**
		 * Trend states are computed before the swap so the old model is still there to compare
		 * against, and only when flashing is on. A null model keeps the old data but still
		 * redraws. trendStates gets one -1 entry per column id, or per colCount when the model has
		 * no column ids.
		 */
		public void setDataModel( ColumnTableModel orginalDataModel ) {
			if (orginalDataModel != null) {
				//在设置之前，比较一下前后两次的数据，看有没有需要展示背景特效的数据
				if (dataModel != null && overlayEnabled) {
					computeTrendStates(orginalDataModel);
				}

				//设置model
				dataModel = orginalDataModel;
		        int colCount = dataModel.colCount;
		        if( dataModel.getColumnIds() != null ){
		            colCount = dataModel.getColumnIds().length; //算入GHView上forecolor的值；
		        }

				//设置trendstate.
				trendStates = new int[colCount];
				for(int i = 0; i< colCount; i++){
					if( i == 0 ){
						trendStates[i] = -1;
					}else{
						trendStates[i] = -1;
					}
				}
			}
	        notifyDataSetChanged();
		}
		
		/**
		 * 此处重点比较上一次的价格和这一次的价格相比，是大还是小还是相等；
		 * 并将这个值更新至sortIds中
		 * @param newModel
		 */
        private void computeTrendStates(ColumnTableModel newModel){
	        int newCount = newModel.getRowCount(); //新数据的rows;
	        int oldCount = dataModel.getRowCount(); //旧数据rows;
	        int[] sortAry = new int[newCount];
	        for( int i = 0; i< newCount; i++  ){
	            String newCode = newModel.getCellValueByColumnId(i, 4);
	            if( newCode == null || "--".equals(newCode) ) {
	            	sortAry[i] = 0;
	                continue;
	            }
	            for (int j = 0; j < oldCount; j++) {
	            	String oldCode = dataModel.getCellValueByColumnId(j, 4);
                    if (newCode.equals(oldCode)) {
                        try {
                            String oldStr = dataModel.getCellValueByColumnId(j, 10);
                            String newStr = newModel.getCellValueByColumnId(i, 10);
                            if( newStr == null || newStr.equals(oldStr)){
                                sortAry[i] = 0;
                                break;
                            }
			                String cbString = newModel.getCellValueByColumnId(i, 34821);
			                if( HexinUtils.isNumerical(cbString) ){
				                float cb = Float.parseFloat(cbString);
				                if( cb < 0 ){
				                	sortAry[i] = -1;
				                } else if( cb == 0 ){
				                	sortAry[i] = 0;
				                }else{
				                	sortAry[i] = 1;
				                }
			                }else{
				                sortAry[i] = 0;
			                }
			                break;
	                    } catch (NumberFormatException e) {
	                    	sortAry[i] = 0;
                            e.printStackTrace();
	                        break;
	                    }
	                }
	            }
	        }
	        newModel.setSortIds(sortAry);
	    }
		
		/**
		 * A positive left fixed count is treated as the total row count, so the list shows
		 * placeholders for rows not yet loaded: 500 total with 20 loaded gives 500 rows. Otherwise
		 * only the loaded rows count.
		 */
		@Override
		public int getCount() {
			if( dataModel != null){
			    int leftFixedCount = dataModel.getLeftFixedCount();
			    //没有设置总条数时，就按已有数据的条数展示；
			    if( leftFixedCount <= 0 ){
			        return dataModel.getRowCount();
			    }
				return leftFixedCount;
			}
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
		    return isListItemEnable( position );
		}
		
		/**
		 * Builds or reuses the row view, then handles the flash overlay, lines the row up with the
		 * list's horizontal scroll and sets the striped background.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    View view = null;
		    if( customItemView ){
		        view = createCustomItemView(position, convertView, parent, dataModel,
		        		dataModel.makeDefaultRow(loadingText), trendStates);
		    } else {
		        //获得默认行的View
		        view = getListItemView(position, convertView, parent , dataModel, null,
		        		trendStates);
		    }
		    View overlay = view.findViewById(R.id.overlay); //是列表中标识的view;
		    if( overlay !=null ){
		        if(!overlayEnabled){
                    overlay.setVisibility(View.GONE);
                }else{
                    overlay.setVisibility(View.VISIBLE);
                    int trendBackground = getTrendBackground( position );
                    if( trendBackground != 0 ){
                        flashBackground(position, overlay, trendBackground);
                    }else{
                        // A row still in its flash period keeps its gradient; otherwise a recycled
                        // row loses any leftover background or animation.
                        if ( !flashingPositions.contains(position)) {
                            overlay.clearAnimation();
                            overlay.setBackgroundResource(0);
                        }
                    }
                }
            }
    		//执行横向滚动；
    		if( view instanceof DragableListViewItem ){
    			int scrollX = getListMoveItemScrollX();
    			DragableListViewItem dragItem = (DragableListViewItem)view;
    			View scrollView = dragItem.getScrollableView();
    			int curViewX = scrollView.getScrollX();
    			if( scrollX != curViewX ){
    				scrollView.scrollTo(scrollX, view.getScrollY());
    			}
    		}
    		//行背景颜色；
    		applyRowBackground(view, position);
    		
    		return view;
		}
	}
	/**
	 * 处理listview 的item点击事件；
	 */
	    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (columnModel == null || dataCollect == null)
			return;
		
		EQBasicStockInfo basicStock = null;
		if( view instanceof DragableListViewItem){
			basicStock = ((DragableListViewItem) view).getStockInfo();
		}
		if (basicStock != null) {
            switch (dataCollect.pageType) {
            case PAGE_TYPE_GG:// 普通个股页面
                // Uses the mapped function id when the collect's function id is in
                // defaultColumnIds, else 2205.
                int functionId = defaultColumnIds.containsKey(dataCollect.functionId)
                        ? defaultColumnIds.get(dataCollect.functionId)
                        : 2205;
                performOnItemClickGG(position, functionId, view, basicStock);
                break;
            case PAGE_TYPE_V_GJS:
                performOnItemClickGJS(position, 2351, view);
                break;
            case PAGE_TYPE_L_GJS:
                performOnItemClickGJS(position, 2354, view);
                break;
            case PAGE_TYPE_USER_DEFINED:
                performOnItemClickUserDefined(parent, view, position, id, basicStock);
                break;
            case PAGE_TYPE_POPUP_VIEW:
                performOnItemClickPopView(parent, view, position, id, basicStock);
                break;
            case PAGE_TYPE_FUNCTION_VIEW:
                performOnItemClickFunctionView(parent, view, position, id, basicStock);
                break;
            default:
                break;
            }
        } else if (dataCollect.pageType == PAGE_TYPE_USER_DEFINED) {
            performOnItemClickUserDefined(parent, view, position, id, basicStock);
        } else if (dataCollect.pageType == PAGE_TYPE_FUNCTION_VIEW) {
            performOnItemClickFunctionView(parent, view, position, id, basicStock);
        }
	}

    /**
     * 普通个股页面跳转使用；
     * @param position
     * @param functionId
     * @param view
     */
    public void performOnItemClickGG(int position, int functionId, View view,EQBasicStockInfo stockInfo) {
        if( stockInfo == null )
            return;
        saveStockListStruct(position, columnModel);
       
        /* 设置跳转到新页面之前旧页面的偏移量、类型等信息
           拉起下级子页面 */
        GotoPageAction event = new GotoPageAction(1, functionId, (byte)1, null);
        ResultRequest resultRequest = new ResultRequest(1, stockInfo);
        resultRequest.prepare();
        event.setPayload(resultRequest);
        MiddlewareProxy.executorAction(event);
    }
    
    /**
     * A股和港股混合切换使用
     * @param position 当前listview中的索引（假定和实际数据索引一致，如果存在排除项则无法保证）
     * @param functionId 功能号
     * @param view 当前条目的view对象
     * @param stockInfo 股票对象     
     */
    public final void performOnItemClickAH(int position, int functionId, View view,EQBasicStockInfo stockInfo) {
        if( stockInfo == null ) {
            return;
        }
        saveStockListStruct(position, columnModel);
        
        /* 设置跳转到新页面之前旧页面的偏移量、类型等信息
           拉起下级子页面 */
        GotoPageAction event = new GotoPageAction(1,functionId, (byte)1, null);
        ResultRequest resultRequest = new ResultRequest(1, stockInfo);
        resultRequest.prepare();
        event.setPayload(resultRequest);
        MiddlewareProxy.executorAction(event);
    }

    /**
     * 港股通界面跳转使用；
     * @param position
     * @param functionId
     * @param view
     */
    public final void performOnItemClickGJS(int position, int functionId, View view){
        EQBasicStockInfo eqBasicStockInfo = ((DragableListViewItem)view).getStockInfo();
        if( eqBasicStockInfo == null )
            return;
        /* 设置跳转到新页面之前旧页面的偏移量、类型等信息 */
        saveStockListStruct(position, columnModel);
        
        /* 拉起下级子页面 */
        GotoPageAction event = new GotoPageAction(1,functionId, (byte)1, null);
        ResultRequest resultRequest = new ResultRequest(1, eqBasicStockInfo);
        resultRequest.prepare();
        event.setPayload(resultRequest);
        MiddlewareProxy.executorAction(event);
    }
    
    public void performOnItemClickFunctionView(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStock){
        
    }
    /***
     * 用于用户自定义的跳转方式；
     * @param parent
     * @param view
     * @param position
     * @param id
     * @param basicStock
     */
    public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStock){
        
    }
    /**
     * 处理弹出页面的转场切换；
     * @param parent
     * @param view
     * @param position
     * @param id
     * @param basicStock
     */
    public void performOnItemClickPopView(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStock){
        
    }
    
    /**
     * 保存股票列表信息
     * 
     * @param position
     * @param dataModel
     */
    public void saveStockListStruct( int position, ColumnTableModel dataModel) {
        if (dataModel == null)
            return;
        dataModel.submitTitleLabels(position,true);
    }

	
    /**
     * @param menuExtra
     * @return
     */
    public int OnNotifyProcess(String menuExtra) {
        return 0;
    }
    /**
     * 以默认的预加载条数和请求条数生成请求串；
     * @return
     */
    protected String buildRequestText(boolean isOutstock ,boolean isPreset){
        return buildRequestTextInRange(isOutstock, isPreset, OFFSET, MAX_REQUEST_COUNT);
    }
    
    /**
     * 根据自身需要自定义请求数据的时候传递的页码；比如排行榜；
     * @param isOutstock 是否需要外盘数据;
     * @param isPreset   是否需要请求预加载的数据；
     * @param preCount   预加载数据的个数；
     * @param requestCount
     * @return
     */
    protected String buildRequestTextInRange(boolean isOutstock ,boolean isPreset, int preCount ,int requestCount) {
        String requestStr = null;
        String sortStr = null;
        //获得需要展示的数据的初始位置；
        int innerStart = 0;
        int requestTotalCount = requestCount;
        if (columnModel != null) {
            SortStateData sortData = ctrlIdSortItemData.get(columnModel.type);
            if( sortData != null )
                sortStr = sortData.getSortParam();
            if( listView != null && !(isPreset)) {
            	int firstVisible = listView.getFirstVisiblePosition();  //第一个可见位置
            	int visibleTotalCount = listView.getLastVisiblePosition(); //当前可见位置  
            	// A page saved by savePageState overrides the first visible row, is consumed here
            	// and also becomes savedPosition so the list jumps there once data arrives; the
            	// last visible row still comes from the live list.
            	Hexin activity = MiddlewareProxy.getHexin();
            	if( activity!= null  ){
            	    UserPage page = activity.getUserPage();
            	    if( page != null ){
            	        firstVisible = page.position;  //获得第一条数据
            	        savedPosition = firstVisible;
            	        activity.setUserPage(null);
            	    }
            	}
            	//如果当前可见位置距离最后的项数小于preCount项，则拉取列表最后的requestCount条数据，
            	//否则从当前可见位置前preCount条开始拉取数据，前后preCount项为预加载数据
            	int lastIndex = listView.getAdapter().getCount() - 1;
            	if(lastIndex - visibleTotalCount < preCount) {
            	    innerStart = Math.max(lastIndex - requestCount, 0);
            	} else {
            	    innerStart = Math.max((firstVisible - preCount), 0);
            	}
            	requestTotalCount = visibleTotalCount - firstVisible + preCount * 2;
            	requestTotalCount = Math.max(requestTotalCount, requestCount);
            }
        }
        
        requestStr = createRequestStr(innerStart, requestTotalCount, sortStr,isOutstock);

        return requestStr;
    }
    
    /**
     * 获得请求串；
     * @param isOutstock
     * @return
     */
    public String getRequestText( boolean isOutstock) {
        return buildRequestText(isOutstock, false);
    }
    /**
     * Ignored while a finger is down; otherwise a change of first visible row, once tracking has
     * started, records the new row and checks whether a request is needed.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if( touching ){
            return;
        }
        if( lastFirstPosition != -1 && firstVisibleItem != lastFirstPosition ){
            lastFirstPosition = firstVisibleItem;
            //发送请求数据的包
            requestVisibleData();
        }
    }
    
    /**
     * 当可见区域超出已加载数据时重新请求可显数据；
     */
    protected void requestVisibleData(){
        // 拉数据；
        if( columnModel == null || dataCollect == null ){
            return;
        }
        if( listView != null ){
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            int rightFixedCount = columnModel.rightFixedCount;
            //第一个在已加载数据之前，或最后一个在已加载数据之后且未超出总条数，就发请求；
            if( first < rightFixedCount || (last >= rightFixedCount + columnModel.rowCount
                    && columnModel.rowCount > 0 && last < columnModel.leftFixedCount) ) {
                MiddlewareProxy.request(dataCollect.functionId, dataCollect.requestType,getInstanceId(),getRequestText(false));
            }
        }
    }
    
    /**
     * Only the idle state is handled: a changed first visible row is recorded and the loaded range
     * checked.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            if( listView != null && listView.getFirstVisiblePosition() != lastFirstPosition ){
                lastFirstPosition = listView.getFirstVisiblePosition();
                requestVisibleData();
            }
            break;
        }
    }

    /**
     * Down and move mark a touch in progress so onScroll stays quiet; up or cancel clears it and
     * replays onScroll with the current first row, so a finished drag gets one range check.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        switch( ev.getAction() ){
        case MotionEvent.ACTION_DOWN:
            touching = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            int first = listView == null ? -1 : listView.getFirstVisiblePosition();
            onScroll(listView, first, 0, 0);
            break;
        case MotionEvent.ACTION_MOVE:
            touching = true;
            break;
        }
    }

    // 动态变化的数据条数
	public int getDataSize() {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		//获得rightFixedCount边界限定
		int offsetCount = columnModel.getRightFixedCount();

		if (first < offsetCount || last >= (columnModel.getRowCount() + offsetCount)) {
			return Math.max(last - first + OFFSET * 2, MAX_REQUEST_COUNT);
		}
		return MAX_REQUEST_COUNT;
	}

	// 动态变化的数据起始位置
	public int getDataStartPos() {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int offsetCount = columnModel.getRightFixedCount();
		
		if (first < offsetCount || last >= (columnModel.getRowCount() + offsetCount)) {
			return Math.max(first - OFFSET, 0);
		}

		return offsetCount;
	}
	
	// 根据数据列的id获取数据列的value;
	public String getValueById(int pos, int id) {

		if (columnModel == null) {
			return null;
		}
		
		int offset = columnModel.getRightFixedCount();
		if( offset > 0 ){ 
			pos = pos - offset ;
		}
		
		if (pos >= 0 && pos < columnModel.getRowCount()) {
			String ret = columnModel.getCellValueByColumnId(pos, id);

			return ret;

		} else {
			return null;
		}
	}
    /**
     * 将请求加入缓冲队列；
     */
    @Override
    public void request() {
        if (dataCollect != null && dataCollect.functionId != -1 && dataCollect.requestType != -1) {
            String reqStr = getRequestText(false);
            MiddlewareProxy.addRequestToBuffer(dataCollect.functionId, dataCollect.requestType, getInstanceId(), reqStr);
        }
    }
	/**
	 * Asks the registry for this table's id on every request; a full queue is printed and gives
	 * -1.
	 */
	public final int getInstanceId() {
        int instanceId = -1;
        try {
            instanceId = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
	}
	
    @Override
    public void lock() {
        
    }

    @Override
    public void unlock() {
        
    }

    @Override
    public void onRemove() {
        if( uiHandler != null ){
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        InstanceRegistry.removeInstance(this);
        if( header != null ){
            header.clearmDragableHeaderViewOnClickListener();
            header = null;
        }
        if( adapter != null ){
            adapter = null;
        }

        if( columnModel != null ){
            columnModel = null;
        }
        
        if(listView != null){
        	listView = null;
        }
        
        if(dataCollect != null){
        	dataCollect = null;
        }
    }
    
    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        
    }
    
    @Override
    public void onBackground() {
        if (listView!= null) {
            listView.setSelection(listView.getFirstVisiblePosition());
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    @Override
    public void onForeground() {
       updateColumnWidths();
       applyTheme();
       initLandScapeAttr();
       dataCollect = getBaseDataCollect();
	   if( dataCollect == null ){
		   Logger.e("AM_TRADE", "ColumnDragableTable sub class do not init BaseDataCollect");
		   return;
	   }
        if(header != null){
            if(columnModel == null){
                columnModel = new ColumnTableModel(dataCollect.ctrlId, dataCollect.columnIds, dataCollect.columnNames);
            }
            header.setmDragableHeaderViewOnClickLister(this);
            header.setModel(columnModel);
            header.setValues(columnModel.titles, columnModel.getIndexList());
            header.reSetSelectView();
        }
    }
    
    @Override
    public void onActivity() {
        
    }
    
    public void performMenuItemClickExt( int menuId ){
    }
    @Override
	public void onPageFinishInflate() {
		
	}

    /**
     * 数据设置变化后，从头重新请求数据；
     * @param dataType
     */
    @Override
    public void dataSetChanged(int dataType) {
    	if( columnModel == null || dataCollect == null )
            return;
    	listView.setSelection(0);
		MiddlewareProxy.request(dataCollect.functionId, dataCollect.requestType, getInstanceId(), buildRequestText(false, true));
    }
    
    /**
     * Hook run on the UI thread right after a new model is bound and the saved position applied.
     */
    public void doAfterReceiveData( ResponseData data ) {
    	
    }
    
    /**
     * 保存当前状态
     */
    public void savePageState() {
        if (columnModel != null ) {
            UserPage page = new UserPage();
            page.position = listView.getFirstVisiblePosition();
            Logger.d("AM_HQ_TABLE", "ColumnDragableTable savePageState " + page.position);
            page.ctrlId = columnModel.type;
            Hexin activity = MiddlewareProxy.getHexin();
            if (activity != null) {
			    activity.setUserPage(page);
			}
		}else{
		    Hexin activity = MiddlewareProxy.getHexin();
            if (activity != null) {
                activity.setUserPage(null); 
            }
		}
	}
    
    /**
    *  请求默认页
    */
   @Override
	public void defaultRequest() {
	   if( dataCollect != null ){
		   MiddlewareProxy.request(dataCollect.functionId, dataCollect.requestType, getInstanceId(), getDefaultRequestText());
	   }
	}
   
    @Override
    public void receive( final ResponseData data ) {
        if (dataCollect != null && 
                data instanceof StuffTableStruct && dataCollect.columnIds != null ) {
        	
			final ColumnTableModel model = parseReceiveData(data);
			if (model == null) { 
				return;
			}
			if( uiHandler != null ){
			    uiHandler.post( new Runnable() {
                    @Override
                    public void run() { 
                    	if (adapter != null) {
                    	    columnModel = model;
                            adapter.setDataModel(columnModel);
                            setListState();
                            doAfterReceiveData(data); 
                        }
                    }
                });
			}
        } 
    }
    
    /**
     * Builds the model from the response, the collect and the extra column ids; a null result
     * makes receive skip the update.
     */
    public ColumnTableModel parseReceiveData( ResponseData data ) {
    	return TableModelFactory.buildModel(data, dataCollect, extraColumnIds);
    }
    
    /**
     * Describes one table's request: control id, request type, function id, page type, columns and
     * the default sort parameter. requestType, pageType and requestParam have package access and
     * are readable only inside this package.
     */
    public static class BaseDataCollect{
        public int ctrlId;
        int requestType;
        public int functionId;
        int pageType;
        public int[] columnIds;
        public String[] columnNames;
        String requestParam;
        public BaseDataCollect( int ctrlId, int requestType, int functionId, int pageType,
                int[] columnIds, String[] columnNames, String requestParam ) {
            this.ctrlId = ctrlId;
            this.requestType = requestType;
            this.functionId = functionId;
            this.pageType = pageType;
            this.columnIds = columnIds;
            this.columnNames = columnNames;
            this.requestParam = requestParam;
        }
    }
    
    
    /**
     * 提示对话框
     * @param title （弹出框的标题） 
     * @param message 提示的信息
     */
     public void showErrorDialog(String title,String message){
         if (dialog != null && dialog.isShowing()){
             dialog.dismiss();
         }
         String stringOk = getResources().getString(R.string.lj_button_ok);
         dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, stringOk);
         View enterBtn = dialog.findViewById(R.id.ok_btn);
         enterBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialog.dismiss();
             }
         });
         dialog.show();
     }
}
