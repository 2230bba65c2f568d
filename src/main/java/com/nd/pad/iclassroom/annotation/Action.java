package com.nd.pad.iclassroom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 一个java类中 添加了该注解 的方法，则提供给AnnotationLoader加载
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {
    /**
     * 对外界暴露 事件名称
     * @return
     */
    String actionName();
}
