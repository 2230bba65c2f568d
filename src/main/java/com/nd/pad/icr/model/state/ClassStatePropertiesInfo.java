package com.nd.pad.icr.model.state;

/**
 * Properties of one class-state sync packet: the packet count and this packet's index.
 */
public class ClassStatePropertiesInfo {
    private int pCount;
    private int idx;

    public int getpCount() {
        return pCount;
    }

    public void setpCount(int pCount) {
        this.pCount = pCount;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
