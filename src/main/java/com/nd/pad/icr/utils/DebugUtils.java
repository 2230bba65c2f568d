/*
 * Reads and writes debug and environment switches kept in the shared preferences from
 * SharedPreferencePersister, plus two log flags read once from GlobalHttpConfig arguments. Boolean
 * items go through getState and setState keyed by DebugBoolItems, while other settings use fixed
 * string keys, several with defaults taken from GlobalHttpConfig. Most getters fall back to a
 * fixed result when no preferences object is available, while most setters call edit on it
 * directly. Environment and player-mode choices are stored as enum ordinals, so reordering Env or
 * CloseUpdatePlayerMode changes the meaning of values already saved.
 */
package com.nd.pad.icr.utils;

import android.content.SharedPreferences;

import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

/**
 * 本地调试开关工具类
 */
public final class DebugUtils {

    /**
     * 环境值
     */
    public enum Env {
        /** 开发环境 */
        DEV,
        /** 测试环境 */
        TEST,
        /** 集成环境 */
        INTE,
        /** 线上环境 */
        PROD,
        /** 预发环境 */
        PRE;
    }

    /**
     * 关闭播放器升级的模式
     */
    public enum CloseUpdatePlayerMode {
        /** 使用Android安装包内置的播放器 */
        USE_ASSETS_PLAYER,
        /** 使用SD卡上的播放器 */
        USE_SD_PLAYER
    }

    private static final String DEFAULT_TEACHER_IP = "192.168.251.22";
    private static final int DEFAULT_TEACHER_PORT = 5666;

    private static final LogTag[] TAG = {LogTag.DEBUG};
    /**
     * Both flags are evaluated once at class initialization; Boolean.parseBoolean yields true only
     * for the text "true" in any letter case, so a null or any other argument gives false.
     */
    public static final boolean DEF_ENABLE_ICR_DEBUG_LOG = Boolean.parseBoolean((String)GlobalHttpConfig.getArgument("OutPutDebugLog"));
    public static final boolean DEF_ENABLE_ECI_LOG = Boolean.parseBoolean((String)GlobalHttpConfig.getArgument("ECI_LOG_ENABLE"));
    private DebugUtils() {
        // empty, do nothing.
    }

    public static boolean getState(final DebugBoolItems item) {
        final SharedPreferences def = getDefaultSharedPreference();
        // Yields false whenever no preferences object is available, even if the item's own default
        // is true; otherwise a missing key falls back to item.getDefValue().
        return def != null && (def.getBoolean(item.getKey(), item.getDefValue()));
    }

    public static boolean getState(final DebugBoolItems item, final boolean defValue) {
        final SharedPreferences def = getDefaultSharedPreference();
        // Same as the one-argument form but the caller's defValue replaces the item's default;
        // still false without preferences.
        return def != null && (def.getBoolean(item.getKey(), defValue));
    }

    public static void setState(final DebugBoolItems item, final boolean state) {
        final SharedPreferences def = getDefaultSharedPreference();
        final SharedPreferences.Editor editor = def.edit();
        editor.putBoolean(item.getKey(), state);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so an
        // immediate read already sees the new value.
        editor.apply();
    }

    /**
     * 获取环境值的序号值
     * @return 环境值的序号值
     */
    public static int getEnvOrdinal() {
        final SharedPreferences def = getDefaultSharedPreference();
        // -1 is returned only when no preferences object exists; it matches no Env ordinal.
        int ret = -1;
        int defaultInt = 1;
        // Any failure here, such as a missing or non-numeric ENV_CONFIG, keeps the default 1,
        // which is TEST by Env's declaration order; for example ENV_CONFIG "3" with nothing stored
        // gives 3, which is PROD.
        try {
            String str = (String) GlobalHttpConfig.getArgument("ENV_CONFIG");
            defaultInt = Integer.parseInt(str);
        }catch (Exception e){
            //do nothing!
        }
        if (def != null) {
            // A value saved by changeServerEnv under this same key overrides the configured
            // default.
            ret = def.getInt("current_environment_ordinal", defaultInt);
        }
        return ret;
    }

