/*
 * Defines the string keys that tag local messages, in three holder classes sorted by direction: UI
 * events the Act must respond to, actions the Act asks the UI to perform, and messages passed
 * between Acts. Each key is a public static final String, so it is a compile-time constant that
 * javac copies into every class that uses it, and changing a value needs those classes recompiled.
 * Matching depends on the value, not the field name. Several values repeat across groups, such as
 * "StateRestore", "KickOff", "PlayerEvent" and "NetworkConnected", so the string alone does not
 * show which group a message belongs to.
 */
package com.nd.pad.icr.model.message;

/**
 * 本地消息的消息类型表示
 *
 */
public final class MessageType {

    /**
     *  需要响应的UI事件
     *
     */
    public static final class UIToAct{

        /**
         * Private so UIToAct can never be instantiated; since the class is also final, it serves
         * only as a namespace for the UI-to-Act keys below. Some of these keys share their value
         * with an ActToUI key (StateRestore, KickOff, PlayerEvent), so a handler that sees both
         * directions on one path must learn the direction some other way. Field names and values
         * do not always match word for word: STUDENT_LOGIN's value is just "Login" and
         * STUDENT_CHANGE_ACCOUNT's is "ChangeAccount".
         */
        private UIToAct(){
        }

        /**
         * 方法状态恢复
         */
        public static final String STATE_RESTORE= "StateRestore";
        /**
         * PlayerEvent的load事件。
         */
        public static final String PLAYER_EVENT_LOADED="PlayerEventLoad";
        /**
         * PlayerEvent等事件。
         */
        public static final String PLAYER_EVENT="PlayerEvent";
        /**
         * 踢下线，目前只有获取黄框的时候。
         */
        public static final String KICK_OFF="KickOff";

        /**
         * 退出登录
         */
        public static final String LOG_OUT="Logout";

        /**
         * 点击确认重试按钮
         */
        public static final String CONFIRM_RETRY = "ConfirmRetry";

        /**
         * 点击获退出练习
         */
        public static final String CONFIRM_EXIT = "ConfirmExit";

        /**
         * H5回写
         */
        public static final String MODULE_DATA = "ModuleData";

        /**
         * H5状态变化
         */
        public static final String MODULE_CMD = "ModuleCmd";

        /**
         * 答题器作答
         */
        public static final String RESPOND = "Respond";

        /**
         * 课件展示界面结束
         */
        public static final String COURSEWAREDISPLAY_UI_FINISH = "CoursewareDisplayUI_finish";

        /**
         * 待机界面确认登录
         */
        public static final String LOGIN_CONFIRM = "LoginConfirm";

        /**
         * 登录框局域网登录
         */
        public static final String STUDENT_LOGIN = "Login";

        /**
         * 局域网确认是否切换账号
         */
        public static final String STUDENT_CHANGE_ACCOUNT = "ChangeAccount";

        /**
         * 局域网预切换账号
         */
        public static final String STUDENT_PREPARE_CHANGE_ACCOUNT = "PrepareChangeAccount";

        /**
         * 局域网取消切换账号
         */
        public static final String STUDENT_CANCEL_CHANGE_ACCOUNT = "CancelChangeAccount";

        /**
         * 请求截图
         */
        public static final String REQUEST_SCREEN_SHOT = "RequestScreenShot";

        /**
         * 确认重新检查
         */
        public static final String RECHECK_CONFIRM = "RecheckConfirm";

        /**
         * 部分数据兼容
         */
        public static final String PART_COMPATIBLE_CONFIRM = "PartCompatibleConfirm";

        /**
         * 请求传输课件
         */
        public static final String REQUEST_TRANSFER_COURSEWARE = "RequestTransferCourseware";
        /**
         * 课件解压出错后请求传输课件
         */
        public static final String REQUEST_TRANSFER_COURSEWARE_EXTRACT_ERROR = "RequestTransferCoursewareForExtractError";
        /**
         * 课件加载完成
         */
        public static final String COURSEWARE_LOADED = "CoursewareLoaded";
        /**
         * 重试课件拷贝
         */
        public static final String RETRY_COURSEWARE_EXTRACT = "RetryCoursewareExtract";
        /**
         * 重试智课单品包拷贝
         */
        public static final String RETRY_ICPLAYER_EXTRACT = "RetryIcplayerExtract";
    }

    /**
     * Act需要对UI行为
     *
     */
    public static final class ActToUI {

        /**
         * Blocks instantiation of ActToUI, which only groups the keys the Act sends to drive the
         * UI. STATE_RESTORE and STATE_RESTORE_CALLBACK have identical Javadoc text but different
         * values ("StateRestore" versus "StateRestoreCallback"), and the same holds for
         * NETWORK_ERROR and NETWORK_STATUS_SERIOUS, so choose a key by its value, not its
         * description. NETWORK_CONNECTED and NETWORK_DISCONNECTED here have the same values as the
         * ActToAct fields of the same names.
         */
        private ActToUI() {
        }

        /**
         * 状态恢复
         * */
        public static final String STATE_RESTORE = "StateRestore";

