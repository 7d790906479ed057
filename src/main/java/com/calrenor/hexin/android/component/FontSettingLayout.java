/*
 * When inflated, builds a vertical radio group with one button per size level and checks the level
 * stored in preferences; saveFontData writes the checked level back. Each button id is its level
 * plus one, so both directions map between ids and levels by adding or subtracting one.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrenor.hexin.util.storage.PreferenceStore;

/**
 * 字体设置对话框的内容: 四档字号单选, saveFontData 存入 _sp_font_size/news_font_size
 * (0 小, 1 标准, 2 大, 3 特大, 与 Browser 的文字缩放档位一致)
 */
public class FontSettingLayout extends LinearLayout {
    public static final String SP_NAME = "_sp_font_size";
    public static final String SP_KEY = "news_font_size";
    private static final int DEFAULT_LEVEL = 1;
    private static final String[] LEVEL_NAMES = {"小", "标准", "大", "特大"};

    private RadioGroup group;

    public FontSettingLayout(Context context) {
        super(context);
    }

    public FontSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
        group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.VERTICAL);
        int level = PreferenceStore.getInt(getContext(), SP_NAME, SP_KEY, DEFAULT_LEVEL);
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Level 0 gets id 1, so no button uses 0 or a negative id, and saveFontData subtracts
            // one to get the level back.
            button.setId(i + 1);
            button.setText(LEVEL_NAMES[i]);
            group.addView(button);
        }
        // A stored level outside 0 to 3 falls back to the standard level 1; for example, a stored
        // 7 checks the button with id 2.
        group.check((level >= 0 && level < LEVEL_NAMES.length ? level : DEFAULT_LEVEL) + 1);
        addView(group);
    }

    /** 保存选中的档位 */
    public void saveFontData() {
        // Before inflation there is no group, and with nothing checked the id is not positive, so
        // nothing is written in either case.
        if (group == null || group.getCheckedRadioButtonId() <= 0) {
            return;
        }
        PreferenceStore.putInt(getContext(), SP_NAME, SP_KEY, group.getCheckedRadioButtonId() - 1);
    }
}
