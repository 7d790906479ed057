/*
 * Builds state-dependent backgrounds and text colors for views that implement this interface. A
 * view creates a ShapeHelper from its attributes, and the helper reads the corner, stroke and
 * per-state colors. The view's useShape then asks the helper for a StateListDrawable of rounded
 * GradientDrawables and a matching ColorStateList, and applies both. The value 1 marks a color as
 * unset: an unset state fill drops that layer, and an unset state text or stroke color falls back
 * to the normal one. Setters only store values, so useShape must run again before a change shows.
 */
package com.calrenor.common.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.calrenor.hexin.plat.android.LibResources;

/**
 * 支持圆角或者方角的ui接口
 */

public interface ShapeHost {

  /**
   * Implementers build their background and text colors from the helper's current values and apply
   * them to the view.
   */
  void useShape();

  /**
   * The helper uses this context to read styled attributes.
   */
  Context getContext();

  /**
   * Holds the shape settings for one host and implements ShapeHost by forwarding both calls to
   * that host.
   */
  class ShapeHelper implements ShapeHost {
    /**
     * EMPTY_STATE matches every state and serves as the last, fallback row. CHECKED_STATE is the
     * state that selects the locked layer and text color.
     */
    public static final int[] EMPTY_STATE = new int[0];
    public static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};

    private ShapeHost host;
    /** 圆角的半径 */
    private float cornerRadius;
    /** 除了选中态的底色 */
    private int solidColor;
    /** 除了选中态的边线色 */
    private int strokeColor;
    /** 选中态的文本色 */
    private int selectedTextColor;
    /** 选中态的背景色 */
    private int selectedSolid;
    /** 选中态的边线色 */
    private int selectedStrokeColor;
    /** 按压态的文本色 */
    private int pressedTextColor;
    /** 按压态的背景色 */
    private int pressedSolid;
    /** 按压态的边线色 */
    private int pressedStrokeColor;
    /** 边线 宽度 */
    private int strokeWidth;
    /** 左上 */
    private boolean topLeftRounded;
    /** 右上 */
    private boolean topRightRounded;
    /** 右下 */
    private boolean bottomRightRounded;
    /** 左下 */
    private boolean bottomLeftRounded;
    /** 锁定态文本色 */
    private int lockedTextColor;
    /** 锁定态的背景色 */
    private int lockedSolid;
    /** 锁定态的边线色 */
    private int lockedStrokeColor;
    /** 正常状态的文本色 */
    private int normalTextColor;
    /** 是否启用 */
    private boolean enabled = true;

    /**
     * Eight values, an x and a y radius per corner, starting at top-left and going clockwise. The
     * same array is rewritten on each createShape call that rounds only some corners.
     */
    private float[] cornerRadii = new float[8];
    /**
     * Rows of state sets for the text color list, ordered checked, pressed, selected, empty.
     * colorArray holds the color for each row at the same index.
     */
    private int[][] stateColors;
    private int[] colorArray;

    public ShapeHelper(ShapeHost host, AttributeSet attrs) {
      this.host = host;
      stateColors = new int[][]{
          CHECKED_STATE,
          new int[]{android.R.attr.state_pressed},
          new int[]{android.R.attr.state_selected},
          EMPTY_STATE
      };
      colorArray = new int[stateColors.length];
      readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
      // With no attributes, the solid color stays 0, the other colors are unset and no shape
      // state is read.
      if (null == attrs) {
        // Because 1 means unset, every state layer except the default is skipped, and every state
        // text color uses the normal color.
        strokeColor = 1;
        pressedTextColor = 1;
        pressedSolid = 1;
        pressedStrokeColor = 1;
        selectedSolid = 1;
        selectedStrokeColor = 1;
        selectedTextColor = 1;
        lockedSolid = 1;
        lockedStrokeColor = 1;
        lockedTextColor = 1;
        return;
      }
      // The indices below are positions in that styleable array. Corners default to rounded, sizes
      // to 0 and the base fill to 0, and every other color defaults to the unset 1.
      TypedArray a = host.getContext().obtainStyledAttributes(attrs,
          LibResources.ShapeAttrs.LJ_ShapeHelp);
      cornerRadius = a.getDimension(0, 0);
      topLeftRounded = a.getBoolean(2, true);
      topRightRounded = a.getBoolean(10, true);
      bottomRightRounded = a.getBoolean(1, true);
      bottomLeftRounded = a.getBoolean(9, true);
      strokeWidth = a.getDimensionPixelSize(16, 0);
      solidColor = a.getColor(14, 0);
      strokeColor = a.getColor(15, 1);

      pressedTextColor = a.getColor(8, 1);
      pressedSolid = a.getColor(6, 1);
      pressedStrokeColor = a.getColor(7, 1);

      selectedSolid = a.getColor(11, 1);
      selectedStrokeColor = a.getColor(12, 1);
      selectedTextColor = a.getColor(13, 1);

      lockedSolid = a.getColor(3, 1);
      lockedStrokeColor = a.getColor(4, 1);
      lockedTextColor = a.getColor(5, 1);
      // The TypedArray must not be read after it is recycled.
      a.recycle();
    }

