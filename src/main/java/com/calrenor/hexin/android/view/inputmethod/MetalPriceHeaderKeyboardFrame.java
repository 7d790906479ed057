/*
 * A header row of four keys that forwards taps as key events. bindViews runs once inflation is
 * done: it tags the three price text keys and the hide key with KeyConfig codes, and gives each
 * one a click handler through the private setOnHexinKeyListener(View) overload. The handlers read
 * the HexinKeyListener field at tap time, so the public setOnHexinKeyListener(HexinKeyListener)
 * may be called before or after inflation. initTheme recolors the row, its three dividers and
 * every key, and needs bindViews to have run.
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

public class MetalPriceHeaderKeyboardFrame extends LinearLayout implements HexinKeyboardPart {

    private HexinKeyListener keyListener;

    /**
     * Each of these text views is both the label and the clickable key, and it carries its own
     * KeyConfig tag.
     */
    private TextView paiDuiJiaView,duiShouJiaView,zuiXinJiaView;
    
    private ImageView hideImageView;
    
    private View hideView ;

    public MetalPriceHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalPriceHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding needs the inflated children; before this point the lookups return null and the
        // setTag calls would fail.
        bindViews();
    }

    protected void bindViews() {
        duiShouJiaView = (TextView) findViewById(R.id.key_duishoujia);

        duiShouJiaView.setTag(new KeyConfig(-60005));
        // This call resolves to the private View overload, not the listener setter, because the
        // argument's static type is View.
        setOnHexinKeyListener(duiShouJiaView);

        paiDuiJiaView = (TextView) findViewById(R.id.key_paiduijia);
        
        paiDuiJiaView.setTag(new KeyConfig(-60006));
        setOnHexinKeyListener(paiDuiJiaView);
        
        zuiXinJiaView = (TextView) findViewById(R.id.key_zuixinjia);
        
        zuiXinJiaView.setTag(new KeyConfig(-60007));
        setOnHexinKeyListener(zuiXinJiaView);
        
        hideView = findViewById(R.id.key_hide);
        
        hideView.setTag(new KeyConfig(-3));
        setOnHexinKeyListener(hideView);
        
        // Held only so initTheme can set its image; taps are handled by hideView.
        hideImageView = (ImageView) findViewById(R.id.key_hide_img);
    }

    public void setOnHexinKeyListener(HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Fetches colors and the header drawable for the active theme on each call, so it can be rerun
     * after a theme switch.
     */
    public void initTheme() {
       
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_key_board_headerview_color));
        
        int dividerLineColor = ThemeManager.getColor(getContext(),
                R.color.lj_key_dividerline_color);
        // 分割线颜色
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider2).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider3).setBackgroundColor(dividerLineColor);

        // 键的文字颜色

        final int textColor = ThemeManager.getColor(getContext(),
                R.color.lj_key_label_textcolor);

        // A single resource id is applied as the background of all four keys.
        int bgDrawable = ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_key_image_bg_header); 

        // 设置按键背景
        paiDuiJiaView.setBackgroundResource(bgDrawable);
        paiDuiJiaView.setTextColor(textColor);

        // 设置按键背景
        duiShouJiaView.setBackgroundResource(bgDrawable);
        duiShouJiaView.setTextColor(textColor);

        // 设置按键背景
        zuiXinJiaView.setBackgroundResource(bgDrawable);
        zuiXinJiaView.setTextColor(textColor);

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
        // A null view gets no handler.
        if (null == keyBoardKey) {
            return;
        }

        // 设置点击事件
        keyBoardKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Taps made before a listener is set, or on a view without a KeyConfig tag, are
                // dropped.
                if (keyListener != null && tag instanceof KeyConfig) {
                    KeyConfig key = (KeyConfig) tag;

                    keyListener.onHexinKey(key.imeAction, key.hint, key.label);
                }
            }
        });
    }
}
