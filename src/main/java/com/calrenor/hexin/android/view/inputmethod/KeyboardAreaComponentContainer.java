/*
 * Base class for the containers around the keyboard. setKeyboardType stores the type, onFinishInit
 * inflates the subclass's layout for that type and makes this container the part's key listener,
 * and onHexinKey forwards key codes to the SoftKeyboard. The type must be set before onFinishInit,
 * and the SoftKeyboard must be set before any key arrives, or nothing is loaded or sent.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 键盘四周区域的容器: 按键盘类型载入对应的功能键区, 功能键按下时交给 SoftKeyboard.onKey
 */
public abstract class KeyboardAreaComponentContainer extends LinearLayout implements SoftKeyboard.HexinKeyListener {

    protected SoftKeyboard softKeyboard;
    /**
     * -1 until setKeyboardType is called; the shown subclasses map it to 0, so no part is loaded.
     */
    protected int keyboardType = -1;
    private HexinKeyboardPart part;

    public KeyboardAreaComponentContainer(Context context) {
        super(context);
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * 该区域在 type 键盘下的布局, 0 表示没有
     */
    protected abstract int getLayoutId(int type);

    /**
     * 载入功能键区; 该类型没有功能键区时返回 false
     */
    public boolean onFinishInit() {
        // Drops the previous part first, so a change of type never leaves old views or an old
        // theme target behind.
        removeAllViews();
        part = null;
        int layoutId = getLayoutId(keyboardType);
        if (layoutId == 0) {
            return false;
        }
        // Inflated without attaching, so the root can be type-checked before it is added.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // A layout whose root is not a HexinKeyboardPart is neither added nor kept.
        if (!(view instanceof HexinKeyboardPart)) {
            return false;
        }
        part = (HexinKeyboardPart) view;
        part.setOnHexinKeyListener(this);
        addView(view);
        return true;
    }

    public void onInitTheme() {
        if (part != null) {
            part.initTheme();
        }
    }

    @Override
    public boolean onHexinKey(int primaryCode, String text, String text2) {
        if (softKeyboard == null) {
            return false;
        }
        // Only the code is passed on, as a one-element key code array; text and text2 are not
        // sent.
        softKeyboard.onKey(primaryCode, new int[] { primaryCode });
        return true;
    }
}
