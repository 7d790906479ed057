/*
 * A text view whose background and text colors come from a ShapeHelper built in each constructor.
 * Colors set on the view go to the helper and take effect at the next useShape call. Locking stops
 * clicks and, unless asked otherwise, disables the view. onCreateDrawableState then adds the
 * checked state, so the locked layer and text color are shown.
 */
package com.calrenor.common.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

/**
 * 支持形状背景的文本控件
 */
public class SuperTextView extends DrawableTextView implements ShapeHost {
  /**
   * Null until initShape runs at the end of a constructor. Methods that can run earlier check for
   * null.
   */
  private ShapeHelper shapeHelper;

  public SuperTextView(Context context) {
    super(context);
    initShape(null);
  }

  public SuperTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initShape(attrs);
  }

  public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initShape(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initShape(attrs);
  }

  /**
   * Captures the current text color as the normal color before useShape, so unset state text
   * colors fall back to the color from the layout or style.
   */
  protected void initShape(AttributeSet attrs) {
    shapeHelper = new ShapeHelper(this, attrs);
    shapeHelper.setNormalTextColor(getCurrentTextColor());
    shapeHelper.useShape();
  }

  /**
   * A background set through these overrides is replaced the next time useShape runs.
   */
  @Override
  @Deprecated
  public void setBackground(Drawable background) {
    super.setBackground(background);
  }

  @Override
  @Deprecated
  public void setBackgroundResource(int resId) {
    super.setBackgroundResource(resId);
  }

  @Override
  @Deprecated
  public void setBackgroundDrawable(Drawable d) {
    super.setBackgroundDrawable(d);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Reserves one extra slot so CHECKED_STATE can be merged while locked with the disabled
    // style.
    int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    // A view locked with the disabled style is both not released and not enabled. Locking without
    // that style leaves the view enabled, so no checked state is added.
    if (!isReleased() && !isEnabled()) {
      mergeDrawableStates(drawableState, ShapeHelper.CHECKED_STATE);
    }
    return drawableState;
  }

  /**
   * Keeps the helper's normal color in step with the text color. The state color list is rebuilt
   * only by useShape.
   */
  @Override
  public void setTextColor(int color) {
    super.setTextColor(color);
    // Skips calls made before initShape has created the helper.
    if (shapeHelper != null) {
      shapeHelper.setNormalTextColor(getCurrentTextColor());
    }
  }

  @Override
  public void setTextColor(ColorStateList colors) {
    super.setTextColor(colors);
    if (shapeHelper != null) {
      shapeHelper.setNormalTextColor(getCurrentTextColor());
    }
  }

  /**
   * Each setter forwards to the helper and returns what the helper returns. Nothing is redrawn
   * until useShape runs.
   */
  public ShapeHost setSolid(@ColorInt int solidColor) {
    return shapeHelper.setSolid(solidColor);
  }

  public ShapeHost setStrokeColor(@ColorInt int strokeColor) {
    return shapeHelper.setStrokeColor(strokeColor);
  }

  public ShapeHost setSelectedTextColor(@ColorInt int selectedTextColor) {
    return shapeHelper.setSelectedTextColor(selectedTextColor);
  }

  public ShapeHost setSelectedSolid(@ColorInt int selectedSolid) {
    return shapeHelper.setSelectedSolid(selectedSolid);
  }

  public ShapeHost setSelectedStrokeColor(@ColorInt int selectedStrokeColor) {
    return shapeHelper.setSelectedStrokeColor(selectedStrokeColor);
  }

  public ShapeHost setPressedTextColor(@ColorInt int pressedTextColor) {
    return shapeHelper.setPressedTextColor(pressedTextColor);
  }

  public ShapeHost setPressedSolid(@ColorInt int pressedSolid) {
    return shapeHelper.setPressedSolid(pressedSolid);
  }

  public ShapeHost setPressedStrokeColor(@ColorInt int pressedStrokeColor) {
    return shapeHelper.setPressedStrokeColor(pressedStrokeColor);
  }

  public ShapeHost setStrokeWidth(@ColorInt int strokeWidth) {
    return shapeHelper.setStrokeWidth(strokeWidth);
  }

  public ShapeHost setLockedTextColor(@ColorInt int lockedTextColor) {
    return shapeHelper.setLockedTextColor(lockedTextColor);
  }

  public ShapeHost setLockedSolid(@ColorInt int lockedSolid) {
    return shapeHelper.setLockedSolid(lockedSolid);
  }

  public ShapeHost setLockedStrokeColor(@ColorInt int lockedStrokeColor) {
    return shapeHelper.setLockedStrokeColor(lockedStrokeColor);
  }

  @Override
  public void useShape() {
    // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT < 16) {
      setBackgroundDrawable(shapeHelper.createBackground());
    } else {
      setBackground(shapeHelper.createBackground());
    }
    // Calls the superclass method so that the override does not replace the normal text color with
    // a color taken from the state list.
    super.setTextColor(shapeHelper.createTextColors());
  }

  public ShapeHost setNormalTextColor(int normalTextColor) {
    return shapeHelper.setNormalTextColor(normalTextColor);
  }

  public void lock() {
    lock(true);
  }

  /**
   * The helper's lock returns early when the view is already locked, but the enabled reset below
   * still runs.
   */
  public void lock(boolean applyDisabledStyle) {
    shapeHelper.lock(this);

    if (!applyDisabledStyle) {
      // Left enabled, so the view keeps its normal look and only stops taking clicks.
      setEnabled(true);
    }
  }

  public void release() {
    shapeHelper.release(this);
  }

  /**
   * A view without a helper yet counts as released, so onCreateDrawableState and
   * setOnClickListener still work during construction.
   */
  public boolean isReleased() {
    return shapeHelper == null || shapeHelper.isReleased();
  }

  @Override
  public void setOnClickListener(final OnClickListener l) {
    super.setOnClickListener(l);

    // Setting a listener makes a View clickable, so a locked view is made unclickable and disabled
    // again. This also happens for a view locked with lock(false).
    if (!isReleased()) {
      setClickable(false);
      setEnabled(false);
    }
  }
}
