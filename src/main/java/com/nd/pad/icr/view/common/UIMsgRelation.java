/*
 * Runtime annotation read by UIStateManager to map message types to the annotated UI class;
 * noAutoStart types navigate only when a UI is already showing.
 */
package com.nd.pad.icr.view.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface UIMsgRelation {
    /**
     * 自动引起界面跳转的消息
     */
    public String[] autoSwitch();

    /**
     * 部分自动的界面跳转消息, 部分自动消息无法自动启动界面(外部启动界面并跳转外部调用)
     */
    public String[]  noAutoStart() default {};
}
