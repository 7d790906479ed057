/*
 * A TextView subclass whose four constructors pass their arguments unchanged to the matching
 * TextView constructors, so it adds no behaviour and inflates from layouts just like a TextView.
 */
package com.calrenor.common.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可带图标的 TextView 基类 (SuperTextView 的父类)
 */
public class DrawableTextView extends TextView {

  public DrawableTextView(Context context) {
    super(context);
  }

  public DrawableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The four-argument TextView constructor exists only from API 21, so this overload may only be
   * called on Lollipop or later.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
