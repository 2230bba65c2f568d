/*
 * Central list of SharedPreferences key strings. Keeping them in one place makes every reader and
 * writer use the same string for the same value. Keys ending in "_encrypt" are the ones
 * LoginDataPersister stores as DES-encrypted text; the login flags and org id are stored as plain
 * values. Renaming a constant's value makes existing installs lose whatever was saved under the
 * old string, because reads fall back to their defaults. The class only holds constants, and its
 * private constructor blocks instances.
 */
package com.nd.pad.icr.utils;

/**
 * 本地缓存相关的key列表维护类
 */
public final class PersistKeyHelper {

    /**
     * Encrypted user name, written by savaUserName and removed by clearUserName and
     * clearLoginData.
     */
    public static final String KEY_USER_NAME = "user_name_encrypt";

    /**
     * Encrypted password, removed by clearPassword and clearLoginData.
     */
    public static final String KEY_PASSWORD = "password_encrypt";

    /**
     * Boolean; LoginDataPersister reads it with DEFAULT_AUTO_LOGIN (true) when absent, and
     * clearLoginData leaves it in place.
     */
    public static final String KEY_AUTO_LOGIN_DATA = "auto_login_data";

    /**
     * Boolean; treated as true when absent, including right after clearLoginData removes it.
     */
    public static final String KEY_REMEMBER_LOGIN_DATA = "remember_login_data";

    /**
     * Encrypted user info string saved by savaUserInfo.
     */
    public static final String KEY_USER_INFO = "user_info_encrypt";

    /**
     * Long; LoginDataPersister returns -1 when this key is missing.
     */
    public static final String KEY_USER_ORG_ID = "user_org_id";

    public static final String KEY_ENV_ORDINAL = "current_environment_ordinal";

    public static final String KEY_UPDATE_CHECK_TIME = "sdp_update_check_time";

    public static final String KEY_ENABLE_ECI_LOG = "enable_eci_log";

    public static final String KEY_ENABLE_ICR_DEBUG_LOG = "enable_icr_debug_log";

    public static final String KEY_ENABLE_ICR_TEST_LOG = "enable_icr_test_log";

    public static final String KEY_COURSEWARE_STATUS = "enable_courseware_status";

    public static final String KEY_LATEST_NETWORK_ID = "latest_network_id";

    public static final String KEY_LATEST_SSID = "latest_ssid";

    /**
     * 自升级相关缓存的key
     */
    public static final String KEY_UPDATE_APK_LAST_DOWNLOAD_CODE = "update_apk_last_download_version_code";
    public static final String KEY_UPDATE_APK_LAST_DOWNLOAD_NAME = "update_apk_last_download_version_name";
    public static final String KEY_UPDATE_APK_LAST_DOWNLOAD_PATH = "update_apk_last_download_path";
    public static final String KEY_UPDATE_APK_LAST_DOWNLOAD_SIZE = "update_apk_last_download_size";
    public static final String KEY_UPDATE_APK_LAST_DOWNLOAD_MD5 = "update_apk_last_download_md5";
    public static final String KEY_CLOSE_UPDATE_APK = "close_update_apk";
    public static final String KEY_CLOSE_UPDATE_PLAYER = "close_update_player";
    public static final String KEY_CLOSE_UPDATE_PLAYER_MODE = "close_update_player_mode";

    /**
     * 上课时间锁定WiFi的标识
     */
    public static final String KEY_LOCK_WIFI_IN_CLASS_TIME = "lock_wifi_in_class_time";

    /**
     * 浮窗开关
     */
    public static final String KEY_ENABLE_FLOAT_WINDOW = "enable_float_window";

    public static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String KEY_KEEP_FOREGROUND = "keep_foreground";

    // 是否支持原生模块
    public static final String KEY_SUPPORT_NATIVE_MODULE = "support_native_module";

    // 是否开启预上线的播放器
    public static final String KEY_IS_OPEN_PREONLINE_PLAYER = "is_open_preonline";
    public static final String KEY_PLAYER_CODE = "player_code";
    public static final String KEY_PLAYER_GROUP = "player_group";

    private PersistKeyHelper() {

    }
}
