package com.nd.handwriting.ndnotepad.Imp.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

/**
 * Screen, view and rotation helpers for overlays.
 */
public class LayoutUtils {

    /**
     * Rotates the point about the pivot by the given degrees; positive turns clockwise on screen.
     */
    public static PointF rotatePoint(Point point, PointF pivot, float degrees) {
        double a = Math.toRadians(degrees);
        double cos = Math.cos(a), sin = Math.sin(a);
        float dx = point.x - pivot.x, dy = point.y - pivot.y;
        return new PointF((float) (dx * cos - dy * sin + pivot.x), (float) (dx * sin + dy * cos + pivot.y));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The laid-out width, or the width the view wants when it has not been laid out yet.
     */
    public static int getViewWidth(View view) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredWidth();
        }
        return view.getWidth();
    }

    public static int getViewHeight(View view) {
        if (view.getHeight() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }
}