    /**
     * Returns null when the fill is unset, so the caller drops that state. The stroke uses the
     * state color, else the base stroke color, and is skipped when the width is 0 or both colors
     * are unset.
     */
    private GradientDrawable createShape(int shapeColor, int strokeStateColor) {
      if (shapeColor == 1) {
        return null;
      }
      GradientDrawable drawable = new RoundedGradientDrawable();
      drawable.setShape(GradientDrawable.RECTANGLE);
      // When all four corners are rounded, a single radius is used, and RoundedGradientDrawable
      // does not clamp it at draw time.
      if (topLeftRounded && topRightRounded && bottomRightRounded && bottomLeftRounded) {
        drawable.setCornerRadius(cornerRadius);
      } else {
        // Clears every slot, then fills only the rounded corners. For a radius of 8 with only the
        // two top corners rounded, the array becomes 8,8,8,8,0,0,0,0.
        cornerRadii[0] = 0;
        cornerRadii[1] = 0;
        cornerRadii[2] = 0;
        cornerRadii[3] = 0;
        cornerRadii[4] = 0;
        cornerRadii[5] = 0;
        cornerRadii[6] = 0;
        cornerRadii[7] = 0;
        if (topLeftRounded) {
          cornerRadii[0] = cornerRadius;
          cornerRadii[1] = cornerRadius;
        }
        if (topRightRounded) {
          cornerRadii[2] = cornerRadius;
          cornerRadii[3] = cornerRadius;
        }
        if (bottomRightRounded) {
          cornerRadii[4] = cornerRadius;
          cornerRadii[5] = cornerRadius;
        }
        if (bottomLeftRounded) {
          cornerRadii[6] = cornerRadius;
          cornerRadii[7] = cornerRadius;
        }
        drawable.setCornerRadii(cornerRadii);
      }
      if (strokeWidth != 0) {
        if (strokeStateColor != 1) {
          drawable.setStroke(strokeWidth, strokeStateColor);
        } else if (strokeColor != 1) {
          drawable.setStroke(strokeWidth, strokeColor);
        }
      }
      drawable.setColor(shapeColor);
      return drawable;
    }

    /**
     * StateListDrawable uses the first layer whose states match. The add order therefore makes
     * pressed win over selected, selected over locked, and locked over the default.
     */
    public StateListDrawable createBackground() {
      StateListDrawable background = new StateListDrawable();
      addStateLayer(background, pressedSolid, pressedStrokeColor, android.R.attr.state_pressed);
      addStateLayer(background, selectedSolid, selectedStrokeColor, android.R.attr.state_selected);
      addStateLayer(background, lockedSolid, lockedStrokeColor, CHECKED_STATE);
      // Passing no state attributes gives an empty set that matches any state, so this default
      // layer must be added last.
      addStateLayer(background, solidColor, strokeColor);
      return background;
    }

    private void addStateLayer(StateListDrawable background, int solidColor, int strokeColor,
        int... attrs) {
      GradientDrawable layer = createShape(solidColor, strokeColor);
      if (layer != null) {
        background.addState(attrs, layer);
      }
    }

    @Override
    public void useShape() {
      host.useShape();
    }

    @Override
    public Context getContext() {
      return host.getContext();
    }

    /**
     * Rows follow stateColors: locked (checked), pressed, selected, then normal. For example, with
     * pressedTextColor unset and a black normal color, the pressed row is black, so pressing
     * leaves the text color unchanged.
     */
    public ColorStateList createTextColors() {
      // 锁定态的文本色
      if (lockedTextColor == 1) {
        colorArray[0] = normalTextColor;
      } else {
        colorArray[0] = lockedTextColor;
      }

      // 按压态的文本色
      if (pressedTextColor == 1) {
        colorArray[1] = normalTextColor;
      } else {
        colorArray[1] = pressedTextColor;
      }

      // 选中的文本色
      if (selectedTextColor == 1) {
        colorArray[2] = normalTextColor;
      } else {
        colorArray[2] = selectedTextColor;
      }

      colorArray[3] = normalTextColor;
      ColorStateList stateList = new ColorStateList(stateColors, colorArray);
      return stateList;
    }

