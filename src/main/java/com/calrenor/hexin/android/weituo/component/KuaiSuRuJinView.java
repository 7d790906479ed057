/*
 * Shows a themed prompt strip with a message, an action button and a close control, and flies it
 * into view with an animation. After inflation the three child views are looked up and coloured
 * from the current theme; `show` must come after the view is attached to a `HexinBaseLayout`
 * parent, since it returns early without one. Each `show` re-themes the strip, rebinds both click
 * handlers to the given action, and grows and fades it in from the title-bar icon to the page
 * content's corner. Both handlers record a statistic and hide the strip, and the action button
 * then sends the action string through the middleware.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.statistics.StatisticsHelper;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.HexinBaseLayout;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class KuaiSuRuJinView extends RelativeLayout {

    public KuaiSuRuJinView(Context context) {
        super(context);
    }

    public KuaiSuRuJinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView messageView;
    private Button actionButton;
    private View closeView;

    /**
     * Runs the lookups before theming, because `applyTheme` uses the `messageView` and
     * `actionButton` fields that `initViews` fills.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.msgTextView);
        actionButton = (Button) findViewById(R.id.kuaiSuRuJinBtn);
        closeView = findViewById(R.id.closeView);
    }

    private void applyTheme() {
        setBackgroundColor(
            ThemeManager.getColor(getContext(), R.color.lj_color_ffffff_3d3d42));
        messageView.setTextColor(
            ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
        actionButton.setBackgroundResource(
            ThemeManager.getDrawableRes(getContext(), R.drawable.lj_shape_bg_kuaisurujin));
        actionButton.setTextColor(
            ThemeManager.getColor(getContext(), R.color.lj_textcolor_yellow_b28550_ffae00));
    }

    /**
     * The listeners are created anew on each call, so a later call replaces the action captured by
     * an earlier one.
     */
    public void show(CharSequence text, final String action) {

        // The cast throws if the strip sits in any other parent type; the parent is needed later
        // to find the `page_content` target.
        final HexinBaseLayout parent = (HexinBaseLayout) getParent();
        if (parent == null) {
            return;
        }

        // Theme is applied again here so colours follow any theme switch since inflation.
        applyTheme();
        setVisibility(View.VISIBLE);

        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                trackCloseClick();
                setVisibility(View.GONE);
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                trackActionClick();
                setVisibility(View.GONE);
                dispatchAction(action);
            }
        });

        messageView.setText(text);

        // 动画
        LinearLayout containerView =
                (LinearLayout) MiddlewareProxy.getUiManager().getActivity().
                    findViewById(R.id.title_bar_right_container);

        View startView = containerView.findViewById(R.id.rl_rightImageView);
        int[] location = new int[2];
        startView.getLocationOnScreen(location);

        // Starts at the centre of the title-bar icon, using integer halving: an icon at screen x
        // 600 and 90 px wide gives startX = 600 + 45 = 645. The y value uses only half the height
        // (45 for a 90 px icon), not the icon's screen y.
        final float startX = location[0] + startView.getWidth() / 2;
        final float startY = 0 + startView.getHeight() / 2;
        // The end point is the `page_content` view's left and top within its own parent, so the
        // strip lands at that view's upper-left corner.
        final float endX = parent.findViewById(R.id.page_content).getLeft();
        final float endY = parent.findViewById(R.id.page_content).getTop();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0, 1);
        ObjectAnimator altphaXAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);

        ValueAnimator tranformAnimator = new ValueAnimator();
        tranformAnimator.setObjectValues(new PointF(startX, startY), new PointF(endX, endY));

        // Interpolates linearly from the captured start and end coordinates and ignores the passed
        // values, which hold the same two points. At fraction 0.5, with startX 645 and endX 0, x
        // is 322.5.
        tranformAnimator.setEvaluator(new TypeEvaluator<Object>() {

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                PointF point = new PointF();
                point.x = startX + ((endX - startX) * fraction);
                point.y = startY + ((endY - startY) * fraction);
                return point;
            }
        });

        // Moves the strip through `ViewHelper` on each frame, so its position follows the
        // evaluated point while the scale and alpha animators run alongside it.
        tranformAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                ViewHelper.setX(KuaiSuRuJinView.this, point.x);
                ViewHelper.setY(KuaiSuRuJinView.this, point.y);
            }
        });

        // All four animators share the 1500 ms duration and the accelerate-decelerate curve set on
        // the set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, tranformAnimator, altphaXAnimator);
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The animation cache is turned off while the strip is moving and turned back on
                // when the animation ends normally.
                setAnimationCacheEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimationCacheEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void trackActionClick() {
        PageStatistics.report("ksrujin", new StatisticsParam("11621"), true);
    }

    private void trackCloseClick() {
        StatisticsHelper.recordEvent("ksguanbi", true);
    }

    /**
     * Consumes every touch, so taps on the strip's empty area do not reach the views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Wraps the action string in a `RuntimeParam` payload on a fixed request and hands it to the
     * middleware to execute. It is protected, so a subclass can replace what the action button
     * triggers.
     */
    protected void dispatchAction(String action) {
        PageRequest request = new EventActionWithParam(1, 11620, 11621);
        request.setPayload(new RuntimeParam(0, action));
        MiddlewareProxy.executorAction(request);
    }
}
