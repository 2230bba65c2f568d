package com.nd.pad.icr.utils.log;

/**
 * 日志标签类
 *
 */
public enum LogTag {

    // 应用程序启动
    APP_START("AppStart"),

    // 应用程序初始化
    APP_INIT("AppInit"),

    // 应用程序退出
    APP_EXIT("AppExit"),

    // 测试
    AD_HOC("AdHoc"),

    // Mock
    MOCK_NET("MockNet"),

    // Module 子系统
    USM("USM"),

    // Module 子系统 - 初始化
    USM_INIT("初始化"),

    // Module 子系统 - 获取当前界面
    USM_CUR("当前界面"),

    // Module 子系统 - 界面跳转
    USM_NAV("跳转"),

    // 消息分发器
    DIH("DIH"),
    // 消息分发
    MSG_DIS("消息分发"),


    // 课堂 子系统
    CLASS_ACTIVITY("活动"),

    // UI
    UI("UI"),

    // 开始上课
    BEGIN_CLASS("开始上课"),

    // 兼容性检测
    CHECK_VERSION("兼容性检测"),

    // 点名
    NAMED_CLASS("点名"),

    // 下课
    END_CLASS("下课"),

    // 登录
    LOGIN("登录"),

    // 收到推送的所有活动信息
    CLASS_ACTIVITY_INFO("活动信息"),

    // UI层状态恢复
    UI_STATE_RESTORE("UI层状态恢复"),

    // 本地状态恢复
    LOCAL_STATE_RESTORE("本地状态恢复"),

    // 状态恢复
    SERVER_STATE_RESTORE("状态恢复"),

    // 设备状态上报
    DEVICE_STATE_SYNC("设备状态上报"),

    // 屏幕推送
    SYNC_SCREENSHOT("屏幕推送"),

    // 锁屏
    LOCK_SCREEN("锁屏"),

    // 课件分发
    COURSEWARE_RECEIVE("课件分发"),

    // 课件批量接受
    COURSEWARE_BATCH_RECEIVE("课件按需分发"),

    // 课件解压
    COURSEWARE_EXTRACT("课件解压"),

    // 课件播放
    COURSEWARE_DISPLAY("课件播放"),

    // 课件更新
    COURSEWARE_UPDATE("课件更新"),

    // 内容讲解
    TEACHING("内容讲解"),

    // 测验任务下发
    EXERCISE("随堂练习"),

    // 人气投票
    VOTE("人气投票"),

    // 生生互评
    COMMENT("生生互评"),

    // 学科工具同步
    SUBJECTTOOL_SYNC("学科工具推送"),

    // 随机点名
    RANDOM_ROLL_CALL("随机点名"),

    // 奖励
    REWARD("奖励"),

    // 抢答
    RESPONDER("抢答"),

    // 版本上报
    VERSION_REPORT("版本上报"),

    // 活动消息主机分发类型
    ACT_MSG_DISPATCH("活动消息派发"),

    // 活动生命周期管理
    ACT_LIFECYCLE("活动生命周期"),

    // 持久化
    PERSIST("持久化"),

    // EventBus 日志
    EVENTBUS("EventBus"),

    // 被踢下线
    KICK_OFF("被踢下线"),

    // 确认登录
    LOGIN_CONFIRM("登录确认"),

    // 退出
    LOG_OUT("学生主动退出课堂"),

    // 1001
    MODULE_AD_HOC("1001活动"),

    // 网络状态
    NETWORK_STATUS("网络状态"),

    // 应用升级
    APP_UPDATE("应用更新"),

    // 应用升级检测
    APP_UPDATE_CHECK("应用更新检测"),

    // 应用下载
    APP_UPDATE_DOWNLOAD("应用下载"),

    // 调试
    DEBUG("调试"),

    // 播放器帮助类
    IC_PLAYER_HELPER("播放器帮助"),

    // 网络服务类
    NETWORK_SERVICE("网络服务"),

    // 网络层消息转换器
    NETWORK_MESSAGE_CONVERTOR("网络层消息转换器"),

    // 播放VR
    PLAY_VR("播放VR"),

    // 工具箱
    TOOL_BOX("工具箱"),

    // 原生presenter
    PRESENTER("原生presenter"),

    // crosswalk
    X_WALK("XWalk"),

    // 工具类 - Activity工具
    UTILS_ACTIVITY("Activity"),

    // 工具类 - Bitmap工具
    UTILS_BITMAP("Bitmap"),

    // 工具类 - 文件工具
    UTILS_FILE("文件工具"),

    // 工具类 - JSON工具
    UTILS_JSON("JSON工具"),

    // 工具类 - 图片工具
    UTILS_IMAGE("Image工具"),

    // 工具类 - MD5工具
    UTILS_MD5("MD5工具"),

    // 工具类 - 系统时间工具
    UTILS_TIME("系统时间工具"),

    // 工具类 - 震动工具
    UTILS_VIBRATOR("震动帮助工具"),

    // 工具类 - 反射工具
    UTILS_REFLECTION("反射工具"),

    // 工具类 - 字符串工具
    UTILS_STRING("字符串工具"),

    // 设备按键锁定
    DEVICE_KEY_LOCKER("设备按键锁定"),

    // 设备状态栏
    DEVICE_STATE_BAR("设备状态栏"),

    // 文件下载
    FILE_DOWNLOAD("文件下载"),

    // 能力-课堂数据持久化
    ABILITY_CLASS_DATA_PERSIST("课堂数据持久化"),

    // 设备亮度
    BRIGHTNESS("屏幕亮度"),

    // 客户端数据库帮助类
    CLIENT_DB_HELPER("ClientDatabaseHelper"),

    // 设置相关
    UI_SETTING("设置"),

    // 切换帐号
    UI_CHANGE_ACCOUNT("切换帐号"),

    // 登录历史
    UI_LOGIN_HIS("登录历史"),

    // Chromium日志
    CHROMIUM("Chromium日志捕捉"),

    // 保持前台
    KEEP_FOREGROUND("保持前台"),

    // 学科工具助手类
    SUBJECT_TOOL_HELPER("学科工具帮助类"),

    // 锁定wifi
    LOCK_WIFI("锁定WIFI"),

    // 能力-登录历史持久化
    ABILITY_LOGIN_HIS_PERSIST("登录历史持久化"),

    // APK内网更新
    APK_INTRANET_UPDATE("APK内网更新");

    // 标识
    private String tag;

    /**
     * Each constant keeps the label given in its declaration; log output shows this label, not the
     * constant name.
     */
    LogTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the declared label; every constant passes a literal, so this is never null.
     */
    public String getTag() {
        return tag;
    }

}
