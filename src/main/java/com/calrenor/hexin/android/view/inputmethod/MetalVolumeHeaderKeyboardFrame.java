/*
 * A header row with a tip key and a hide key that forwards taps as key events. bindViews runs
 * after inflation: it tags key_tipview with KeyConfig(-60011) and key_hide with KeyConfig(-3), and
 * attaches click handlers that read keyListener at tap time. initTheme depends on those bound
 * fields; it recolors the divider, the row background and both keys for the current theme.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.inputmethod.HexinKeyboard.KeyConfig;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.HexinKeyListener;
import com.calrenor.hexin.plat.android.R;

public class MetalVolumeHeaderKeyboardFrame extends LinearLayout implements HexinKeyboardPart {

    /**
     * Assigned through the public setter; the click handlers read it on each tap, so it can be set
     * after binding.
     */
    private HexinKeyListener keyListener;

    private TextView tipTextView;

    private ImageView hideImageView;
    
    private View hideView ;

    public MetalVolumeHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalVolumeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only once inflation is complete, because the child lookups in bindViews need the
        // inflated views.
        bindViews();
    }

    protected void bindViews() {
        
        tipTextView = (TextView) findViewById(R.id.key_tipview);
        
        tipTextView.setTag(new KeyConfig(-60011));
        // Because tipTextView is a View, this resolves to the private overload that attaches the
        // click handler.
        setOnHexinKeyListener(tipTextView);
        
        hideView = findViewById(R.id.key_hide);
        
        hideView.setTag(new KeyConfig(-3));
        setOnHexinKeyListener(hideView);
        
        // Only used by initTheme to set the icon; hideView receives the taps.
        hideImageView = (ImageView) findViewById(R.id.key_hide_img);
    }

    public void setOnHexinKeyListener(HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Reads colors for the current theme each time, so a second call after a theme change repaints
     * the row.
     */
    public void initTheme() {
        // 分割线颜色
        findViewById(R.id.key_devider1).setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_key_dividerline_color));;

        // 控件背景
        final int headerViewColor = ThemeManager.getColor(getContext(),
                R.color.lj_key_board_headerview_color);
        
        // 键的文字颜色
        final int textColor = ThemeManager.getColor(getContext(),
                R.color.lj_key_label_textcolor);

   
        setBackgroundColor(headerViewColor);

        // The same header drawable id is given to both keys.
        int bgDrawable = ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_key_image_bg_header); 

        // 设置按键背景
        tipTextView.setBackgroundResource(bgDrawable);
        tipTextView.setTextColor(textColor);
        
        // 设置按键背景
        hideView.setBackgroundResource(bgDrawable);
        // 设置图片
        hideImageView.setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.lj_keyboard_hide));
    }

    /**
     * 统一的键盘事件监听
     */
    private void setOnHexinKeyListener(View keyBoardKey) {
        // A null view is skipped and gets no handler.
        if (null == keyBoardKey) {
            return;
        }

        // 设置点击事件
        keyBoardKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Events are sent only when a listener exists and the tapped view carries a
                // KeyConfig tag.
                if (keyListener != null && tag instanceof KeyConfig) {
                    KeyConfig key = (KeyConfig) tag;

                    keyListener.onHexinKey(key.imeAction, key.hint, key.label);
                }
            }
        });
    }
}
