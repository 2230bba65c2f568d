package com.nd.pad.icr.dispatcher.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理MSG的注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MsgHandler {
    /**
     * 当支持自动创建activity实例时候需要设置为true
     *
     * @return true 表示自动创建
     */
    boolean autoCreateActivity() default true;

    /**
     * 消息类型
     */
    String msgType();

    /**
     * 事件类型定义
     */
    String eventType() default "";
}
