package com.nd.pad.icr.model.init;

import com.nd.pad.icr.utils.IcPlayerHelper;

/**
 * Posted on EventBus while the player is updated: the stage and its percent.
 */
public class InitProgress {
    private int percent;
    private IcPlayerHelper.UpdateProgress progress;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public IcPlayerHelper.UpdateProgress getProgress() {
        return progress;
    }

    public void setProgress(IcPlayerHelper.UpdateProgress progress) {
        this.progress = progress;
    }
}
