/*
 * Keeps app-wide classroom state in one eagerly created instance: a SessionContext plus two
 * in-memory sets of class session ids, one for ids marked expired and one for ids that already
 * went through non-automatic login. Each set has matching add, contains, reset, save and query
 * methods. Save and query go through the persistence service held by ClassActManager and do
 * nothing when that service is null. Adding to a set and saving to persistence are separate calls,
 * so a caller that wants both must make both.
 */
package com.nd.pad.icr.model;

import android.text.TextUtils;

import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.model.activities.common.ClassActManager;

import java.util.HashSet;
import java.util.Set;

public final class ClassroomManager {
    /**
     * Built during class initialization, so getInstance never returns null and always returns this
     * same object.
     */
    private static final ClassroomManager sInstance = new ClassroomManager();
    private final SessionContext sessionContext = new SessionContext();
    /**
     * Grows through addExpiredClassSessionId or the persistence query and empties only through
     * resetExpiredClassSessionIds.
     */
    private final Set<String> expiredClassSessionIds = new HashSet<>();
    private final Set<String> noneAutoLoginClassSessionIds = new HashSet<>();

    private ClassroomManager() {
    }

    public static ClassroomManager getInstance() {
        return sInstance;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    /**
     * 判断此ClassSessionId是否过期
     */
    public boolean isExpiredClassSessionId(String classSessionId) {
        return expiredClassSessionIds.contains(classSessionId);
    }

    /**
     * 添加过期的ClassSessionId
     */
    public void addExpiredClassSessionId(String classSessionId) {
        expiredClassSessionIds.add(classSessionId);
    }

    /**
     * 存储过期的ClassSessionId到持久化数据中
     */
    public void saveExpiredClassSessionIdsToPersistence(String classSessionId) {
        DataPersistService persistenceService = ClassActManager.getInstance().getPersistenceService();
        if (persistenceService != null) {
            // Writes one id under a fixed key; the in-memory set is not touched here.
            persistenceService.save("ExpiredClassSessionId", classSessionId);
        }
    }

    /**
     * 从持久化数据中查询并获取过期的ClassSessionId
     */
    public void queryExpiredClassSessionIdsFromPersistence() {
        DataPersistService persistenceService = ClassActManager.getInstance().getPersistenceService();
        if (persistenceService != null) {
            // Reads back the single value under the key the save method writes, so each call adds
            // at most one id to the set; a null or empty result adds nothing.
            String expiredClassSessionId = persistenceService.query("ExpiredClassSessionId");
            if (!TextUtils.isEmpty(expiredClassSessionId)) {
                expiredClassSessionIds.add(expiredClassSessionId);
            }
        }
    }

    /**
     * 清空过期的ClassSessionId
     */
    public void resetExpiredClassSessionIds() {
        // Clears memory only; the persisted id stays until deleteClassSessionIdsFromPersistence is
        // called with its key.
        expiredClassSessionIds.clear();
    }

    /**
     * 判断此ClassSessionId是否已经执行过非自动登录
     */
    public boolean isNoneAutoLoginClassSessionId(String classSessionId) {
        return noneAutoLoginClassSessionIds.contains(classSessionId);
    }

    /**
     * 添加已经执行过非自动登录的ClassSessionId
     */
    public void addNoneAutoLoginClassSessionId(String classSessionId) {
        noneAutoLoginClassSessionIds.add(classSessionId);
    }

    /**
     * 存储已经执行过非自动登录时的ClassSessionId到持久化数据中
     */
    public void saveNoneAutoLoginClassSessionIdsToPersistence(String classSessionId) {
        DataPersistService persistenceService = ClassActManager.getInstance().getPersistenceService();
        if (persistenceService != null) {
            persistenceService.save("noAutoLoginSessionId", classSessionId);
        }
    }

    /**
     * 从持久化数据中查询并获取已经执行过非自动登录的ClassSessionId
     */
    public void queryNoneAutoLoginClassSessionIdsFromPersistence() {
        DataPersistService persistenceService = ClassActManager.getInstance().getPersistenceService();
        if (persistenceService != null) {
            String noneAutoLoginClassSessionId
                    = persistenceService.query("noAutoLoginSessionId");
            if (!TextUtils.isEmpty(noneAutoLoginClassSessionId)) {
                noneAutoLoginClassSessionIds.add(noneAutoLoginClassSessionId);
            }
        }
    }

    public void resetNoneAutoLoginClassSessionIds() {
        noneAutoLoginClassSessionIds.clear();
    }

    /**
     * 删除持久化数据中某字段里的ClassSessionId
     */
    public void deleteClassSessionIdsFromPersistence(String columnName) {
        // columnName is the persistence key, such as the fixed keys the save methods write under.
        DataPersistService persistenceService = ClassActManager.getInstance().getPersistenceService();
        if (persistenceService != null) {
            persistenceService.delete(columnName);
        }
    }
}
