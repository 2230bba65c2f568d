/*
 * Terminal activity for a failed switch between two activities: it logs the source and target
 * types with their exit codes, then finishes itself.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.utils.LogUtils;

/**
 * 活动间转换异常的handler函数
 */
@ClassAct(actType = ActType.TRANS_EXCEPTION)
public class TransExceptionHandlerAct extends BaseClassAct {

    /**
     * 处理
     * @param sourceActType   源活动
     * @param targetActType   目标活动
     * @param sourceExitCode  源活动退出码
     * @param targetExitCode  目标活动退出码
     */
    public void handleException(ActType sourceActType, ActType targetActType, int sourceExitCode,
                             int targetExitCode) {
        // A null target means no activity could be found to switch to, so only the source and its
        // exit code are logged.
        if (targetActType == null) {
            LogUtils.e("活动转换异常：" + sourceActType + "（代码：" + sourceExitCode + "）找不到可跳转的活动");
        } else {
            LogUtils.e("活动转换异常：" + sourceActType + "（代码：" + sourceExitCode + "） -> " +
                    targetActType + "（代码：" + targetExitCode + "）");
        }

        //处理完后结束
        finish();
    }
}
