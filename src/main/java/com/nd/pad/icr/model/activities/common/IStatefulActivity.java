/*
 * Contract for activities that react when their synchronized state is lost or when new sync info
 * arrives.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.SyncStateResult;

public interface IStatefulActivity {

    /**
     * 活动失去同步状态时的处理
     */
    void onLostState();

    SyncStateResult onSyncState(ActivityStateInfo syncInfo, String loginAct);
}
