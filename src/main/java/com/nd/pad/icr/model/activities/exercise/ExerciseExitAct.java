/*
 * Activity for the end of an exercise, declared as a dependent child of the exercise activity.
 * Before it starts, it refuses to run in the HANDLE state, and in the RESTORING state unless a
 * state-sync creation triggered it. Otherwise it builds the command listener that the framework
 * gets through getCommandReceivedListener. On each command, doExerciseExit finishes the parent
 * exercise only when the message's activity id matches the parent's target id, and otherwise
 * reports an exception.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

@ClassAct(actType = ActType.EXERCISE_END, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public final class ExerciseExitAct extends BaseClassAct {
	
	private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};
	/**
	 * Stays null until onBeforeStart succeeds, so getCommandReceivedListener returns null for a
	 * refused start.
	 */
	private ICommandReceivedListener listener;

	@Override
	protected boolean onBeforeStart( TriggerParams triggerParams) {
		boolean result = false;
		if (activityManager.getCurrentState() == ClassState.HANDLE) {
			LogUtils.d(LOG_TAGS, "挂起状态下不允许进入");
		}else if(activityManager.getCurrentState() == ClassState.RESTORING && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE){
			LogUtils.d(LOG_TAGS, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
		}else{
			listener = new ICommandReceivedListener(){

				@Override
				public void onMessageReceived(long sessionId, NetworkMessage netMsg) {
					//处理消息
					doExerciseExit(netMsg);
				}
				
			};
			result = true;
		}
		return result;
	}

	/**
	 * 处理网络消息
	 * @param netMsg
	 */
	public void doExerciseExit(NetworkMessage netMsg) {
		LogUtils.d(LOG_TAGS, "start ...");
		// The cast relies on the parent being an ExerciseAct, matching parentActType in the
		// annotation; any other parent type throws ClassCastException.
		ExerciseAct parent = (ExerciseAct)getParent();
		String examId = netMsg.getActivityId();
		// TextUtils.equals treats two nulls as equal, so a message without an id matches a parent
		// whose target id is also null.
		if(TextUtils.equals(examId, parent.getTargetActivityId())){
			parent.finish();
		}else{
			ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_END_EXAM_ID_INVALID, null, null);
			LogUtils.d(LOG_TAGS, "消息与当前活动不一致");
		}
		LogUtils.d(LOG_TAGS, " finished.");
	}

	@Override
	public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
		// The same listener is returned for every session id.
		return listener;
	}
}
