/*
 * Collects the attribute resource IDs for HxRadioGroup, so the widget reads its styled attributes
 * through these constants instead of referencing R itself.
 */
package com.evtanix.uilib;

/**
 * Ids 所在的位置和Constants一样是个配置类，一般不会放在具体的控件内
 *
 */

public final class ResourceIds {

    public static final class Styleable{

        public static final int HxRadioGroup_hxRadioGroup_canScrollVertical = 0;
        public static final int HxRadioGroup_hxRadioGroup_count = 1;
        public static final int HxRadioGroup_hxRadioGroup_space_pix = 2;

        /**
         * obtainStyledAttributes returns values in this array's order, so the three index
         * constants above must match these positions.
         */
        public static final int[] HxRadioGroup = {
                R.attr.hxRadioGroup_canScrollVertical,
                R.attr.hxRadioGroup_count,R.attr.hxRadioGroup_space_pix
        };
    }

    public static final class Attr{

        public static final int HxRadioGroupDefaultStyleAttr = R.attr.HxRadioGroupDefaultStyle;

        public static final int hxRadioGroup_canScrollVertical = R.attr.hxRadioGroup_canScrollVertical;

        public static final int hxRadioGroup_count = R.attr.hxRadioGroup_count;

        public static final int hxRadioGroup_space_pix = R.attr.hxRadioGroup_space_pix;
    }
}
