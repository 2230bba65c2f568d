/*
 * Holds the shared constants for the ruler tools: the event names and action names used to create
 * a ruler and raise its canvas, the ruler canvas id, and a prefix that log lines start with.
 */
package com.nd.pad.presenter.ruler;

public class BaseData {
    public static final boolean IS_RULER_CANVAS = true;

    public static final String CREATE_RULER_EVENT_NAME = "CreateRuler-Student"; // 创建尺类工具引擎通信名

    public static final String RULER_CANVAS_ID = "RulerCanvas-Student";

    public static final String RULER_CANVAS_ACTIVE_TOP = "RulerCanvasActiveTop"; //尺类画布提层

    public static final String CREATE_RULER = "createRuler";

    public static final String CANVAS_ACTIVE_TOP = "canvas_active_top"; //画布提层

    public static final String RULER_INFO_TAG = "[尺类工具]";
}
