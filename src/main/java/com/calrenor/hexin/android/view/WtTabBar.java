/*
 * Renders a row of equal-width tabs described by a menu node; the node id, colours and sizes come
 * from XML attributes. Construction reads the attributes and loads the menu children into parallel
 * lists. onFinishInflate then builds one item view per child, so the lists must be filled first.
 * Clicks and runtime parameters move selectedIndex, repaint underline and text colours, and notify
 * registered listeners with old and new positions plus the values mapped through tabIndexMap. The
 * bar is also a listener itself, updating its highlight without re-notifying.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.ListItem;
import com.calrenor.hexin.app.node.MenuNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.collection.IntList;
import com.calrenor.hexin.util.collection.StringList;

import java.util.ArrayList;
import java.util.List;

public class WtTabBar extends RelativeLayout implements View.OnClickListener, PageLifecycle,
        TabSelectionListener {
    /**
     * Colour and size resources read from attributes; each is 0 when its attribute is absent.
     */
    private int normalTextColorRes;
    private int selectedTextColorRes;
    private int textSizePx;
    private int lineHeight;
    private int lineWidth;
    private int lineColorRes;
    private int backgroundColorRes;
    /**
     * Number of menu children; it stays 0 when no usable menu is found, which leaves the bar
     * empty.
     */
    private int tabCount;
    private int dividerColorRes;
    private List<View> tabViews;
    private LinearLayout tabContainer;
    private View topDivider;
    private View bottomDivider;
    private StringList tabTitles;
    private IntList tabValues;
    /**
     * Data value of each child, by position. Listeners receive these values as tab ids, and
     * selectTab searches them.
     */
    protected IntList tabIndexMap;
    private StringList tabLabels;
    /**
     * Position of the highlighted tab; a value outside 0..tabCount-1 highlights none.
     */
    private int selectedIndex;
    private List<TabSelectionListener> selectionListeners;
    private int nodeId = 0;

    public WtTabBar(Context context) {
        super(context);
        // With no attributes readAttributes returns at once, so nodeId stays 0 and no menu is
        // loaded.
        readAttributes(context, null);

    }

    public WtTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, LibResources.ShapeAttrs.LJ_WtTabBar);
        // Values are read by their position in the LJ_WtTabBar styleable array, with 0 as the
        // default for each.
        normalTextColorRes = a.getResourceId(8, 0);
        selectedTextColorRes = a.getResourceId(6, 0);
        textSizePx = a.getDimensionPixelSize(5, 0);
        lineHeight = a.getDimensionPixelSize(1, 0);
        lineWidth = a.getDimensionPixelOffset(2, 0);
        lineColorRes = a.getResourceId(0, 0);
        backgroundColorRes = a.getResourceId(7, 0);
        dividerColorRes = a.getResourceId(3, 0);
        nodeId = a.getInteger(4, 0);
        a.recycle();

        // Runs during construction, ahead of onFinishInflate, which builds the views from the
        // lists filled here.
        initTabs();

    }

    private void initTabs() {
        loadTabData();
    }

    private void loadTabData() {
        if (nodeId == 0) {
            return;
        }
        BaseNode node = MiddlewareProxy.getNode(nodeId);
        // A node that is not a MenuNode, or a menu whose isKind3() is false, leaves tabCount 0 and
        // the lists null.
        if (node instanceof MenuNode) {
            MenuNode menu = (MenuNode) node;
            if (!menu.isKind3()){
                return;
            }
            tabCount = menu.getChildCount();
            tabTitles = new StringList(tabCount);
            tabValues = new IntList(tabCount);
            tabIndexMap = new IntList(tabCount);
            tabLabels = new StringList(tabCount);
            // The four lists stay parallel: entry i of each comes from child i.
            for (int i = 0; i < tabCount; i++) {
                ListItem listItem = menu.getChild(i);
                String title = listItem.getTitle();
                int valueColumn = listItem.getData();

                int optSymbol = listItem.getId();
                String monitorInfo = listItem.getText();
                tabTitles.add(title);
                tabValues.add(optSymbol);
                tabIndexMap.add(valueColumn);
                tabLabels.add(monitorInfo);
            }
            // The initial selection is the menu's getCount() value, used as a position.
            selectedIndex = menu.getCount();
        }

    }

    /**
     * Called from onForeground, so any theme change since the page was last shown is picked up.
     */
    private void applyTheme() {
        this.setBackgroundColor(ThemeManager.getColor(getContext(), backgroundColorRes));

        applyDividerTheme();
    }

    private void applyDividerTheme() {
        if (topDivider != null) {
            topDivider.setBackgroundColor(ThemeManager.getColor(getContext(), dividerColorRes));
        }
        if (bottomDivider != null) {
            bottomDivider.setBackgroundColor(ThemeManager.getColor(getContext(), dividerColorRes));
        }
        // refreshColors also recolours the underlines but leaves their visibility alone.
        refreshColors();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu lists are already loaded by the constructor, so the item views can be built as
        // soon as inflation ends.
        buildTabViews();

    }

    private void buildTabViews() {
        // Dividers are added only when a divider colour was given; each is lj_line_width_1px thick
        // and pinned to the top or bottom.
        if (dividerColorRes != 0) {
            topDivider = new View(getContext());
            topDivider.setId(R.id.tabbar_top_divider);
            topDivider.setBackgroundColor(ThemeManager.getColor(getContext(), dividerColorRes));
            RelativeLayout.LayoutParams topDividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.lj_line_width_1px));
            topDividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(topDivider, topDividerParams);

            bottomDivider = new View(getContext());
            bottomDivider.setId(R.id.tabbar_bottom_divider);
            bottomDivider.setBackgroundColor(ThemeManager.getColor(getContext(), dividerColorRes));
            RelativeLayout.LayoutParams bottomDividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.lj_line_width_1px));
            bottomDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(bottomDivider, bottomDividerParams);

        }

        tabContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The tab row is placed between the dividers by their ids, so the dividers must already be
        // added.
        if (dividerColorRes != 0) {
            containerParams.addRule(RelativeLayout.BELOW, R.id.tabbar_top_divider);
            containerParams.addRule(RelativeLayout.ABOVE, R.id.tabbar_bottom_divider);
        }
        addView(tabContainer, containerParams);

        tabViews = new ArrayList<>(tabCount);
        for (int i = 0; i < tabCount; i++) {
            // Zero width with weight 1 splits the row evenly; for example, three tabs in 900 px
            // get 300 px each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            ViewGroup tabHost =
                    (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.lj_wt_tabbar_item, null);
            // onClick reads this stored position to know which tab was hit.
            tabHost.setTag(i);
            tabContainer.addView(tabHost, params);
            tabViews.add(tabHost);

            TextView text = tabHost.findViewById(R.id.button_text);
            text.setText((String) tabTitles.get(i));

            text.setTextColor(ThemeManager.getColor(getContext(), normalTextColorRes));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            // The underline takes its size and colour from attributes; refreshSelection decides
            // whether it shows.
            View line = tabHost.findViewById(R.id.bottom_line);
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
            lineParams.height = lineHeight;
            lineParams.width = lineWidth;
            line.setBackgroundColor(ThemeManager.getColor(getContext(), lineColorRes));


            tabHost.setOnClickListener(this);
        }

        // Applies the menu's initial selectedIndex to the newly built views.
        refreshSelection();
    }

    /**
     * Pushes the current selection to listeners through initSelectedItem, so call it after they
     * are added; it does nothing when no menu was loaded. With data values 5, 7, 9 and
     * selectedIndex 1, each listener gets (1, 7).
     */
    public void initSelectPosion() {
        if (tabIndexMap == null) {
            return;
        }
        int symbol = tabIndexMap.get(selectedIndex);
        if (selectionListeners != null) {
            for (TabSelectionListener listener : selectionListeners) {
                listener.initSelectedItem(selectedIndex, symbol);
            }
        }
    }

    /**
     * Toggles underline visibility and text colour. It reads tabViews, so buildTabViews must have
     * run.
     */
    private void refreshSelection() {
        for (int i = 0; i < tabCount; i++) {
            View line = tabViews.get(i).findViewById(R.id.bottom_line);
            TextView text = tabViews.get(i).findViewById(R.id.button_text);
            if (i == selectedIndex) {
                line.setVisibility(View.VISIBLE);
                text.setTextColor(ThemeManager.getColor(getContext(), selectedTextColorRes));
            } else {
                line.setVisibility(View.INVISIBLE);
                text.setTextColor(ThemeManager.getColor(getContext(), normalTextColorRes));
            }
        }
    }

    /**
     * Applies the same text colours as refreshSelection plus the underline colour, without
     * touching visibility.
     */
    private void refreshColors() {
        for (int i = 0; i < tabCount; i++) {
            View line = tabViews.get(i).findViewById(R.id.bottom_line);
            TextView text = tabViews.get(i).findViewById(R.id.button_text);
            if (i == selectedIndex) {
                text.setTextColor(ThemeManager.getColor(getContext(), selectedTextColorRes));
            } else {
                text.setTextColor(ThemeManager.getColor(getContext(), normalTextColorRes));
            }
            line.setBackgroundColor(ThemeManager.getColor(getContext(), lineColorRes));
        }
    }

    @Override
    public void onClick(View v) {

        int index = (int) v.getTag();
        if (index < 0 || index >= tabCount) {
            return;
        }

        onTabSelectedHook(index);
        // Captured before the overwrite so listeners get both positions.
        int oldIndex = selectedIndex;
        selectedIndex = index;
        refreshSelection();
        // Listeners are told only after the bar has repainted.
        notifySelectedChange(oldIndex, selectedIndex);
    }

    private void onTabSelectedHook(int index) {
    }

    private void notifySelectedChange(int oldIndex, int newIndex) {
        if (selectionListeners != null) {
            for (TabSelectionListener listener : selectionListeners) {
                // Each listener also gets both mapped values; moving from tab 0 to tab 2 with data
                // values 5, 7, 9 sends (0, 2, 5, 9).
                listener.onSelectedChange(oldIndex, newIndex, tabIndexMap.get(oldIndex), tabIndexMap.get(newIndex));
            }
        }
    }

    @Override
    public void onActivity() {
        //ignore
    }

    @Override
    public void onBackground() {
        //ignore
    }

    @Override
    public void onForeground() {
        applyTheme();
    }

    @Override
    public void onRemove() {
        // Clearing the listeners means no one is notified once the page is removed.
        removeAllOnSelectedChangeListener();
    }

    public int OnNotifyProcess(String paramString) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg1) {
        if (arg1 == null) {
            return;
        }
        int type = arg1.getType();
        // Type 0x2D carries a data value, not a position, and selectTab looks it up. Type 1
        // selects by the fixed value 11634. Other types are ignored.
        if (type == 0x2D) {
            Object value = arg1.getValue();
            if (value instanceof Integer) {
                int position = (int) value;
                selectTab(position);

            }
        } else if (type == 1) {
            selectTab(11634);
        }
    }

    private void selectTab(int position) {

        // Only a value present in tabIndexMap changes anything, and the first matching position
        // wins; value 9 in 5, 7, 9 selects position 2.
        if (tabIndexMap != null && tabIndexMap.indexOf(position) >= 0) {
            int oldIndex = selectedIndex;
            selectedIndex = tabIndexMap.indexOf(position);
            refreshSelection();
            notifySelectedChange(oldIndex, selectedIndex);
        }
    }

    @Override
    public void onPageFinishInflate() {
        //ignore
    }

    @Override
    public void lock() {
        //ignore
    }

    @Override
    public void unlock() {
        //ignore
    }

    /**
     * The list is created lazily, and a listener already present by equals is not added twice.
     */
    public void addOnSelectedChangeListener(TabSelectionListener listener) {
        if (selectionListeners == null) {
            selectionListeners = new ArrayList<>();
        }

        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    /**
     * Empties the list but keeps it, so listeners can be added again.
     */
    public void removeAllOnSelectedChangeListener() {
        if (selectionListeners != null) {
            selectionListeners.clear();
        }
    }

    @Override
    public void onSelectedChange(int oldIndex, int newIndex, int oldTabId, int newTabId) {
        // Mirrors another bar's selection: it repaints but does not notify, so two bars listening
        // to each other do not loop.
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex;
            refreshSelection();
        }
    }

    @Override
    public void initSelectedItem(int index, int tabId) {
        // Same mirroring for the initial selection.
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshSelection();
        }
    }
}
