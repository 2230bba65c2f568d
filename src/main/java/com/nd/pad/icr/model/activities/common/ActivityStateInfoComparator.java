/*
 * Orders activity states for restoration: states whose code maps to a known ActType come first,
 * sorted by ascending recoverLevel, so EXERCISE_COMMENT (1) precedes SYNC_SCREEN_SHOT (2).
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.model.state.ActivityStateInfo;

import java.util.Comparator;

/**
 * ActivityStateInfo 比较器
 *活动状态优先级比较器
 *
 */
public class ActivityStateInfoComparator implements Comparator<ActivityStateInfo> {

    @Override
    public int compare(ActivityStateInfo actStateInfo, ActivityStateInfo otherActStateInfo) {
        ActType actType = ActType.getActTypeByCode(actStateInfo.getActivityType());
        ActType otherActType = ActType.getActTypeByCode(otherActStateInfo.getActivityType());
        // Unknown codes sort after known ones and tie with each other.
        if (actType == null) {
            return otherActType == null ? 0 : 1;
        }

        if (otherActType == null) {
            return -1;
        }

        // 根据 ActType 里面的 recoverLevel 来定义优先级，值越小优先级越高
        return actType.getRecoverLevel() - otherActType.getRecoverLevel();
    }
}
