/*
 * Defines the names used to report errors. InfoKey lists the key names for extra info. Reason
 * lists each specific failure, and Function lists the feature area that a failure belongs to. Each
 * Reason is linked to exactly one Function through its constructor, and ExceptionSubmitter builds
 * its reported event names from the constant names of both. Renaming or moving a constant
 * therefore changes the keys that reach the analytics service. Every Function has at least one
 * Reason pointing at it, and many Reasons share a Function. Reason refers to Function before
 * Function is declared, which is allowed because they are separate nested types.
 */
package com.nd.pad.icr.exception;

/**
 * 异常提交常量定义
 */
public final class ExceptionSubmitConstant {

	/**
	 * The private constructor keeps this holder from being instantiated; only its nested enums are
	 * used.
	 */
	private ExceptionSubmitConstant(){}

	/**
	 * 异常提交KEY
	 */
	public enum InfoKey{

		/** 网络状况 */
		NETWORK_STATE,
		/** 动作类型 */
		ACTIVITY_TYPE_CODE,
		/** 当前动作ID */
		ACTIVITY_ID,
		/** 异常来源 */
		EXCEPTION_SOURCE,
		/** 错误码 */
		ERROR_CODE,
		/** 后台返回session id无效 */
		INVALID_SESSION_ID,
		/** 接收的异常数据 */
		EXCEPTION_DATA,
		/** 接收的异常数据长度 */
		EXCEPTION_DATA_LENGTH,
		/** 当前课堂状态 */
		CLASS_STATE,
		/** 当前抢答器状态 */
		RESPONDER_STATE,
		/** 抢答器ID是否有效 */
		RESPONDER_ID_IS_VALID,
		/** 异常发生时反映的异常方法 */
		EXCEPTION_METHOD
		;
	}



	/**
	 * 异常提交时的异常描述
	 */
	public enum Reason {

		/** 数据库更新失败 */
		DATABASE_UPDATE_FAILED(Function.PERSIST),
		/** 数据库查询失败 */
		DATABASE_QUERY_FAILED(Function.PERSIST),
		/** 数据库删除失败 */
		DATABASE_DELETE_FAILED(Function.PERSIST),

		/** 调用网络服务失败  */
		CALL_NETWORK_SERVICE_FAILED(Function.AD_HOC),
		/** 接收到的数据为空 */
		RECEIVE_EMPTY_DATA(Function.AD_HOC),
		/** 接收的动作ID无法在资源文件夹中找到 */
		RECEIVE_INVALID_ACTIVITY_ID(Function.AD_HOC),
		/** 接收到的呈现动作状态属性无效 */
		RECEIVE_INVALID_PROPERTIES(Function.AD_HOC),
		/** 接收到的多块动作块数据非法 */
		RECEIVE_INVALID_BLOCK_DATA(Function.AD_HOC),
		/** sessionId生成异常*/
		CAN_NOT_CREATE_SESSION_ID(Function.AD_HOC),

		/** APP未初始化  */
		APP_NOT_INIT(Function.APP_LIFECYCLE),

		/** 呈现时当前呈现状态无效  */
		TEACHING_CURRENT_STATE_INVALID(Function.TEACHING),
		/** 呈现时当前呈现状态不允许同步 */
		TEACHING_SYNC_DISALLOWED_TEACHING_STATE(Function.TEACHING),

		/** 设置同步状态，当前状态无效  */
		SYNC_SCREEN_SHOT_CURRENT_STATE_INVALID(Function.SYNC_SCREEN_SHOT),
		/** 设置同步状态，不允许同步  */
		SYNC_SCREEN_SHOT_SYNC_DISALLOWED_STATE(Function.SYNC_SCREEN_SHOT),
		/** 更新UI同步状态，当前状态无效  */
		SYNC_SCREEN_SHOT_UI_SYNC_STATE_INVALID(Function.SYNC_SCREEN_SHOT),
		/** 同步当前呈现状态，当前状态无效 */
		SYNC_SCREEN_SHOT_SYNC_SYNCSTATE_DATA_INVALID(Function.SYNC_SCREEN_SHOT),

