/*
 * A KeyboardView that keeps its own Keyboard, resizes it to the view's width and repaints key
 * colors from ThemeManager. setKeyboard must come first, because it stores the keyboard that
 * onSizeChanged, forceResize and forceResizeAPI10 read. On API 10 and below, a size change
 * rescales keys by hand on the assumption of three keys per row; on newer APIs, forceResize calls
 * Keyboard's private resize through reflection. Every onDraw reapplies the theme, and long presses
 * on the delete key are reported to a KeyLongClickListener.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 
 * 自定义专用键盘view
 * 
 */
public class HexinKeyboardView extends KeyboardView {

    /**
     * 键盘数据
     */
    private Keyboard keyboard;

    /**
     * Notified only for long presses on the delete key; it may stay null.
     */
    private KeyLongClickListener longClickListener;

    /**
     * Height read from the keyboard when it is set; later resizes do not update it.
     */
    private int keyboardHeight;

    public HexinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HexinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With no keyboard yet there is nothing to resize; on APIs above 10 this method does
        // nothing beyond super.
        if (keyboard != null) {   
            // API 10 及以下 重新设置键盘尺寸        
            if (Build.VERSION.SDK_INT <= 10) {
                forceResizeAPI10(w,h);          
            }
        }
    }
    
    /**
     * The keyboard must not be null, since its height is read right after it is passed to super.
     */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        super.setKeyboard(keyboard);
        keyboardHeight = keyboard.getHeight();
    }

    /**
     * API 10 及以下 按控件宽度重新计算按键宽度和位置
     */
    public void forceResizeAPI10(int w, int h) {
        // origW is the keyboard's minimum width. The loop sums width plus gap for the first three
        // keys into row3 and stops when counter reaches 2; with fewer keys it sums them all.
        int origW = keyboard.getMinWidth();
        List<Key> keys = keyboard.getKeys();
        int row3 = 0;
        int counter = 0;
        for (Key key : keys) {
            row3 += key.width + key.gap;
            if (counter % 3 == 2) {
                break;
            }
            counter++;
        }
        // Scaling runs only when the keyboard is more than 10 px wider than the view and the first
        // row overflows it. Example: origW 720 and w 600 give a ratio of about 0.833, so a
        // 200-wide key becomes 166, because the compound assignment truncates to int, and x then
        // advances by 166 plus the gap.
        if (origW > w + 10 && row3 > w) {
            float ratio = (float) w / origW;
            int x = 0;
            for (int i = 0; i < keys.size(); i++) {
                Key key = keys.get(i);
                key.width *= ratio;
                key.x = x;
                x += key.width + key.gap;
                // Every third key ends a row, so x restarts at 0, matching the three-keys-per-row
                // scan above.
                if (i % 3 == 2) {
                    x = 0;
                }
            }
        }

        // The private mTotalWidth is set to w on every call, even when no key was scaled. A
        // missing field or denied access is printed and logged, and any key changes made above
        // remain.
        try {
            Field temp = Keyboard.class.getDeclaredField("mTotalWidth");
            temp.setAccessible(true);
            temp.set(keyboard, w);
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log("SoftKeyboard", "forceResizeAPI10 forceResize:e:" + e.toString());
        }
    }

    /**
     * 重新设置键盘参数
     */
    public void forceResize(int newWidth, int newHeight) {
        // Without a keyboard the call does nothing.
        if (null != keyboard) {
            if (Build.VERSION.SDK_INT > 10) {
                // Reflection reaches Keyboard's private resize(int, int). If it is absent or
                // throws, the error is printed and logged, and the keyboard keeps its old size.
                try {
                    Method temp = Keyboard.class.getDeclaredMethod("resize",
                            int.class, int.class);
                    temp.setAccessible(true);
                    temp.invoke(keyboard, newWidth, newHeight);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Logger
                            .log("SoftKeyboard",
                                    "updateKeyBoardViewShow forceResize:e:"
                                            + e.toString());
                }
            }
            else {
                forceResizeAPI10(newWidth, newHeight);
            }
        }
    }

    /**
     * 监听长按事件
     */
    @Override
    protected boolean onLongPress(Key popupKey) {
        if (null != popupKey) {
            // Only a key whose first code is KEYCODE_DELETE triggers the listener. The listener's
            // boolean result is ignored, and super's result is returned in every case.
            if (popupKey.codes[0] == Keyboard.KEYCODE_DELETE) {
                if (null != longClickListener) {
                    longClickListener.onKeyLongPress(popupKey);
                }
            }
        }
        return super.onLongPress(popupKey);
    }

    /*
     * 键盘绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        //键盘绘制时初始化主题
        initTheme();

        // The theme is applied before super draws, so the reflected key colors are used in this
        // same frame; the reflection runs on every redraw.
        super.onDraw(canvas);
    }

    /**
     * 设置长按事件
     */
    public void setOnHexinKeyLongClickListener(
            KeyLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Callback for long presses on the delete key, receiving the pressed Key; HexinKeyboardView
     * ignores the boolean it returns.
     */
    public interface KeyLongClickListener {
        public boolean onKeyLongPress(Key popupKey);
    }

    /**
     * Returns the height cached by setKeyboard, or 0 if no keyboard was ever set.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 键盘初始化主题色方案
     */
    public void initTheme() {
        // On API 28 and above, only the view background changes. Below that, the private
        // KeyboardView fields mKeyTextColor and mKeyBackground are written by reflection. Any
        // failure is printed and the later steps are skipped, so colors may be only partly
        // applied.
        try {
            int resistKeyBackgroundColor = ThemeManager.getColor(
                    getContext(), R.color.lj_key_dividerline_color);
            int resistKeyTextCOlor = ThemeManager.getColor(getContext(),
                    R.color.lj_key_label_textcolor);         

            
            setBackgroundColor(resistKeyBackgroundColor);
            
            Drawable keyBg = null;
            // A current theme of 0 selects lj_key_image_bg; any other value selects
            // lj_key_image_bg_night.
            if(ThemeManager.getCurrentTheme() == 0){
                keyBg = getResources().getDrawable(R.drawable.lj_key_image_bg);
            }else{
                keyBg = getResources().getDrawable(R.drawable.lj_key_image_bg_night);
            }
                    
            // API 28 以下通过反射设置文字颜色和背景
            if(Build.VERSION.SDK_INT < 28){
                // 设置文字颜色
                Field textStyle = KeyboardView.class
                        .getDeclaredField("mKeyTextColor");
                textStyle.setAccessible(true);
                textStyle.setInt(this, resistKeyTextCOlor);
    
                // 设置背景色
                Field backgroud = KeyboardView.class
                        .getDeclaredField("mKeyBackground");
                backgroud.setAccessible(true);
                // 背景颜色
                backgroud.set(this, keyBg);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
