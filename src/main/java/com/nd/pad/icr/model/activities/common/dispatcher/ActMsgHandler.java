/*
 * Immutable record of a reflected message-handling method and the registration settings that came
 * with it, such as the activity type, event name and auto-create flag, all filled once by the
 * constructor. Equality and hashing use only the declaring class and the method. Two records that
 * differ only in those settings are therefore treated as duplicates in hash-based collections.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.model.activities.common.ActType;

import java.lang.reflect.Method;

/**
 * 存储注解中的参数
 */
public class ActMsgHandler {
    /**
     * 生成hash值的种子
     */
    private static final int HASH_CODE_SEED = 31;
    /**
     * 活动类型
     */
    private ActType mActType;
    /**
     * 注册消息处理的方法所在的类
     */
    private Class mClazz;
    /**
     * 注册消息处理的方法
     */
    private Method mMethod = null;
    /**
     * 是否自动创建活动实例
     */
    private boolean mAutoCreateActivity;
    /**
     * 事件名称
     */
    private String mEventName;

    public ActMsgHandler(ActType actType, Class clazz, Method method, boolean autoCreateActivity, String eventName) {
        this.mActType = actType;
        this.mClazz = clazz;
        this.mMethod = method;
        this.mAutoCreateActivity = autoCreateActivity;
        this.mEventName = eventName;
    }

    /**
     * 获取活动类型
     *
     * @return 活动类型
     */
    public final ActType getActType() {
        return mActType;
    }

    /**
     * 获取实现类的方法
     *
     * @return 方法
     */
    public final Method getMethod() {
        return mMethod;
    }

    /**
     * 获取注册消息处理的方法所在的类
     *
     * @return Class
     */
    public final Class getClazz() {
        return mClazz;
    }

    /**
     * 是否自动创建活动实例
     *
     * @return boolean
     */
    public final boolean isAutoCreateActivity() {
        return mAutoCreateActivity;
    }

    /**
     * 获取事件名称
     *
     * @return String
     */
    public final String getEventName() {
        return mEventName;
    }

    /**
     * Compares only class and method, null-safely: two nulls match, and a null against a non-null
     * does not. Using getClass() rather than instanceof means a subclass instance never equals a
     * base instance.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActMsgHandler that = (ActMsgHandler) o;

        if (mClazz != null ? !mClazz.equals(that.mClazz) : that.mClazz != null) {
            return false;
        }
        if (mMethod != null ? !mMethod.equals(that.mMethod) : that.mMethod != null) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two compared fields as 31 times the class hash plus the method hash,
        // counting null as 0. For example, a null class and a method hash of 7 give 7, which stays
        // consistent with equals.
        int result = mClazz != null ? mClazz.hashCode() : 0;
        result = HASH_CODE_SEED * result + (mMethod != null ? mMethod.hashCode() : 0);
        return result;
    }
}
