/*
 * A title bar button whose text lives in a TextView found lazily: the first TextView child of
 * titlebar_left_layout, or of this view when that id is absent, or a new one added when there is
 * none. setText and getText both go through that lookup. dispatchDraw draws short divider lines at
 * the left and right edges, after the children, as the bit flags select.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;

/**
 * 标题栏左/右侧的文字按钮 (lj_view_title_left 的根): 文字放在可点击区 titlebar_left_layout 里,
 * 可在两侧画分隔线
 */
public class TitleBarTextView extends LinearLayout {
    /** setSplitLine 的位: 左侧分隔线 */
    public static final int SPLIT_LINE_LEFT = 1;
    /** setSplitLine 的位: 右侧分隔线 */
    public static final int SPLIT_LINE_RIGHT = 2;

    private TextView textView;
    /**
     * Bit mask of SPLIT_LINE_LEFT and SPLIT_LINE_RIGHT; 3 draws both lines and 0 draws none.
     */
    private int splitLine;
    /**
     * Created on the first draw that needs a line; the divider color is read only at that point.
     */
    private Paint linePaint;

    public TitleBarTextView(Context context) {
        super(context);
    }

    public TitleBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looking the text up right after inflation finds the TextView from the layout before any
        // setText call could add a new one.
        getTextView();
    }

    /** 可点击区内的第一个 TextView; 布局里没有时建一个 */
    private TextView getTextView() {
        if (textView != null) {
            return textView;
        }
        View area = findViewById(R.id.titlebar_left_layout);
        ViewGroup parent = area instanceof ViewGroup ? (ViewGroup) area : this;
        // Only direct children are searched, so a TextView nested deeper is not found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TextView) {
                textView = (TextView) parent.getChildAt(i);
                return textView;
            }
        }
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_titlebar_textcolor));
        parent.addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setText(CharSequence text) {
        getTextView().setText(text);
    }

    public CharSequence getText() {
        return getTextView().getText();
    }

    /** flags: SPLIT_LINE_LEFT / SPLIT_LINE_RIGHT, 0 不画 */
    public void setSplitLine(int flags) {
        splitLine = flags;
        // invalidate makes the next draw pick up the new flags.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the lines on top of the children.
        super.dispatchDraw(canvas);
        if (splitLine == 0) {
            return;
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(ThemeManager.getColor(getContext(), R.color.lj_dividerlinecolor));
            linePaint.setStrokeWidth(1);
        }
        // 分隔线占中间一半高度
        float top = getHeight() / 4f;
        float bottom = getHeight() - top;
        if ((splitLine & SPLIT_LINE_LEFT) != 0) {
            // The 0.5 offset centres the 1 px stroke on the first pixel column, so it covers one
            // full column and is not split across two.
            canvas.drawLine(0.5f, top, 0.5f, bottom, linePaint);
        }
        if ((splitLine & SPLIT_LINE_RIGHT) != 0) {
            canvas.drawLine(getWidth() - 0.5f, top, getWidth() - 0.5f, bottom, linePaint);
        }
    }
}
