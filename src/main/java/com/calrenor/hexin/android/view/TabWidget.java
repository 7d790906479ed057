/*
 * Shows a horizontal row of icon-and-label tabs, each inflated by addSubtab and tracked through
 * selectedIndex. Clicks pass through an optional TabClickListener that may refuse the switch.
 * Focus changes on the widget or on a tab are routed to requestTabFocus, which moves the selected
 * state. Theme changes re-colour every tab from resource ids kept in view tags. onLayout watches
 * the bottom edge and posts Handler messages that hide all tabs when the layout shrinks and show
 * them again once it regains its first height.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;

public class TabWidget extends LinearLayout implements View.OnFocusChangeListener, ThemeChangeListener {
	/**
	 * Optional hook that can refuse a switch; when it is null every click switches tab.
	 */
	private TabClickListener tabClickListener;
	/**
	 * Index of the child currently marked selected; it is only checked against the child count and
	 * is never clamped.
	 */
	private int selectedIndex = 0;
	/**
	 * The bottom edge of this widget's last layout pass.
	 */
	private int lastHeight;
	/**
	 * Tracks whether the last posted message showed or hid the tabs, so each change is posted only
	 * once.
	 */
	private boolean childrenVisible = true;
	/**
	 * Bottom edge from the first layout pass with a non-zero bottom; the tabs reappear only once
	 * the layout grows back to it.
	 */
	private int baseHeight = 0;

	/**
	 * Changes child visibility in a later message rather than inside onLayout; what 1 hides every
	 * child and any other value shows them all.
	 */
	private Handler visibilityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int count = getChildCount();
			if (msg.what == 1) {
				for (int i = 0; i < count; i++) {
					getChildAt(i).setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < count; i++) {
					getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		};
	};

	/**
	 * Remembers the index a tab had when it was added, so a click can ask the listener about a
	 * move from selectedIndex to that index.
	 */
	private class SubtabClickListener implements OnClickListener {
		private final int position;

		private SubtabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			boolean canSwitchTab = tabClickListener == null ? true : tabClickListener.shouldSelectTab(selectedIndex, position);
			if (canSwitchTab) {
				requestTabFocus(position);
			}
		}

	}

	/**
	 * 标签点击监听器
	 * 
	 */
	public interface TabClickListener {
		/**
		 * 判断是能点击指定tab
		 * 
		 * @param currentTabIndex
		 *            当前所选择的tab
		 * @param clickTargetTabIndex
		 *            当前点击的tab
		 * @return true允许切换tab,否则不允许
		 */
		boolean shouldSelectTab(int currentTabIndex, int clickTargetTabIndex);
	}

	public void setHXTabClickListener(TabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	public TabWidget(Context context) {
		this(context, null);
	}

	public TabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.tabWidgetStyle);
	}

	public TabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}

	/**
	 * Making the widget focusable lets onFocusChange see it gain focus and restore the selected
	 * tab; the theme registration lasts until removeThemeListener is called.
	 */
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);
		ThemeManager.addThemeChangeListener(this);
	}

	public void requestTabFocus(int index) {
		// Both the old and the new index must name existing children, otherwise nothing changes;
		// for example, with 3 tabs an index of 3 is ignored and the current selection stays.
		if (getChildCount() > selectedIndex && getChildCount() > index) {
			getChildAt(selectedIndex).setSelected(false);
			selectedIndex = index;
			getChildAt(selectedIndex).setSelected(true);
		}
	}

	/**
	 * 根据所给的文案及图标资源Id创建一个子标签
	 * 
	 * @param label
	 *            子标签上的文字描述
	 * @param bgId
	 *            子标签的图标
	 */
	@SuppressWarnings("deprecation")
	public void addSubtab(String label, int bgId) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View tabView = layoutInflater.inflate(R.layout.lj_tab_indicator, this, false);
		if (tabView.getLayoutParams() == null) {
			// Zero width with weight 1 shares the row equally among the tabs, and the negative
			// side margins pull neighbouring tabs 4 pixels into each other.
			LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 1.0f);
			layoutParams.setMargins(-4, 0, -4, 0);
			tabView.setLayoutParams(layoutParams);
		}
		// A tab labelled "temp" gets weight 0 and zero width, so it takes no room in the row.
		if("temp".equals(label))
			tabView.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, 0.0f));
		
		tabView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
		tabView.setContentDescription(label);

		TextView textView = (TextView) tabView.findViewById(R.id.title);
		textView.setText(label);
		textView.setTextColor(ThemeManager.getColorStateList(getContext(), R.drawable.lj_tab_indicator_text));
		ImageView imageView = (ImageView) tabView.findViewById(R.id.icon);
		imageView.setImageResource(ThemeManager.getDrawableRes(getContext(), bgId));

		tabView.findViewById(R.id.bottom_tab_divier).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_1b1b1e));
		// The string tag is the tab's position, read before addView so it equals the new child's
		// index; the keyed tag keeps the icon resource id for notifyThemeChanged.
		tabView.setTag(getChildCount() + "");
		tabView.setTag(0x10000000, bgId);

		tabView.setFocusable(true);
		tabView.setClickable(true);
		addView(tabView);

		// This is read after addView, so the count minus one is again the new tab's index.
		tabView.setOnClickListener(new SubtabClickListener(getChildCount() - 1));
		tabView.setOnFocusChangeListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on the widget itself reselects the stored tab; focus on a tab selects that tab by
		// finding its index among the children.
		if (v == this && hasFocus) {
			requestTabFocus(selectedIndex);
			return;
		}
		if (hasFocus) {
			int i = 0;
			for (int size = getChildCount(); i < size; i++) {
				if (getChildAt(i) == v) {
					requestTabFocus(i);
					break;
				}
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return i == childCount - 1 ? selectedIndex
				: i >= selectedIndex ? i + 1 : i;
	}

	@Override
	public void childDrawableStateChanged(View child) {
		// Redraws the whole row when the selected tab's state changes, since that tab is drawn
		// over its neighbours.
		if (child == getChildAt(selectedIndex)) {
			invalidate();
		}
		super.childDrawableStateChanged(child);
	}

	@Override
	public void notifyThemeChanged() {
		// Relies on every child carrying the icon id tag set by addSubtab, because that tag is
		// unboxed when the icon is reloaded for the new theme.
		ArrayList<View> children = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			children.add(getChildAt(i));
		}
		if (children.size() == 0) {
			return;
		}
		for (View tabView : children) {
			tabView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_f5f5f5_27272c));
			TextView textView = (TextView) tabView.findViewById(R.id.title);
			textView.setTextColor(ThemeManager.getColorStateList(getContext(), R.drawable.lj_tab_indicator_text));
			ImageView imageView = (ImageView) tabView.findViewById(R.id.icon);
			imageView.setImageResource(ThemeManager.getDrawableRes(getContext(), (Integer) tabView.getTag(0x10000000)));
			tabView.findViewById(R.id.bottom_tab_divier).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_e5e5e5_1b1b1e));
		}
	}

	public void removeThemeListener() {
		ThemeManager.removeThemeChangeListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: a first pass with bottom 1000 sets baseHeight; a later pass at 600 is shorter
		// than lastHeight 1000, so the tabs are hidden; once the bottom is 1000 again they are
		// shown.
		if (baseHeight == 0) {
			baseHeight = b;
		}
		// The first pass only records lastHeight, since there is nothing yet to compare against.
		if (lastHeight != 0) {
			if (lastHeight > b && childrenVisible) {// layout became shorter: hide the tabs
				childrenVisible = false;
				if (visibilityHandler != null) {
					visibilityHandler.sendEmptyMessage(1);
				}
			} else if (b >= baseHeight && !childrenVisible) {
				childrenVisible = true;
				if (visibilityHandler != null) {
					visibilityHandler.sendEmptyMessage(2);
				}
			}
		}
		lastHeight = b;
		super.onLayout(changed, l, t, r, b);
	}
}