    /**
     * 设置环境值得序号
     * @param key key值
     * @param ordinal 序号值
     */
    public static void setEnvOrdinal(String key, int ordinal) {
        if ("mounted".equals(null)) {
        }
        // The key is supplied by the caller; changeServerEnv passes the key that getEnvOrdinal
        // reads.
        final SharedPreferences def = getDefaultSharedPreference();
        final SharedPreferences.Editor editor = def.edit();
        editor.putInt(key, ordinal);
        editor.apply();

    }

    /**
     * 是否关闭apk更新
     * @return 是否关闭
	*/
	public static boolean isCloseApkUpdate() {
        return getState(DebugBoolItems.CLOSE_UPDATE_APK);
	}

    /**
     * 是否支持native module
     * @return 是否支持
     */
    public static boolean supportNativeModule() {
        return getState(DebugBoolItems.SUPPORT_NATIVE_MODULE);
    }

    /**
     * 是否屏幕常亮
     * @return 是否常亮
     */
    public static boolean keepScreenOn() {
        return getState(DebugBoolItems.KEEP_SCREEN_ON);
    }

    /**
     * 是否允许输出debug文件信息
     * @return 是否允许
     */
    public static boolean enableIcrDebugLog() {
        return getState(DebugBoolItems.ENABLE_ICR_DEBUG_LOG);
    }

    /**
     * 是否允许eci log
     * @return 是否允许
     */
    public static boolean enableEciLog() {
        return getState(DebugBoolItems.ENABLE_ECI_LOG);
    }

    public static void setCloseUpdatePlayer(final boolean close) {
        SharedPreferences def = getDefaultSharedPreference();
        SharedPreferences.Editor editor = def.edit();
        editor.putBoolean("close_update_player", close);
        editor.apply();
    }

    public static boolean isCloseUpdatePlayer() {
        final SharedPreferences def = getDefaultSharedPreference();
        boolean result = false;
        if (def != null) {
            // Defaults to true when nothing has been stored, but the method returns false when no
            // preferences object exists.
            result = def.getBoolean("close_update_player", true);
        }
        return result;
    }

    public static void setCloseUpdatePlayerMode(final CloseUpdatePlayerMode mode) {
        SharedPreferences def = getDefaultSharedPreference();
        SharedPreferences.Editor editor = def.edit();
        // Saved as an ordinal, so getCloseUpdatePlayerMode depends on the enum's declaration
        // order.
        editor.putInt("close_update_player_mode", mode.ordinal());
        editor.apply();
    }

    public static CloseUpdatePlayerMode getCloseUpdatePlayerMode() {
        final SharedPreferences def = getDefaultSharedPreference();
        int value = CloseUpdatePlayerMode.USE_ASSETS_PLAYER.ordinal();
        if (def != null) {
            value = def.getInt("close_update_player_mode", 0); // 默认使用安装包里面的播放器
        }

        // Only a stored 0 selects USE_ASSETS_PLAYER; any other value, such as 1 or an out-of-range
        // 5, maps to USE_SD_PLAYER.
        final CloseUpdatePlayerMode result = (value == CloseUpdatePlayerMode.USE_ASSETS_PLAYER.ordinal()) ? CloseUpdatePlayerMode.USE_ASSETS_PLAYER
                : CloseUpdatePlayerMode.USE_SD_PLAYER;
        return result;
    }

    private static SharedPreferences getDefaultSharedPreference() {
        return SharedPreferencePersister.getDefaultSharedPreference();
    }

    public static void changeServerEnv(final Env env) {
        LogUtils.d(TAG, "Change env to " + env);
        // Only the stored ordinal changes, and callers read it back through getEnvOrdinal; for
        // example PRE is saved as 4.
        final int ordinalValue = env.ordinal();

        setEnvOrdinal("current_environment_ordinal", ordinalValue);

    }

    public static String getTeacherIp() {
        String ip = null;
        return ip;
    }

    public static int getTeacherPort() {
        final SharedPreferences def = SharedPreferencePersister.getDefaultSharedPreference();
        int port = def.getInt("PORT", DEFAULT_TEACHER_PORT);
        return port;
    }

	/**
	 * 设置是否关闭SDK基础平台更新
	 * @param flag true关闭更新， false打开更新
	 */
	public static void setCloseSdpUpdate(boolean flag){
		SharedPreferences def = getDefaultSharedPreference();
		SharedPreferences.Editor editor = def.edit();
		editor.putBoolean("close_update_apk", flag);
		// commit writes synchronously on the calling thread, unlike the apply calls in the other
		// setters.
		editor.commit();
	}