        /**
         * 课件展示
         * */
        public static final String COURSEWARE_DISPLAY = "CoursewareDisplay";

        /**
         * 课件展示停止
         * */
        public static final String COURSEWARE_STOP_DISPLAY = "CoursewareStopDisplay";

        /**
         * 状态恢复
         * */
        public static final String STATE_RESTORE_CALLBACK = "StateRestoreCallback";
        /**
         * 状态恢复二次恢复回调
         * */
        public static final String STATE_RESTORE_STATUS_CALLBACK = "StateRestoreStatusCallback";
        /**
         * 状态恢复，无活动状态
         * */
        public static final String STATE_RESTORE_NO_ALIVE_ACTIVITIES = "StateRestoreNoAliveActivities";

        /**
         * 网络状态
         * */
        public static final String NETWORK_STATE = "NetworkState";

        /**
         * 网络状态异常
         * */
        public static final String NETWORK_ERROR = "NetworkError";


        /**
         * 网络状态异常
         * */
        public static final String NETWORK_STATUS_SERIOUS = "NetworkStatusSerious";

        /**
         * 网络连接
         * */
        public static final String NETWORK_CONNECTED = "NetworkConnected";

        /**
         * 网络断开
         * */
        public static final String NETWORK_DISCONNECTED = "NetworkDisconnected";

        /**
         * 黄框消息，被平台踢
         * */
        public static final String KICK_OFF = "KickOff";

        /**
         * 锁屏
         * */
        public static final String LOCK_SCREEN = "LockScreen";

        /**
         * icPlayer拷贝状态
         * */
        public static final String ICPLAYER_EXTRACT_STATE = "IcplayerExtractState";

        /**
         * icPlayer拷贝
         * */
        public static final String ICPLAYER_EXTRACT = "IcplayerExtract";

        /**
         * 展示课件
         * */
        public static final String LOAD_ICPLAYER = "LoadIcPlayer";

        /**
         *课件拷贝状态
         * */
        public static final String COURSEWARE_EXTRACT_STATE = "CoursewareExtractState";

        /**
         * 传输课件压缩包状态
         * */
        public static final String COURSEWARE_ZIPS_TRANSFER_STATE = "CoursewareZipsTransferState";

        /**
         * 状态传输状态
         * */
        public static final String COURSEWARE_TRANSFER_STATE = "CoursewareTransferState";

        /**
         * 等待教师端课件传输回调
         * */
        public static final String COURSEWARE_TRANSFER_WAITE_CALLBACK = "CoursewareTransferwWaiteCallback";

        /**
         * 等待课件传输
         * */
        public static final String WAITE_TRANSFER_COURSEWARE = "WaiteTransferCourseware";

        /**
         * 弹出确认截图Dialog
         * */
        public static final String SHOW_SCREEN_SHOT_CONFIRM_DLG ="ShowScreenShotConfirmDlg";

        /**
         * 隐藏确认截图Dialog
         * */
        public static final String HIDE_SCREEN_SHOT_CONFIRM_DLG ="HidewScreenShotConfirmDlg";

        /**
         * 待机状态
         */
        public static final String SHOW_PUSH_SCREEN = "ShowPushScreen";

        /**
         * 增加VR课的提示
         */
        public static final String VR_CLASS_WARN= "VRClassWarn";

        /**
         * 拷贝课件出现磁盘空间不足问题
         */
        public static final String TRANSFER_COURSEWARE_OUT_OF_DISK_SPACE= "TransferCoursewareOutOfDiskSpace";

        /**
         * 教师在线
         */
        public static final String STUDENT_TEACHER_ONLINE = "TeacherOnline";

        /**
         * 方法状态恢复-主界面
         */
        public static final String STUDENT_LOGIN_RESTORE = "StudentLoginRestore";

        /**
         * 方法状态恢复-判断是否是当前教师回调
         */
        public static final String STUDENT_LOGIN_CALLBACK = "StudentLoginCallback";

        /**
         * 登录确认回调
         */
        public static final String STUDENT_LOGIN_CONFIRM_CALLBACK = "StudentLoginConfirmCallback";

        /**
         * 预登录回调
         */
        public static final String STUDENT_PREPARE_LOGIN_CALLBACK = "StudentPrepareLoginCallback";

        /**
         * 切换账号回调
         */
        public static final String STUDENT_CHANGE_ACCOUNT_CALLBACK= "ChangeAccountCallback";

        /**
         * 方法状态恢复-判断是否预进入切换账号回调
         */
        public static final String STUDENT_PREPARE_CHANGE_ACCOUNT_CALLBACK= "PrepareChangeAccountCallback";

        /**
         * 随机点名，显示大屏随机点名广播接收结果
         */
        public static final String RANDOM_ROLL_CALL = "RandomRollCall";

        /**
         * 先等教师版本
         */
        public static final String STUDENT_WAIT_TEACHER_FROM_VERSION = "WaitTeacher";

        /**
         * 关闭确认界面
         */
        public static final String CLOSE_UI = "CloseUI";

        /**
         * show toast
         */
        public static final String SHOW_TOAST = "ShowToast";

