/*
 * Input field that briefly pulses its text size each time non-empty text is set. The size grows
 * from a baseline to 1.2 times over a short animation, then shrinks by 0.8333333 and finally snaps
 * back to the baseline. Both animations share a toggle and change the size only on every other
 * frame, and their durations are multiplied by a factor the caller sets. An optional watcher
 * rejects non-numeric edits by restoring the last accepted text and showing a toast. A helper can
 * switch the field to a digital typeface.
 */
package com.calrenor.hexin.android.component.hangqing;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZoomInAndOutEditText extends EditText {

    /**
     * 输入数据类型
     */
    public static final int DATA_TYPE_DIGTAL = 1;

    /**
     * 数字字体类型
     */
    public static final int TYPEFACE_HEXIN_DIGITAL = 0;

    /**
     * 是否在设置文本的时候产生动画效果 true；否则 false
     */
    private boolean runAnimator = true;
    /**
     * Both update listeners share this toggle and flip it every frame, so the size changes on
     * alternate frames only. It is reset to false only when a shrink finishes.
     */
    private boolean frameToggle = false;

    /**
     * 放大的动画
     */
    private ValueAnimator enlargeAnimator;

    /**
     * 缩小的动画
     */
    private ValueAnimator shrinkAnimator;

    /**
     * view 的原始字体大小
     */
    private float originalTextSize;

    /**
     * Multiplies both durations: at 1.0 the grow takes 50 ms and the shrink 150 ms; at 2.0 they
     * take 100 ms and 300 ms.
     */
    private double scaling = 1.0;

    public ZoomInAndOutEditText(Context context) {
        super(context);
    }

    public ZoomInAndOutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomInAndOutEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The baseline size is captured once, after inflation, or at the first pulse for views
        // created in code. Every pulse scales from it and
        // returns to it.
        originalTextSize = getTextSize();
    }

    /**
     * 设置字体
     *
     * @param fontMode 字体类型
     */
    public void setTypeface(int fontMode) {
        // Other modes are ignored.
        if (fontMode == TYPEFACE_HEXIN_DIGITAL) {
            try {
                Hexin hexin = MiddlewareProxy.getHexin();
                if (hexin != null) {
                    Typeface typeface = hexin.getTypeface();
                    // If the app instance has no typeface, the font is loaded from assets. If
                    // getHexin returns null, nothing changes. Any exception is printed and the
                    // typeface is left as it was.
                    if (typeface == null) {
                        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
                    }
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置输入监听器
     *
     * @param dataType 输入数据的类型
     */
    public void setInputDataType(int dataType) {
        // Each call adds one more watcher; other data types add none.
        if (dataType == DATA_TYPE_DIGTAL) {
            addTextChangedListener(new DigitsOnlyWatcher());
        }
    }

    /**
     * 设置是否有动画
     *
     * @param runAnimator true 有动画，否则没动画
     */
    public void setRunAnimator(boolean runAnimator) {
        this.runAnimator = runAnimator;
    }

    public void setScaling(double scaling) {
        this.scaling = scaling;
    }

    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (text != null && !TextUtils.isEmpty(text.toString()) && runAnimator) {
            if (originalTextSize == 0) {
                originalTextSize = getTextSize();
            }
            // The pulse is passed the baseline rather than the current size, so a pulse restarted
            // mid-animation still scales from the baseline.
            animateZoomIn(originalTextSize);
        }
    }

    /**
     * 放大动画
     *
     * @param currentFontSize 当前的字体大小
     */
    private void animateZoomIn(final float currentFontSize) {
        // Running animators are cancelled so that a new pulse does not compete with an earlier one
        // over the text size.
        if (enlargeAnimator != null && enlargeAnimator.isRunning()) {
            enlargeAnimator.cancel();
        }
        if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
            shrinkAnimator.cancel();
        }

        // Scale factors relative to the baseline: from 1.0 up to 1.2 times.
        enlargeAnimator = ValueAnimator.ofFloat(1.0f, 1.2f);
        enlargeAnimator.setDuration((long) (50 * scaling));
        enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (frameToggle) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue * currentFontSize);
                }
                frameToggle = !frameToggle;
            }
        });
        enlargeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets exactly 1.2 times the baseline, because the alternate-frame updates may
                // have skipped the final value; the shrink then starts from this size.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * 1.2f);
                animateZoomOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        enlargeAnimator.start();

    }


    /**
     * 缩小动画
     */
    private void animateZoomOut() {
        // 0.8333333 is about 1/1.2, so shrinking from 1.2 times the baseline returns to it: 30 px
        // grows to 36 px and shrinks back to about 30 px.
        shrinkAnimator = ValueAnimator.ofFloat(1, 0.8333333f);
        // Read when the shrink starts, which is the 1.2-times size set when the grow ended.
        final float currentTextSize = getTextSize();
        shrinkAnimator.setDuration((long) (150 * scaling));
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (frameToggle) {
                    float value = (float) animation.getAnimatedValue();
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, value * currentTextSize);
                }
                frameToggle = !frameToggle;
            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact baseline, and clearing the toggle makes the first frame of
                // the next pulse a skipped one.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize );
                frameToggle = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shrinkAnimator.start();
    }

    private class DigitsOnlyWatcher implements TextWatcher {

        /**
         * Holds the text to restore if an edit is rejected; it is refreshed before every change
         * and again after each accepted one.
         */
        private String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isNumeric(s.toString())) {
                if (s != null) {
                    lastText = s.toString();
                }
            } else {
                // Restoring the text runs this watcher again, and since the old text is accepted,
                // lastText ends up as that text and the cursor can be placed at its end.
                setText(lastText);
                if (!TextUtils.isEmpty(s.toString())) {
                    setSelection(lastText.length());
                }
                ToastUtils.show(getResources().getString(R.string.lj_content_illedge));
            }
        }

        private boolean isNumeric(String str) {
            // An empty field counts as valid, so the user can clear it.
            if (TextUtils.isEmpty(str)) {
                return true;
            }
            // One or more digits, an optional single dot, then optional digits: "12", "12." and
            // "12.5" pass, while ".5", "1.2.3" and "-3" fail.
            Pattern pattern = Pattern.compile("^\\d+\\.?\\d*$");
            Matcher isNum = pattern.matcher(str);
            if (isNum.find()) {
                return true;
            }
            return false;
        }
    }
}
