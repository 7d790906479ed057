/*
 * Left edge container. Because its layout id is 0 for every type, onFinishInit always just empties
 * it and returns false.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;

/**
 * 键盘左侧区域; 本版本没有左侧功能键区, 各类型均返回 0
 */
public class KeyboardLeftAreaComponentContainer extends KeyboardAreaComponentContainer {

    public KeyboardLeftAreaComponentContainer(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int type) {
        return 0;
    }
}