		/** 接收到的屏幕截图数据，数据无效  */
		SYNC_SCREEN_SHOT_RECEIVE_MESSAGE_INVALID(Function.SYNC_SCREEN_SHOT),
		/** 接收到的屏幕截图数据，MD5无效 */
		SYNC_SCREEN_SHOT_RECEIVE_MESSAGE_MD5_INVALID(Function.SYNC_SCREEN_SHOT),
		/** 接收到的屏幕截图选项，sessionId不匹配 */
		SYNC_SCREEN_SHOT_RECEIVE_SUCCESS_SESSION_ID_DIF(Function.SYNC_SCREEN_SHOT),
		/** 接收到的屏幕截图选项，网络速度校验结果 */
		SYNC_SCREEN_SHOT_RECEIVE_SPEED_CHECK(Function.SYNC_SCREEN_SHOT),
		/** 接收到的屏幕截图选项，网络速度 */
		SYNC_SCREEN_SHOT_RECEIVE_SPEED(Function.SYNC_SCREEN_SHOT),

		/** 文具盒同步时，当前状态无效 */
		SUBJECTTOOL_CURRENT_STATE_INVALID(Function.SUBJECTTOOL_SYNC),

		/** 设置文具盒同步状态时，状态无效 */
		SUBJECTTOOL_UI_SYNC_STATE_INVALID(Function.SUBJECTTOOL_SYNC),
		/** 文具盒同步时，当前状态无效  */
		SUBJECTTOOL_SYNC_CURRENT_STATE_INVALID(Function.SUBJECTTOOL_SYNC),
		/** 文具盒同步数据非法  */
		SUBJECTTOOL_SYNC_SYNCSTATE_DATA_INVALID(Function.SUBJECTTOOL_SYNC),
		/** 文具盒接收到的消息数据非法 */
		SUBJECTTOOL_SYNC_MESSAGE_DATA_INVALID(Function.SUBJECTTOOL_SYNC),

		/** 课件接收到的消息数据非法 */
		STUDENT_COURSEWARE_PLAY_DATA_INVALID(Function.STUDENT_COURSEWARE_PLAY),

		/** 接收到的随机点名类型无效 */
		RANDOM_ROLL_CALL_TYPE_INVALID(Function.RANDOM_ROLL_CALL),
		/** 接收到的随机点名数据无效 */
		RANDOM_ROLL_CALL_MESSAGE_DATA_INVALID(Function.RANDOM_ROLL_CALL),

