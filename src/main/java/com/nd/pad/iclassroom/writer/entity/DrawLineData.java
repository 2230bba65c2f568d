package com.nd.pad.iclassroom.writer.entity;

import android.graphics.PointF;

import java.util.List;

/**
 * A line from a ruler: the input mode it was drawn in (0 either, 1 hand mode, 2 pen mode) and its
 * points.
 */
public class DrawLineData {
    private int writeModel;
    private List<PointF> points;

    public int getWriteModel() {
        return writeModel;
    }

    public void setWriteModel(int writeModel) {
        this.writeModel = writeModel;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }
}
