/*
 * Builds the title bar pieces that pages use: icon views, left text labels, a centered title, a
 * row with back and close controls, and layouts with one or two images. Each static method either
 * inflates a title bar layout resource and fills in its child views, or builds the views in code
 * and sizes them from the title bar dimension resources. Themed bitmaps and colors come from
 * ThemeManager, and icon bitmaps depend on the current page reported by the middleware UI manager.
 * No state is kept between calls.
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

/**
 * Creates reusable activity title bar widgets and supporting layout helpers.
 */
public class TitleBarFactory {

    /**
     * Returns null when imgId is -1. Otherwise it sizes an ImageView to the left title slot and
     * gives it the shared title_bar_img id. The bitmap is loaded through the current page's theme
     * parameter, so when there is no UI manager or no current page, the view comes back with no
     * image.
     */
    public static View createIconView(Context context, int imgId) {
        if (imgId == -1) {
            return null;
        }
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_width),
                context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height)));
        imageView.setId(R.id.title_bar_img);
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            imageView.setImageBitmap(ThemeManager.getBitmap(context,
                    MiddlewareProxy.getUiManager().getCurrentPage().getThemeParam(), imgId));
        }
        return imageView;
    }

    /**
     * Inflates the single-image title layout and sets its image straight from the resource id,
     * with no theme lookup.
     */
    public static View createIconLayout(Context context, int imgId) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lj_titlebar_one_imageview, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
        imageView.setImageResource(imgId);
        return layout;
    }
    
    /**
     * The click listener is attached to the inner titlebar_left_layout child, not to the returned
     * root. The text is also used as the accessibility content description, and
     * splitLineVisibility is passed to setSplitLine unchanged.
     */
    public static View createLeftTitleView(Context context, String text, int splitLineVisibility, View.OnClickListener listener) {
        TitleBarTextView text1 = (TitleBarTextView) LayoutInflater.from(context).inflate(R.layout.lj_view_title_left, null, false);
        text1.setText(text);
        text1.setContentDescription(text);
        if(listener != null){
            text1.findViewById(R.id.titlebar_left_layout).setOnClickListener(listener);
        }
        text1.setSplitLine(splitLineVisibility);
        return text1;
    }

    public static View createMiddleTitleView(Context context, String text) {
        // This anonymous subclass ignores focus-loss events and always reports itself as focused,
        // so the title keeps behaving as focused even after other views take focus.
        TextView textView = new TextView(context) {

            @Override
            protected void onFocusChanged(boolean gainFocus,
                    int direction, Rect previouslyFocusedRect) {
                if (gainFocus == true) {
                    super.onFocusChanged(gainFocus, direction,
                            previouslyFocusedRect);
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                if (hasWindowFocus == true) {
                    super.onWindowFocusChanged(hasWindowFocus);
                }
            }

            @Override
            public boolean isFocused() {
                return true;
            }
        };
        textView.setGravity(Gravity.CENTER);
        textView.setId(R.id.title_bar_middle);
        // The values -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the title wraps its text
        // horizontally and fills the bar's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
                -1);
        // The side margins equal the left and right slot widths, which keeps room for those slots
        // on each side of the centered title.
        params.leftMargin = context.getResources().getDimensionPixelSize(
                R.dimen.lj_titlebar_left_width);
        params.rightMargin = context.getResources().getDimensionPixelSize(
                R.dimen.lj_titlebar_right_width);
        textView.setLayoutParams(params);
        // The dimension is already in pixels, so the PX unit keeps the size from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.lj_titlebar_title_size));
        textView.setTextColor(ThemeManager
                .getColor(context, R.color.lj_titlebar_textcolor));
        // Resource id 0 clears any default background.
        textView.setBackgroundResource(0);
        textView.setClickable(true);
        textView.setText(text);
        return textView;
    }
    
    /**
     * Builds a horizontal, vertically centered row that holds a themed back icon and a close text
     * button. Both share one listener, so the listener has to tell them apart by view; the close
     * button has the id title_bar_right2.
     */
    public static View createBackCloseView(Context c, View.OnClickListener listener){
        LinearLayout layout = new LinearLayout(c);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        ImageView back = (ImageView) createIconView(c, R.drawable.lj_titlebar_back_normal_img);
        back.setLayoutParams(new LinearLayout.LayoutParams(
                c.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_width),
                c.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height)));
        // The back icon is added to the row only when a listener is supplied, while the close
        // button below is always added.
        if (back != null && listener != null) {
            back.setOnClickListener(listener);
            layout.addView(back);
        }


        TextView closeBtn = new TextView(c);
        closeBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, c.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_left_height)));
        closeBtn.setText(c.getResources().getString(R.string.lj_button_close));
        closeBtn.setId(R.id.title_bar_right2);
        closeBtn.setTextColor(ThemeManager.getColor(c, R.color.lj_titlebar_title_color));
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimensionPixelSize(R.dimen.lj_button_text_size));
        layout.addView(closeBtn);
        closeBtn.setGravity(Gravity.CENTER);
        if (listener != null) {
            closeBtn.setOnClickListener(listener);
        }
        return layout;
    }

    /**
     * Inflates the same left view as createLeftTitleView but sets only the text: no listener,
     * content description or split line.
     */
    public static View createLeftTextView(Context context,String text) {
        TitleBarTextView text1 = (TitleBarTextView) LayoutInflater.from(context).inflate(R.layout.lj_view_title_left, null);
        text1.setText(text);
        return text1;
    }
    
    /**
     * Inflates the two-image title layout and sets the left and right images straight from their
     * resource ids.
     */
    public static ViewGroup createTwoImageView(Context context, int imgResId1, int imgResId2) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.lj_titlebar_two_imageview, null);
        ImageView imageView1 = (ImageView) layout.findViewById(R.id.leftImageView);

        ImageView imageView2 = (ImageView) layout.findViewById(R.id.rightImageView);

        imageView1.setImageResource(imgResId1);
        imageView2.setImageResource(imgResId2);
        return layout;
    }
}
