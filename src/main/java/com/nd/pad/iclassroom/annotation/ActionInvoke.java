package com.nd.pad.iclassroom.annotation;

import java.lang.reflect.Method;

/**
 * 事件分发到该业务时，触发该业务的真实类面
 *
 */
public class ActionInvoke {
    /**
     * 对外的事件名称
     */
    public String actionName;

    /**
     * 真实的类路径
     */
    public String pathClass;
    /**
     * 真实的class
     */
    public Class clazz;

    /**
     * 真实的调用方法
     */
    public Method method;
}
