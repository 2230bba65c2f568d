/*
 * Handles the UI's "StateRestore" request by asking each other active activity from the activity
 * manager to report its own state through informState. If no such activity exists, it tells the UI
 * that there are no live activities.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 状态恢复的Activity
 */
@ClassAct(actType = ActType.STATE_RESTORE)
public class StateRestoreAct extends BaseClassAct {
	private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.UI_STATE_RESTORE };
	
	@MsgHandler(msgType = "StateRestore")
	public void onRestore(Message message) {
		LogUtils.d(TAG, "UI层请求状态恢复");
		BaseClassAct activities[] = activityManager.getSafeCurrentActivities(); 
		// This stays false when the array is empty or holds only this activity or inactive ones,
		// and only then is the UI told there is nothing to restore.
		boolean isRestore = false;
		for (BaseClassAct activity : activities) {
			//排除StateRestoreAct、以及非激活状态的Act
			if (activity != this && activity.isActive()) {
				LogUtils.d(TAG, activity.getActivityType() + "活动（活动ID=" + activity.getActivityId() + "）通知状态");
				activity.informState();
				isRestore = true;
			}
		}
		if (!isRestore) {
			LogUtils.d(TAG, "当前没有任何激活的活动，无法进行状态恢复，通知UI层");
			Message msg = MessageFactory.createMessage("StateRestoreNoAliveActivities");
			activityManager.sendMessageToUI(msg);
		}
	}
}
