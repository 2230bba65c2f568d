package com.nd.pad.iclassroom.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the writing area: a rectangle in the coordinates of the writer's root view. The
 * canvas inside it starts at the area's top-left corner and scrolls vertically.
 */
public class AlgorithmUtil {

    private float left;
    private float right;
    private float top;
    private float bottom;

    public void setArea(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public boolean isInArea(PointF point) {
        return point != null && point.x >= left && point.x <= right && point.y >= top && point.y <= bottom;
    }

    /**
     * Clips the segment to the area (Liang-Barsky). Gives the two ends of the part inside the
     * area, or an empty list when the segment misses it.
     */
    public List<PointF> getIntersections(PointF start, PointF end) {
        List<PointF> result = new ArrayList<>();
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {start.x - left, right - start.x, start.y - top, bottom - start.y};
        float t0 = 0f;
        float t1 = 1f;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                // Parallel to this edge: inside or outside along the whole segment.
                if (q[i] < 0) {
                    return result;
                }
            } else {
                float t = q[i] / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
            }
        }
        if (t0 > t1) {
            return result;
        }
        result.add(new PointF(start.x + t0 * dx, start.y + t0 * dy));
        result.add(new PointF(start.x + t1 * dx, start.y + t1 * dy));
        return result;
    }

    /**
     * Moves the points in place between area coordinates and canvas coordinates. toCanvas true
     * maps area to canvas, taking the scroll offset into account; false maps back.
     */
    public void transformCoordinate(List<PointF> points, int scrollY, boolean toCanvas) {
        for (PointF point : points) {
            if (toCanvas) {
                point.set(point.x - left, point.y - top + scrollY);
            } else {
                point.set(point.x + left, point.y + top - scrollY);
            }
        }
    }

    /**
     * Keeps the points that lie inside the area.
     */
    public List<PointF> filterNotInAreaPoints(List<PointF> points) {
        List<PointF> result = new ArrayList<>();
        for (PointF point : points) {
            if (isInArea(point)) {
                result.add(point);
            }
        }
        return result;
    }
}
