/*
 * Keeps login state in the app's default SharedPreferences, with keys from PersistKeyHelper. User
 * name, password and user info are DES-encrypted through DESUtil on save and decrypted on read.
 * The remember flag, auto-login flag and org id are stored as plain values. String getters return
 * "" instead of null. Every write goes through apply(), so it updates memory at once and reaches
 * disk later.
 */
package com.nd.pad.icr.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 登录数据持久化工具
 */
public final class LoginDataPersister {

    /**
     * Value getAutoLoginData returns when the key has never been saved.
     */
    private static final boolean DEFAULT_AUTO_LOGIN = true;
    private static final boolean DEFAULT_SAVE_USER_INFO = true;

    /**
     * Returned by getUserOrgId when no org id has been stored yet.
     */
    private static final long DEFAULT_ORG_ID = -1;

    private LoginDataPersister() {
    }

    private static String filterNull(String data) {
        return (null != data) ? data : "";
    }

    /**
     * A missing key skips decryption and yields null, and a null decrypt result is treated the
     * same way; filterNull turns both into "". Callers cannot tell an absent value from one that
     * failed to decrypt.
     */
    private static String decryptGetData(String key) {
        String result = null;
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        String encript = sp.getString(key, null);
        if (null != encript) {
            result = DESUtil.desDecrypt(encript);
        }
        return filterNull(result);
    }

    /**
     * Null or empty input removes the key instead of storing anything, so a later read returns "".
     * For example, savaPassword("") clears the stored password.
     */
    private static void encryptSaveData(String key, String data) {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();
        if (null == data || data.isEmpty()) {
            editor.remove(key);
        } else {
            String result = DESUtil.desEncrypt(data);
            // Removing the key on a failed encryption also drops the previous value, so a stale
            // entry is not kept under that key.
            if (result == null || result.isEmpty()) {
                //加密失败时不进行存储
                editor.remove(key);
            } else {
                editor.putString(key, result);
            }
        }
        editor.apply();
    }

    /**
     * 获取用户名称。
     */
    public static String getUserName() {
        return decryptGetData(PersistKeyHelper.KEY_USER_NAME);
    }

    /**
     * 存储用户名。
     */
    public static void savaUserName(String userName) {
        encryptSaveData(PersistKeyHelper.KEY_USER_NAME, userName);
    }

    /**
     * 获取密码。
     */
    public static String getPassword() {
        return decryptGetData(PersistKeyHelper.KEY_PASSWORD);
    }

    /**
     * 存储密码。
     */
    public static void savaPassword(String password) {
        encryptSaveData(PersistKeyHelper.KEY_PASSWORD, password);
    }

    /**
     * 清除密码。
     */
    public static void clearPassword() {
        // Same effect as savaPassword(null), without going through encryption.
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.remove(PersistKeyHelper.KEY_PASSWORD);
        editor.apply();
    }

    /**
     * 清除用户名。
     */
    public static void clearUserName() {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.remove(PersistKeyHelper.KEY_USER_NAME);
        editor.apply();
    }


    /**
     * 获取记住登录数据的标识位，表示是否要记住登录用户名和密码
     */
    public static boolean getRememberLoginData() {
        // The default of true is written inline here; a missing key means the user name and
        // password are remembered.
        return SharedPreferencePersister
                .getDefaultSharedPreference()
                .getBoolean(PersistKeyHelper.KEY_REMEMBER_LOGIN_DATA, true);
    }

    /**
     * 保存记住登录数据的标识位，表示是否要记住登录用户名和密码
     */
    public static void saveRememberLoginData(boolean remember) {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.putBoolean(PersistKeyHelper.KEY_REMEMBER_LOGIN_DATA, remember);
        editor.apply();
    }

    /**
     * 获取自动登录的标识位，表示是否自动登录
     */
    public static boolean getAutoLoginData() {
        return SharedPreferencePersister
                .getDefaultSharedPreference()
                .getBoolean(PersistKeyHelper.KEY_AUTO_LOGIN_DATA, DEFAULT_AUTO_LOGIN);
    }

    /**
     * 保存自动登录的标识位，表示是否自动登录
     */
    public static void saveAutoLoginData(boolean isAutoLogin) {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.putBoolean(PersistKeyHelper.KEY_AUTO_LOGIN_DATA, isAutoLogin);
        editor.apply();
    }

    /**
     * 获取保存的用户信息。
     */
    public static String getUserInfo() {
        return decryptGetData(PersistKeyHelper.KEY_USER_INFO);
    }

    public static void savaUserInfo(String info) {
        encryptSaveData(PersistKeyHelper.KEY_USER_INFO, info);
    }

    /**
     * 获取上次登录成功的用户OrgId。
     */
    public static long getUserOrgId() {
        // Stored as an unencrypted long; -1 means no successful login has been saved yet.
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        long orgId = sp.getLong(PersistKeyHelper.KEY_USER_ORG_ID, DEFAULT_ORG_ID);
        return orgId;
    }

    /**
     * 存储登录成功的用户OrgId。
     */
    public static void saveUserOrgId(long orgId) {
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.putLong(PersistKeyHelper.KEY_USER_ORG_ID, orgId);
        editor.apply();
    }


    /**
     * 清除登录用户数据
     */
    public static void clearLoginData() {
        // Removes the name, password, remember flag and user info. The auto-login flag and org id
        // are kept, and getRememberLoginData falls back to true afterwards.
        SharedPreferences sp = SharedPreferencePersister.getDefaultSharedPreference();
        Editor editor = sp.edit();

        editor.remove(PersistKeyHelper.KEY_USER_NAME);
        editor.remove(PersistKeyHelper.KEY_PASSWORD);
        editor.remove(PersistKeyHelper.KEY_REMEMBER_LOGIN_DATA);
        editor.remove(PersistKeyHelper.KEY_USER_INFO);
        editor.apply();
    }

}
