/*
 * A column of two image keys whose taps become key events. bindViews runs after inflation: it tags
 * key_add with KeyConfig(-60009) and key_sub with KeyConfig(-60010), and gives each a click
 * handler that reads the shared keyListener field at tap time. initTheme relies on the bound
 * fields; it paints the divider and the frame in the divider color, then gives both keys the
 * header background and their icons.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.inputmethod.HexinKeyboard.KeyConfig;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.HexinKeyListener;
import com.calrenor.hexin.plat.android.R;

public class MetalPriceRightKeyboardFrame extends LinearLayout implements HexinKeyboardPart {

    /**
     * Set through the public setter and read on each tap, so it may be assigned after binding.
     */
    private HexinKeyListener keyListener;

    private View addView,subView;

    private ImageView addImageView, subImageView;
    
    public MetalPriceRightKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalPriceRightKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML can be found only after inflation finishes, which is why binding
        // happens here.
        bindViews();
    }

    protected void bindViews() {
        addView = findViewById(R.id.key_add);

        addView.setTag(new KeyConfig(-60009));
        // Resolves to the private View overload because the argument is a View.
        setOnHexinKeyListener(addView);

        subView = findViewById(R.id.key_sub);
        
        subView.setTag(new KeyConfig(-60010));
        setOnHexinKeyListener(subView);
        
        // The icons are bound only so initTheme can set their images; clicks land on the enclosing
        // addView and subView.
        addImageView = (ImageView) findViewById(R.id.addImageView);
        
        subImageView = (ImageView) findViewById(R.id.subImageView);
    }

    public void setOnHexinKeyListener(HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void initTheme() {
        int dividerLineColor = ThemeManager.getColor(getContext(),
                R.color.lj_key_dividerline_color);
        // 分割线颜色
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);;

        // The frame background uses the same divider color as key_devider1.
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.lj_key_dividerline_color));
        
        // One resource id serves as the background of both keys.
        int bgDrawable = ThemeManager.getDrawableRes(getContext(),
                R.drawable.lj_key_image_bg_header); 

        // 设置按键背景
        addView.setBackgroundResource(bgDrawable);
        
        // 设置按键背景
        subView.setBackgroundResource(bgDrawable);

        // 设置图片
        addImageView.setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.lj_keyboard_add));
        
        // 设置图片
        subImageView.setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.lj_keyboard_sub));
    }

    /**
     * 统一的键盘事件监听
     */
    private void setOnHexinKeyListener(View keyBoardKey) {
        // A null view gets no click handler.
        if (null == keyBoardKey) {
            return;
        }

        // 设置点击事件
        keyBoardKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // With no listener, or without a KeyConfig tag on the view, the tap is ignored.
                if (keyListener != null && tag instanceof KeyConfig) {
                    KeyConfig key = (KeyConfig) tag;

                    keyListener.onHexinKey(key.imeAction, key.hint, key.label);
                }
            }
        });
    }
}
