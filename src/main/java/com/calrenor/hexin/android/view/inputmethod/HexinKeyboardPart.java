/*
 * A view that a keyboard edge container inflates; the container registers itself as its key
 * listener and calls initTheme to restyle it.
 */
package com.calrenor.hexin.android.view.inputmethod;

import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.HexinKeyListener;

/**
 * 键盘旁边的功能键区 (头部/右侧等), 由 KeyboardAreaComponentContainer 载入
 */
public interface HexinKeyboardPart {

    void setOnHexinKeyListener(HexinKeyListener keyListener);

    void initTheme();
}
