/*
 * Builds a top bar from three containers, left, middle and right, which are looked up once the
 * layout is inflated. setTitleBarStruct picks the content. With no TitleStruct it shows a default
 * back button and page title; with one it may hide the bar, or fill each container from the
 * struct's own views and fall back to the same defaults. The default back icon and title text view
 * are created lazily and reused across calls. Theme changes reload the back icon bitmap and the
 * title colour on those cached views.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.component.TitleBarViews;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

/**
 * 顶部导航条
 * 
 */
public class TitleBar extends RelativeLayout implements ThemeChangeListener {
	/** 后退事件的监听器 */
	public interface BackActionListener {
		/** 后退事件回调函数 */
		void onBackAction();
	}

	public final static String CBAS_ID = "9003";
	/** 返回按钮图标 */
	private ImageView leftBackView = null;
	/** 标题文本 */
	private TextView middleTitleView = null;
	/** 标题栏左侧区域 */
	private LinearLayout leftContainer = null;
	/** 标题栏中间区域 */
	private LinearLayout middleContainer = null;
	/** 标题栏右侧区域 */
	private LinearLayout rightContainer = null;

	/** 顶部导航返回事件监听器 */
	private BackActionListener backActionListener = null;
	/**
	 * One shared layout params instance is applied to every custom left view that comes from a
	 * TitleStruct.
	 */
	private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The containers are only found here, so the other methods need the bar to be inflated
		// first from a layout that holds these ids.
		leftContainer = (LinearLayout) findViewById(R.id.title_bar_left_container);
		middleContainer = (LinearLayout) findViewById(R.id.title_bar_middle_container);
		rightContainer = (LinearLayout) findViewById(R.id.title_bar_right_container);
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * 设置导航栏返回事件监听器
	 */
	public void setOnBackActionOnTopListener(BackActionListener backActionListener) {
		this.backActionListener = backActionListener;
	}

	public void removeOnBackActionOnTopListener() {
		setOnBackActionOnTopListener(null);
	}

	/**
	 * 设置标题栏背景颜色
	 */
	public void setBackgroundRes(int drawableId) {
		// Despite the parameter name, the id is resolved as a colour through ThemeManager for the
		// current theme.
		setBackgroundColor(ThemeManager.getColor(getContext(), drawableId));

	}

	public void setTitleBarStruct(TitleStruct titleStruct, String pageTitle) {
		// A null struct still shows the bar, with the default back button and title; a struct that
		// asks for a hidden bar also empties all three containers.
		if (titleStruct == null) {
			setVisibility(View.VISIBLE);
			setDefaultTitle(pageTitle);
			return;
		}
		if (!titleStruct.isTitleBarVisible()) {
			setVisibility(View.GONE);
			leftContainer.removeAllViews();
			middleContainer.removeAllViews();
			rightContainer.removeAllViews();
			return;
		}
		setVisibility(View.VISIBLE);

		applyTitleBarStruct(titleStruct, pageTitle);
	}

	private void setDefaultTitle(String pageTitle) {
		// Clearing the containers first detaches the cached back icon and title view, which must
		// have no parent before they are added again.
		leftContainer.removeAllViews();
		middleContainer.removeAllViews();
		rightContainer.removeAllViews();
		String title = pageTitle;
		if (title == null) {
			title = "";
		}
		View leftViews = createLeftView(null);
		View middleView = createMiddleView(null, title);
		leftContainer.addView(leftViews);
		middleContainer.addView(middleView);
	}

	public void removeRight() {
		rightContainer.removeAllViews();
	}

