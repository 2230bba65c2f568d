/*
 * Holds two LineData sides, a ruler side and a segment side, together with a double vetorialAngle.
 * The fields are public, so the getters and setters are only one of two ways to reach them.
 */
package com.nd.pad.presenter.ruler.module;

public class AngleData {
    public LineData rulerSide;
    public LineData segmentSide;
    public double vetorialAngle;

    public LineData getRulerSide() {
        return rulerSide;
    }

    public void setRulerSide(LineData rulerSide) {
        this.rulerSide = rulerSide;
    }

    public double getVetorialAngle() {
        return vetorialAngle;
    }

    public void setVetorialAngle(double vetorialAngle) {
        this.vetorialAngle = vetorialAngle;
    }

    public LineData getSegmentSide() {
        return segmentSide;
    }

    public void setSegmentSide(LineData segmentSide) {
        this.segmentSide = segmentSide;
    }
}
