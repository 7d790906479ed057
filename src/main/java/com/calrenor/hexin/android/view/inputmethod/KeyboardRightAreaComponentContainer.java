/*
 * Maps keyboard types to right-side layouts for the base container: 10 and 11 get separate
 * layouts, while 14 and 15 share one. Any other type yields 0, so onFinishInit leaves the area
 * empty and returns false.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;

import com.calrenor.hexin.plat.android.R;

/**
 * 键盘右侧区域: 闪电下单的数量/价格键 (10/11), 贵金属的加减键 (14/15)
 */
public class KeyboardRightAreaComponentContainer extends KeyboardAreaComponentContainer {

    public KeyboardRightAreaComponentContainer(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            case 10:
                return R.layout.lj_view_keyboard_flashorder_volume_right;
            case 11:
                return R.layout.lj_view_keyboard_flashorder_price_right;
            // Both metal keyboards share one right-hand layout.
            case 14:
            case 15:
                return R.layout.lj_view_keyboard_metal_price_right;
            default:
                return 0;
        }
    }
}
