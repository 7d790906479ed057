/*
 * Maps keyboard types to header layouts for the base container: types 14 and 15 each get their own
 * header. Any other type gets 0, so onFinishInit leaves the area empty and returns false.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;

import com.calrenor.hexin.plat.android.R;

/**
 * 键盘头部区域: 贵金属价格键盘的对手价/排队价/最新价 (14), 数量键盘的提示 (15)
 */
public class KeyboardHeaderAreaComponentContainer extends KeyboardAreaComponentContainer {

    public KeyboardHeaderAreaComponentContainer(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            case 14:
                return R.layout.lj_view_keyboard_metal_price_header;
            case 15:
                return R.layout.lj_view_keyboard_metal_volume_header;
            default:
                return 0;
        }
    }
}
