/*
 * Draws the image view's drawable clipped to a rounded rectangle, with one radius for all corners
 * or a separate radius per corner, read from styled attributes. onDraw renders the drawable into
 * an offscreen bitmap of the view size, then paints a rounded-rectangle mask over it in DST_IN
 * mode so only pixels under the mask remain. The result and the mask are both held by weak
 * references and are rebuilt when collected, when the size changes, or when the drawable instance
 * changes.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrenor.hexin.plat.android.styleable.Styleables;

import java.lang.ref.WeakReference;

/**
 * 圆角 ImageView，可统一设置圆角半径，也可分别设置四个角的半径
 */
public class HalfRoundRectImageView extends ImageView {
    private int cornerRadius;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    private int width;
    private int height;
    private RectF bounds;

    private PorterDuffXfermode xfermode;
    private WeakReference<Bitmap> outBitmapRef;
    private WeakReference<Bitmap> maskBitmapRef;
    private Drawable outDrawable;
    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects,
     * clockwise from top-left.
     */
    private float[] cornerRadii;

    private Paint paint;

    public HalfRoundRectImageView(Context context) {
        super(context);

        // DST_IN keeps destination pixels only where the source mask is opaque, scaled by its
        // alpha, which clips the image to the mask shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        readAttributes(context, null);
        initPaint();
    }

    public HalfRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        readAttributes(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // Built after readAttributes so the per-corner radii are already set; with no attributes
        // they are all 0.
        initCornerRadii();
    }

    private void initCornerRadii() {
        // order: topleft  topright  bottomright  bottomleft
        cornerRadii = new float[8];
        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;
    }

    /**
     * Without attrs every radius stays 0, which gives a mask with square corners.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.LJ_HalfRoundRectImageView);
        cornerRadius = ta.getDimensionPixelSize(2, 0);
        topLeftRadius = ta.getDimensionPixelSize(3, 0);
        topRightRadius = ta.getDimensionPixelSize(4, 0);
        bottomRightRadius = ta.getDimensionPixelSize(1, 0);
        bottomLeftRadius = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        bounds = new RectF(0, 0, width, height);
        // Dropping both references makes the next draw rebuild the result and the mask at the new
        // size.
        outBitmapRef = null;
        maskBitmapRef = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap outBitmap = outBitmapRef == null ? null : outBitmapRef.get();

        // The cached result is reused only if it is still reachable, not recycled, and made from
        // the current drawable instance; a drawable whose content changes in place keeps the old
        // bitmap.
        if (outBitmap == null || outBitmap.isRecycled() || outDrawable != getDrawable()) {
            outBitmap = getOutBitmap();
        }
        if (outBitmap != null) {
            paint.reset();
            paint.setAntiAlias(true);
            canvas.drawBitmap(outBitmap, 0, 0, paint);
        }
    }

    /**
     * @return 返回 圆角显示图片
     */
    private Bitmap getOutBitmap() {
        Drawable drawable = getDrawable();
        Bitmap outBitmap = null;
        outDrawable = drawable;
        outBitmapRef = null;

        if (drawable != null) {
            // The drawable is stretched to the full view size; since super.onDraw is not called,
            // the image view's own matrix is not applied.
            drawable.setBounds(0, 0, width, height);
            outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outBitmapRef = new WeakReference<Bitmap>(outBitmap);

            Canvas canvas = new Canvas(outBitmap);
            drawable.draw(canvas);

            Bitmap maskBitmap = (maskBitmapRef == null || maskBitmapRef.get() == null) ? createMaskBitmap() : maskBitmapRef.get();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
        }
        return outBitmap;
    }

    /**
     * @return 根据宽高生产圆角bitmap
     */
    private Bitmap createMaskBitmap() {
        Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskBitmapRef = new WeakReference<Bitmap>(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        Canvas canvas = new Canvas(maskBitmap);
        // A nonzero uniform radius overrides all per-corner radii; the four corner values are used
        // only when it is 0.
        if (cornerRadius != 0) {
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        return maskBitmap;
    }
}
