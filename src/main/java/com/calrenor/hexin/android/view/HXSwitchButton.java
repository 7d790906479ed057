/*
 * Implements a two-state slide switch drawn from three bitmaps: an on background, an off
 * background and a thumb, each loaded through the bitmap cache from theme-resolved resource ids.
 * Layout scales the backgrounds to the view size and the thumb to the view height, then places the
 * thumb from the checked flag. Touch events move thumbX while dragging, and release decides the
 * new state from a tap or from where the finger was lifted, then notifies the listener. Theme
 * changes reload and rescale all three bitmaps, and clear recycles them, after which isReady keeps
 * drawing and touch handling off.
 */
package com.calrenor.hexin.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.middleware.cache.BitmapCacheManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.plat.android.styleable.Styleables;

/**
 * 自定义 左右滑动 开关
 *
 */
public class HXSwitchButton extends View implements View.OnTouchListener, ThemeChangeListener {
    // 底部开关背景
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    /**
     * The thumb is scaled to the view height but keeps its aspect ratio, while the two backgrounds
     * stretch to fill the whole view.
     */
    private Bitmap thumbBitmap;

    private boolean dragging = false; //bitmap 是否是拖动状态
    private float downX; // 按下时状态X 轴坐标
    /**
     * Besides placing the thumb during a drag, thumbX picks the background in onDraw: below half
     * the on-bitmap width the off background is drawn.
     */
    private float thumbX; // thumb X 轴坐标
    private boolean checked = false; // 是否被选中
    private OnChangedListener listener; // 监听器

    private int viewWidth;
    private int viewHeight;

    private String onText = "";//显示在开的背景上的文字
    private String offText = "";//显示在关的背景上的文字
    private int textColor = Color.BLACK; // 默认开关上的文字颜色
    private float textSize = 12; // 默认开关上的文字大小

    /**
     * Set only by clear and never reset, so a cleared switch stays inert even if its bitmaps are
     * loaded again later.
     */
    private boolean recycled = false;

    /**
     * -1 means no custom drawable was given, and the built-in switch drawables are used instead.
     */
    private int onResId = -1;
    private int offResId = -1;
    private int thumbResId = -1;

    /**
     * Passed along with the custom resource ids in init to pick a themed variant; stays -1 when
     * the attribute is absent.
     */
    private int themeIndex = -1;

    public HXSwitchButton(Context context) {
        super(context);
        init();
    }

    public HXSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries are read by position in the styleable array; getString gives null for a missing
        // text attribute, which onDraw checks before drawing text.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.LJ_HXSwitchButton);

        textSize = ta.getDimension(5, 12);
        textColor =  ta.getColor(4, Color.BLACK);

        onText = ta.getString(7);
        offText = ta.getString(6);

        checked = ta.getBoolean(3, false);

        onResId = ta.getResourceId(2, -1);
        offResId = ta.getResourceId(1, -1);
        thumbResId = ta.getResourceId(8, -1);

        themeIndex = ta.getInteger(0, -1);

        ta.recycle();

