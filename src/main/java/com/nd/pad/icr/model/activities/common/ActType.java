/*
 * Enumerates the classroom activity types, each carrying an integer code, a readable description,
 * a recovery level and a protocol version string. Codes are turned back into constants through
 * getActTypeByCode, and ActivityStateInfoComparator uses that lookup to order saved activity
 * states by recovery level. Only SYNC_SCREEN_SHOT (level 2) and EXERCISE_COMMENT (level 1) set a
 * non-zero level; every other constant uses the default 0.
 */
package com.nd.pad.icr.model.activities.common;

/**
 * 活动类型
 *
 */
public enum ActType {
    /**
     * 无效值
     */
    UNDEFINED(0, "undefined"),

    /**
     * 传输异常
     */
    TRANS_EXCEPTION(-2, "exception"),
    /**
     * state restore
     */
    STATE_RESTORE(-3, "state restore"),

    /**
     * 网络状态改变
     */
    STUDENT_NETWORK_STATE(-4, "网络状态改变"),

    /**
     * 教师端通用Activity
     */
    TEACHER_COMMON(100, "教师端通用Activity"),

    /**
     * 准备上课
     */
    CLASS_PREPARE(200, "课堂准备", "1.0.0"),

    /**
     * 开始上课
     */
    CLASS_BEGIN(202, "开始上课", "1.0.0"),

    /**
     * 学生登陆
     */
    STUDENT_LOGIN(203, "学生登录", "1.0.0"),

    /**
     * 老师点名活动
     */
    TEACHER_NAMEDCLASS(204, "教师点名活动", "1.0.0"),

    /**
     * 接收课件
     */
    STUDENT_COURSEWARE_RECEIVE(205, "接收课件", "1.0.0"),

    /**
     * 课件按需分发
     */
    STUDENT_COURSEWARE_BATCH_RECEIVE(221, "课件按需分发", "1.0.0"),

    /**
     * 内容讲解
     */
    TEACHING(206, "内容讲解", "1.0.0"),

    /**
     * 锁屏
     */
    STUDENT_ACTION_LOCK(207, "锁屏", "1.0.0"),

    /**
     * 推屏
     */
    SYNC_SCREEN_SHOT(208, "推屏", 2, "1.0.0"),

    /**
     * 奖励
     */
    REWARD(209, "奖励", "1.0.0"),

    /**
     * 下课
     */
    CLASS_END(210, "下课", "1.0.0"),

    /**
     * 请求同步当前课堂状态
     */
    CLASS_STATE_SYNC(211, "请求同步当前课堂状态", "1.0.0"),

    /**
     * 请求同步设备控制信息
     */
    DEVICE_STATUS_SYNC(212, "同步当前设备状态", "1.0.0"),

    /**
     * 踢下线
     */
    KICK_OFF(213, "踢下线", "1.0.0"),

    /**
     * 学生主动退出课堂会话
     */
    LOG_OUT(215, "学生主动退出课堂会话", "1.0.0"),

    /**
     * 学科工具推送和接收
     */
    SUBJECTTOOL_SYNC(220, "学科工具推送", "1.0.0"),

    /**
     * 随机点名通知
     */
    RANDOM_ROLL_CALL(230, "随机点名", "1.0.0"),

    /**
     * 版本兼容
     */
    VERSION_CHECK(233, "版本兼容", "1.0.0"),

    /**
     * 随堂练习
     */
    EXERCISE(300, "随堂练习", "1.0.0"),
    /**
     * 随堂练习开始
     */
    EXERCISE_START(301, "随堂练习开始", "1.0.0"),
    /**
     * 提交随堂练习答案
     */
    EXERCISE_SUBMIT(302, "随堂练习提交答案", "1.0.0"),
    /**
     * 学生收到随堂练习老师随堂收卷结束
     */
    EXERCISE_HAND_IN(303, "随堂练习老师收卷结束", "1.0.0"),
    /**
     * 随堂练习结果公布
     */
    EXERCISE_RESULT(304, "随堂练习结果公布", "1.0.0"),
    /**
     * 随堂练习结束
     */
    EXERCISE_END(305, "随堂练习结束", "1.0.0"),
    /**
     * 随堂练习提交详细答案
     */
    EXERCISE_SUBMIT_DETAIL(307, "随堂练习提交详细答案", "1.0.0"),

    /**
     * 随堂练习状态上报
     */
    EXERCISE_STATUS(308, "随堂练习状态上报", "1.0.0"),

    /**
     * 获取随堂练习作答情况
     */
    EXERCISE_PROGRESS(309, "获取随堂练习作答情况", "1.0.0"),

    /**
     * 获取随堂练习小题信息
     */
    EXERCISE_SUB_INFO(310, "获取随堂练习小题信息", "1.0.0"),

    /**
     * 生生互评
     */
    EXERCISE_COMMENT(311, "生生互评", 1, "1.0.0"),
    /**
     * 人气投票
     */
    VOTE(216, "人气投票", "1.0.0"),

    /**
     * 老师布置作业
     */
    TEACHER_ASSIGNMENT(306, "老师布置作业", "1.0.0"),
    /**
     * 播放VR
     */
    PLAY_VR(399, "播放VR", "1.0.0"),

    /**
     * 课件播放
     */
    STUDENT_COURSEWARE_PLAY(401, "课件播放"),

    /**
     *
     * 备注：1001通道活动
     */
    MODULE_ADHOC(1001, "1001通道", "1.0.0"),

    /**
     * 抢答活动
     */
    RESPONDER(217, "抢答活动", "1.0.0"),

    /**
     * 版本信息上报
     */
    VERSION_REPORT(218, "版本上报", "1.0.0"),

    /**
     * 工具箱控制
     */
    TOOLBOX_CONTROL(232, "工具箱控制", "1.0.0");
    // 活动代码
    private int code;

    // 活动内容描述
    private String value;

    // 恢复级别，值越小越先恢复
    private int recoverLevel;

    // 产品协议版本
    private String version;

    /**
     * Used by constants declared without a protocol version, such as UNDEFINED and
     * STUDENT_COURSEWARE_PLAY; they get recovery level 0 and an empty version.
     */
    ActType(int code, String value) {
        this(code, value, 0, "");
    }

    /**
     * The most common form: recovery level 0 with the given version, so CLASS_BEGIN ends up with
     * code 202, level 0 and version "1.0.0".
     */
    ActType(int code, String value, String version) {
        this(code, value, 0, version);
    }

    /**
     * The level argument is stored as recoverLevel, so SYNC_SCREEN_SHOT(208, "推屏", 2, "1.0.0")
     * ends up with recoverLevel 2.
     */
    ActType(int code, String value, int level, String version) {
        this.code = code;
        this.value = value;
        this.recoverLevel = level;
        this.version = version;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Smaller values are restored earlier when saved activity states are sorted by
     * ActivityStateInfoComparator.
     */
    public int getRecoverLevel() { return recoverLevel; }

    public String getVersion() { return version;}

    @Override
    public String toString() {
        // Shows only code and description; recovery level and version do not appear in log lines
        // built from this.
        return "ActType{" +
                "code=" + code +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Scans values() in declaration order and returns the first match; codes are unique among the
     * current constants, so 302 always yields EXERCISE_SUBMIT. If two constants ever shared a
     * code, the one declared first would win.
     */
    public static ActType getActTypeByCode(int activityTypeCode) {
        for (ActType activityType : values()) {
            if (activityType.getCode() == activityTypeCode) {
                return activityType;
            }
        }
        // An unknown code yields null rather than UNDEFINED, so callers must check;
        // ActivityStateInfoComparator sorts such entries last.
        return null;
    }
}
