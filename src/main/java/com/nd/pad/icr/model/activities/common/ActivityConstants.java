/*
 * Holds the exit codes that activities end with and the string keys under which session and user
 * identifiers are stored.
 */
package com.nd.pad.icr.model.activities.common;

/**
 *课堂活动常量
 *
 */

public final class ActivityConstants {
    /**
     * The exit code every BaseClassAct starts with until a subclass calls setExitCode.
     */
    public static final int  EXIT_CODE_DEFAULT = 0;
    public static final int  EXIT_CODE_FIRST_LOGIN_SUCCESS = 1;
    public static final int  EXIT_CODE_TO_LOGIN = 2;
    public static final int  EXIT_CODE_KICK_OFF_TO_LOGIN = 3;
    public static final int  EXIT_CODE_LOGOUT = 4;
    public static final int  EXIT_CODE_DIRECT_LOGIN = 5;
    /**
     * The only negative exit code; the others run from 0 to 5.
     */
    public static final int  EXIT_CODE_TO_END_CLASS = -2;

    public static final String  KEY_EXPIRED_SESSION_ID = "ExpiredClassSessionId";
    public static final String  KEY_CURRENT_SESSION_ID = "CurrentSessionId";
    public static final String  KEY_CURRENT_USER_ID = "CurrentUserId";
    public static final String  KEY_VERSION_SESSION_ID = "VersionErrorSessionId";
    public static final String  KEY_NO_AUTO_LOGIN_SESSION_ID = "noAutoLoginSessionId";
    public static final String  KEY_SESSION_DATA_PREFIX = "SessionData_";

    private ActivityConstants() {
        // 常量类，不允许实例化
    }
}
