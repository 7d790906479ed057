/*
 * Static factories that build title bar pieces: inflated text or image layouts, a centred title
 * TextView, a themed icon and a back-plus-close group. Sizes come from dimension resources and
 * colours from ThemeManager, so callers pass only a context, text or drawable ids and optional
 * click listeners. The returned views carry ids such as title_bar_middle and title_bar_img that
 * other code can look them up by.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class TitleBarViews {

    /**
     * 带文字title的样式
     * 
     * @return view
     */
    public static View createTitleTextView(Context context, String title) {

        // Inflating with a null root leaves the layout's own layout_* attributes unapplied; the
        // parent the caller adds it to supplies the layout params.
        TitleBarTextView textTitle = (TitleBarTextView) LayoutInflater.from(context).inflate(
                R.layout.lj_view_title_left, null);
        textTitle.setText(title);
        return textTitle;
    }

    /**
     * 带点击事件的title左侧布局
     */
    public static View createLeftTitleView(Context context, String title,int srcid, View.OnClickListener onClickListener) {

        TitleBarTextView textTitle = (TitleBarTextView) LayoutInflater.from(context).inflate(
                R.layout.lj_view_title_left, null, false);
        textTitle.setText(title);
        textTitle.setContentDescription(title);
        // The listener goes on the inner titlebar_left_layout child, not on the returned view;
        // with a null listener nothing is made clickable.
        if(onClickListener != null){
        	View v = textTitle.findViewById(R.id.titlebar_left_layout);
        	v.setOnClickListener(onClickListener);
        }
        textTitle.setSplitLine(srcid);
        return textTitle;
    }
    /**
     * 创建title中间的view
     */
    public static View createMiddleTitleView(Context context, String title) {
        // Reporting isFocused as true and passing only focus gains to super keeps the title in its
        // focused state even after focus leaves it.
        TextView text = new TextView(context) {
            @Override
            protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
                // 只在获得焦点时交给父类处理
                if (focused) {
                    super.onFocusChanged(focused, direction, previouslyFocusedRect);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean focused) {
                if (focused) {
                    super.onWindowFocusChanged(focused);
                }
            }

            // 始终视为已获得焦点
            @Override
            public boolean isFocused() {
                return true;
            }
        };
        text.setGravity(Gravity.CENTER);
        text.setId(R.id.title_bar_middle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Side margins equal the left and right slot widths, so the centred text stays clear of
        // buttons placed in those slots.
        params.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_width);
        params.rightMargin=context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_right_width);
        text.setLayoutParams(params);

        // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX; the
        // default SP unit would scale the value a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.lj_titlebar_title_size));
        text.setTextColor(ThemeManager.getColor(context, R.color.lj_titlebar_textcolor));
        // A resource id of 0 removes any background.
        text.setBackgroundResource(0);
        text.setClickable(true);
        text.setText(title);
        return text;
    }

    /**
     * Inflates lj_titlebar_one_imageview and sets the given drawable on its imageView child.
     */
    public static View createSingleImageTitleBar(Context context, int imageId) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lj_titlebar_one_imageview, null);
        ImageView img = (ImageView) layout.findViewById(R.id.imageView);
        img.setImageResource(imageId);
        return layout;
    }

    /**
     * Like the single-image bar, but with separate drawables for the left and right image views;
     * the layout is returned typed as ViewGroup.
     */
    public static ViewGroup createTwoImageTitleBar(Context context, int leftId, int rightId) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lj_titlebar_two_imageview, null);
        ImageView left = (ImageView) layout.findViewById(R.id.leftImageView);
        ImageView right = (ImageView) layout.findViewById(R.id.rightImageView);
        left.setImageResource(leftId);
        right.setImageResource(rightId);
        return layout;
    }

    /**
     * 创建标题栏图标ImageView，imageId为-1时返回null
     */
    public static View createIconView(Context context, int imageId) {
        // -1 marks no icon, so callers must handle a null result.
        if (imageId == -1) {
            return null;
        }
        ImageView img = new ImageView(context);
        // The icon takes the left slot's width and height.
        img.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_width),
                context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height)));
        img.setId(R.id.title_bar_img);
        // Without a UI manager or current page, the ImageView is still returned, just without an
        // image.
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getPresenter() != null) {
            // ThemeManager receives the presenter's theme type along with imageId to produce the
            // bitmap.
            img.setImageBitmap(ThemeManager.getBitmap(context, MiddlewareProxy.getUiManager().getPresenter().getThemeType() , imageId));
        }

        return img;
    }
    

    
    /**
     * 由返回按钮和关闭按钮组成的布局
     */
    public static View createBackCloseView(Context context,View.OnClickListener backListener) {

        // LinearLayout defaults to horizontal orientation, so the back icon and the close text sit
        // side by side, centred vertically.
        LinearLayout  view = new LinearLayout(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
        view.setVerticalGravity(Gravity.CENTER_VERTICAL);

        //返回按钮
        ImageView imageview = (ImageView) createIconView(context, R.drawable.lj_titlebar_back_normal_img);
        imageview.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_width),
                context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height)));
        // The back icon is added only when a listener is given; the close text below is always
        // added.
        if (imageview != null && backListener != null) {
            imageview.setOnClickListener(backListener);
            view.addView(imageview);
        }

        //关闭按钮
        TextView closeButton = new TextView(context);
        // The close text is as tall as the left slot and as wide as its own text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height));
        closeButton.setLayoutParams(params);
        closeButton.setText(context.getResources().getString(R.string.lj_button_close));
        closeButton.setId(R.id.title_bar_right2);
        closeButton.setTextColor(ThemeManager.getColor(context, R.color.lj_titlebar_title_color));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.lj_button_text_size));
        view.addView(closeButton);
        closeButton.setGravity(Gravity.CENTER);
        // Close uses the same listener as back, so both buttons trigger one handler.
        if (backListener != null) {
            closeButton.setOnClickListener(backListener);
        }

        return view;
    }
    
}
