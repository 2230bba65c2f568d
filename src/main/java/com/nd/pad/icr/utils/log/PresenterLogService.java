/*
 * Adapts the module LogService interface to LogUtils, sending debug, warning and error messages
 * under the PRESENTER tag.
 */
package com.nd.pad.icr.utils.log;

import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.module.service.log.LogService;

/**
 * Presenter日志服务
 *
 */
public class PresenterLogService implements LogService {

    /**
     * One shared tag array, passed as the first argument to each LogUtils call.
     */
    private final static LogTag[] TAG = new LogTag[] { LogTag.PRESENTER };

    @Override
    public void d(String message) {
        LogUtils.d(TAG, message);
    }

    @Override
    public void w(String message) {
        LogUtils.w(TAG, message);
    }

    @Override
    public void e(String message) {
        LogUtils.e(TAG, message);
    }

}
