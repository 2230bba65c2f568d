/*
 * Holds the string names of PlayerEvent event types as constants. Five types have a matching
 * callback type: Comment/CommentCallback, Submit/SubmitCallback, Exam/ExamCallback,
 * Vote/VoteCallback and Stuff/StuffCallback. Vote also has VoteResultCallback. The values, not the
 * field names, are what gets matched: EXAM_CALLCACK carries "ExamCallback", TOOLBOX_LOADED carries
 * "ToolsConfigLoaded" and SUBJECTTOOL_SYNC_CALLBACK carries just "SyncCallback".
 */
package com.nd.pad.icr.model.playerevent;

/**
 * PlayerEvent事件类型的定义
 *
 */
public final class PlayerEventType {

    /**
     * With a private constructor and a final class there can be no instances or subclasses, only
     * the constants.
     */
    private PlayerEventType(){
    }

    /**
     * 点评事件类型
     */
    public static final String COMMENT="Comment";

    /**
     * 点评发送结果回调事件类型
     */
    public static final String COMMENT_CALLBACK="CommentCallback";

    /**
     * 评测事件类型
     */
    public static final String SUBMIT="Submit";

    /**
     * 评测发送结果回调事件类型
     */
    public static final String SUBMIT_CALLBACK="SubmitCallback";

    /**
     *发送评测结果到客户端
     */
    public static final String SUBMIT_DETAIL = "SubmitDetail";

    /**
     *播放题流程意外结束，重置父题id
     */
    public static final String LESSON = "Lesson";

    /**
     * 考试事件类型
     */
    public static final String EXAM="Exam";

    /**
     * 考试发送结果回调事件类型
     */
    public static final String EXAM_CALLCACK="ExamCallback";

    /**
     * 考试进度事件类型
     */
    public static final String EXAM_PROGRESS_INFO = "ExamProgress";
    /**
     * 考试小题结果回调事件类型
     */
    public static final String EXAM_SUB_INFO = "ExamSubInfo";

    /**
     * 投票事件类型
     */
    public static final String VOTE="Vote";

    /**
     * 投票结果回调事件类型
     */
    public static final String VOTE_RESULT_CALLBACK = "VoteResultCallback";

    /**
     * 投票发送结果回调事件类型
     */
    public static final String VOTE_CALLBACK="VoteCallback";

    /**
     * 工具箱配置加载完成
     */
    public static final String TOOLBOX_LOADED="ToolsConfigLoaded";

    /**
     * 桌面会议同步解析库结果回调
     */
    public static final String SUBJECTTOOL_SYNC_CALLBACK = "SyncCallback";

    /**
     * 工具箱工具开关变化
     */
    public static final String TOOLBOX_STATE_CHANGED="ToolsStateChanged";

    /**
     * 把maskid 信息传递给客户端 ,
     */
    public static final String DISPATCHER_H5 = "DispatcherH5";
    /**
     * 发送学科工具信息,客户端收到后回调
     */
    public static final String STUFF = "Stuff";
    /**
     * 学科工具信息发送结果回调事件类型
     */
    public static final String STUFF_CALLBACK="StuffCallback";
}
