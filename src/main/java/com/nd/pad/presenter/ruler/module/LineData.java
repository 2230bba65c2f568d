/*
 * Mutable segment given by two Android PointF endpoints; both the public fields and the setters
 * keep the caller's PointF references as they are, not copies.
 */
package com.nd.pad.presenter.ruler.module;

import android.graphics.PointF;

public class LineData {
    public PointF beginPoint;
    public PointF endPoint;

    public PointF getBeginPoint() {
        return beginPoint;
    }

    public void setBeginPoint(PointF beginPoint) {
        this.beginPoint = beginPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }
}
