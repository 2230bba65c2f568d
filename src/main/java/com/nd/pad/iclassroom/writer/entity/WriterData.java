/*
 * Bundles one stroke string, a map from string keys to android Point and a digest string for that
 * stroke. The constructor sets all three together, and each can then be replaced on its own. The
 * map is stored as given, not copied.
 */
package com.nd.pad.iclassroom.writer.entity;

import android.graphics.Point;

import java.util.Map;

public class WriterData {
    private String stroke;
    private Map<String,Point> points;
    private String strokeMD5;

    public WriterData(String stroke, Map<String, Point> points, String strokeMD5) {
        this.stroke = stroke;
        this.points = points;
        this.strokeMD5 = strokeMD5;
    }

    public String getStroke() {
        return stroke;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public Map<String, Point> getPoints() {
        return points;
    }

    public void setPoints(Map<String, Point> points) {
        this.points = points;
    }

    public String getStrokeMD5() {
        return strokeMD5;
    }

    public void setStrokeMD5(String strokeMD5) {
        this.strokeMD5 = strokeMD5;
    }
}