	public void addSetFontView() {
		// Replaces anything on the right with a single font-size icon that opens the font settings
		// dialog.
		rightContainer.removeAllViews();
		View view = TitleBarViews.createIconView(getContext(), R.drawable.lj_textsize_setting_img);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MiddlewareProxy.showFontSettingDialog(getContext());
			}
		});
		rightContainer.addView(view);
	}

	public View getRightContainer() {
		return rightContainer;
	}

	private void applyTitleBarStruct(TitleStruct titleStruct, String pageTitle) {
		// The containers are cleared so the reused default views are detached before they may be
		// added back below.
		leftContainer.removeAllViews();
		middleContainer.removeAllViews();
		rightContainer.removeAllViews();
		String title = pageTitle;
		if (title == null) {
			title = "";
		}
		View leftView = createLeftView(titleStruct);
		View middleView = createMiddleView(titleStruct, title);

		// The right side has no default, so it stays empty when the struct gives no right view or
		// hides that side.
		View rightView = titleStruct.getRightView();

		// The left and middle views are always built, including the cached defaults, but each is
		// only added when the struct marks that side visible.
		if (titleStruct.isLeftVisible()) {
			leftContainer.addView(leftView);
		}
		if (titleStruct.isMiddleVisible()) {
			middleContainer.addView(middleView);
		}
		if (rightView != null && titleStruct.isRightVisible()) {
			rightContainer.addView(rightView);
		}
	}

	/**
	 * 初始化标题条的左侧返回区域
	 * 
	 * @param titleStruct
	 */
	private View createLeftView(TitleStruct titleStruct) {
		View leftView = null;
		// A view supplied by the struct wins; otherwise the lazily created back icon is returned,
		// the same instance on every call.
		if (titleStruct != null) {
			leftView = titleStruct.getLeftView();
		}
		if (leftView == null) {
			if (leftBackView == null) {
				leftBackView = (ImageView) TitleBarViews.createIconView(getContext(), R.drawable.lj_titlebar_back_normal_img);
				leftBackView.setContentDescription(getResources().getString(R.string.lj_contentdes_stocksearch_gotoback));
				leftBackView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						/**
						 * 埋点统计，点击顶部导航返回按钮
						 */
						PageStatistics.recordBack(1);
						if (backActionListener != null) {
							backActionListener.onBackAction();
						} else {
							MiddlewareProxy.executorAction(new StopRequest(1));
						}

					}
				});
				leftBackView.setTag("1000");
			}
			return leftBackView;
		} else {
			leftView.setLayoutParams(wrapParams);
			return leftView;
		}
	}

	private void refreshBackIcon() {
		if (leftBackView != null) {
			// Reloads the back icon with the theme type of the page the UI manager reports as
			// current, not with any value kept here.
			int theme = MiddlewareProxy.getUiManager().getCurrentPage().getThemeType();
			Bitmap bm = ThemeManager.getBitmap(getContext(), theme, R.drawable.lj_titlebar_back_normal_img);
			leftBackView.setImageBitmap(bm);
		}

	}

	private void refreshTitleColor() {
		if (middleTitleView != null) {
			middleTitleView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_color_white));
		}
	}

	/**
	 * 初始化标题额中间栏位――当前页面的名称
	 * 
	 * @param titleStruct
	 * @param pageTitle
	 */
	private View createMiddleView(TitleStruct titleStruct, String pageTitle) {
		View middleView = null;
		String title = null;
		if (titleStruct != null) {
			middleView = titleStruct.getMiddleView();
			title = titleStruct.getTitle();
		}

		// The title comes from the struct when it is non-empty, and otherwise from pageTitle,
		// which the callers turn from null into an empty string; for example, a struct title of ""
		// with pageTitle "Quotes" shows "Quotes".
		if (middleView == null) {
			// Created once; later calls only update the text, size and description of the same
			// view.
			if (middleTitleView == null) {
				middleTitleView = (TextView) TitleBarViews.createMiddleTitleView(getContext(), pageTitle);
				refreshTitleColor();
				middleTitleView.setTag("1001");
			}
			if (title == null || "".equals(title)) {
				title = pageTitle;
			}

			middleTitleView.setText(title);
			// The dimension is already converted to pixels, so it is set in pixel units to avoid
			// scaling it a second time.
			middleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.lj_dimen_17dp));
			middleTitleView.setContentDescription(title);
			return middleTitleView;
		} else {
			return middleView;
		}
	}

	/** 获取中间栏容器布局中的文本显示控件 */
	public TextView getMiddleTitleView() {
		return middleTitleView;
	}

	/** 获取返回按钮 */
	public ImageView getLeftBackView() {
		return leftBackView;
	}

	@Override
	public void notifyThemeChanged() {
		// Only the cached default views are refreshed; views supplied by a TitleStruct are left
		// unchanged.
		refreshBackIcon();
		refreshTitleColor();
	}
}
