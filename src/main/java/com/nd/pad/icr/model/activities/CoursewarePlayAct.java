/*
 * Runs the student courseware-play activity: on start it asks for a version check, sends the
 * player URL to the UI and works out how the courseware reaches the device, either page by page or
 * as one package. Playback needs two flags in the shared SessionContext: courseware ready, set
 * when CoursewarePrepareReady arrives, and player loaded, set when PlayerEventLoad arrives.
 * Whichever message comes second triggers tryToPlayerCourseware, after any subject-tool extraction
 * finishes. mUpdateCallback reports player extraction progress to the UI and reloads the player
 * when extraction finishes. PlayerEvent messages from the business layer reach the UI only after
 * CoursewareLoaded, and in per-page mode only for pages that are ready.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.courseware.IcplayerExtractStateResponse;
import com.nd.pad.icr.model.display.CoursewareDisplayInfo;
import com.nd.pad.icr.model.display.LoadMainInfo;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.utils.CoursewareBatchManager;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.CoursewareUpdateManager;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.IcPlayerHelper;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SubjectToolHelper;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.Locale;

@ClassAct(actType = ActType.STUDENT_COURSEWARE_PLAY)
public class CoursewarePlayAct extends BaseClassAct {
	/**
	 * Log tags for general activity and display messages.
	 */
	private static final LogTag[] TAG = new LogTag[] { LogTag.CLASS_ACTIVITY,
			LogTag.COURSEWARE_DISPLAY };

	/**
	 * Adds the batch-receive tags, used only for the MD5 checks in per-page mode.
	 */
	private static final LogTag[] TAG_COURSEWARE_BATCH_RECEIVE = new LogTag[] {
			LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_DISPLAY,
			LogTag.COURSEWARE_BATCH_RECEIVE, LogTag.COURSEWARE_RECEIVE };

	/** 会话上下文实例 */
	private SessionContext sessionContext;

	/**
	 * Set to true once a LoadIcPlayer message has been sent; informState reads it to choose
	 * between reloading the player and showing the waiting page, and onBeforeStart and onFinish
	 * reset it.
	 */
	private boolean canLoadCourseware;

	/**
	 * The version-check request goes out first; sessionContext is cached before anything else
	 * because loadIcPlayer and checkCourseware read it, and loadIcPlayer runs first so its UI
	 * message is sent ahead of any waiting-page message.
	 */
	@Override
	protected boolean onBeforeStart(TriggerParams triggerParams) {

		// 发出检查版本消息
		Message checkVersionStartMsg = MessageFactory
				.createMessage("CheckVersionStart");
		this.activityManager.sendMessageToActivity(checkVersionStartMsg);

		sessionContext = ClassroomManager.getInstance().getSessionContext();

		canLoadCourseware = false;

		// Clearing the flag makes tryToPlayerCourseware wait for a fresh PlayerEventLoad from this
		// start.
		sessionContext.setIsIcPlayerLoaded(false);

		// 先加载播放器
		loadIcPlayer();

		// 然后检查课件准备状态
		checkCourseware();

		return true;
	}

	/**
	 * Chooses the delivery path from LessonInfo and asks other activities for the transfer,
	 * download or extraction that is needed.
	 */
	private void checkCourseware() {
		// 根据课件接受方式，获取课件
		if (sessionContext.getLessonInfo().isCoursewareMultiple()) {
			LogUtils.d(TAG, "课件接收方式：按页分发");

			// 课件按页接收的处理
			boolean isRequestCourseware = false;
			// In per-page mode the stored MD5 for the courseware key is compared with the lesson's
			// student MD5; a blank local MD5 or a mismatch requests a new batch, and a match
			// requests nothing.
			String localMd5 = CoursewareUpdateManager
					.getCoursewareMD5ByKey(sessionContext.getLessonInfo()
							.getCoursewareKey());
			if (StringUtils.isBlank(localMd5)) {
				LogUtils.d(TAG_COURSEWARE_BATCH_RECEIVE, "本地对应课件的md5不存在");
				isRequestCourseware = true;
			} else if (!localMd5.equals(sessionContext.getLessonInfo()
					.getStudentCoursewareMd5())) {
				LogUtils.d(TAG_COURSEWARE_BATCH_RECEIVE, "本地对应课件的md5与正在上课的md5不一致");
				isRequestCourseware = true;
			}

			if (isRequestCourseware) {
				Message requestMsg = MessageFactory
						.createMessage("RequestCoursewareBatch", (byte[][]) null);
				activityManager.sendMessageToActivity(requestMsg);
			}

			// 提示UI切换到准备接收课件页
			LogUtils.d(TAG, "通知跳转到准备接收课件界面");
			// The waiting page is shown in per-page mode whether or not a batch was requested.
			Message responseMsg = MessageFactory
					.createMessage("CoursewareTransferwWaiteCallback", (byte[][]) null);
			activityManager.sendMessageToUI(responseMsg);

		} else {
			// Whole-package mode has three outcomes: transfer the file, use the existing H5 folder
			// with no message, or extract the package.
			LogUtils.d(TAG, "课件接收方式：整包分发");
			// 课件整包处理
			boolean isNeedTransferFile = CoursewarePathUtil.needTransferFile(
					sessionContext.getLessonInfo().getCoursewareKey(),
					sessionContext.getLessonInfo().getStudentCoursewareMd5());
			// A transfer needs both the waiting page in the UI and a RequestCourseware message to
			// the activity side.
			if (isNeedTransferFile) {
				// 提示UI切换到准备接收课件页
				LogUtils.d(TAG, "通知跳转到准备接收课件界面");
				Message responseMsg = MessageFactory
						.createMessage("CoursewareTransferwWaiteCallback", (byte[][]) null);
				activityManager.sendMessageToUI(responseMsg);

				Message requestMsg = MessageFactory
						.createMessage("RequestCourseware", (byte[][]) null);
				activityManager.sendMessageToActivity(requestMsg);
			} else if (CoursewarePathUtil.isH5CoursewareDirExist(sessionContext
					.getLessonInfo().getCoursewareKey())) {
				// 课件h5文件夹存在
				LogUtils.d(TAG, "课件H5文件夹存在");
			} else {
				// With a key but no H5 folder, the package is extracted; with a blank key nothing
				// is requested and the waiting page is not shown.
				if (StringUtils.isNotBlank(sessionContext.getLessonInfo()
						.getCoursewareKey())) {
					// 课件h5文件夹不存在 -- 需要解压
					LogUtils.d(TAG, "课件H5文件夹不存在");

					// 提示UI切换到准备接收课件页
					Message responseMsg = MessageFactory
							.createMessage("CoursewareTransferwWaiteCallback", (byte[][]) null);
					activityManager.sendMessageToUI(responseMsg);

					Message requestMsg = MessageFactory
							.createMessage("ExtractCourseware", (byte[][]) null);
					activityManager.sendMessageToActivity(requestMsg);
				} else {
					LogUtils.d(TAG, "coursewarekey 为 null, 无课件情况，不加载");
				}
			}
		}
	}

	/**
	 * Clears all three session flags so a later start does not see stale ready or loaded state,
	 * and removes mUpdateCallback so extraction progress stops reaching this activity.
	 */
	@Override
	protected boolean onFinish(TriggerParams triggerParams) {
		canLoadCourseware = false;
		sessionContext.setIsIcPlayerLoaded(false);
		sessionContext.setIsCoursewareReady(false);
		sessionContext.setCoursewareLoaded(false);
		// 移除播放器更新回调
		IcPlayerHelper.removeCallbackIfExist(mUpdateCallback);
		return true;
	}

	/**
	 * Runs ClassStateSync and then StartToolBox at once, in that order, after the version check
	 * started in onBeforeStart.
	 */
	@MsgHandler(autoCreateActivity = false, msgType = "CheckVersionFinish")
	public void onCheckVersionFinish(Message message) {

		Message classStateSyncMsg = MessageFactory
				.createMessage("ClassStateSync");
		activityManager.processMessageRightNow(classStateSyncMsg);

		// 启动工具箱
		Message startToolBoxMsg = MessageFactory
				.createMessage("StartToolBox");
		activityManager.processMessageRightNow(startToolBoxMsg);
	}

	/** 打开课件回调，课件准备就绪 */
	@MsgHandler(autoCreateActivity = false, msgType = "CoursewarePrepareReady")
	public void openCourseware(Message message) {
		LogUtils.d(TAG, "openCourseware ");
		// A null LessonInfo is only logged; a blank courseware key is also reported to
		// ExceptionSubmitter as invalid play data.
		LessonInfo lessonInfo = sessionContext.getLessonInfo();

		if (lessonInfo != null) {
			if (StringUtils.isNotBlank(lessonInfo.getCoursewareKey())) {
				openCourseware();
			} else {
				LogUtils.d(TAG, "lessonInfo getCoursewareKey is null");
				ExceptionSubmitter
						.getInstance()
						.submitException(
								ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_PLAY_DATA_INVALID,
								null, null);
			}
		} else {
			LogUtils.d(TAG,
					"COURSEWARE_PREPARE_READY SessionContext LessonInfo is null!!");
		}
	}

	/**
	 * Restarts player extraction with the same callback and arguments that loadIcPlayer uses.
	 */
	@MsgHandler(msgType = "RetryIcplayerExtract")
	public void retryExtractIcplayer(Message message) {
		LogUtils.d(TAG, "开始解压播放器");

		IcPlayerHelper.updateIcPlayer(mUpdateCallback, false);
	}

	/**
	 * Called when the UI asks to restore its state: if a player URL was sent before, it is built
	 * and sent again; otherwise the waiting page is shown.
	 */
	@Override
	public void informState() {
		if (canLoadCourseware) {
			LogUtils.d(TAG, "UI层请求状态恢复，加载IcPlayer");
			loadIcPlayer();
		} else {
			LogUtils.d(TAG, "UI层请求状态恢复，准备接收课件");
			Message responseMsg = MessageFactory
					.createMessage("CoursewareTransferwWaiteCallback", (byte[][]) null);
			activityManager.sendMessageToUI(responseMsg);
		}
	}

	/**
	 * Maps each extraction stage to an IcplayerExtractState message: onStart sends state 1,
	 * onError state 2, progress state 3 with the percent, and onFinish state 4 with progress 100.
	 */
	private IcPlayerHelper.UpdateCallback mUpdateCallback = new IcPlayerHelper.UpdateCallback() {
		// Starting at -1 lets the first percent, even 0, through, while repeats are dropped; for
		// example, 10, 10, 11 sends 10 and 11.
		private int lastProgress = -1;

		@Override
		public void onStart() {
			LogUtils.d(TAG, "Icplayer onStart");
			IcplayerExtractStateResponse cesResponse = new IcplayerExtractStateResponse();
			cesResponse.setState(1);
			Message responseMsg = MessageFactory.createMessage(
					"IcplayerExtractState", cesResponse);
			activityManager.sendMessageToUI(responseMsg);
		}

		@Override
		public void onProgressUpdate(IcPlayerHelper.UpdateProgress progress,
				int percent) {
			if (lastProgress != percent) {
				lastProgress = percent;
				IcplayerExtractStateResponse cesResponse = new IcplayerExtractStateResponse();
				cesResponse.setState(3);
				cesResponse.setProgress(percent);
				Message responseMsg = MessageFactory.createMessage(
						"IcplayerExtractState", cesResponse);
				activityManager.sendMessageToUI(responseMsg);
			}
		}

		@Override
		public void onFinish() {
			LogUtils.d(TAG, "Icplayer onFinish");
			IcplayerExtractStateResponse cesResponse = new IcplayerExtractStateResponse();
			cesResponse.setState(4);
			cesResponse.setProgress(100);

			Message responseMsg = MessageFactory.createMessage(
					"IcplayerExtractState", cesResponse);
			activityManager.sendMessageToUI(responseMsg);
			// Reloading needs LessonInfo; without it generateUrl returns an empty URL, and
			// loadIcPlayer would start another extraction.
			if (sessionContext.getLessonInfo() != null) {
				loadIcPlayer();
			} else {
				LogUtils.d(TAG, "LessonInfo 为空，可能已经下课");
			}
		}

		@Override
		public void onError(IcPlayerHelper.UpdateProgress progress) {
			LogUtils.d(TAG, "Icplayer onError");
			IcplayerExtractStateResponse cesResponse = new IcplayerExtractStateResponse();
			cesResponse.setState(2);
			Message responseMsg = MessageFactory.createMessage(
					"IcplayerExtractState", cesResponse);
			activityManager.sendMessageToUI(responseMsg);
		}
	};

	/**
	 * A blank URL, whether null or empty from generateUrl, sends the UI to the extraction page and
	 * starts extraction, and mUpdateCallback.onFinish calls back here.
	 */
	private void loadIcPlayer() {
		LogUtils.d(TAG, "加载IcPlayer");
		CoursewareDisplayInfo info = new CoursewareDisplayInfo();
		String url = generateUrl();
		if (StringUtils.isBlank(url)) {
			LogUtils.d(TAG, "课件URL为空，无法加载IcPlayer,进入课件播放界面开始解压播放器");
			Message responseMsg = MessageFactory
					.createMessage("IcplayerExtract");
			activityManager.sendMessageToUI(responseMsg);

			IcPlayerHelper.updateIcPlayer(mUpdateCallback, false);
		} else {
			boolean updateIcplayer = false;
			// Only in the debug mode that uses the assets player are the bundled and SD-card
			// versions compared; any difference starts extraction and skips loading for now.
			if (DebugUtils.isCloseUpdatePlayer()
					&& (DebugUtils.getCloseUpdatePlayerMode() == DebugUtils.CloseUpdatePlayerMode.USE_ASSETS_PLAYER)) {
				String assetsVersion = IcPlayerHelper.getAssetsPlayerVersion();
				String sdVersion = IcPlayerHelper.getSdIcPlayerVersion();
				LogUtils.d(TAG, "内置版本为： " + assetsVersion + ",sd卡播放器版本："
						+ sdVersion);
				if (!assetsVersion.equals(sdVersion)) {
					LogUtils.d(TAG, "内置版本与sd卡播放器版本不一致，使用asset目录播放器选项已开启，开始解压播放器"
							+ sdVersion);
					Message responseMsg = MessageFactory
							.createMessage("IcplayerExtract");
					activityManager.sendMessageToUI(responseMsg);

					IcPlayerHelper.updateIcPlayer(mUpdateCallback, false);
					updateIcplayer = true;
				}
			} else {
				LogUtils.d(TAG, "使用asset目录播放器选项已关闭");
			}

			// The URL is sent and canLoadCourseware set only when no extraction was started in
			// this call.
			if (!updateIcplayer) {
				info.setUrl(url);
				if (!canLoadCourseware) {
					canLoadCourseware = true;
				}

				LogUtils.d(TAG, "加载IcPlayer：url为" + url);
				Message message = MessageFactory.createMessage(
						"LoadIcPlayer", info);
				activityManager.sendMessageToUI(message);
			} else {
				LogUtils.d(TAG, "需要执行播放器解压，解压完成后加载IcPlayer");
			}
		}
	}

	/** 打开课件 */
	private void openCourseware() {
		LogUtils.d(TAG, "课件准备就绪");
		// Once the courseware is loaded, a repeated ready message does nothing; otherwise the
		// courseware is marked ready and, if subject tools need extracting,
		// mSubjectToolUpdateCallback carries on later.
		if (!sessionContext.isCoursewareLoaded()) {
			sessionContext.setIsCoursewareReady(true);
			boolean result = SubjectToolHelper
					.isNeedExtractSubjectToolFile(mSubjectToolUpdateCallback);
			if (!result) {
				// 不需要解压学科工具,直接加载播放课件
				tryToPlayerCourseware();
			} else {
				LogUtils.d(TAG, "需要解压学科工具");
			}
		} else {
			LogUtils.d(TAG, "课件已经被加载，不在尝试加载课件");
		}
	}

	/** 尝试加载课件 */
	private void tryToPlayerCourseware() {
		LogUtils.d(TAG, "尝试打开课件");
		// Plays only when the courseware is ready and the player is loaded and it is not yet
		// loaded; for key "abc" it sends COURSEWARE_DIR/abc_S/main-student.xml and
		// COURSEWARE_DIR/abc_S/_ref.
		if (!sessionContext.isCoursewareLoaded()) {
			if (sessionContext.isCoursewareReady()
					&& sessionContext.getIsIcPlayerLoaded()) {
				// 播放课件
				String folderName = sessionContext.getLessonInfo()
						.getCoursewareKey() + "_S";
				String mainPath = generateMainPath(folderName);
				String refPath = new File(PathConf.COURSEWARE_DIR,
						folderName + "/_ref").getAbsolutePath();

				LoadMainInfo loadMainInfo = new LoadMainInfo();
				loadMainInfo.setUrl(mainPath);
				loadMainInfo.setRefPath(refPath);

				String lsToken = sessionContext.getLessonInfo()
						.getClassSessionId();
				// The class session id serves as the state token, the same value that
				// appendLsToken puts into the player URL.
				loadMainInfo.setStateToken(lsToken);
				loadMainInfo.setStartPageIndex("-1");

				Message message = MessageFactory.createMessage(
						"CoursewareDisplay", loadMainInfo);

				activityManager.sendMessageToUI(message);
			} else {
				LogUtils.w(TAG, "无法打开课件【加载icPlayer:"
						+ sessionContext.getIsIcPlayerLoaded() + ";课件准备就绪："
						+ sessionContext.isCoursewareReady() + "】");
			}
		} else {
			LogUtils.w(TAG, "课件已经被加载不在重复加载");
		}
	}

	/** 生成播放器加载url */
	private String generateUrl() {
		// Returns an empty string when LessonInfo is null (after reporting it) and null when there
		// is no player index path; loadIcPlayer treats both as blank.
		String url = "";
		if (sessionContext.getLessonInfo() == null) {
			ExceptionSubmitter
					.getInstance()
					.submitException(
							ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_PLAY_DATA_INVALID,
							null, null);
			LogUtils.e(TAG, "LessonInfo为空，无法生成课件地址");
			return url;
		}

		String indexHtml = IcPlayerHelper.getIcPlayerIndexPath();
		if (indexHtml == null) {
			LogUtils.e(TAG, "定制播放器路径为空，无法播放课件");
			return null;
		}

		url = "file://" + indexHtml;
		url += "?startPageIndex=-1";

		// With a zh/CN locale this adds _lang_=zh_CN, and an empty country gives a trailing
		// underscore, as in en_.
		url += "&_lang_=" + Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();

		url += "&loadconfig=true";

		// appendLsToken dereferences LessonInfo, which the null check above makes safe to do here.
		url = appendLsToken(url);
		url = appendTerminal(url);

		return url;
	}

	private String generateMainPath(String folderName) {
		File studentMain = new File(PathConf.COURSEWARE_DIR, folderName
				+ File.separator + "main-student.xml");

		return studentMain.getAbsolutePath();
	}

	/** 在PlayerEvent的消息中，获取其中的课件页面信息，作为判断页面加载完成的依据 */
	@MsgHandler(autoCreateActivity = false, msgType = "ActivityPlayerEvent")
	public void onActivityPlayerEventReceived(Message msg) {

		// Events are dropped until CoursewareLoaded arrives; if parsing fails the raw message is
		// still forwarded, and in per-page mode a page that is not ready gets
		// CoursewarePageNotReady instead of the event.
		if (sessionContext.isCoursewareLoaded()) {
			PlayerEvent playerEvent = IcrJsonUtils.createFromJson(
					msg.getProperties(), PlayerEvent.class);

			if (playerEvent != null) {
				// Reads LessonInfo again from ClassroomManager rather than from the cached
				// sessionContext field.
				if (ClassroomManager.getInstance().getSessionContext()
						.getLessonInfo().isCoursewareMultiple()) {
					LogUtils.d(TAG, "课件按页分发");
					String pageName = playerEvent.getPageName();
					if (StringUtils.isBlank(pageName)) {
						LogUtils.d(TAG, "消息中不含页面");
						sendPlayerEventMessage(msg);
					} else {
						if (CoursewareBatchManager
								.isCoursewarePageReady(pageName)) {
							LogUtils.d(TAG, "页面已准备完成");
							sendPlayerEventMessage(msg);
						} else {
							LogUtils.d(TAG, "页面还未准备完成-pageName：" + pageName);
							Message coursewarePageNotReadyMsg = MessageFactory
									.createMessage("CoursewarePageNotReady");
							activityManager
									.sendMessageToUI(coursewarePageNotReadyMsg);
						}
					}
				} else {
					LogUtils.d(TAG, "课件整包分发");
					// 课件整包下都准备完成了，可以直接发送消息给UI
					sendPlayerEventMessage(msg);
				}
			} else {
				LogUtils.d(TAG, "解析playerEvent失败，直接发完UI");
				sendPlayerEventMessage(msg);
			}
		} else {
			LogUtils.d(TAG, "收到业务层的PlayerEvent消息，由于课件未加载，不转发给UI。");
		}
	}

	private void sendPlayerEventMessage(Message msg) {
		// Retypes the same message object so the UI receives the original properties as a
		// PlayerEvent.
		msg.setType("PlayerEvent");
		activityManager.sendMessageToUI(msg);
	}

	@MsgHandler(autoCreateActivity = false, msgType = "PlayerEventLoad")
	public void doPageLoaded(Message msg) {
		// Mirrors openCourseware: the player flag is set, then the same subject-tool check decides
		// whether playback is tried now or after extraction.
		sessionContext.setIsIcPlayerLoaded(true);

		// 课件播放器加载完成
		LogUtils.d(TAG, "icplayer加载成功");
		boolean result = SubjectToolHelper
				.isNeedExtractSubjectToolFile(mSubjectToolUpdateCallback);
		if (!result) {
			tryToPlayerCourseware();
		} else {
			LogUtils.d(TAG, "需要解压学科工具");
		}
	}

	/** 课件界面关闭 */
	@MsgHandler(autoCreateActivity = false, msgType = "CoursewareDisplayUI_finish")
	public void coursewareDisplayUIFinish(Message msg) {
		LogUtils.d(TAG, "coursewareDisplayUI Finish"
				+ " 重置icplayer加载，课件就绪，课件加载状态位");
		// Resets the three flags so the next cycle starts from scratch, then asks for a new
		// CreateCoursewareAct.
		sessionContext.setIsIcPlayerLoaded(false);
		sessionContext.setCoursewareLoaded(false);
		sessionContext.setIsCoursewareReady(false);

		Message requestMsg = MessageFactory
				.createMessage("CreateCoursewareAct", (byte[][]) null);
		activityManager.sendMessageToActivity(requestMsg);
	}

	/** 课件加载成功回调 */
	@MsgHandler(autoCreateActivity = false, msgType = "CoursewareLoaded")
	public void coursewareLoaded(Message msg) {
		// This flag both enables PlayerEvent forwarding and makes further tryToPlayerCourseware
		// calls return without loading again.
		sessionContext.setCoursewareLoaded(true);
		LogUtils.d(TAG, "课件加载成功");
	}

	/** 追加ls_token参数 */
	private String appendLsToken(String url) {
		String lsToken = sessionContext.getLessonInfo().getClassSessionId();

		// A blank id leaves ls_token out of the URL; a non-blank id is trimmed before it is
		// appended.
		if (StringUtils.isBlank(lsToken)) {
			LogUtils.e(TAG, "课堂ID为空");
		} else {
			url += "&ls_token=" + lsToken.trim();
		}

		return url;
	}

	private String appendTerminal(String url) {
		url += "&terminal=student";

		return url;
	}

	/**
	 * Start and progress are ignored; finish and error both go on to tryToPlayerCourseware, so
	 * playback is still tried after a failed extraction.
	 */
	private SubjectToolHelper.UpdateCallback mSubjectToolUpdateCallback = new SubjectToolHelper.UpdateCallback() {
		@Override
		public void onStart() {

		}

		@Override
		public void onProgressUpdate(
				SubjectToolHelper.UpdateProgress progress, int percent) {

		}

		@Override
		public void onFinish() {
			LogUtils.d(TAG, "SubjectTool update finish");
			tryToPlayerCourseware();
		}

		@Override
		public void onError(SubjectToolHelper.UpdateProgress progress) {
			LogUtils.e(TAG, "SubjectTool update failed during " + progress);
			tryToPlayerCourseware();
		}
	};
}
