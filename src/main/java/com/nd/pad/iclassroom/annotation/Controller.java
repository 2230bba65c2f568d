package com.nd.pad.iclassroom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Controller注解，只要在类上留下了该注解，AnnotationLoader 会扫描其目录
 * <p/>
 * 如果有 ACTION 注解，则会把该目录及方法装入内存中，供后续调用
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Controller {

}