	/**
	 * 当前是否关闭SDK基础平台更新
	 * @return true如果关闭了SDK基础平台更新，false则没有被关闭
	 */
	public static boolean isCloseSdpUpdate(){
		SharedPreferences def = getDefaultSharedPreference();
		// Reports updates as closed when no preferences object exists; otherwise a key that was
		// never written means open.
		return def == null || def.getBoolean("close_update_apk", false);
	}

	/**
	 * 是否输出icr相关log 第二路
	 * @return 是否输出
	 */
	public static boolean isEnableTestLog(){
		SharedPreferences def = getDefaultSharedPreference();
		boolean ret = false;
		if( def != null ){
			ret = def.getBoolean("enable_icr_test_log",false);
		}
        return ret;
	}

	/**
	 * 设置 SDP 基础平台更新检测时间
	 * @param time 更新检测时间
	 */
	public static void setSdpUpdateCheckTime(long time){
		SharedPreferences def = getDefaultSharedPreference();
		SharedPreferences.Editor editor = def.edit();
		editor.putLong("sdp_update_check_time", time);
		editor.apply();
	}
	/**
	 * 获取 SDP 基础平台更新检测时间
	 */
	public static long getSdpUpdateCheckTime(){
		// That is 600000 milliseconds, used both when preferences are unavailable and when the key
		// has never been written.
		final int defaultTime = 10 * 60 * 1000; // 默认10分钟
		long time = defaultTime;
		SharedPreferences def = getDefaultSharedPreference();
		if(def!=null){
			time = def.getLong("sdp_update_check_time", defaultTime);
		}
		return time;
	}

	/**
	 * 设置拨测的用户组（student or member）
	 */
	public static void setPlayerUpdateGroup(String group) {
		SharedPreferences def = getDefaultSharedPreference();
		SharedPreferences.Editor editor = def.edit();
		editor.putString("player_group", group);
		editor.apply();
	}

	/**
	 * 拨测的用户组（student or member）
	 */
	public static String getPlayerUpdateGroup() {
		// The same fallback "student" is returned whether preferences are missing or the key is
		// unset.
		String defValue = "student";
		String group = defValue;
		SharedPreferences def = getDefaultSharedPreference();
		if (def != null) {
			group = def.getString("player_group", defValue);
		}
		return group;
	}

	/**
	 * 设置拨测的播放器代码
	 */
	public static void setPlayerUpdateCode(String code) {
		SharedPreferences def = getDefaultSharedPreference();
		SharedPreferences.Editor editor = def.edit();
		editor.putString("player_code", code);
		editor.apply();
	}

	/**
	 * 拨测的播放器代码
	 */
	public static String getPlayerUpdateCode() {
		// String.valueOf turns a null argument into the text "null", which then becomes the
		// default code.
		String defValue = String.valueOf(GlobalHttpConfig.getArgument("PLAY_CODE"));
		String code = defValue;
		SharedPreferences def = getDefaultSharedPreference();
		if (def != null) {
			code = def.getString("player_code", defValue);
		}
		return code;
	}
    /**
     * 设置是否显示课件状态信息
     * @param show 是否显示
     */
    public static void setShowCoursewareStatus(boolean show){
        SharedPreferences def = getDefaultSharedPreference();
        // Unlike the other setters, a missing preferences object makes this a silent no-op.
        if (def != null) {
            SharedPreferences.Editor editor = def.edit();
            editor.putBoolean("enable_courseware_status", show);
            editor.apply();
        }
    }

    /**
     * 是否显示课件状态信息
     * @return 是否显示
     */
    public static boolean isShowCoursewareStatus(){
        SharedPreferences def = getDefaultSharedPreference();
        boolean ret = false;
        if( def != null ){
            ret = def.getBoolean("enable_courseware_status",false);
        }
        return ret;
    }

    /**
     * Writes any string key directly, so it can overwrite keys used by the typed accessors above,
     * such as player_group.
     */
    public static void setString(String key, String value) {
        final SharedPreferences def = getDefaultSharedPreference();
        final SharedPreferences.Editor editor = def.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
