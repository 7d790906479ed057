/*
 * Draws the suggestion words left to right in one row and maps a tap back to the index of the word
 * under it. setSuggestions copies the list and requests a new layout and redraw. onDraw measures
 * each word, pads it on both sides and records its right edge in wordRights. onTouchEvent uses
 * those edges on ACTION_UP to find the tapped index. wordRights is only filled by onDraw, so after
 * clear a tap picks nothing until the next draw.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘上方的候选词条: 横向排列候选词, 点击某个词交给 SoftKeyboard.pickCandidate
 */
public class CandidateView extends View {

    private static final int PADDING_DP = 10;

    private SoftKeyboard service;
    /**
     * Holds a copy of the caller's list, so later changes to that list do not show until
     * setSuggestions is called again.
     */
    private final List<String> suggestions = new ArrayList<String>();
    /** 每个候选词的右边界 (px), 与 suggestions 一一对应 */
    private final List<Integer> wordRights = new ArrayList<Integer>();
    /**
     * Only decides whether the word at index 0 is drawn bold.
     */
    private boolean typedWordValid;
    private final Paint paint;
    private final int padding;

    public CandidateView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
    }

    public void setService(SoftKeyboard service) {
        this.service = service;
    }

    public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        this.typedWordValid = typedWordValid;
        requestLayout();
        invalidate();
    }

    /**
     * Both lists are emptied, so a tap before the next draw finds no word.
     */
    public void clear() {
        suggestions.clear();
        wordRights.clear();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One line of text plus padding above and below. For example, ascent -20, descent 5 and
        // padding 10 give 45 px.
        int height = (int) (fm.descent - fm.ascent) + padding * 2;
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wordRights.clear();
        int textColor = ThemeManager.getColor(getContext(), R.color.lj_key_label_textcolor);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text box vertically. With height 60, ascent -20 and descent 5: (60 - 25) / 2
        // + 20 = 37.5 for the baseline.
        float baseline = (getHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        int x = 0;
        for (int i = 0; i < suggestions.size(); i++) {
            String word = suggestions.get(i);
            // 第一个为正在输入的词, 有效时加粗显示
            paint.setFakeBoldText(i == 0 && typedWordValid);
            paint.setColor(textColor);
            // Each word's slot is its text width plus padding on both sides. For example, a 40 px
            // word with 10 px padding takes 60 px, and the next word starts at x = 60.
            int width = (int) paint.measureText(word) + padding * 2;
            canvas.drawText(word, x + padding, baseline, paint);
            x += width;
            wordRights.add(x);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift picks a word. Returning true for every event keeps the whole gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP && service != null) {
            int x = (int) event.getX();
            for (int i = 0; i < wordRights.size(); i++) {
                // Picks the first word whose right edge lies past the touch. With edges 60 and
                // 130, x = 70 picks index 1. A touch beyond the last edge picks nothing.
                if (x < wordRights.get(i)) {
                    service.pickCandidate(i);
                    break;
                }
            }
        }
        return true;
    }
}
