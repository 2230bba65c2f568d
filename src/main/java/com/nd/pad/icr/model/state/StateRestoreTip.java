package com.nd.pad.icr.model.state;

/**
 * 状态恢复提示
 */
public class StateRestoreTip {
    /**是否恢复中*/
    private boolean isRestoring;
    /**恢复中提示语*/
    private String tip;
    /**
     * @return 是否恢复中
     */
    public boolean isRestoring() {
        // Both fields default to false and null; a tip is not required when restoring is true.
        return isRestoring;
    }
    /**
     * @param isRestoring 是否恢复中
     */
    public void setRestoring(boolean isRestoring) {
        this.isRestoring = isRestoring;
    }
    /**
     * @return 恢复中提示语
     */
    public String getTip() {
        return tip;
    }
    /**
     * @param tip 恢复中提示语
     */
    public void setTip(String tip) {
        this.tip = tip;
    }
}