        /**
         * PlayerEvent事件
         */
        public static final String PLAYER_EVENT = "PlayerEvent";

        /**
         * 显示下课
         */
        public static final String SHOW_END_LESSON = "ShowEndLesson";

        /**
         * 课件页面未就绪
         * */
        public static final String COURSEWARE_PAGE_NOT_READY = "CoursewarePageNotReady";

        /**
         * check version
         */

        public static final String CHECK_VERSION_CALLBACK = "CheckVersionCallback";

        /**
         * 解压空间不足
         */
        public static final String EXTRACT_OUT_OF_DISK_SPACE = "ExtractOutOfDiskSpace";

        /**
         * 发送鲜花
         */
        public static final String SEND_FLOWER = "SendFlower";

        /**
         * 停止奖励
         */
        public static final String STOP_REWARD = "StopReward";
        /**
         * 答题器初始化
         */
        public static final String RESPOND_INIT = "RespondInit";
        /**
         * 答题器信息更新
         */
        public static final String RESPOND_UPDATE = "RespondUpdate";
        /**
         * 答题器结束
         */
        public static final String RESPOND_END = "RespondEnd";
    }

    /**
     * Act之间传递的消息
     *
     */
    public static final class ActToAct {

        /**
         * Blocks instantiation of ActToAct, a namespace for keys exchanged between Acts rather
         * than with the UI. The two *_ORIGINAL network keys have values distinct from
         * NETWORK_CONNECTED and NETWORK_DISCONNECTED, so a receiver can tell the two kinds apart.
         * ACT_PLAYER_EVENT uses "ActivityPlayerEvent", which differs from the "PlayerEvent" value
         * used in the UI groups.
         */
        private ActToAct() {
        }

        /**
         * 网络断开（原始消息）
         */
        public static final String NETWORK_DISCONNECTED_ORIGINAL = "NetworkDisconnectedOriginal";

        /**
         * 网络连接（原始消息）
         */
        public static final String NETWORK_CONNECTED_ORIGINAL = "NetworkConnectedOriginal";

        /**
         * 网络连接
         */
        public static final String NETWORK_CONNECTED = "NetworkConnected";

        /**
         * 网络断开
         */
        public static final String NETWORK_DISCONNECTED = "NetworkDisconnected";

        /**
         * 创建课件相关的子界面
         */
        public static final String CREATE_COURSEWARE_ACT = "CreateCoursewareAct";

        /**
         * 课件准备完毕
         */
        public static final String COURSEWARE_PREPARE_READY = "CoursewarePrepareReady";

        /**
         * 课件页面准备就绪
         */
        public static final String COURSEWARE_PAGE_READY = "CoursewarePageReady";

        /**
         * Progress key for courseware receiving. Its value reads "CoursewareReceiverProgress",
         * with Receiver rather than the field name's Receive, and it is the value that gets
         * compared.
         */
        public static final String COURSEWARE_RECEIVE_PROGRESS = "CoursewareReceiverProgress";

        /**
         * Start of a version check, paired with CHECK_VERISON_FINISH below. Code that references
         * these fields must spell them VERISON, while code comparing raw strings sees
         * "CheckVersionStart".
         */
        public static final String CHECK_VERISON_START = "CheckVersionStart";

        /**
         * Finish counterpart of CHECK_VERISON_START. Its value "CheckVersionFinish" differs from
         * ActToUI.CHECK_VERSION_CALLBACK's "CheckVersionCallback", so the two are separate
         * messages.
         */
        public static final String CHECK_VERISON_FINISH = "CheckVersionFinish";

        /**
         * Key for a disk free space check between Acts. Its value "CheckDiskFreeSpace" appears
         * only here and is distinct from the out-of-disk-space keys in ActToUI.
         */
        public static final String CHECK_DISK_FREE_SPACE = "CheckDiskFreeSpace";

        /**
         * ICPlayer的操作消息。
         */
        public static final String ACT_PLAYER_EVENT = "ActivityPlayerEvent";

        /**
         * 答题器数据同步
         */
        public static final String DEVICE_STATUS_SYNC = "DeviceStatusSync";

        /**
         * 上报版本号
         */
        public static final String REPORT_VERSION = "ReportVersion";

        /**
         * 状态同步
         */
        public static final String CLASS_STATE_SYNC = "ClassStateSync";

        /**
         * 状态同步进度
         */
        public static final String CLASS_STATE_SYNC_PROGRESS = "ClassStateSyncProgress";

        /**
         * 取消状态同步
         */
        public static final String CLASS_STATE_SYNC_CANCEL = "ClassStateSyncCancel";

        /**
         * 开启工具箱
         */
        public static final String START_TOOL_BOX = "StartToolBox";

        /**
         * 开始解压
         */
        public static final String EXTRACT_COURSEWARE = "ExtractCourseware";

        /**
         * 请求课件
         */
        public static final String REQUEST_COURSEWARE = "RequestCourseware";

        /**
         * 点评结束
         */
        public static final String COMMENT_END = "CommentEnd";

        /**
         * 批量请求课件
         */
        public static final String REQUEST_COURSEWARE_BATCH = "RequestCoursewareBatch";
    }
}
