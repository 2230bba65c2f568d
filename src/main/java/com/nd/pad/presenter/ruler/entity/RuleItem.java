/*
 * Holds one ruler tool message as plain fields with getters and setters, and does no checks or
 * parsing of its own. The geometry stays as the strings the rulers send, so any code that reads a
 * point, rectangle or angle parses it itself, and every field is null or 0 until set.
 */
package com.nd.pad.presenter.ruler.entity;

/**
 * A ruler tool message: the tool type and instance, the action (refresh, close, points...) and its
 * data. Points are "x,y" and the arc "left,top,right,bottom", as the rulers send them.
 */
public class RuleItem {
    private String instanceId;
    private String type;
    private String action;
    /**
     * A second action string kept beside action; nothing in the class ties the two together.
     */
    private String action1;
    private String start;
    private String end;
    private String arcRect;
    /**
     * Like sweepAngle and roateAngle, this is kept as text, not a number.
     */
    private String startAngle;
    private String sweepAngle;
    private String roateAngle;
    private String size;
    /**
     * Unlike the other angles, endAngle is a float, so a caller filling it from a message must
     * parse the number first; it is 0 until set.
     */
    private float endAngle;
    /**
     * Several points may be packed into this one string; the class does not split them.
     */
    private String points;
    private String lines;
    /**
     * An int flag that is 0 until set; the class gives no meaning to any value.
     */
    private int isProjector;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction1() {
        return action1;
    }

    public void setAction1(String action1) {
        this.action1 = action1;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getArcRect() {
        return arcRect;
    }

    public void setArcRect(String arcRect) {
        this.arcRect = arcRect;
    }

    public String getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(String startAngle) {
        this.startAngle = startAngle;
    }

    public String getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(String sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public String getRoateAngle() {
        return roateAngle;
    }

    public void setRoateAngle(String roateAngle) {
        this.roateAngle = roateAngle;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getLines() {
        return lines;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }

    public int getIsProjector() {
        return isProjector;
    }

    public void setIsProjector(int isProjector) {
        this.isProjector = isProjector;
    }
}
