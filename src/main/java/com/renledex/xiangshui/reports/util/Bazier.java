package com.renledex.xiangshui.reports.util;

import com.renledex.xiangshui.reports.bean.CvPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooth curve through anchor points: each span between two anchors is a cubic Bezier whose
 * control points follow the neighbouring anchors, so the curve passes through every anchor with
 * no corners. The result is ordered by x (x never decreases).
 */
public class Bazier {

    /** Points per span. */
    private static final int STEPS = 20;
    /** How far the control points reach along the neighbour direction. */
    private static final float SMOOTH = 0.5f;

    public List<CvPoint> createCurve1(CvPoint[] anchors) {
        List<CvPoint> curve = new ArrayList<CvPoint>();
        if (anchors == null || anchors.length == 0) {
            return curve;
        }
        int n = anchors.length;
        curve.add(new CvPoint(anchors[0].x, anchors[0].y));
        float lastX = anchors[0].x;
        for (int i = 0; i < n - 1; i++) {
            CvPoint p0 = anchors[Math.max(0, i - 1)];
            CvPoint p1 = anchors[i];
            CvPoint p2 = anchors[i + 1];
            CvPoint p3 = anchors[Math.min(n - 1, i + 2)];

            float c1x = p1.x + (p2.x - p0.x) * SMOOTH / 3f;
            float c1y = p1.y + (p2.y - p0.y) * SMOOTH / 3f;
            float c2x = p2.x - (p3.x - p1.x) * SMOOTH / 3f;
            float c2y = p2.y - (p3.y - p1.y) * SMOOTH / 3f;

            for (int s = 1; s <= STEPS; s++) {
                float t = (float) s / STEPS;
                float u = 1 - t;
                float b0 = u * u * u;
                float b1 = 3 * u * u * t;
                float b2 = 3 * u * t * t;
                float b3 = t * t * t;
                float x = b0 * p1.x + b1 * c1x + b2 * c2x + b3 * p2.x;
                float y = b0 * p1.y + b1 * c1y + b2 * c2y + b3 * p2.y;
                // keep x ordered even where the control points overshoot
                x = Math.max(lastX, Math.min(x, Math.max(p1.x, p2.x)));
                lastX = x;
                curve.add(new CvPoint(x, y));
            }
        }
        return curve;
    }
}
