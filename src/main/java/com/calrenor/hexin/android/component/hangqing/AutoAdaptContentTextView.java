/*
 * Text size is recomputed whenever the view's size or its text changes: it starts from the size
 * the view had at construction and shrinks it in 1 px steps until the text fits or the size is
 * halved.
 */
package com.calrenor.hexin.android.component.hangqing;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字控件: 文字比控件宽时缩小字号直到放得下 (最小为原字号的一半), 文字变短时恢复原字号。
 */
public class AutoAdaptContentTextView extends TextView {

    private float defaultTextSize;

    public AutoAdaptContentTextView(Context context) {
        super(context);
        init();
    }

    public AutoAdaptContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        // The default is read once, in pixels; later setTextSize calls made by adapt do not change
        // it.
        defaultTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adapt(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adapt(getWidth());
    }

    private void adapt(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // onTextChanged can run inside the TextView constructor, before init stores the default,
        // and the width is 0 before layout; both cases return here.
        if (available <= 0 || defaultTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        // Measuring with a copy leaves the paint that draws the view untouched.
        Paint paint = new Paint(getPaint());
        float size = defaultTextSize;
        paint.setTextSize(size);
        // Example: with a 30 px default, the size falls 1 px at a time while the text is too wide,
        // but never below 15 px, so very long text may still overflow.
        while (size > defaultTextSize / 2 && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // The size is set only when it changes, which avoids extra relayouts when the text already
        // fits.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
