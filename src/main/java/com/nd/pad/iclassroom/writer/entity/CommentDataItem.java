package com.nd.pad.iclassroom.writer.entity;

import android.graphics.Point;

import java.util.List;

/**
 * One comment page: data_type "write" (value holds strokes), "raw" (value holds text) or "file"
 * (value holds an image path).
 */
public class CommentDataItem {
    private String data_type;
    private String value;
    private Extra extra;

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /**
     * A page's background and its marked points.
     */
    public static class Extra {
        private WriterBackGround background;
        private List<Point> points;

        public WriterBackGround getBackground() {
            return background;
        }

        public void setBackground(WriterBackGround background) {
            this.background = background;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }
    }
}
