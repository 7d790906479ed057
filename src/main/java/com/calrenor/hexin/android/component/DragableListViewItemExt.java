/*
 * Draws and drives the header row of a dragable column table: a fixed-column cell that can act as
 * a restore button, and a row of content-column cells whose taps pick a sort column and flip its
 * direction. setModel binds a ColumnTableModel and reads any sort state saved for the model's type
 * in the shared ColumnDragableTable.ctrlIdSortItemData map. setValue then builds or refreshes each
 * cell and marks the selected column with the descending or ascending drawable. onClick updates
 * sortOrder, sortId and sortParam, writes them back to that map through saveSelect and notifies
 * the SortChangeListener; the restore cell's listener removes the saved entry and asks for the
 * default request. initTheme uses rightArrow, so it must run after onFinishInflate.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.tablecolumn.ColumnTableModel;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StockFieldMap;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

/**
 * 
 * @Description 可拖动的比较特殊的表头实现
 */
public class DragableListViewItemExt extends DragableListViewItem implements OnClickListener{

    /**
     * 用于记录当前选择的哪个表头，取值为0--tableModel.titles 下标
     */
    private int selectedIndex = -1;
    //上次选择表头的id
    private int lastSelectedIndex = -1;
    //上次选择表头view
    private TextView selectedView;

    //排序关键ID
    private int sortId = -1;
    //排序参数
    private String sortParam;
    //排序方向
    private int sortOrder = 0;
    //是否可排序
    private boolean sortable = true;
    /**
     * Gets dataSetChanged with the new column id after a header tap, and defaultRequest after the
     * restore cell is tapped; while null, both events are dropped.
     */
    private SortChangeListener sortChangeListener;
    /**
     * Must be set through setModel before any header tap or saveSelect, since onClick,
     * initDefaultSelect and saveSelect read it without a null check; setValue returns early while
     * it is null.
     */
    private ColumnTableModel model;
    //各列是否可排序
    private boolean itemsSortable[];

