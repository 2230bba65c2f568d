/*
 * Gives lazy, synchronized access to three SharedPreferences stores: the system default one, a
 * named store that keeps its data across restarts, and a named "memory" store that is wiped the
 * first time it is fetched in a process. Each getter builds its instance on the first call and
 * caches it in a static field. The synchronized getters keep two threads from initializing the
 * same store at once. AppApplication.getAppContext() must already return a context before the
 * first call.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.pad.icr.AppApplication;

/**
 * 专门服务于控制SharedPreference的单例类
 */
@SuppressWarnings("unused")
public final class SharedPreferencePersister {
    /**
     * 只在应用层级范围内生效，但会保存sharedpreference的数据
     */
    private static final String PERSIST_DATA_PREFERENCE = "persist_data_preference";
    /**
     * 只在应用层级范围内生效，首次加载时会清除对应数据
     */
    private static final String MEMORY_DATA_PREFERENCE = "memory_data_preference";

    /**
     * 系统默认的SharedPreference
     */
    private static SharedPreferences mDefauSharedPreferences;

    /**
     * 应用层级范围内生效，会保存sharedpreference的数据
     */
    private static SharedPreferences mPersistSharedPreferences;
    /**
     * 应用层级范围内生效，首次加载时会清除对应数据
     */
    private static SharedPreferences mTempSharedPreferences;

    private SharedPreferencePersister() {
        // Do nothing.
    }

    public static synchronized SharedPreferences getDefaultSharedPreference() {
        if (mDefauSharedPreferences == null) {
            mDefauSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppApplication
                    .getAppContext());
        }
        return mDefauSharedPreferences;
    }

    public static synchronized SharedPreferences getMemorySharedPreference() {
        // The instance is cached in a static field, so the clear runs once per process. Values
        // written after that survive until the process dies, and the first fetch in the next
        // process wipes them.
        if (mTempSharedPreferences == null) {
            mTempSharedPreferences = AppApplication.getAppContext().getSharedPreferences
                    (MEMORY_DATA_PREFERENCE, Context.MODE_PRIVATE);
            // 在第一次加载的时候情理一把内存层级的缓存
            mTempSharedPreferences.edit().clear().apply();
        }
        return mTempSharedPreferences;
    }

    public static synchronized SharedPreferences getPersistSharedPreference() {
        // Unlike the memory store, nothing is cleared here, so values outlive process restarts.
        if (mPersistSharedPreferences == null) {
            mPersistSharedPreferences = AppApplication.getAppContext()
                    .getSharedPreferences(PERSIST_DATA_PREFERENCE, Context.MODE_PRIVATE);
        }
        return mPersistSharedPreferences;
    }
}
