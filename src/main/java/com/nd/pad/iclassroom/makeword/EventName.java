/*
 * Gathers the event name strings exchanged with the web app as constants, several paired as a
 * request and its callback name, such as GET_THUMB and GET_THUMB_CALLBACK.
 */
package com.nd.pad.iclassroom.makeword;

/***
 * 和webApp交互的事件名定义
 */
public final class EventName {

    /**
     * Values are case-sensitive strings in mixed styles, some starting uppercase and ending in
     * New, so each must be copied exactly rather than derived from the constant name.
     */
    public static final String SEND_WRITE_CONTENT = "SendWriteContentNew";

    public static final String SEND_WRITE_CONTENT_CALLBACK = "sendWriteContentCallbackNew";

    public static final String GET_ANSWER_CONTENT = "GetAnswerContentNew";

    /**
     * 弃用的事件名称
     */
    @Deprecated
    public static final String GET_ANSWER_CONTENT_CALLBACK = "GetAnswerContentCallbackNew";

    public static final String GET_COMPLETED_BATCH_CALLBACK = "GetCompletedBatchCallBackNew";

    public static final String SET_ANSWER_STATUS = "SetAnswerStatusNew";

    public static final String ANSWER_STATUS_CHANGED = "AnswerStatusChangedNew";

    /**
     * The start value has no New suffix while its stop counterpart does, so the pair cannot be
     * built from one pattern.
     */
    public static final String EXAM_START = "startExam";
    public static final String STOP_EXAM_NEW = "stopExamNew";

    public static final String CALL_SUBMIT_ANSWER = "callSubmitAnswer";

    public static final String SHOW_ANSWER = "showAnswer";

    public static final String SHOW_ANSWER_CALLBACK = "showAnswerCallback";

    public static final String SEND_BITMAP_TO_PRESENTER_NATIVE = "sendBitmapToPresenterNative";

    public static final String SHOW_ANSWER_ON_PROJECTOR = "showAnswerOnProjector";

    public static final String SHOW_ANSWER_ON_PROJECTOR_CALLBACK = "showAnswerOnProjectorCallback";

    public static final String GET_THUMB = "getThumb";

    public static final String GET_THUMB_CALLBACK = "getThumbCallback";

    public static final String GET_STROKE_DATA_CALLBACK = "getStrokeDataCallback";

    public static final String EXAM_START_TO_STUDENT = "examStartToStudent";

    public static final String EXIT_EXAM = "exitExam";
}