		/** 学生端接收到课件数据，消息数据无效  */
		STUDENT_COURSEWARE_RECEIVE_MESSAGE_DATA_INVALID(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到课件请求，MessageData无效  */
		STUDENT_COURSEWARE_RECEIVE_REQUEST_MESSAGE_DATA_INVALID(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到开始课件接收的消息，MessageData无效  */
		STUDENT_COURSEWARE_RECEIVE_BEGIN_MESSAGE_DATA_INVALID(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到开始课件接收的消息，MD5不符合  */
		STUDENT_COURSEWARE_RECEIVE_MD5_DIF(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到开始课件接收的消息，课件组标识不符合  */
		STUDENT_COURSEWARE_RECEIVE_COURSEWARE_KEY_DIF(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到开始课件接收的消息，MD5无效  */
		STUDENT_COURSEWARE_RECEIVE_MD5_INVALID(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到课件请求失败，sessionId不匹配  */
		STUDENT_COURSEWARE_RECEIVE_FAILED_SESSION_ID_DIF(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到课件请求成功，sessionId不匹配  */
		STUDENT_COURSEWARE_RECEIVE_SUCCESS_SESSION_ID_DIF(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到课件请求成功，网络速度校验结果 */
		STUDENT_COURSEWARE_RECEIVE_SPEED_CHECK(Function.STUDENT_COURSEWARE_RECEIVE),
		/** 学生端接收到课件请求成功，网络速度 */
		STUDENT_COURSEWARE_RECEIVE_SPEED(Function.STUDENT_COURSEWARE_RECEIVE),

		/** JS无效数据 */
		JS_BRIDGE_DATA_INVALID(Function.JS_BRIDGE),

		/** 投票同步数据无效 */
		VOTE_SYNC_DATA_INVALID(Function.VOTE),
		/** 终止投票数据无效 */
		VOTE_STOP_DATA_INVALID(Function.VOTE),
		/** 终止投票VoteID不符合 */
		VOTE_STOP_VOTE_ID_INVALID(Function.VOTE),
		/** 投票提交数据无效 */
		VOTE_SUBMIT_DATA_INVALID(Function.VOTE),
		/** 学生端接收到开始投票消息，当前状态无效 */
		VOTE_STATUS_INVALID(Function.VOTE),
		/** 学生端结果文件夹创建失败 */
		VOTE_CREATE_DIRECTORY_FAIL(Function.VOTE),

		/** 接收到练习同步数据无效 */
		EXERCISE_SYNC_DATA_INVALID(Function.EXERCISE),
		/** 接收到练习事件说明数据无效 */
		EXERCISE_SYNC_ANSWER_DESCRIPTION_INVALID(Function.EXERCISE),
		/** 接收到练习事件说明数据无效，答案无效 */
		EXERCISE_SYNC_ANSWER_INVALID(Function.EXERCISE),
		/** 接收到开始练习消息数据无效 */
		EXERCISE_START_DATA_INVALID(Function.EXERCISE),
		/** 接收到停止练习消息，数据为空 */
		EXERCISE_STOP_DATA_EMPTY(Function.EXERCISE),
		/** 接收到停止练习消息，时间无效 */
		EXERCISE_STOP_TIMESTAMP_INVALID(Function.EXERCISE),
		/** 接收到停止练习消息，ExamID无效 */
		EXERCISE_STOP_EXAM_ID_INVALID(Function.EXERCISE),
		/** 接收到结束练习消息，ExamID无效 */
		EXERCISE_END_EXAM_ID_INVALID(Function.EXERCISE),
		/** 接收到练习提交成功消息，ActId无效 */
		EXERCISE_SUBMIT_SUCCESS_ACT_ID_INVALID(Function.EXERCISE),
		/** 接收到练习提交成功消息，ActId为空 */
		EXERCISE_SUBMIT_SUCCESS_ACT_ID_EMPTY(Function.EXERCISE),
		/** 接收到练习提交成功消息，学生姓名无效 */
		EXERCISE_SUBMIT_SUCCESS_USER_INVALID(Function.EXERCISE),
		/** 接收到练习提交成功消息，数据错误 */
		EXERCISE_SUBMIT_SUCCESS_DATA_INVALID(Function.EXERCISE),
		/** 提交练习消息，数据为空 */
		EXERCISE_SUBMIT_DATA_EMPTY(Function.EXERCISE),
		/** 提交练习消息，题目无效 */
		EXERCISE_SUBMIT_ITEM_INVALID(Function.EXERCISE),
		/** 提交练习消息，答案为空 */
		EXERCISE_SUBMIT_ANSWER_EMPTY(Function.EXERCISE),
		/** 提交练习消息，时间戳为空 */
		EXERCISE_SUBMIT_TIMESTAMP_EMPTY(Function.EXERCISE),
		/** 练习状态报告，数据为空 */
		EXERCISE_STATUS_REPORT_DATA_EMPTY(Function.EXERCISE),
		/** 练习状态报告，消息类型无效 */
		EXERCISE_STATUS_REPORT_TYPE_INVALID(Function.EXERCISE),
		/** 练习状态报告，消息结果数据为空 */
		EXERCISE_STATUS_REPORT_VALUE_EMPTY(Function.EXERCISE),
		/** 练习状态报告，消息数据ExamID为空 */
		EXERCISE_STATUS_REPORT_EXAM_ID_EMPTY(Function.EXERCISE),
		/** 练习状态报告，消息数据ExamID无效 */
		EXERCISE_STATUS_REPORT_EXAM_ID_INVALID(Function.EXERCISE),
		/** 练习状态报告，消息数据状态为空 */
		EXERCISE_STATUS_REPORT_STATUS_EMPTY(Function.EXERCISE),
		/** 练习请求同步，当前状态无效 */
		EXERCISE_SYNC_STATUS_INVALID(Function.EXERCISE),
		/** 练习开始同步，同步状态不允许 */
		EXERCISE_SYNC_STATUS_DISALLOWED(Function.EXERCISE),
		/** 练习开始，当前状态不允许 */
		EXERCISE_START_DISALLOWED(Function.EXERCISE),

		/** 课堂开始消息数据无效 */
		CLASS_BEGIN_DATA_INVALID(Function.CLASS_BEGIN),
		/** 课堂开始消息教师ID无效  */
		CLASS_BEGIN_TEACHER_ID_INVALID(Function.CLASS_BEGIN),
		/** 解析学生端服务器版本号错误 */
		STUDENT_VERSION_PARSE_EXCEPTION(Function.CLASS_BEGIN),
		/** 解析教师端服务器版本号错误 */
		TEACHER_VERSION_PARSE_EXCEPTION(Function.CLASS_BEGIN),
		/** 解析版本号信息错误 */
		CHECK_VERSION_PARSE_EXCEPTION(Function.CHECK_VERSION),
		/** 解析版本号检查结果错误 */
		CHECK_VERSION_RESULR_EXCEPTION(Function.CHECK_VERSION),
		/** 解析min_version接口信息错误 */
		STUDENT_MIN_VERSION_PARSE_EXCEPTION(Function.CLASS_BEGIN),

		/** 登录消息，解析结果错误 */
		LOGIN_RESULT_PARSE_EXCEPTION(Function.STUDENT_LOGIN),
		/** 登陆消息，用户信息为空 */
		EMPTY_USER_INFO(Function.STUDENT_LOGIN),
		/** 登陆失败 */
		LOGIN_FAILED(Function.STUDENT_LOGIN),
		/** 登录异常，回调参数无效 */
		INVALID_LOGIN_CALLBACK(Function.STUDENT_LOGIN),
		/** 版本检查异常，回调参数无效 */
		INVALID_CHECK_VERSION_CALLBACK(Function.CHECK_VERSION),
		/** 学生登录时无效课堂状态  */
		LOGIN_INVALID_CLASS_STATE(Function.STUDENT_LOGIN),
		/** 学生登录时无效课堂sessionId */
		LOGIN_INVALID_CLASS_SESSION_ID(Function.STUDENT_LOGIN),

		/** 表现奖励时，数量无效 */
		INVALID_REWARD_NUM(Function.REWARD),
		/** 表现奖励时，类型无效 */
		INVALID_REWARD_TYPE(Function.REWARD),
		/** 表现奖励时，来源无效 */
		INVALID_REWARD_SOURCE(Function.REWARD),
		/** 表现奖励时，目标无效 */
		INVALID_REWARD_TARGET(Function.REWARD),
		/** 表现奖励时，数据无效 */
		INVALID_REWARD_DATA(Function.REWARD),

		/** 抢答器数据无效  */
		RESPONDER_INVALID_DATA(Function.RESPONDER),
		/** 抢答器同步排名信息无效  */
		INVALID_RESPONDER_STATE_SYNC_DATA(Function.RESPONDER),
		/** 抢答器同步排名信息为空  */
		EMPTY_RESPONDER_STATE_SYNC_DATA(Function.RESPONDER),
		/** 抢答器结束失败，当前状态为结束状态 */
		RESPONDER_REPEAT_END(Function.RESPONDER),
		/** 抢答器ID无法找到 */
		INVALID_ID_RESPONDER_UPDATE(Function.RESPONDER),
		/** 抢答器结束抢答失败，抢答器ID无法找到 */
		INVALID_ID_RESPONDER_END(Function.RESPONDER),
		/** 抢答器当前状态不允许抢答 */
		INVALID_STATE_RESPONDER_UPDATE(Function.RESPONDER),

		/** 各模块Message无效过滤  */
		RECEIVE_MODULE_AD_HOC_INVALID_DATA(Function.NETWORK_SERVICE),
		/** 各模块消息顺序无效 */
		RECEIVE_MODULE_AD_HOC_INVALID_STATE(Function.NETWORK_SERVICE),

		/** 课堂状态恢复失败  */
		CLASS_STATE_SYNC_PROGRESS_EXCEPTION(Function.CLASS_STATE_SYNC),
		/** 立即呈现数据格式错误  */
		CLASS_STATE_SYNC_PARSE_EXCEPTION(Function.CLASS_STATE_SYNC),
		/** 恢复状态时，呈现动作信息获取失败 */
		CLASS_STATE_SYNC_FAILED(Function.CLASS_STATE_SYNC),
		/** 多课件呈现同步不支持多课件中的单个动作  */
		CLASS_STATE_SYNC_NO_SUPPORT_ACT(Function.CLASS_STATE_SYNC),
		/** 多课件呈现同步时，未将多课件激活  */
		CLASS_STATE_SYNC_ACTIVATE_FAILED(Function.CLASS_STATE_SYNC),

		/** 接收课堂结束，参数错误 */
		RECEIVE_CLASS_END_EXCEPTION_DATA(Function.CLASS_END),
		/** 课堂结束时无效课堂状态  */
		CLASS_END_INVALID_CLASS_STATE(Function.CLASS_END),

		/** 内网更新Apk错误 */
		INTRANET_UPDATE_APK_ERROR(Function.INTRANET_UPDATE_APK)
		;
		/**
		 * This field is package-private rather than private, so code in the same package can read
		 * it directly as well as through getParent(). It is set once per constant and never
		 * reassigned in the code shown here. The grouping comes only from this argument, not from
		 * name prefixes. For example, STUDENT_MIN_VERSION_PARSE_EXCEPTION belongs to CLASS_BEGIN,
		 * while CHECK_VERSION_PARSE_EXCEPTION belongs to CHECK_VERSION.
		 */
		Function parent;
		/**
		 * Each constant passes its feature area here. Because every declaration in Reason gives a
		 * Function argument, parent is never null for the declared constants. ExceptionSubmitter
		 * relies on that when it calls getParent().name() without checking for null.
		 */
		private Reason(Function parent){
			this.parent = parent;
		}
		/**
		 * Returns the feature area that the submitter uses as the event id, or as the first part
		 * of the event key. For example, VOTE_STOP_DATA_INVALID returns VOTE, which gives the key
		 * "VOTE_VOTE_STOP_DATA_INVALID" in getEventKey. The Throwable overload instead sends the
		 * event id "VOTE" with the label "VOTE_STOP_DATA_INVALID".
		 */
		public Function getParent(){
			return parent;
		}
	}



	/**
	 * 异常对应功能模块
	 */
	public enum Function {
		/** 学生登录  */
		STUDENT_LOGIN,
		/** 学生课件接收  */
		STUDENT_COURSEWARE_RECEIVE,
		/** 呈现  */
		TEACHING,
		/** 同步屏幕截图 */
		SYNC_SCREEN_SHOT,
		/** 课堂结束  */
		CLASS_END,
		/** 课堂状态恢复  */
		CLASS_STATE_SYNC,
		/** 投票  */
		VOTE,
		/** 抢答器  */
		RESPONDER,
		/** 文具盒同步  */
		SUBJECTTOOL_SYNC,
		/** 练习  */
		EXERCISE,

		/** 网络服务  */
		NETWORK_SERVICE,

		/** 学生课件播放  */
		STUDENT_COURSEWARE_PLAY,

		/** 数据库持久化  */
		PERSIST,
		/** 即时通信功能  */
		AD_HOC,
		/** Application生命周期  */
		APP_LIFECYCLE,
		/** 课堂开始  */
		CLASS_BEGIN,

		/** 版本检查  */
		CHECK_VERSION,

		/** 表现奖励 */
		REWARD,


		/**
		 * 随机点名 */
		RANDOM_ROLL_CALL,
		/**
		 * JS桥 */
		JS_BRIDGE,
		/**
		 * 内网更新 */
		INTRANET_UPDATE_APK
	}
}
