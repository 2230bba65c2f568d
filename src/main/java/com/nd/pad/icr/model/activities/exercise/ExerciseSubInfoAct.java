/*
 * Handles sub-question answers for a running exercise in two directions. A network-bridge listener
 * created in onBeforeStart turns incoming requests addressed to the parent exercise into
 * ExamSubInfo player events and hands them to the activity manager. doSubmit handles ExamSubInfo
 * player events by validating the answer and computing its MD5 and size, then sending the answer
 * bytes with a SubmitRequest header over the network bridge. onAfterStart caches the parent
 * ExerciseAct, whose target activity id and state both paths rely on. startTimestamp is shared
 * between doSubmit and its send callback to log the elapsed time.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.exercise.SubmitRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.SubInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;

import java.math.BigDecimal;

/**
 * 子题信息管理（包括答题等）
 */
@ClassAct(actType = ActType.EXERCISE_SUB_INFO, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public final class ExerciseSubInfoAct extends BaseClassAct {

	/**
	 * 日志TAG
	 */
	private static final LogTag[] LOG_TAG = new LogTag[] { LogTag.CLASS_ACTIVITY, LogTag.EXERCISE };

	/**
	 * Kb数值
	 */
	private static final int KILO_NUMBER = 1024;

	/**
	 * 保留2位小数
	 */
	private static final int DIGITS = 2;

	/**
	 * 自组网命令监听器
	 */
	private ICommandReceivedListener listener;

	/**
	 * 父活动
	 */
	private ExerciseAct parentAct;

	/**
	 * 开始时间
	 */
	private long startTimestamp;

	/**
	 * Start is refused while the class is in HANDLE state, and during RESTORING unless the trigger
	 * is STATE_SYNC_CREATE. The listener is created only when start is accepted, so a refused
	 * start leaves it null.
	 */
	@Override
	protected boolean onBeforeStart(TriggerParams triggerParams) {
		boolean retValue = false;
		if (activityManager.getCurrentState() == ClassState.HANDLE) {
			LogUtils.d(LOG_TAG, "挂起状态下不允许进入");
		}
		// 状态正在恢复中，只处理类型为恢复创建的消息
		else if (activityManager.getCurrentState() == ClassState.RESTORING &&
				triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
			LogUtils.d(LOG_TAG, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
		} else {
			// 自组网信令监听器
			listener = new ICommandReceivedListener() {

				@Override
				public void onMessageReceived(long sessionId, NetworkMessage message) {
					// The session id is ignored; each received message goes through the
					// activity-id filter in onRequestExerciseInfo.
					onRequestExerciseInfo(message);
				}
			};
			retValue = true;
		}
		return retValue;

	}

	/**
	 * The cached parent supplies the target activity id and the exercise state to both the
	 * listener path and doSubmit.
	 */
	@Override
	protected void onAfterStart(TriggerParams triggerParams) {
		// 获取父活动，也即习题活动
		parentAct = (ExerciseAct) getParent();
	}

	/**
	 * 处理自组网发来的获取小题信息请求
	 *
	 * @param message 自组网消息
	 */
	private void onRequestExerciseInfo(NetworkMessage message) {
		LogUtils.d(LOG_TAG, "请求获取小题信息...");

		// A message without an activity id is dropped, with only a debug log.
		if (message == null || StringUtils.isBlank(message.getActivityId())) {
			LogUtils.d(LOG_TAG, "getActivityId is  null");
			return;
		}

		// Requests that name a different activity id than the parent's target are ignored.
		if (!message.getActivityId().equals(parentAct.getTargetActivityId())) {
			LogUtils.w(LOG_TAG, "指令不属于当前活动，当前活动id：" + parentAct.getTargetActivityId() + "指令id：" + message.getActivityId());

			return;
		}

		LogUtils.w(LOG_TAG, "收到的请求:" + message.getProperties());

		// The request properties are wrapped unchanged as the value of an ExamSubInfo event and
		// handed to the activity manager as an ActivityPlayerEvent message.
		Message msg = createRequestMessage(message.getProperties());
		activityManager.sendMessageToActivity(msg);
	}

	/**
	 * 构造获取小题信息消息
	 * 
	 * @param request
	 *            请求参数
	 * @return 消息
	 */
	private Message createRequestMessage(String request) {

		PlayerEventData<String> data = new PlayerEventData<String>();
		// The item is the parent's target activity id and the value is the raw properties string
		// received from the network.
		data.setItem(parentAct.getTargetActivityId());
		data.setValue(request);
		PlayerEvent event = PlayerEventFactory.createPlayerEvent("ExamSubInfo", data, null);
		return MessageFactory.createMessage("ActivityPlayerEvent", event);
	}

	@Override
	public ICommandReceivedListener getCommandReceivedListener(long networkId) {
		// Returns the same listener for any networkId; it is null if onBeforeStart refused the
		// start.
		return listener;
	}

	/**
	 * 提交小题答案 事件: ExamSubInfo 类型：PlayerEvent 请求数据 PlayerEventData
	 * 
	 * @param msg 消息
	 */
	@MsgHandler(eventType = "ExamSubInfo", msgType = "PlayerEvent", autoCreateActivity = true)
	public void doSubmit(Message msg) {
		LogUtils.d(LOG_TAG, "subSubmit ...");
		PlayerEvent event = MessageFactory.createFromProperties(msg, PlayerEvent.class);
		if (event == null || !TextUtils.equals("ExamSubInfo", event.getEventName())) {
			finish();
			return;
		}

		// A missing parent returns without finishing this activity, unlike the other rejections.
		if (parentAct == null) {
			LogUtils.d(LOG_TAG, "父活动不存在");
			return;
		}

		PlayerEventData<SubInfo> data = PlayerEventFactory.getEventDataObject(event, SubInfo.class);
		if (!checkSubmitData(data)) {
			LogUtils.d(LOG_TAG, "提交数据不正确");
			finish();
			return;
		}

		// 只有状态是“公布结果”，“收卷中”才能获取习题
		if (parentAct.getState() != ExerciseState.RESULT_PUBLISHED && parentAct.getState() != ExerciseState.HAND_IN) {
			// Submission proceeds only when the parent is in RESULT_PUBLISHED or HAND_IN; any
			// other state ends the activity.
			LogUtils.d(LOG_TAG, "不在公布结果和收卷中，无法获取小题 ");
			finish();
			return;
		}
		// The answer's bytes become the data payload, while the header carries only their MD5;
		// checkSubmitData has already required a non-blank answer.
		byte[] submitRequestData = StringUtils.getBytes(data.getValue().getAnswer());

		SubInfo submitValue = data.getValue();
        final String submitDataMd5 = MD5Util.string2MD5(submitValue.getAnswer());
		LogUtils.d(LOG_TAG, "submitDataMd5:" + submitDataMd5);
		BigDecimal answerSize = new BigDecimal(submitRequestData.length);
		BigDecimal kilobyte = new BigDecimal(KILO_NUMBER);
		// The size in KB is rounded up to two decimals and used only for logging. For example, a
		// 1500-byte answer gives 1500/1024 = 1.4648..., which rounds up to 1.47, and exactly 1024
		// bytes gives 1.00.
		final float returnValue = answerSize.divide(kilobyte, DIGITS, BigDecimal.ROUND_UP).floatValue();
		// This is kept in a field so the callback can compute the elapsed send time; each call to
		// doSubmit resets it.
		startTimestamp = SystemTimeUtil.getUserTime();
		LogUtils.d(LOG_TAG, "[测试提交答案耗时] ，准备从自组网发出 。答案大小：" + returnValue + "KB");

		LogUtils.dTest("[测试提交答案耗时]", " 准备从自组网发出 。答案大小：" + returnValue + "KB");
		// 向自组网构建消息并发送
		activityManager.getNetworkBridge().sendData(createSubmitRequestMessage(data, submitDataMd5), submitRequestData, 18000,
				new IMessageSendCallback() {
					@Override
					public void onSendComplete(boolean isSendSuccess, int errorCode) {

						// Only the outcome is logged; a failure or timeout neither retries the
						// send nor finishes the activity.
						if (isSendSuccess) {
							LogUtils.d(LOG_TAG, "[测试提交答案耗时] 提交答案从自组网发送成功 ,耗时 " + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");
							LogUtils.dTest("[测试提交答案耗时]", " 提交答案从自组网发送成功 ,耗时 " + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");

						} else {
							LogUtils.d(LOG_TAG, "学生端发送答题失败 :" + errorCode);
						}
					}

					@Override
					public void onTimeOut() {
						LogUtils.d(LOG_TAG, "学生端发送答题超时");
					}
				});
	}

	/**
	 * 创建自组网的消息
	 * 
	 * 
	 * @param data
	 *            原始消息
	 * @param answerMd5
	 *            答案的MD5
	 * @return 自组网消息
	 */
    private NetworkMessage createSubmitRequestMessage(PlayerEventData<SubInfo> data, String answerMd5) {

		NetworkMessage requestMessage = new NetworkMessage();
		// As with the status report, the message uses this activity's type code with the parent's
		// target activity id.
		requestMessage.setActivityType(getActivityType().getCode());
		requestMessage.setActivityId(parentAct.getTargetActivityId());

		// 将前端提交的约定数据   进行转发
		SubmitRequest submit = new SubmitRequest();
		// The type is fixed to "submit" with isSubmit set to true; the header identifies the
		// sub-question and carries the MD5 of the payload bytes sent alongside it.
		submit.setType("submit");
		submit.setIsSubmit(true);
		submit.setSubExamId(data.getValue().getSubId());
        submit.setAnswerMd5(answerMd5);
		requestMessage.setProperties(IcrJsonUtils.toJson(submit));

		return requestMessage;

	}

	/**
	 * 验证学生端提交答案数据合法性
	 * 
	 * @param data
	 *            学生端提交答案消息数据
	 * @return 验证结果
	 */
	private boolean checkSubmitData(PlayerEventData<SubInfo> data) {

		// data为空或item为空
		if (data == null || StringUtils.isBlank(data.getItem())) {
			// Unlike the status-report checks, failures here submit no exception; the caller logs
			// a single message and finishes.
			return false;
		}

		// value为空
		SubInfo submit = data.getValue();
		// The answer and subId must both be non-blank, because the answer becomes the payload and
		// subId becomes the header's subExamId.
		if (submit == null || StringUtils.isBlank(submit.getAnswer()) || StringUtils.isBlank(submit.getSubId())) {
			return false;
		}

		return true;
	}
}