        init();
    }

    /**
     * Loads each bitmap from its custom id when one was given, otherwise from the default
     * drawable, both resolved through ThemeManager; scaling waits for onLayout, where the view
     * size is known. Also registers this view for theme changes and as its own touch listener.
     */
    public void init() {
        if(onResId == -1) {
            onBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_on_drawable));
        } else {
            onBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), onResId, themeIndex));
        }

        if(offResId == -1) {
            offBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_off_drawable));
        } else {
            offBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), offResId, themeIndex));
        }

        if(thumbResId == -1) {
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_thumb_drawable));
        } else {
            thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), thumbResId, themeIndex));
        }

        ThemeManager.addThemeChangeListener(this);
        setOnTouchListener(this);
    }

    /**
     * Recycles the current bitmaps first, so isReady is false until the reloads finish, then
     * rescales the new ones with the size stored by the last onLayout and requests a redraw.
     */
    public void initTheme() {
        if (this.onBitmap != null && !this.onBitmap.isRecycled()) {
            this.onBitmap.recycle();
        }
        if (this.offBitmap != null && !this.offBitmap.isRecycled()) {
            this.offBitmap.recycle();
        }
        if (this.thumbBitmap != null && !this.thumbBitmap.isRecycled()) {
            this.thumbBitmap.recycle();
        }
        if(onResId == -1) {
            this.onBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_on_drawable));
        } else {
            this.onBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), onResId));
        }

        if(offResId == -1) {
            offBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_off_drawable));
        } else {
            offBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), offResId));
        }

        if(thumbResId == -1) {
            this.thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), R.drawable.lj_switch_btn_thumb_drawable));
        } else {
            this.thumbBitmap = BitmapCacheManager.getInstance().getBitmap(getContext(), ThemeManager.getDrawableRes(getContext(), thumbResId));
        }

        this.onBitmap = scaleBitmap(this.onBitmap, viewWidth, viewHeight, false);
        this.offBitmap = scaleBitmap(this.offBitmap, viewWidth, viewHeight, false);
        this.thumbBitmap = scaleBitmap(this.thumbBitmap, viewWidth, viewHeight, true);

        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Skips scaling when any bitmap is missing or recycled, since scaleBitmap reads their
        // sizes.
        if (!isReady()) {
            return;
        }

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        onBitmap = scaleBitmap(onBitmap, viewWidth, viewHeight, false);
        offBitmap = scaleBitmap(offBitmap, viewWidth, viewHeight, false);
        thumbBitmap = scaleBitmap(thumbBitmap, viewWidth, viewHeight, true);
        // A layout pass during a drag must not snap the thumb back, so thumbX is reset from
        // checked only when not dragging; checked puts it at the full background width, past the
        // half-width test in onDraw.
        if (!dragging) {
            thumbX = checked ? onBitmap.getWidth() : 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again on every attach, pairing with the removal in onDetachedFromWindow so a
        // detached switch gets no theme callbacks.
        ThemeManager.removeThemeChangeListener(this);
        ThemeManager.addThemeChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Backgrounds get separate X and Y factors to fill width by height; the thumb uses the Y
     * factor on both axes. Example: a 100x50 thumb in a 200x30 view scales by 0.6 to 60x30. If
     * createBitmap throws, the unscaled bitmap is returned.
     */
    private Bitmap scaleBitmap(Bitmap bitmapToScale, int width, int height, boolean isThumbBitmap) {
        int originWidth = bitmapToScale.getWidth();
        int originHeight = bitmapToScale.getHeight();

        float scaleY = ((float) height) / originHeight;
        float scaleX = isThumbBitmap ? scaleY : ((float) width) / originWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaledBitmap = bitmapToScale;
        try {
            scaledBitmap = Bitmap.createBitmap(bitmapToScale, 0,0, originWidth, originHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        // 绘制底图
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        // Half the background width is the switch point: with a 120 px background, a thumbX below
        // 60 draws the off state.
        if (thumbX < onBitmap.getWidth() / 2) {

            canvas.drawBitmap(offBitmap, matrix, paint);

            //绘制关的背景上的值
            if (offText != null) {
                Paint p = new Paint();
                p.setTextAlign(Paint.Align.LEFT);
                p.setColor(textColor);
                p.setTextSize(textSize);

                float fontWidth = measureTextWidth(p, offText);
                // Centres the off text in the space right of the thumb: thumbWidth + (bgWidth -
                // thumbWidth - textWidth) / 2, e.g. 40 + (120 - 40 - 30) / 2 = 65.
                float htmlElementTextLeft = thumbBitmap.getWidth() + (onBitmap.getWidth() - thumbBitmap.getWidth() - fontWidth) / 2.0f;

                float fontHeight = getFontHeight(p);
                // The baseline centres the box from font top to descent on the background's
                // middle: half height plus half of (descent - top), minus descent.
                float htmlElementTextBaseLine = onBitmap.getHeight() / 2 + fontHeight / 2.0f - p.getFontMetrics().descent;

                canvas.drawText(offText, htmlElementTextLeft, htmlElementTextBaseLine, p);
            }
        } else {

            canvas.drawBitmap(onBitmap, matrix, paint);

            //绘制开的背景上的值
            if (onText != null) {
                Paint p = new Paint();
                p.setTextAlign(Paint.Align.LEFT);
                p.setColor(textColor);
                p.setTextSize(textSize);

                float fontWidth = measureTextWidth(p, onText);
                // Mirrors the off case, centring the on text in the space left of the thumb.
                float htmlElementTextLeft = (onBitmap.getWidth() - thumbBitmap.getWidth() - fontWidth) / 2.0f;

                float fontHeight = getFontHeight(p);
                float htmlElementTextBaseLine = onBitmap.getHeight() / 2  + fontHeight / 2.0f - p.getFontMetrics().descent;

                canvas.drawText(onText, htmlElementTextLeft, htmlElementTextBaseLine, p);
            }
        }
        // 计算滑块的位置
        float newX = 0.0f;
        // While dragging the thumb is centred on the finger; a finger past the right edge pins the
        // thumb centre to the background edge, and the clamp below pulls it fully inside.
        if (dragging) {
            if (thumbX >= onBitmap.getWidth()) {
                newX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
            } else {
                newX = thumbX - thumbBitmap.getWidth() / 2;
            }
        } else {
            if (checked) {
                newX = onBitmap.getWidth() - thumbBitmap.getWidth();
            } else {
                newX = 0;
            }
        }

        // Keeps the thumb within the background: for a 120 px background and a 40 px thumb, newX
        // stays in 0..80.
        if (newX < 0)
            newX = 0;
        else if (newX > onBitmap.getWidth() - thumbBitmap.getWidth()) {
            newX = onBitmap.getWidth() - thumbBitmap.getWidth();
        }

        canvas.drawBitmap(thumbBitmap, newX, 0, paint);
    }

    private float measureTextWidth(Paint paint, String str) {
        float w = paint.measureText(str);
        return w;
    }

    private float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.top;
    }

    /**
     * 监听
     */
    public interface OnChangedListener {
        public abstract void onCheckedChanged(HXSwitchButton sb,
                                              boolean isChecked);
    }

    /**
     * Returning true when not ready still consumes the gesture. A down outside the off
     * background's bounds returns false without starting a drag, so the event goes on to the
     * view's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isReady()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > offBitmap.getWidth() || event.getY() > offBitmap.getHeight()) {
                    return false;
                }
                // Down starts a drag with the thumb under the finger; downX is kept to tell a tap
                // from a slide on release.
                dragging = true;
                downX = event.getX();
                thumbX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                thumbX = event.getX();
                break;
            // Cancel ends the drag and keeps the current state.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                thumbX = checked ? onBitmap.getWidth() : 0;
                break;
            case MotionEvent.ACTION_UP:
                handleRelease(event);
                break;
            default:
                break;
        }
        // 重画控件
        invalidate();
        //如果控件可以点击就要返回true
        return true;
    }

    /**
     * A move of at most 1 px between down and up counts as a tap and toggles; otherwise the lift
     * position decides, e.g. on a 120 px background an up at 70 checks and one at 50 unchecks. The
     * listener is called on every release, even when the state is unchanged.
     */
    private void handleRelease(MotionEvent event) {
        dragging = false;
        if (Math.abs(event.getX() - downX) <= 1.0) {
            // 点击事件处理逻辑
            checked = !checked;
            if (checked) {
                thumbX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2.0f;
            } else {
                thumbX = 0;
            }
        } else {
            // getWidth() / 2 is integer division, so an odd width of 121 gives a threshold of 60.
            if(event.getX() >= (onBitmap.getWidth() / 2)) {
                checked = true;
                thumbX =onBitmap.getWidth() - thumbBitmap.getWidth() / 2.0f;// 滑块在开的状态
            } else {
                checked = false;
                thumbX = 0;
            }
        }
        if (listener != null) {
            listener.onCheckedChanged(HXSwitchButton.this, checked);
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets thumbX to the off background width so onDraw shows the on background; with no offBitmap
     * the thumb goes to 0, yet checked is still set. The listener is notified even when the value
     * does not change.
     */
    public void setChecked(boolean checked) {
        if (checked && offBitmap != null) {
            thumbX = offBitmap.getWidth();
        } else {
            thumbX = 0;
        }
        this.checked = checked;
        if (listener != null) {
            listener.onCheckedChanged(HXSwitchButton.this, this.checked);
        }
        // 重画控件
        invalidate();
    }

    /**
     * Guards onDraw, onLayout and onTouch, which all read bitmap sizes; any null or recycled
     * bitmap, or an earlier clear, makes the switch inert.
     */
    private boolean isReady() {
        if (recycled) {
            return false;
        }
        if (this.onBitmap == null || this.onBitmap.isRecycled()) {
            return false;
        }
        if (this.offBitmap == null || this.offBitmap.isRecycled()) {
            return false;
        }
        if (this.thumbBitmap == null || this.thumbBitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * Recycles and drops all three bitmaps and sets the recycled flag. The theme listener stays
     * registered, so a later theme change reloads bitmaps through initTheme, but the flag keeps
     * isReady false.
     */
    public void clear() {
        recycled = true;
        if (this.onBitmap != null) {
            this.onBitmap.recycle();
            this.onBitmap = null;
        }
        if (this.offBitmap != null) {
            this.offBitmap.recycle();
            this.offBitmap = null;
        }
        if (this.thumbBitmap != null) {
            this.thumbBitmap.recycle();
            this.thumbBitmap = null;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    @Override
    public void notifyThemeChanged() {
        initTheme();
    }
}