    /**
     * Indexed by content-column position; true shows the side image (R.id.imageViewLayout) of the
     * cell created for that position.
     */
    private boolean []sideDrawableFlags;
    private SideDrawableClickListener sideDrawableClickListener;
    /**
     * Looked up in onFinishInflate; initTheme and setRightArrowVisiable both use it, so neither
     * may be called before inflation finishes.
     */
    protected ImageView rightArrow;
    protected View topDivider;
    protected View bottomDivider;
    /**
     * When true, the fixed-column header doubles as a restore button that clears the saved sort;
     * setValue and onClick read it, and setting it does not redraw anything.
     */
    protected boolean restoreButton = false;
    /**
     * True while the restore cell shows the restore look. A header tap sets it when restoreButton
     * is on, refreshSortState recomputes it from saved state, and the restore tap clears it.
     */
    private boolean resumeActive = false;
    /**
     * The fixed column's text view, captured when setValue creates the fixed cell; it stays
     * unassigned when the fixColumnVisible branch returns first.
     */
    private TextView resumeView;
    /**
     * Column ids, as found in model.getColumnIds(), whose header taps are ignored entirely.
     */
    private int[] disableSortIds = null;
    /**
     * Zero means not yet computed; getFontSize fills it on first use and reuses it afterwards.
     */
    private float fontSize = 0;
    private boolean fixColumnVisible = false;
    /**
     * -1 makes initTheme use the themed background drawable; any other value is taken as a color
     * resource id.
     */
    private int backgroundColorRes = -1;
    /**
     * Loaded once at construction without bounds; initTheme reloads both sort drawables for the
     * current theme and gives them bounds, which setCompoundDrawables needs before they can be
     * seen.
     */
    private Drawable descDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_order_desc));
    private Drawable ascDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_order_asc));
    /**
     * Divisor for the sort drawable bounds. Example: a minimum width of 30 px with a magnification
     * of 1.5 gives a bound width of 20 px.
     */
    float imageMagnification = 1.0f;
    /**
     * Read through MiddlewareProxy.getCurrentActivity() while the view is being constructed, so an
     * activity must be current at that moment; the same holds for paddingRight and paddingLeft.
     */
    private int drawablePadding = MiddlewareProxy.getCurrentActivity().getResources().getDimensionPixelSize(R.dimen.lj_dimen_3dp);
    /**
     * Stays -1 until setmMarketId is called; saveSelect writes it into the saved sort text and
     * state.
     */
    private int marketId = -1;

    /**
     * When this is exactly LEFT | CENTER_VERTICAL, fixed cells also get paddingLeft on the left.
     */
    private int fixedColumnGravity = Gravity.CENTER;
    /**
     * When this is exactly RIGHT | CENTER_VERTICAL, newly created content cells get paddingRight
     * on the right.
     */
    private int contentColumnGravity = Gravity.CENTER;
    private int paddingRight = MiddlewareProxy.getCurrentActivity().getResources().getDimensionPixelSize(R.dimen.lj_dimen_20dp);
    private int paddingLeft = MiddlewareProxy.getCurrentActivity().getResources().getDimensionPixelSize(R.dimen.lj_dimen_10dp);
    /**
     * Same scheme for both dividers, applied in initTheme: 0 uses the shared list divider color,
     * -1 hides the divider, and any other value is a color resource id.
     */
    private int topDividerColorRes = 0;
    private int bottomDividerColorRes = 0;
    /**
     * Color resource used for title text in every setValue branch except the restore look, which
     * uses its own white color.
     */
    private int textColorRes = R.color.lj_color_666666_aaaaaa;

    public DragableListViewItemExt(Context context){
        super(context);
    }

    public DragableListViewItemExt(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    /**
     * Only stores the value; it is used the next time saveSelect runs and does not redraw the
     * header.
     */
    public void setmMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getContext().getResources();
        // The string resource is parsed as a float; values of zero or below are replaced by 1 just
        // below, so the bound divisions in initTheme never divide by zero or go negative.
        imageMagnification = Float.valueOf(resources.getString(R.string.lj_img_magnification));
        rightArrow = (ImageView) findViewById(R.id.item_right_arrow);
        topDivider = findViewById(R.id.top_divider);
        bottomDivider = findViewById(R.id.bottom_divider);
        if(imageMagnification <= 0){
            imageMagnification = 1;
        }
    }
    
    /**
     * Reapplies every themed resource: the background (drawable or fixed color), the right arrow
     * image, fresh sort drawables scaled by imageMagnification, and both divider colors. Cells
     * that already show the old drawables keep them until a tap, reSetSelectView or a new cell
     * sets them again.
     */
    public void initTheme(){
        if (backgroundColorRes == -1) {
            setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_dragable_list_title_bg));
        }else{
            setBackgroundColor(ThemeManager.getColor(getContext(), backgroundColorRes));
        }
        rightArrow.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_hangqing_table_header_arrow));
        descDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_order_desc));
        ascDrawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_order_asc));
        // The int cast truncates; for example, a minimum height of 25 with magnification 2 gives a
        // bound height of 12.
        ascDrawable.setBounds(0, 0, (int) (ascDrawable.getMinimumWidth()/imageMagnification), (int) (ascDrawable.getMinimumHeight()/imageMagnification));
        descDrawable.setBounds(0, 0, (int) (descDrawable.getMinimumWidth()/imageMagnification), (int) (descDrawable.getMinimumHeight()/imageMagnification));
        if (topDivider != null) {
            // Zero falls back to the shared divider color, -1 hides the view, and any other value
            // is resolved as a color resource.
            if (topDividerColorRes == 0) {
                topDivider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_list_divide_color));
            }else if (topDividerColorRes == -1) {
                topDivider.setVisibility(View.GONE);
            }else{
                topDivider.setBackgroundColor(ThemeManager.getColor(getContext(), topDividerColorRes));
            }
        }
        if (bottomDivider != null) {
            if (bottomDividerColorRes == 0) {
                bottomDivider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_list_divide_color));
            }else if (bottomDividerColorRes == -1) {
                bottomDivider.setVisibility(View.GONE);
            }else{
                bottomDivider.setBackgroundColor(ThemeManager.getColor(getContext(), bottomDividerColorRes));
            }
        }
    }

    /**
     * Applies the color immediately and also stores it, so later initTheme calls keep this color
     * instead of switching back to the background drawable.
     */
    public void setBackgroundColorResId(int backgroundColorRes){
        this.backgroundColorRes = backgroundColorRes;
        setBackgroundColor(ThemeManager.getColor(getContext(), this.backgroundColorRes));
    }

    /**
     * Reapplies the theme, then, if a model is bound, passes its titles and index list to
     * setValues so each header cell goes through setValue again.
     */
    public void notifyReInitTheme() {
        initTheme();
        if (model != null) {
            setValues(model.titles, model.indexList);
        }
    }

    /**
     * 是否可以排序
     * @param sortable
     */
    public void setSortable(boolean sortable){
        // When false, new content cells get no click listener or arrow, and reSetSelectView does
        // nothing.
        this.sortable = sortable;
    }
    
    /**
     * Read only when a fixed cell is created while restoreButton is false; in that case the cell
     * shows the plain title and is not kept as resumeView.
     */
    public void setFixColumnVisisble(boolean visible) {
        this.fixColumnVisible = visible;
    }

    /**
     * 设置表头model
     * @param model
     */
    public void setModel(ColumnTableModel model) {
         // initDefaultSelect reads the model right away, so a null model fails here.
         this.model = model;
         initDefaultSelect();
    }

    /**
     * 设置区右侧的箭头显现
     * @param visiable
     */
    public void setRightArrowVisiable(boolean visiable){
        if(visiable){
            rightArrow.setVisibility(View.VISIBLE);
        }else{
            rightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * 排序后需调用此接口设置选择项目
     */
    public void reSetSelectView(){
        // Moves the selection marker to the content cell whose view id equals selectedIndex. It
        // first clears the arrow from the previous cell, then records the new cell as selectedView
        // and lastSelectedIndex. The arrow is drawn again only while resumeActive is set:
        // ascending for sortOrder 1, descending otherwise. If no view has that id, for example
        // while selectedIndex is -1, the new selection is not recorded.
        if(sortable){
            if(lastSelectedIndex != selectedIndex && lastSelectedIndex!=-1){
                ((TextView)findViewById(lastSelectedIndex)).setCompoundDrawables(null, null, null, null);
            }
            TextView v = (TextView)findViewById(selectedIndex);
            if(v != null){
                if(selectedView != null)selectedView.setCompoundDrawables(null, null, null, null);
                lastSelectedIndex = selectedIndex;
                selectedView = v;
                if(resumeActive){
                    if(sortOrder == 1){
                        selectedView.setCompoundDrawables(null, null, ascDrawable, null);
                    }else{
                        selectedView.setCompoundDrawables(null, null, descDrawable, null);
                    }
                }
            }
        }
    }

    /**
     * 设置是否显示还原按钮
     * @param visibility
     */
    public void setRestoreButtonVisibility(boolean visibility) {
        // Takes effect the next time setValue or onClick reads it; the fixed cell is not redrawn
        // here.
        this.restoreButton = visibility;
    }
    
    /**
     * Afterwards, header taps and the restore tap still change and save the sort state but notify
     * no one.
     */
    public void clearmDragableHeaderViewOnClickListener() {
        sortChangeListener = null;
    }

    public void setmDragableHeaderViewOnClickLister(
            SortChangeListener dragableHeaderViewClickLister) {
        this.sortChangeListener = dragableHeaderViewClickLister;
    }

    /**
     * Handles two kinds of views: the side image layout, which only reports a statistic and
     * forwards to sideDrawableClickListener, and content header cells, whose view id is their
     * content-column position.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imageViewLayout) {
            PageStatistics.reportPage("shuoming", true);
            if(sideDrawableClickListener != null) {
                sideDrawableClickListener.onSideDrawableClicked(v);
            }
        } else {
            // Index 0 of getColumnIds belongs to the fixed column, so content cell id 2 reads
            // ids[3].
            int id = v.getId() + 1;
            int[] ids = model.getColumnIds();
            // A tap with no ids or an out-of-range position is ignored and leaves every sort field
            // unchanged.
            if(ids == null || id < 0 || id >= ids.length){
                return;
            }
            int columnId = ids[id];
            // A disabled column returns before any view or sort state changes.
            if(disableSortIds != null) {
                for(int disableSortId : disableSortIds) {
                    if(columnId == disableSortId) {
                        return;
                    }
                }
            }
            // Switches the fixed cell to the restore look, which relies on resumeView having been
            // captured when setValue created the fixed cell.
            if(restoreButton){
                resumeActive = true;
                resumeView.setText(getResources().getString(R.string.lj_btn_resume));
                resumeView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_ffffff));
                resumeView.setGravity(Gravity.CENTER);
                resumeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_button_resume));
                resumeView.setClickable(true);
            }
            if(v!=null){
                // Clears the arrow from every content cell so that only the tapped cell shows one
                // afterwards.
                int count = contentLayout.getChildCount();
                
                for(int i=0;i<count;i++){
                    View child = contentLayout.getChildAt(i);
                    if(child instanceof ViewGroup){
                        //线性布局放置imageview+textview,因此可以使用childAt（0）
                        TextView t = (TextView) ((ViewGroup)child).getChildAt(0);
                        t.setCompoundDrawables(null, null, null, null);
                    }
                }
                
                TextView tv=(TextView)v;
                selectedView = tv;
                // A newly chosen column always starts descending (sortOrder 0); tapping the same
                // column again toggles the order. Example: first tap on column 2 gives 0, second
                // gives 1, third gives 0.
                if(selectedIndex!=v.getId()){
                    sortOrder = 0;
                    tv.setCompoundDrawables(null, null, descDrawable, null);
                }else{
                    if(sortOrder == 1){
                        sortOrder = 0;
                        tv.setCompoundDrawables(null, null, descDrawable, null);
                    }else{
                        sortOrder = 1;
                        tv.setCompoundDrawables(null, null, ascDrawable, null);
                    }
                }
                    
                selectedIndex = v.getId();
                // The column id and title use the same +1 offset as the range check above.
                sortId = model.getColumnIds()[selectedIndex+1];
                
                sortParam =  model.getTitles()[selectedIndex+1];
                lastSelectedIndex = selectedIndex;
                // The new state is saved before the listener runs, so anything that reads
                // ColumnDragableTable's saved state from dataSetChanged sees the new sort.
                saveSelect();
                if(sortChangeListener != null){
                    sortChangeListener.dataSetChanged(sortId);
                }  
            }
        }
    }

    /**
     * 
     * @Description 获取初始化默认的排序选择，如果保存过选择则读取保存数据
     */
    public void initDefaultSelect() {
        // Restores sortId and sortOrder from the saved entry for the model's type, if there is
        // one. It then scans the column ids from index 1, skipping the fixed column, to turn
        // sortId into a content position. Example: ids {a, 5, 9} with sortId 9 match at i = 2, so
        // selectedIndex becomes 1. If nothing matches, selectedIndex keeps its previous value.
        if (ColumnDragableTable.ctrlIdSortItemData.containsKey(model.getType())) {
            SortStateData sortData = ColumnDragableTable
                    .getSortStateData(model.getType());
            sortId = sortData.getSortId();
            sortOrder = sortData.getSortOrder();
        } 
        int length = 0;
        if (model.getColumnIds() != null) {
            length = model.getColumnIds().length;
        }
        for (int i = 1; i < length; i++) {
            if (sortId == model.getColumnIds()[i]) {
                //加1是包括了固定列
                selectedIndex = i - 1;
                break;
            }
        }
    }

    //排序字段名称，无则返回moren
    public String getSortByName() {
        // Looks up the field name for the current sortId; when no name is mapped, the literal
        // "moren" is returned.
        String cbas = StockFieldMap.fieldNames.get(sortId);
        if(cbas == null){
            cbas = "moren";
        }
        return cbas;
    }
    //排序类型
    public int getSortOrder() {
        return sortOrder;
    }

    //保存选择数据
    public void saveSelect() {
        // The order of the array values (order, market, id) must match the key order from
        // buildSortKeys(3).
        int sortType = model.getType();
        saveSortData(sortType, new int[]{sortOrder, marketId, sortId}, sortParam, marketId);
    }
    
    /**
     * Skipped when ctrlId is 0 or below, or when fewer than two values are given. Each key is
     * paired with the value at the same position and the pairs are joined with newlines. Example:
     * {0, 17, 55} gives "sortorder=0\nmarketid=17\nsortid=55". The stored order and id come from
     * the fields, while the array only feeds this text. An existing entry for ctrlId is updated in
     * place; otherwise a new one is added.
     */
    private void saveSortData(int ctrlId, int[] sortDatas, String filterString, int marketId) {
        if(ctrlId > 0 && sortDatas != null && sortDatas.length > 1){
            
            String[] sortType = buildSortKeys(sortDatas.length);
            
            // Counts other than 2 or 3 produce no keys, so nothing is saved.
            if(sortType == null){
                return;
            }
            int n = sortType.length;
            StringBuffer buffer = new StringBuffer();
            for(int k=0; k<n; k++){
                buffer.append(sortType[k]).append(sortDatas[k]);
                if(k < n-1){
                    buffer.append("\n");
                }
            }
            String sortDataStr = buffer.toString();
            if (ColumnDragableTable.ctrlIdSortItemData.containsKey(ctrlId)) {
                SortStateData sortItemData = ColumnDragableTable
                        .getSortStateData(ctrlId);
                sortItemData.update(sortOrder, sortId, filterString,
                        sortDataStr, marketId);
            } else {
                
                SortStateData data = new SortStateData(sortOrder, sortId, filterString, sortDataStr, marketId);
                ColumnDragableTable.addFrameSortData(ctrlId, data);
            }
        }
    }
    
    /**
     * Gives the key prefixes for 3 values (order, market, id) or 2 values (order, id), and null
     * for any other count.
     */
    private String[] buildSortKeys(int count) {
        String[] sortType = null;
        if(count == 3){
            sortType = new String[]{ "sortorder=", "marketid=" ,"sortid="};
        }else if(count == 2){
            sortType = new String[]{ "sortorder=", "sortid="};
        }
        return sortType;
    }
    
    /**
     * Computed once from the inherited rowNumber and then cached, so changing rowNumber later does
     * not change the size. Row counts 2 and 4 use the title size minus a smaller diff size, 3 uses
     * the medium font size, and any other count uses the title size.
     */
    private float getFontSize() {
        if (fontSize == 0) {
            if (rowNumber == 2 || rowNumber == 4) {
                fontSize = getResources().getDimensionPixelSize(
                        R.dimen.lj_dragablelist_title_textsize)
                        - getResources()
                                .getDimensionPixelSize(
                                        R.dimen.lj_rzrq_column_dragable_item_fontdiff_size);
            } else if(rowNumber == 3) {
                fontSize = getResources().getDimensionPixelSize(
                        R.dimen.lj_weituo_font_size_medium);
            } else {
                fontSize = getResources().getDimensionPixelSize(
                        R.dimen.lj_dragablelist_title_textsize);
            }
        }
        return fontSize;
    }

    /**
     * Fills header cell i of parent, which is either fixedLayout or contentLayout. If the cell
     * already exists, a fixed cell has its restore or title look refreshed, while a content cell
     * gets only its text, color and content description updated. If it does not exist yet, a new
     * cell is inflated, styled and appended. Its view id, listener and arrow decide how onClick
     * and reSetSelectView treat it later.
     */
    @Override
    public void setValue(final ViewGroup parent, final int i, final String text, int height) {
        if (model == null) {
            //model为空则终止
            return;
        }
        // Brings resumeActive up to date with the saved state before either branch below reads it.
        refreshSortState(model.getType());
        if (parent.getChildCount() > i) {
            LinearLayout child = (LinearLayout) parent.getChildAt(i);
            // A cell with no children is left as it is.
            if (child.getChildCount() <= 0) {
                return;
            }
            if (parent == fixedLayout) {
                // With restoreButton on, nothing changes unless a saved entry exists for the
                // model's type. A saved sortId of -1 returns the cell to its plain title and
                // clears the selection. Any other sortId shows the restore look and redraws the
                // arrow on selectedView for the saved order (0 descending, 1 ascending).
                if(restoreButton){
                    if (ColumnDragableTable.ctrlIdSortItemData.containsKey(model.getType())) {
                        SortStateData sortStateData = ColumnDragableTable.ctrlIdSortItemData.get(model.getType());
                        int sortId = sortStateData.getSortId();
                        if(sortId == -1){
                           resumeView.setText(text);
                           resumeView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                           resumeView.setGravity(fixedColumnGravity);
                           if (fixedColumnGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                               resumeView.setPadding(paddingLeft, 0, 0, 0);
                            }
                           resumeView.setBackgroundResource(0);
                           resumeView.setClickable(false);
                           selectedIndex = -1;
                           lastSelectedIndex = -1;
                           if (selectedView != null) {
                               selectedView.setCompoundDrawables(null, null, null, null);
                           }
                        }else{
                            // The restore background goes on the cell's first text view as well as
                            // on resumeView.
                            Drawable btnBg = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_button_resume));
                            TextView textView = (TextView)child.getChildAt(0);
                            textView.setBackgroundDrawable(btnBg);
                            resumeView.setText(getResources().getString(R.string.lj_btn_resume));
                            resumeView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_ffffff));
                            resumeView.setGravity(Gravity.CENTER);
                            resumeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_button_resume));
                            resumeView.setClickable(true);
                            if (selectedView != null) {
                                int order = sortStateData.getSortOrder();
                                if(order == 0){
                                    selectedView.setCompoundDrawables(null, null, descDrawable, null);
                                }else if(order == 1){
                                    selectedView.setCompoundDrawables(null, null, ascDrawable, null);
                                }
                            }
                        }
                    }
                }else{
                    //避免出现不对齐的问题 额外设置
                    TextView textView = ((TextView)child.findViewById(R.id.textview));
                    // Only color, gravity and padding are refreshed here; the fixed cell's text is
                    // not reset.
                    textView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                    textView.setGravity(fixedColumnGravity);
                    if (fixedColumnGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                        textView.setPadding(paddingLeft, 0, 0, 0);
                    }
                }
                // Fixed cells always return here, so they never take the content-cell text update.
                return;
            }else{
                ((TextView)child.getChildAt(0)).setText(text);
                ((TextView)child.getChildAt(0)).setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                ((TextView)child.getChildAt(0)).setContentDescription(text);
            }
        } else {
            //动态创建LinearLayout
            LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.lj_column_dragable_list_item_header_cell, null);
            // Each new cell gets the themed tip background on its image view, and its side image
            // is shown or hidden by position.
            View imageview = linearLayout.findViewById(R.id.imageView);
            imageview.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.lj_drawable_chicang_tip));
            View sideDrawable = linearLayout.findViewById(R.id.imageViewLayout);
            updateSideDrawable(sideDrawable, i);
            TextView textView = (TextView) linearLayout.findViewById(R.id.textview);
            // The text size is given in pixels because getFontSize returns a pixel dimension.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());
            textView.setContentDescription(text);
            // Only two-row headers allow the title to wrap.
            if (rowNumber == 2) {
                textView.setSingleLine(false);
            }
            textView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
            // The view id is set to the content position so onClick, reSetSelectView and the
            // selection fields can all address the cell by index.
            if (parent == contentLayout) {
                textView.setId(i);
                if (contentColumnGravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                    textView.setPadding(0, 0,
                            paddingRight, 0);
                }
                // Only sortable cells get the click listener and an arrow. The cell at
                // selectedIndex gets the arrow for sortOrder and becomes selectedView, which is
                // how a sort restored by initDefaultSelect appears on first build.
                if(sortable && isItemSortable(i)){
                    textView.setOnClickListener(this);
                    textView.setCompoundDrawables(null, null, null, null);
                    textView.setCompoundDrawablePadding(drawablePadding);
                    
                    
                    if(i == selectedIndex){
                        if(sortOrder == 0){
                            textView.setCompoundDrawables(null, null, descDrawable, null);
                        }else if(sortOrder == 1){
                            textView.setCompoundDrawables(null, null, ascDrawable, null);
                        }
                        lastSelectedIndex = i;
                        selectedView = textView;
                    }
                }
                // Content cells use the table's shared column width and the inherited itemHeight.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ColumnDragableTable.getColumnWidth(),itemHeight );
                textView.setText(text);
                textView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                linearLayout.setLayoutParams(params);
                linearLayout.setGravity(contentColumnGravity);
                parent.addView(linearLayout);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ColumnDragableTable.getFixColumnWidth(),itemHeight );
                // With restoreButton on, the fixed cell is first given the restore look and a
                // full-height layout; the resumeActive check further down then decides whether
                // that look stays.
                if(restoreButton){
                    LinearLayout.LayoutParams params2 =new LinearLayout.LayoutParams(
                            ColumnDragableTable.getFixColumnWidth(),LinearLayout.LayoutParams.FILL_PARENT );
                    textView.setText(getResources().getString(R.string.lj_btn_resume));
                    textView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_ffffff));
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_button_resume));
                    textView.setClickable(true);
                    params = new LinearLayout.LayoutParams(
                            ColumnDragableTable.getFixColumnWidth(),LinearLayout.LayoutParams.FILL_PARENT );
                    textView.setLayoutParams(params2);
                    // Restore tap: shows the plain title again, clears resumeActive, sets
                    // sortOrder to 1, removes the saved entry for the model's type, asks the
                    // listener for the default request and removes the arrow from selectedView.
                    textView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            PageStatistics.reportPage("quxiaopaixu",true);
                            resumeView.setText(text);
                            resumeView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                            resumeView.setGravity(fixedColumnGravity);
                            if (fixedColumnGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                                resumeView.setPadding(paddingLeft, 0, 0, 0);
                            }
                            resumeView.setBackgroundResource(0);
                            resumeView.setClickable(false);
                            resumeActive = false;
                            sortOrder = 1;
                            clearSelectState(model.getType());
                            if(sortChangeListener != null){
                                sortChangeListener.defaultRequest();
                            }
                            if (selectedView != null) {
                                selectedView.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    });
                } else{
                    // Without a restore button, a visible fixed column shows its title and returns
                    // before resumeView is assigned.
                    if (fixColumnVisible){
                        textView.setText(text);
                        textView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                        textView.setGravity(fixedColumnGravity);
                        if (fixedColumnGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                            textView.setPadding(paddingLeft, 0, 0, 0);
                        }
                        textView.setVisibility(View.VISIBLE);
                        linearLayout.setLayoutParams(params);
                        parent.addView(linearLayout);
                        return;
                    }
                }   
                // In the remaining cases the new fixed cell becomes resumeView. It shows the
                // restore look only when both resumeActive and restoreButton are set, and
                // otherwise shows the plain, non-clickable title.
                resumeView = textView;
                if(resumeActive&&restoreButton){
                    resumeView.setText(getResources().getString(R.string.lj_btn_resume));
                    resumeView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_ffffff));
                    resumeView.setGravity(Gravity.CENTER);
                    resumeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_button_resume));
                    resumeView.setClickable(true);
                }else{
                    resumeView.setText(text);
                    resumeView.setTextColor(ThemeManager.getColor(getContext(), textColorRes));
                    resumeView.setGravity(fixedColumnGravity);
                    if (fixedColumnGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                        resumeView.setPadding(paddingLeft, 0, 0, 0);
                    }
                    resumeView.setBackgroundResource(0);
                    resumeView.setClickable(false);
                }
                linearLayout.setLayoutParams(params);
                parent.addView(linearLayout);
            }
        }
    }

    /**
     * Changes resumeActive only when a saved entry exists; without one, the current value stays.
     * Example: a saved sortId of 7 with restoreButton on gives true, and a saved sortId of -1
     * gives false.
     */
    private void refreshSortState(int tableType) {
        //根据保存的排序状态刷新还原按钮状态
        SortStateData data = ColumnDragableTable.getSortStateData(tableType);
        if (data != null) {
            int sortId = data.getSortId();
            if (sortId != -1 && restoreButton) {
                resumeActive = true;
            } else {
                resumeActive = false;
            }
        }
    }

    /**
     * Removing the entry makes later initDefaultSelect and refreshSortState calls find no saved
     * sort for this type.
     */
    private void clearSelectState(int tableType) {
        Logger.d("AM_HQ_TABLE", "DragableListViewItemExt,clearSelectState");
        if (ColumnDragableTable.ctrlIdSortItemData
                .containsKey(tableType)) {
            //重置选择状态
            ColumnDragableTable.ctrlIdSortItemData.remove(tableType);
        }
    }

    /**
     * Indexed by content position; read only when cells are created, so existing cells keep their
     * listeners.
     */
    public void setItemsSortable(boolean itemsSortable[]){
        this.itemsSortable = itemsSortable;
    }
    /**
     * A null array makes every column sortable, while a position outside a non-null array counts
     * as not sortable; for example, length 3 with i = 5 gives false.
     */
    private boolean isItemSortable(int i){
        if(itemsSortable == null){
            return true;
        }
        if(i >=0 && i<itemsSortable.length){
            return itemsSortable[i];
        }
        return false;
    }

   
    /**
     * A shown side image is routed to onClick, whose imageViewLayout branch forwards it to
     * sideDrawableClickListener.
     */
    private void updateSideDrawable(View sideImageView, int i) {
        if (isSideDrawableVisible(i)) {
            sideImageView.setVisibility(View.VISIBLE);
            sideImageView.setOnClickListener(this);
        } else {
            sideImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike isItemSortable, a null flag array here means the side image is hidden for every
     * column.
     */
    private boolean isSideDrawableVisible(int i) {
        if (sideDrawableFlags != null && i >= 0
                && i < sideDrawableFlags.length) {
            return sideDrawableFlags[i];
        }
        return false;
    }
    
    public void setIsSideDrawable(boolean[] sideDrawableFlags) {
        this.sideDrawableFlags = sideDrawableFlags;
    }
    
    /**
     * Compared with column ids from the model, not with view positions.
     */
    public void setDisableSortIds(int[] disableSortIds) {
        this.disableSortIds = disableSortIds;
    }
    
    /**
     * @param topDividerColorRes
     */
    public void setTopDividerColorResId(int topDividerColorRes) {
        // Used by the next initTheme call; the divider is not recolored here.
        this.topDividerColorRes = topDividerColorRes;
    }
    
    /**
     * @param bottomDividerColorRes
     */
    public void setBottomDividerColorResId(int bottomDividerColorRes) {
        this.bottomDividerColorRes = bottomDividerColorRes;
    }
    
    /**
     * 设置二级表头item分隔线颜色，默认为0表示使用统一的颜色，-1表示不设置分隔线
     * @param colorRes
     */
    public void setTopAndBottomDividerColorResId(int colorRes) {
        setTopDividerColorResId(colorRes);
        setBottomDividerColorResId(colorRes);
    }
    
    /**
     * Used for cells filled or created after this call; text already shown keeps its color until
     * setValue runs again.
     */
    public void setTextColor(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    /**
     * Called from the UI thread inside click handlers, after the sort state has been saved or
     * cleared.
     */
    public static interface SortChangeListener{
        /**
         * 排序更新 
         * @param sortId
         */
        void dataSetChanged(int sortId);
        /**
         * 默认请求 
         */
        void defaultRequest();
    }
    public static interface SideDrawableClickListener{
        void onSideDrawableClicked(View view);
    }
    
    public void setOnSideDrawableClickListener(SideDrawableClickListener listener) {
        this.sideDrawableClickListener = listener;
    }

    public void setmFixedColumnGravity(int gravity) {
        this.fixedColumnGravity = gravity;
    }

    public void setmContentColumnGravity(int gravity) {
        this.contentColumnGravity = gravity;
    }
}
