/*
 * Restores the roll-call step after a server state sync. It starts only when created by
 * STATE_SYNC_CREATE, and only while the class state can finish login or is already
 * WAITING_FOR_TEACHING. On sync it advances the state past login if needed, then finishes itself.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 点名活动 Activity. 点名中
 *
 */
@ClassAct(actType = ActType.TEACHER_NAMEDCLASS)
public class NamedClassAct extends BaseClassAct implements IStatefulActivity {
    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.NAMED_CLASS };

    @Override
    protected boolean onBeforeStart(final TriggerParams triggerParams) {
        // 来自状态同步
        if (triggerParams.getType() == TriggerType.STATE_SYNC_CREATE) {
            // 满足跳转条件才允许跳
            ClassState currentState = activityManager.getCurrentState();
            // Any other current state refuses the start.
            if (currentState.canFinishLogin() || currentState == ClassState.WAITING_FOR_TEACHING) {
                return true;
            } else {
                LogUtils.d(TAG, "课堂状态机不允许跳转到「等待老师讲解」，点名状态恢复不做处理");
                return false;
            }
        } else {
            // Triggers other than a state-sync creation never start this activity.
            LogUtils.d(TAG, "不是来自服务端状态恢复，不作处理");
            return false;
        }
    }

    @Override
    public SyncStateResult onSyncState(final ActivityStateInfo stateInfo, final String syncId) {
        LogUtils.d(TAG, "点名状态恢复");
        ClassState currentState = activityManager.getCurrentState();
        // finishLogin is skipped when the state is already WAITING_FOR_TEACHING. finish() runs in
        // both cases, and the result is always SUCCESS.
        if (currentState != ClassState.WAITING_FOR_TEACHING) {
            currentState.finishLogin();
        } else {
            LogUtils.d(TAG, "当前状态为“等待老师讲解”，无需进行恢复");
        }
        finish();
        return SyncStateResult.SUCCESS;
    }

    @Override
    public void onLostState() {}

    @Override
    protected boolean onFinish(final TriggerParams triggerParams) {
        LogUtils.d(TAG, "点名活动结束 ");
        return super.onFinish(triggerParams);
    }
}