    /**
     * Each setter only stores its value and returns the host for chaining. Call useShape to
     * rebuild the drawables.
     */
    public ShapeHost setSolid(@ColorInt int solidColor) {
      this.solidColor = solidColor;
      return host;
    }

    public ShapeHost setStrokeColor(@ColorInt int strokeColor) {
      this.strokeColor = strokeColor;
      return host;
    }

    public ShapeHost setSelectedTextColor(@ColorInt int selectedTextColor) {
      this.selectedTextColor = selectedTextColor;
      return host;
    }

    public ShapeHost setSelectedSolid(@ColorInt int selectedSolid) {
      this.selectedSolid = selectedSolid;
      return host;
    }

    public ShapeHost setSelectedStrokeColor(@ColorInt int selectedStrokeColor) {
      this.selectedStrokeColor = selectedStrokeColor;
      return host;
    }

    public ShapeHost setPressedTextColor(@ColorInt int pressedTextColor) {
      this.pressedTextColor = pressedTextColor;
      return host;
    }

    public ShapeHost setPressedSolid(@ColorInt int pressedSolid) {
      this.pressedSolid = pressedSolid;
      return host;
    }

    public ShapeHost setPressedStrokeColor(@ColorInt int pressedStrokeColor) {
      this.pressedStrokeColor = pressedStrokeColor;
      return host;
    }

    public ShapeHost setStrokeWidth(@ColorInt int strokeWidth) {
      this.strokeWidth = strokeWidth;
      return host;
    }

    public ShapeHost setLockedTextColor(@ColorInt int lockedTextColor) {
      this.lockedTextColor = lockedTextColor;
      return host;
    }

    public ShapeHost setLockedSolid(@ColorInt int lockedSolid) {
      this.lockedSolid = lockedSolid;
      return host;
    }

    public ShapeHost setLockedStrokeColor(@ColorInt int lockedStrokeColor) {
      this.lockedStrokeColor = lockedStrokeColor;
      return host;
    }

    /**
     * SuperTextView also updates this whenever its text color is set, so unset state text colors
     * follow the current text color.
     */
    public ShapeHost setNormalTextColor(int normalTextColor) {
      this.normalTextColor = normalTextColor;
      return host;
    }

    /**
     * Does nothing when already locked. Disabling the view and refreshing its drawable state lets
     * the host's onCreateDrawableState add the checked state that picks the locked layer and text
     * color.
     */
    public void lock(View host) {
      if (!enabled) {
        return;
      }
      enabled = false;
      host.setClickable(false);
      host.setEnabled(false);
      host.refreshDrawableState();
    }

    /**
     * Does nothing when already released. Restores clicks and the enabled state, then refreshes so
     * the locked look is removed.
     */
    public void release(View host) {
      if (enabled) {
        return;
      }
      enabled = true;
      host.setClickable(true);
      host.setEnabled(true);
      host.refreshDrawableState();
    }

    public boolean isReleased() {
      return enabled;
    }
  }

  /**
   * A GradientDrawable that remembers its per-corner radii and shrinks them at draw time to fit
   * the current bounds.
   */
  class RoundedGradientDrawable extends GradientDrawable {

    /**
     * Null when a single radius was set through setCornerRadius.
     */
    private float[] cornerRadii;

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
      super.setBounds(left, top, right, bottom);
    }

    /**
     * Each radius is capped at half the shorter side. With bounds of 100 by 40 and a radius of 30,
     * every corner is drawn at 20.
     */
    @Override
    public void draw(Canvas canvas) {
      if (cornerRadii != null) {
        Rect bounds = getBounds();
        int length = cornerRadii.length;
        float[] clamped = new float[length];
        for (int i = 0; i < length; i++) {
          // Writes into a separate array, so the stored radii stay as configured.
          clamped[i] = Math.min(cornerRadii[i], Math.min(bounds.width(), bounds.height()) * 0.5f);
        }
        super.setCornerRadii(clamped);
      }
      super.draw(canvas);
    }

    @Override
    public void setCornerRadii(@Nullable float[] radii) {
      // Keeps the caller's array by reference, so later writes to it, such as those from
      // createShape, are seen at the next draw.
      cornerRadii = radii;
      super.setCornerRadii(cornerRadii);
    }

    @Override
    public void setCornerRadius(float radius) {
      // Clears the stored radii so that draw stops clamping and uses the uniform radius as given.
      cornerRadii = null;
      super.setCornerRadius(radius);
    }
  }
}
