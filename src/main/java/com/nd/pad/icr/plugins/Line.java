/*
 * Holds one straight segment as a begin and end point pair; SmartHandWriting builds these from the
 * page manager's endpoint list and may swap the two.
 */
package com.nd.pad.icr.plugins;

import android.graphics.PointF;

public class Line {

    private PointF beginPoint;//起点
    private PointF endPoint;//终点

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
