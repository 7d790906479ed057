/*
 * Builds a horizontal tab bar from the children of the menu node whose id comes from the layout
 * attributes, with one tab per menu item that is kept. The constructor that takes attributes reads
 * the styling, then buildButtons fills parallel lists of names, ids, data ids, command values and
 * CBAS ids. initThemeAndView, also run from onForeground, resolves the theme colours and then
 * creates or restyles the tab views. Two layouts exist: RelativeLayout tabs with a bottom
 * indicator and dividers, or plain TextViews with left, middle and right backgrounds when
 * linearStyle is set. Clicks and setButtonFocus update selectedIndex through
 * setCurrentSelectedIndex, then notifySelectionChanged informs the SelectionListener and restyles
 * every tab.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.callback.SelectionListener;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.ListItem;
import com.calrenor.hexin.app.node.MenuNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.plat.android.res.Styleable;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.collection.IntList;
import com.calrenor.hexin.util.collection.StringList;

import java.util.ArrayList;

public class ButtonBar extends LinearLayout implements OnClickListener, PageLifecycle {

    //按钮标签为此值的TextView在刷新时不改变样式
    public static final String TIPS_TAG = "0000001";

    //按钮名称与命令值之间分隔符的配置键
    public static final String ID_STR_LINE_SEPARATOR = "101";

    /**
     * Returned by the index lookups when nothing matches, and passed as the previous position when
     * a tab is selected while the tabs are being built.
     */
    public static final int INVALID_INDEX = -1;

    public static final int BUTTONBAR_MONI_INDEX = 1;

    /**
     * TextView of the current tab; onClick compares the clicked view against it so that repeat
     * clicks on the same tab change nothing.
     */
    protected TextView selectedButton;

    /**
     * Tab TextViews in creation order, so a view's position in this list is its tab index; onClick
     * and setButtonFocus rely on this mapping. Null until the first build.
     */
    protected ArrayList<TextView> buttonViews;

    /**
     * Receives selection events from dispatchSelectionChange; while it is null, selection changes
     * happen without any notification and without the onTabChanged hook.
     */
    private SelectionListener selectedChangeListener;

    /**
     * buttonNames, buttonIds, dataIds, commandValues and cbasIds are filled together in
     * buildButtons, one entry per kept menu item, so the same index addresses the same tab in each
     * list.
     */
    private StringList buttonNames;

    private IntList buttonIds;

    protected IntList dataIds;

    /**
     * Text after the separator in a menu item's name, or an empty string when the name has no
     * separator.
     */
    private StringList commandValues;

    private StringList cbasIds;

    /**
     * Tab width in px; read from attributes in linear style, otherwise computed in initNode from
     * the window width divided by count, and recomputed in applyTheme when fullWidth is set.
     */
    private int buttonWidth;

    private int buttonHeight;

    /**
     * menu tree id, only set in layout xml file
     */
    private int linkMenuId = 0;

    private int indicatorWidth;

    private int indicatorColor;

    private int indicatorHeight;

    private int bottomMargin;

    /**
     * Divider height in px; when attributes are present this value is replaced by the attribute
     * value, which defaults to 0.
     */
    private int dividerHeight = 55;

    /**
     * Number of tabs after hidden items are removed; starts at 1 and keeps that value if
     * buildButtons returns early. refreshButtons does nothing when it is 0.
     */
    private int count = 1;

    /**
     * Index that was selected before the last setCurrentSelectedIndex; notifySelectionChanged
     * fires only when it differs from selectedIndex.
     */
    private int previousIndex = INVALID_INDEX;

    private int selectedIndex;

    private int selectedTextColor;

    private int unSelectedTextColor;

    /**
     * Both text sizes are read with getDimensionPixelSize and applied with COMPLEX_UNIT_PX; they
     * are 0 when no attributes were given.
     */
    private int normalTextSize; //单位已经为PX

    private int selectedTextSize; //单位已经为PX

    /**
     * 存储菜单节点3201下各子项的数据id
     */
    private ArrayList<Integer> selectedDataIds = new ArrayList<Integer>();


    /**
     * cbas id of the current tab.
     * <p>
     * only readable
     */
    protected String tabCbasId = "";

    /**
     * Set to true after every handled click; callers can clear it with setIsUserAction and read it
     * back through isUserAction.
     */
    protected boolean userActionFlag = true;

    /**
     * Colour resource ids from attributes; 0 means unset, and when set they override the text
     * colours chosen earlier in applyTheme.
     */
    private int selectedTextColorId;

    private int unSelectedTextColorId;

    /**
     * Selects the title-bar colour set in applyTheme and, in the relative layout, suppresses the
     * dividers between tabs.
     */
    private boolean titleBarStyle = false;

    /**
     * Selects buildLinearTabs instead of buildRelativeTabs and enables the explicit button width
     * and height attributes.
     */
    private boolean linearStyle = false;

    /**
     * When true, applyTheme spreads the window width minus a side margin evenly over the tabs.
     */
    private boolean fullWidth;

    /** 无背景风格：0，默认。有背景风格：1 */
    private int backgroundStyle = 0;

    /**
     * 标志是否该参数用于所有子页面，默认为false
     */
    private boolean paramForAll = false;

    /**
     * The six drawable ids default to -1 when the attribute is absent; setButtonBackground treats
     * -1 as unset and consults them only when backgroundStyle is 1.
     */
    private int leftSelectedDrawableId;

    private int leftNormalDrawableId;

    private int middleSelectedDrawableId;

    private int middleNormalDrawableId;

    private int rightSelectedDrawableId;

    private int rightNormalDrawableId;

    private boolean iconEnabled; // when set to be true, each button's background is the drawable named by its menu item's icon name

    /**
     * Colour resource for the bar background; 0 falls back to a themed drawable in applyTheme.
     */
    private int backgroundColorId;

    /**
     * Icon resource names parallel to buttonNames; created only when iconEnabled, so setIconForTab
     * must only run in that case.
     */
    private ArrayList<String> buttonIconNames;

    /**
     * readAttributes is not called here, so linkMenuId stays 0 and buildButtons returns without
     * reading any menu.
     */
    public ButtonBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Used by layout inflation; all setup, including reading the menu, happens in readAttributes.
     */
    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes, then builds the menu data. The order matters: buildButtons
     * reads linkMenuId and iconEnabled, and initNode uses linearStyle and the final count, so both
     * run after the attributes are loaded. Without a context or attributes only the menu steps
     * run, with linkMenuId at 0.
     */
    private void readAttributes(Context c, AttributeSet attrs) {
        if (c != null && attrs != null) {
            TypedArray ta = c.obtainStyledAttributes(attrs,
                                                     Styleable.LJ_ButtonBar);
            linkMenuId = ta.getInteger(
                             14, linkMenuId);
            normalTextSize = ta.getDimensionPixelSize(17, 0);
            selectedTextSize = ta.getDimensionPixelSize(16, 0);
            titleBarStyle = ta.getBoolean(11,
                                          titleBarStyle);
            bottomMargin = ta.getDimensionPixelSize(15, 0);
            indicatorWidth = (int) ta.getDimension(
                                 1, 0);
            indicatorHeight = (int) ta.getDimension(0, 0);
            dividerHeight = (int) ta.getDimension(
                                4,
                                0);
            linearStyle = ta.getBoolean(13,
                                        linearStyle);
            // An explicit button size is read only in linear style; otherwise initNode derives the
            // width.
            if (linearStyle) {
                buttonWidth = (int) ta.getDimension(5, buttonWidth);
                buttonHeight = (int) ta.getDimension(3, buttonHeight);
            }
            iconEnabled = ta.getBoolean(9, iconEnabled);
            backgroundStyle = ta.getInteger(6, backgroundStyle);
            paramForAll = ta.getBoolean(12, paramForAll);
            // -1 is the marker for a missing attribute that setButtonBackground checks.
            leftSelectedDrawableId = ta.getResourceId(8, -1);
            leftNormalDrawableId = ta.getResourceId(7, -1);
            middleSelectedDrawableId = ta.getResourceId(21, -1);
            middleNormalDrawableId = ta.getResourceId(20, -1);
            rightSelectedDrawableId = ta.getResourceId(19, -1);
            rightNormalDrawableId = ta.getResourceId(18, -1);
            // 0 is the marker for a missing attribute that applyTheme checks.
            backgroundColorId = ta.getResourceId(2, 0);
            fullWidth = ta.getBoolean(10, false);
            selectedTextColorId = ta.getResourceId(22, 0);
            unSelectedTextColorId = ta.getResourceId(23, 0);
            // The TypedArray is recycled only after the last read from it.
            ta.recycle();
        }
        DataField df = new DataField(1);
        initNode(df);
        loadSelectedDataIds();
    }

    /**
     * Collects the data id of each child of menu node 3201 into selectedDataIds, replacing earlier
     * contents; if that node is not a MenuNode the list is left as it was.
     */
    private void loadSelectedDataIds() {
        final BaseNode node = MiddlewareProxy.getNode(3201);

        if (node instanceof MenuNode) {
            selectedDataIds.clear();
            MenuNode menu = (MenuNode) node;
            for (int i = 0, n = menu.getChildCount(); i < n; i++) {
                int id = menu.getChild(i).getData();
                selectedDataIds.add(id);
            }
        }


    }

    /**
     * Fills the tab lists from the menu, then, outside linear style, splits the window width
     * evenly: for a 1080 px window and 4 tabs buttonWidth is 270. The division must follow
     * buildButtons because count changes there.
     */
    public void initNode(DataField df) {
        buildButtons();
        if (!linearStyle) {
            buttonWidth = HexinUtils.getWindowWidth() / count;
        }
    }

    /**
     * Selects the first tab whose data id matches, without recording previousIndex, notifying the
     * listener or redrawing; an unknown id or missing lists leave selectedIndex unchanged. Call it
     * before initThemeAndView so the build picks the tab up.
     */
    public void initSelectedIndex(int dataId) {
        if (dataIds != null) {
            int index = dataIds.indexOf(dataId);
            if (index > -1) {
                selectedIndex = index;
            }
        }
    }

    /**
     * @param dataId
     * @return 该dataId所在的index，不存在时为-1
     */
    public int getSelectedIndex(int dataId) {
        if (dataIds != null) {
            int index = dataIds.indexOf(dataId);
            if (index > -1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Theme first, because tab styling reads the colours and the fullWidth width that applyTheme
     * sets. On later calls existing tab views are restyled rather than recreated.
     */
    public void initThemeAndView() {
        applyTheme();
        refreshButtons();
    }

    /**
     * Setup the buttons from menu node.
     */
    private void buildButtons() {
        // 0 means no menu was configured, so every list stays null and count keeps its value.
        if (linkMenuId == 0) {
            return;
        }
        final BaseNode node = MiddlewareProxy.getNode(linkMenuId);
        if (node instanceof MenuNode) {
            final MenuNode menu = (MenuNode) node;

            // Only menus for which isKind3 is true produce tabs.
            if (!menu.isKind3())
                return;

            // Menu item names can carry a command value after this configured separator; with no
            // separator configured nothing is built.
            final String splitSymbol = AppSession.getInstance().getStringConfig().getString(ID_STR_LINE_SEPARATOR);
            if (splitSymbol == null) {
                return;
            }
            // count starts as the raw child count and is reduced after the loop by the number of
            // hidden items.
            count = menu.getChildCount();
            buttonNames = new StringList(count);
            buttonIds = new IntList(count);
            dataIds = new IntList(count);
            commandValues = new StringList(count);
            cbasIds = new StringList(count);
            // 初始化图片名
            if (iconEnabled) {
                buttonIconNames = new ArrayList<String>();
            }
            // Length of the longest kept name, used to pad all names to the same width.
            int maxButtonLen = 0;
            // flg: 被屏蔽的菜单项个数
            int flg = 0;
            for (int i = 0; i < count; i++) {
                ListItem item = menu.getChild(i);
                String buttonName = item.getName();
                String commandValue = "";
                // A name holding the separator is split into the visible label before it and the
                // command value after it.
                if (buttonName
                        .contains(splitSymbol)) {
                    String[] texts = HexinUtils.split(buttonName,
                                                      splitSymbol);
                    buttonName = texts[0];
                    commandValue = texts[1];
                }
                int dataId = item.getData();
                int buttonId = item.getId();
                String cbasId = item.getCbasId();
                String iconName = item.getIconName().trim();
                String maxLenStr = buttonName;
                // Items with data id 2350 are dropped when VersionControlManager reports that
                // feature disabled; flg counts them so count can be reduced, and because nothing
                // is added for them the parallel lists stay aligned.
                if (dataId == 2350 && !VersionControlManager.isJinguisuohangqingEnabled()) {
                    flg++;
                    continue;
                }
                if (buttonIconNames != null) {
                    buttonIconNames.add(iconName);
                }
                buttonNames.add(buttonName);
                buttonIds.add(buttonId);
                dataIds.add(dataId);
                commandValues.add(commandValue);
                cbasIds.add(cbasId);
                if (maxLenStr.length() > maxButtonLen) {
                    maxButtonLen = maxLenStr.length();
                }
            }
            // count now equals the size of each list, which the getters use as their bound.
            count = count - flg;
            padButtonNames(maxButtonLen);
            selectedIndex = menu.getCount();
        }
    }

    /**
     * @param length select the longest to format button name
     */
    private void padButtonNames(int length) {
        // Nothing to pad without names or a positive length.
        if (buttonNames == null || buttonNames.isEmpty() || length <= 0) {
            return;
        }

        // One buffer is reused for every name and cleared after each use.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String name = (String) buttonNames.get(i);
            // Centres a name by splitting the missing width between both sides, putting the odd
            // space on the right. With length 4, 'AB' gets one space on each side, while 'A' gets
            // one space before and two after.
            int more = length - name.length();
            if (more > 0) {
                int space = more / 2;
                for (int j = 0; j < space; j++) {
                    sb.append(' ');
                }
                sb.append(name);
                for (int j = 0; j < space; j++) {
                    sb.append(' ');
                }
                if (more % 2 != 0) {
                    sb.append(' ');
                }
                buttonNames.set(i, sb.toString());
                sb.setLength(0);
            }
        }
    }


    public SelectionListener getSelectedChangeListener() {
        return selectedChangeListener;
    }

    public void setSelectedChangeListener(SelectionListener selectedChangeListener) {
        this.selectedChangeListener = selectedChangeListener;
    }

    public int getLinkMenuId() {
        return linkMenuId;
    }

    /**
     * Out-of-range indices and lists that were never built give an empty string; getButtonCBASId
     * behaves the same way.
     */
    public String getButtonName(int index) {
        if (index >= 0 && index < getCount() && buttonNames != null) {
            return (String) buttonNames.get(index);
        }
        return "";
    }

    public String getButtonCBASId(int index) {
        if (index >= 0 && index < getCount() && cbasIds != null) {
            return (String) cbasIds.get(index);
        }
        return "";
    }

    /**
     * Get data id for index.
     * <p>
     * return 0 for invalid result.
     */
    public int getDataId(int index) {
        if (index >= 0 && index < getCount() && dataIds != null) {
            return dataIds.get(index);
        }
        return 0;
    }

    /**
     * Returns 0 for an index outside 0 to count - 1 or when no menu was read.
     */
    public int getButtonId(int index) {
        if (index >= 0 && index < getCount() && buttonIds != null) {
            return buttonIds.get(index);
        }
        return 0;
    }

    /**
     * Unlike the other getters, this returns null rather than an empty value for a bad index or a
     * missing list.
     */
    public String getCommandValue(int index) {
        if (commandValues != null && index < commandValues.size() && index >= 0 && index < getCount()) {
            return (String) commandValues.get(index);
        }
        return null;
    }

    /**
     * 获取指定命令值所在的菜单域索引
     *
     * @param value 要寻找的命令值
     * @return index
     */
    public int getIndexWithCommandValue(String value) {
        // Returns the first index whose command value equals value, or INVALID_INDEX; value must
        // be non-null because equals is called on it.
        if (commandValues == null)
            return INVALID_INDEX;

        int index = INVALID_INDEX;
        int size = commandValues.size();
        for (int i = 0; i < size; i++) {
            String v = getCommandValue(i);
            if (value.equals(v)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Remembers the old index so notifySelectionChanged can tell whether anything changed; it does
     * not redraw by itself.
     */
    public void setCurrentSelectedIndex(int index) {
        previousIndex = selectedIndex;
        selectedIndex = index;
    }

    /**
     * Only an actual change fires the listener and restyles the tabs, so selecting the current
     * index again is silent.
     */
    private void notifySelectionChanged() {
        if (previousIndex != selectedIndex) {
            dispatchSelectionChange(previousIndex, selectedIndex);
            refreshButtons();
        }
    }

    /**
     * Number of tabs, the upper bound used by every index getter.
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns the field itself, so changes made by a caller affect the tab lookups here.
     */
    public IntList getDataIdList() {
        return dataIds;
    }

    /**
     * Picks the background and text colours for the title-bar or plain style, then applies
     * overrides in order, so the later steps win over the earlier ones.
     */
    private void applyTheme() {
        final Context context = getContext();
        if (titleBarStyle) {
            if (backgroundColorId != 0) {
                setBackgroundColor(ThemeManager.getColor(getContext(), backgroundColorId));
            } else {
                setBackgroundResource(ThemeManager.getDrawableRes(context,
                                      R.drawable.lj_titlebar_normal_bg_img));
            }
            indicatorColor = ThemeManager.getColor(context,
                                                   R.color.lj_lingzhanggu_select_textcolor);
            if (linearStyle) {
                selectedTextColor = ThemeManager.getColor(getContext(), R.color.lj_stock_price_prewarning_color);
                unSelectedTextColor = ThemeManager.getColor(getContext(), R.color.lj_stock_price_prewarning_unselected_color);
            } else {
                selectedTextColor = ThemeManager.getColor(context, R.color.lj_lingzhanggu_select_textcolor);
                unSelectedTextColor = ThemeManager.getColor(context, R.color.lj_weituo_pagenavi_unselect_textcolor);
            }
        } else {
            if (backgroundColorId != 0) {
                setBackgroundColor(ThemeManager.getColor(getContext(), backgroundColorId));
            } else {
                setBackgroundResource(ThemeManager.getDrawableRes(context,
                                      R.drawable.lj_dragable_list_title_bg));
            }
            indicatorColor = ThemeManager.getColor(context,
                                                   R.color.lj_color_ffae00_ffae00);
            selectedTextColor = ThemeManager.getColor(context,
                                R.color.lj_new_red);
            unSelectedTextColor = ThemeManager.getColor(context,
                                  R.color.lj_text_dark_color);
        }
        // For menus 3114, 3115 and 3125 the background is replaced according to
        // HexinUtils.isUserVIP, including any backgroundColorId colour set above.
        if (linkMenuId == 3114 || linkMenuId == 3115 || linkMenuId == 3125) {
            if (HexinUtils.isUserVIP()) {
                setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.lj_titlebar_vip_bg_img));
            } else {
                setBackgroundResource(ThemeManager.getDrawableRes(context,
                                      R.drawable.lj_titlebar_normal_bg_img));
            }
        }
        // Explicit colour attributes come last, so they replace whichever text colours the style
        // branch picked.
        if (selectedTextColorId != 0) {
            selectedTextColor = ThemeManager.getColor(getContext(), selectedTextColorId);
        }
        if (unSelectedTextColorId != 0) {
            unSelectedTextColor = ThemeManager.getColor(getContext(), unSelectedTextColorId);
        }
        // Full width leaves twice the lj_dimen_10dp margin and divides the rest: a 1080 px window,
        // a 30 px dimension and 4 tabs give (1080 - 60) / 4 = 255.
        if (fullWidth) {
            buttonWidth = (HexinUtils.getWindowWidth() - getResources().getDimensionPixelSize(R.dimen.lj_dimen_10dp) * 2) / count;
        }
    }

    /**
     * Creates the RelativeLayout tabs on first use; once any RelativeLayout child exists the bar
     * counts as built and only styling is refreshed. Each tab holds a bottom indicator container
     * whose ImageView has id 8888, an optional divider ImageView whose id is the tab's data id,
     * and the label TextView, and the refresh path finds them again by those ids.
     */
    private void buildRelativeTabs() {
        int childCount = getChildCount();
        int currentIndex = getCurrentSelectedIndex();
        boolean needBuild = true;
        // 该条视图已经存在时 不需要重新添加 切换及颜色配置即可
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // The child's position i among the bar's children is used as its tab index, which
            // matches the build order.
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                int ChildCount = layout.getChildCount();
                for (int j = 0; j < ChildCount; j++) {
                    if (layout.getChildAt(j) instanceof TextView) {
                        TextView text = (TextView) layout.getChildAt(j);
                        if (iconEnabled) {
                            setIconForTab(i, text);
                        }
                        // TextViews tagged TIPS_TAG, including any that a subclass adds in
                        // onTabLayoutCreated, keep their own styling.
                        if (!(text.getTag() instanceof String) || !TextUtils.equals((String) text.getTag(), TIPS_TAG)) {
                            // The selected tab gets the selected colour and size and shows its
                            // indicator; the others hide it with INVISIBLE, so the layout does not
                            // shift.
                            if (i == currentIndex) {
                                text.setSelected(true);
                                text.setTextColor(selectedTextColor);
                                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                                view.findViewById(8888).setVisibility(View.VISIBLE);
                            } else {
                                text.setSelected(false);
                                text.setTextColor(unSelectedTextColor);
                                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                                view.findViewById(8888).setVisibility(View.INVISIBLE);
                            }
                            // Outside title-bar style every tab but the last has a divider, found
                            // by the data id it was given when built.
                            if (!titleBarStyle && i != count - 1) {
                                ImageView img = (ImageView) view.findViewById(getDataId(i));
                                img.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                          R.drawable.lj_navi_divider));
                            }
                        }
                    }
                }
                needBuild = false;
            }
        }
        if (needBuild) {
            // A new list, so buttonViews indices match the tabs created below.
            buttonViews = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                RelativeLayout layout = new RelativeLayout(getContext());
                String butttonName = getButtonName(index);
                final String buttonCbasId = getButtonCBASId(index);
                TextView button = new TextView(getContext());
                button.setTag(buttonCbasId);
                button.setSingleLine();
                button.setText(butttonName);
                if (iconEnabled) {
                    setIconForTab(index, button);
                }
                button.setContentDescription(butttonName);
                if (index == currentIndex) {
                    selectedButton = button;
                    button.setSelected(true);

                    // The initially selected tab is announced with INVALID_INDEX as its previous
                    // position, and its CBAS id becomes tabCbasId.
                    dispatchSelectionChange(INVALID_INDEX, index);
                    button.setTextColor(selectedTextColor);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                    setTabCBAS(buttonCbasId);
                } else {
                    button.setTextColor(unSelectedTextColor);
                    button.setSelected(false);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                }
                button.setOnClickListener(this);
                button.setGravity(Gravity.CENTER);
                buttonViews.add(button);
                //底部选中指示条
                RelativeLayout indicatorLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    indicatorHeight);
                lParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorLayout.setLayoutParams(lParam);
                lParam.bottomMargin = bottomMargin;
                RelativeLayout.LayoutParams liParam = new RelativeLayout.LayoutParams(
                    indicatorWidth,
                    indicatorHeight);
                liParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView divLayout = new ImageView(getContext());
                divLayout.setLayoutParams(liParam);
                divLayout.setBackgroundColor(indicatorColor);
                divLayout.setId(8888);
                if (index == currentIndex) {
                    divLayout.setVisibility(View.VISIBLE);
                } else {
                    divLayout.setVisibility(View.INVISIBLE);
                }
                indicatorLayout.addView(divLayout);
                layout.addView(indicatorLayout);
                // A 1 px wide divider on the right edge of every tab but the last.
                if (!titleBarStyle && index != count - 1) {
                    RelativeLayout.LayoutParams dparam = new RelativeLayout.LayoutParams(1, dividerHeight);
                    dparam.addRule(RelativeLayout.CENTER_VERTICAL);
                    dparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ImageView dLayout = new ImageView(getContext());
                    dLayout.setLayoutParams(dparam);
                    dLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_navi_divider));
                    dLayout.setId(getDataId(index));
                    layout.addView(dLayout);
                }
                // The last tab gets MATCH_PARENT width so it fills whatever space remains; the
                // others use buttonWidth.
                RelativeLayout.LayoutParams param = (index == count - 1) ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT) : new RelativeLayout.LayoutParams(
                    buttonWidth,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                layout.addView(button, param);
                // The subclass hook next receives the finished tab container, its index, the tab
                // count and the data id.
                final int id = getDataId(index);

                //子类处理个性化操作
                onTabLayoutCreated(layout, index, count, id);
                RelativeLayout.LayoutParams lap = (index == count - 1) ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  LayoutParams.MATCH_PARENT) : new RelativeLayout.LayoutParams(
                                                      buttonWidth,
                                                      RelativeLayout.LayoutParams.MATCH_PARENT);
                lap.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(layout, lap);
            }
        }
    }

    /**
     * 处理带icon的情况
     */
    private void setIconForTab(int index, TextView text) {
        // Leaves the current background when the icon name is empty or when no drawable of that
        // name exists in the app package, where getIdentifier returns 0. The index must be valid
        // in buttonIconNames.
        if (TextUtils.isEmpty(buttonIconNames.get(index))) {
            return;
        }
        int resId = getContext().getResources().getIdentifier(buttonIconNames.get(index), "drawable",
                    MiddlewareProxy.getPackageName());
        if (resId == 0) {
            return;
        }
        text.setBackgroundResource(resId);
    }

    /**
     * 根据buttonNames创建并添加TextView
     */
    private void buildLinearTabs() {
        // In linear style tabs are direct TextView children. An empty bar is built; otherwise each
        // TextView child is restyled by its position, with childCount as the tab count for picking
        // the end backgrounds.
        int childCount = getChildCount();
        int currentIndex = getCurrentSelectedIndex();

        // 该条视图已经存在时 不需要重新添加 切换及颜色配置即可
        if (childCount == 0) {
            buttonViews = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                String butttonName = getButtonName(index);
                final String buttonCbasId = getButtonCBASId(index);
                TextView button = new TextView(getContext());
                button.setTag(buttonCbasId);
                button.setSingleLine();
                button.setText(butttonName);
                // The text size is set once here; unlike the relative style it does not change
                // with selection.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                if (index == currentIndex) {
                    selectedButton = button;
                    button.setSelected(true);

                    dispatchSelectionChange(INVALID_INDEX, index);
                    button.setTextColor(selectedTextColor);
                    setButtonBackground(button, currentIndex, count, true);
                } else {
                    button.setTextColor(unSelectedTextColor);
                    button.setSelected(false);
                    setButtonBackground(button, index, count, false);
                }
                button.setOnClickListener(this);
                button.setGravity(Gravity.CENTER);
                buttonViews.add(button);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    buttonWidth,
                    buttonHeight);
                // Each tab uses the fixed buttonWidth by buttonHeight read from the attributes.
                addView(button, param);
            }
        } else {
            for (int index = 0; index < childCount; index++) {
                View view = getChildAt(index);
                if (view instanceof TextView) {
                    TextView button = (TextView) view;
                    if (index == currentIndex) {
                        button.setSelected(true);
                        button.setTextColor(selectedTextColor);
                        setButtonBackground(button, index, childCount, true);
                    } else {
                        button.setSelected(false);
                        button.setTextColor(unSelectedTextColor);
                        setButtonBackground(button, index, childCount, false);
                    }
                }
            }
        }
    }

    /**
     * Chooses a left, middle or right segment background by position; index 0 is tested first, so
     * a single tab gets the left one, and with 3 tabs index 0 is left, 1 middle and 2 right.
     * backgroundStyle 1 then overrides with themed drawables, using the attribute ids when given
     * and defaults for the ends otherwise; a middle tab without an attribute id keeps the segment
     * background set first.
     */
    private void setButtonBackground(final TextView button, int index, int count, boolean isSelected) {
        if (button == null) {
            return;
        }
        if (index == 0) {
            if (isSelected) {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_left_selected);
            } else {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_left_normal);
            }
        } else if (index == count - 1) {
            if (isSelected) {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_right_selected);
            } else {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_right_normal);
            }
        } else {
            if (isSelected) {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_middle_selected);
            } else {
                button.setBackgroundResource(R.drawable.lj_stock_warning_menu_middle_normal);
            }
        }
        if (backgroundStyle == 1) {
            if (index == 0) {
                if (isSelected) {
                    if (leftSelectedDrawableId == -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     R.drawable.lj_gznhg_buttonbar_left_click));
                    } else {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     leftSelectedDrawableId));
                    }
                } else {
                    if (leftNormalDrawableId == -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     R.drawable.lj_gznhg_buttonbar_left_normal));
                    } else {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     leftNormalDrawableId));
                    }
                }
            } else if (index == count - 1) {
                if (isSelected) {
                    if (rightSelectedDrawableId == -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     R.drawable.lj_gznhg_buttonbar_right_click));
                    } else {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     rightSelectedDrawableId));
                    }
                } else {
                    if (rightNormalDrawableId == -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     R.drawable.lj_gznhg_buttonbar_right_normal));
                    } else {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                                     rightNormalDrawableId));
                    }
                }
            } else {
                if (isSelected) {
                    if (middleSelectedDrawableId != -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleSelectedDrawableId));
                    }
                } else {
                    if (middleNormalDrawableId != -1) {
                        button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleNormalDrawableId));
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn for zero tabs; otherwise the style decides which builder creates or
     * restyles the views.
     */
    private void refreshButtons() {
        if (count == 0) {
            return;
        }
        if (linearStyle) {
            buildLinearTabs();
        } else {
            buildRelativeTabs();
        }
    }

    @Override
    public void onClick(View v) {
        if (!canSwitchTab()) {
            return;
        }
        // Clicking the current tab changes no selection and only marks the action as a user
        // action.
        if (v == selectedButton) {
            userActionFlag = true;
            return;
        }
        if (selectedButton != null) {
            selectedButton.setSelected(false);
            // The old tab is greyed at once; notifySelectionChanged below restyles all tabs with
            // the theme colours.
            selectedButton.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_text_dark_color));
        }
        TextView tmp = (TextView) v;
        tmp.setSelected(true);
        selectedButton = tmp;
        // The view's position in buttonViews becomes the new index.
        setCurrentSelectedIndex(buttonViews.indexOf(tmp));
        // Reporting runs after the index update, because reportCBAS reads the CBAS id at
        // selectedIndex.
        reportTabClick(v);

        notifySelectionChanged();
        userActionFlag = true;
    }

    /**
     * Record the CBAS id of the clicked tab, or send the CBAS report for some menus.
     */
    private void reportTabClick(View v) {
        // Views without a tag are ignored; the tag holds the tab's CBAS id set when it was built.
        if (v == null || v.getTag() == null) {
            return;
        }
        final String tabCbasId = v.getTag().toString();
        // For menus 3201, 3112 and 3202 the click is sent to PageStatistics; for the rest the id
        // is only stored in tabCbasId.
        if (linkMenuId == 3201 || linkMenuId == 3112 || linkMenuId == 3202) {
            reportCBAS(true);
        } else {
            setTabCBAS(tabCbasId);
        }
    }

    private void reportCBAS(boolean isSendCount) {
        // isSendCount chooses 1 or 0 as the first argument, and the id sent is that of the
        // selected tab.
        PageStatistics.reportStockInPage(isSendCount ? 1 : 0, getButtonCBASId(selectedIndex), null, true);
    }

    public int OnNotifyProcess(String commandValue) {
        return 0;
    }

    /**
     * Selects a tab from code through the same listener and restyle path as a click, but without
     * CBAS reporting or touching userActionFlag. buttonViews must have been built first;
     * out-of-range indices are ignored.
     */
    public void setButtonFocus(int index) {
        if (index >= 0 && index < buttonViews.size()) {
            TextView v = buttonViews.get(index);
            if (v != null) {
                if (selectedButton != null) {
                    selectedButton.setSelected(false);
                }
                selectedButton = v;
                selectedButton.setSelected(true);
                setCurrentSelectedIndex(index);
                notifySelectionChanged();
            }
        }
    }

    /**
     * Dispatch selection change event.
     * <p>
     * "from" parameter is invalid if newly created
     *
     * @param from  previous position
     * @param to    current position
     */
    private final void dispatchSelectionChange(final int from, final int to) {
        // Nothing is dispatched, and the onTabChanged hook does not run, when no listener is set.
        // The order is onSelectionChanged, then onTabChanged, then onDataIdSelected with the new
        // tab's data id, which is 0 if the index is out of range.
        if (selectedChangeListener != null) {
            final SelectionListener listener = selectedChangeListener;
            listener.onSelectionChanged(from, to);
            final int dataId = getDataId(to);
            onTabChanged(to, dataId);
            selectedChangeListener.onDataIdSelected(dataId);
        }
    }

    /**
     * Set the cbas id of the current tab.
     */
    private void setTabCBAS(final String tab_id) {
        this.tabCbasId = tab_id;
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
        // Reapplies the theme and restyles the tabs each time the page returns to the foreground.
        initThemeAndView();
    }

    /**
     * 标志是否该参数用于所有子页面，默认为false
     *
     * @return the paramForAll
     */
    public boolean isParamForAll() {
        return paramForAll;
    }

    public boolean isUserAction() {
        return userActionFlag;
    }

    public void setIsUserAction(boolean isUserAction) {
        userActionFlag = isUserAction;
    }

    private boolean canSwitchTab() {
        return true;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
    }

    @Override
    public void onActivity() {
    }

    /**
     * Subclass hook run during dispatch, after the listener's onSelectionChanged and before
     * onDataIdSelected.
     */
    protected void onTabChanged(int index, int dataId) {

    }

    /**
     * Subclass hook for each newly created relative-style tab; it is not called when existing tabs
     * are only restyled, nor in linear style.
     */
    protected void onTabLayoutCreated(RelativeLayout UIcontainer, int index, int length, int dataId) {
    }

}
