package com.nd.pad.iclassroom.writer.inf;

import android.view.View;

/**
 * Callbacks from the input panel: its measured position with page number, a touch, and an
 * operation on a single point.
 */
public interface IWriterPanelListener {

    /**
     * 输入板测量
     *
     * @param left left
     * @param top top
     * @param pageNumber pageNumber
     */
    void onWriterPanelMeasure(final int left, final int top, final int pageNumber);

    /**
     * 触屏方式
     */
    void onPanelTouch();

    /**
     * 单接点操作
     *
     * @param operation operation
     * @param view view
     * @param pointId pointId
     */
    void onOperatePoint(final String operation, final View view, final int pointId);
}
