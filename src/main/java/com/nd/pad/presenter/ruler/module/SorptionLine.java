/*
 * Pairs a ruler-side LineData with the isStartSide flag, which stays false until set; both fields
 * are public and also reachable through the accessors.
 */
package com.nd.pad.presenter.ruler.module;

public class SorptionLine {
    public LineData rulerSide;
    public boolean isStartSide = false;

    public LineData getRulerSide() {
        return rulerSide;
    }

    public void setRulerSide(LineData rulerSide) {
        this.rulerSide = rulerSide;
    }

    public boolean isStartSide() {
        return isStartSide;
    }

    public void setIsStartSide(boolean isStartSide) {
        this.isStartSide = isStartSide;
    }
}
