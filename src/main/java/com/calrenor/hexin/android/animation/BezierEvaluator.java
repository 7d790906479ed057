/*
 * Computes points on a cubic Bezier curve for a nineoldandroids animator: the two control points
 * are fixed at construction, and on each frame the animator supplies the fraction t, the start
 * point and the end point, which evaluate hands to interpolate.
 */
package com.calrenor.hexin.android.animation;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * @className: BezierEvaluator
 * @classDescription: 三阶贝塞尔曲线估值器
 */
public class BezierEvaluator implements TypeEvaluator<PointF>
{
    
    private PointF controlPoint1;
    
    private PointF controlPoint2;
    
    /**
     * Keeps the given PointF references, not copies, so later changes to those objects reshape the
     * curve.
     */
    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2)
    {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }
    
    /**
     * 贝塞尔公式B(t) = p0 * (1-t)^3 + 3 * p1 * t * (1 - t)^2 + 3 * p2 * t^2 * (1-t) + p3 * t^3, t∈(0,1)
     */
    @Override
    public PointF evaluate(float t, PointF start, PointF end)
    {
        return interpolate(t, start, end);
    }
    
    /**
     * 依据公式计算坐标点
     */
    public PointF interpolate(float t, PointF start, PointF end)
    {
        // Each axis is weighted (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3; at t = 0.5 this gives
        // 1/8, 3/8, 3/8 and 1/8, and t = 0 or 1 yields start or end exactly.
        float oneMinusT = 1.0f - t;
        PointF result = new PointF();
        result.x = oneMinusT * oneMinusT * oneMinusT * start.x + 3 * oneMinusT * oneMinusT * t * controlPoint1.x + 3 * oneMinusT * t
                * t * controlPoint2.x + t * t * t * end.x;
        result.y = oneMinusT * oneMinusT * oneMinusT * start.y + 3 * oneMinusT * oneMinusT * t * controlPoint1.y + 3 * oneMinusT * t
                * t * controlPoint2.y + t * t * t * end.y;
        return result;
    }
    
}
