/*
 * Maps lower-case drawable names to Android drawable resource ids, so code that holds an image
 * name as text can get the id to draw. The static block fills drawableIds once, when the class
 * loads. getDrawableId lower-cases the requested name, looks it up in that map, and returns the
 * caller's fallback when the name is null or not listed. defaultDrawableId holds one such id, the
 * news tab background, for callers that want a ready fallback.
 */
package com.calrenor.hexin.util.storage;

import java.util.HashMap;

public class DrawableResolver {
    /**
     * Every key put below is lower case, and getDrawableId lower-cases its argument before the
     * lookup, so this is what lets a name match in any case. A new entry whose key has an
     * upper-case letter could never be found. The map is public and mutable, so other code can add
     * or replace entries after class loading.
     */
    public static HashMap<String, Integer> drawableIds = new HashMap<String, Integer>();
    static {
        // The five tab backgrounds come first; the groups that follow only separate related images
        // and do not affect lookup.
        drawableIds.put("lj_tab_homepage_bg", com.calrenor.hexin.plat.android.R.drawable.lj_tab_homepage_bg);
        drawableIds.put("lj_tab_hangqing_bg", com.calrenor.hexin.plat.android.R.drawable.lj_tab_hangqing_bg);
        drawableIds.put("lj_tab_serve_bg", com.calrenor.hexin.plat.android.R.drawable.lj_tab_serve_bg);
        drawableIds.put("lj_tab_news_bg", com.calrenor.hexin.plat.android.R.drawable.lj_tab_news_bg);
        drawableIds.put("lj_tab_trade_bg", com.calrenor.hexin.plat.android.R.drawable.lj_tab_trade_bg);

        drawableIds.put("lj_stocks_color", com.calrenor.hexin.plat.android.R.drawable.lj_stocks_color);
        drawableIds.put("lj_about_logo", com.calrenor.hexin.plat.android.R.drawable.lj_about_logo);
        drawableIds.put("lj_bg_chedan_confirm", com.calrenor.hexin.plat.android.R.drawable.lj_bg_chedan_confirm);
        drawableIds.put("lj_selfstock_setting", com.calrenor.hexin.plat.android.R.drawable.lj_selfstock_setting);
        drawableIds.put("lj_add_selfstock", com.calrenor.hexin.plat.android.R.drawable.lj_add_selfstock);
        drawableIds.put("lj_delete_select_stock", com.calrenor.hexin.plat.android.R.drawable.lj_delete_select_stock);
        drawableIds.put("lj_softshare", com.calrenor.hexin.plat.android.R.drawable.lj_softshare);

        drawableIds.put("lj_detail_price", com.calrenor.hexin.plat.android.R.drawable.lj_detail_price);
        drawableIds.put("lj_sort_asc", com.calrenor.hexin.plat.android.R.drawable.lj_sort_asc);
        drawableIds.put("lj_sort_desc", com.calrenor.hexin.plat.android.R.drawable.lj_sort_desc);
        drawableIds.put("lj_sort_asc_pressed", com.calrenor.hexin.plat.android.R.drawable.lj_sort_asc_pressed);
        drawableIds.put("lj_sort_desc_pressed", com.calrenor.hexin.plat.android.R.drawable.lj_sort_desc_pressed);

        drawableIds.put("lj_horizon_left_normal", com.calrenor.hexin.plat.android.R.drawable.lj_horizon_left_normal);
        drawableIds.put("lj_horizon_left_click", com.calrenor.hexin.plat.android.R.drawable.lj_horizon_left_click);
        drawableIds.put("lj_horizon_right_click", com.calrenor.hexin.plat.android.R.drawable.lj_horizon_right_click);
        drawableIds.put("lj_horizon_right_normal", com.calrenor.hexin.plat.android.R.drawable.lj_horizon_right_normal);

        drawableIds.put("lj_zx_left_button_disable", com.calrenor.hexin.plat.android.R.drawable.lj_zx_left_button_disable);
        drawableIds.put("lj_zx_left_button", com.calrenor.hexin.plat.android.R.drawable.lj_zx_left_button);
        drawableIds.put("lj_zx_right_button_disable", com.calrenor.hexin.plat.android.R.drawable.lj_zx_right_button_disable);
        drawableIds.put("lj_zx_right_button", com.calrenor.hexin.plat.android.R.drawable.lj_zx_right_button);
        drawableIds.put("lj_stock_price_icon", com.calrenor.hexin.plat.android.R.drawable.lj_stock_price_icon);

        drawableIds.put("lj_font_zoom_in", com.calrenor.hexin.plat.android.R.drawable.lj_font_zoom_in);
        drawableIds.put("lj_font_zoom_out", com.calrenor.hexin.plat.android.R.drawable.lj_font_zoom_out);

        drawableIds.put("lj_weixin_share", com.calrenor.hexin.plat.android.R.drawable.lj_weixin_share);
    }

    /**
     * A ready fallback id that callers can pass as the second argument of getDrawableId.
     */
    public static int defaultDrawableId = com.calrenor.hexin.plat.android.R.drawable.lj_tab_news_bg;

    /**
     * Resolves a name case-insensitively. For example, "LJ_About_Logo" becomes "lj_about_logo" and
     * yields its id, while null or "unknown_icon" yields defaultDrawable unchanged. toLowerCase
     * uses the default locale.
     */
    public static int getDrawableId(String drawable, int defaultDrawable) {
        Integer id = null;
        if (drawable != null) {
            String key = drawable.toLowerCase();
            id = drawableIds.get(key);
        }
        // id stays null both for a null name and for a name absent from the map, and that null
        // selects the fallback. Unboxing without this check would throw a NullPointerException.
        return id != null ? id.intValue() : defaultDrawable;
    }
}
