/*
 * Holds the event names exchanged with the message layer. MessageDispatcher switches on eight of
 * them (answer status change, exam start, write content, show answer, thumbnail, projector, exit
 * and stop), and the rest name callbacks and other events. Matching is exact and case-sensitive,
 * so each value must equal what the other side sends. The fields must stay compile-time constant
 * Strings, because switch case labels require them.
 */
package com.nd.pad.iclassroom.writer;

public final class EventName {

    /**
     * Several requests are paired with a reply named the same plus _CALLBACK, each with its own
     * distinct value.
     */
    public static final String SEND_WRITE_CONTENT = "SendWriteContentNew";

    public static final String SEND_WRITE_CONTENT_CALLBACK = "sendWriteContentCallbackNew";

    public static final String SHOW_ANSWER = "showAnswer";
    public static final String SHOW_ANSWER_CALLBACK = "showAnswerCallback";

    public static final String GET_THUMB = "getThumb";

    public static final String SHOW_ANSWER_ON_PROJECTOR = "showAnswerOnProjector";
    public static final String SHOW_ANSWER_ON_PROJECTOR_CALLBACK = "showAnswerOnProjectorCallback";

    public static final String EXIT_EXAM = "exitExam";

    public static final String STOP_EXAM_NEW = "stopExamNew";
    
    public static final String GET_ANSWER_CONTENT = "GetAnswerContentNew";
    public static final String ANSWER_STATUS_CHANGED = "AnswerStatusChangedNew";
    public static final String SET_ANSWER_STATUS = "SetAnswerStatusNew";
    public static final String EXAM_START = "startExam";
    public static final String EXAM_START_TO_STUDENT = "examStartToStudent";
    public static final String CALL_SUBMIT_ANSWER = "callSubmitAnswer";
    /**
     * Existing references still compile; the deprecation only raises a warning where the constant
     * is used.
     */
    @Deprecated
    public static final String GET_ANSWER_CONTENT_CALLBACK = "GetAnswerContentCallbackNew";
    public static final String GET_COMPLETED_BATCH_CALLBACK = "GetCompletedBatchCallBackNew";

    public static final String GET_TOP_CALLBACK = "getTopCallback";
    public static final String GET_POINTS_CALLBACK = "getPointsCallback";
    public static final String GET_LINES_CALLBACK = "getLinesCallback";
    public static final String SEND_BITMAP_TO_PRESENTER_NATIVE = "sendBitmapToPresenterNative";

    public static final String GET_STROKE_DATA_CALLBACK = "getStrokeDataCallback";

    public static final String GET_THUMB_CALLBACK = "getThumbCallback";
    public static final String EVENT_PANEL_TOUCH_CALLBACK = "event_panel_touch_callback";
    public static final String EVENT_KEYBOARD_CALLBACK = "event_keyboard_callback";
    // 点评相关的回调
    public static final String EVENT_STUDENTCOMMENT_SHOW_CORRECT = "event_studentcomment_show_correct";
    public static final String EVENT_STUDENTCOMMENT_SHOW_CORRECT_CALLBACK = "event_studentcomment_show_correct_callback";
    public static final String EVENT_STUDENTCOMMENT_SAVE_SUBTEXT_CALLBACK = "event_studentcomment_save_subtext_callback";
    public static final String EVENT_STUDENTCOMMENT_LOAD_RESULT = "event_studentcomment_load_result";
    public static final String EVENT_STUDENTCOMMENT_OPERATE_POINT = "event_studentcomment_operate_point";

}
