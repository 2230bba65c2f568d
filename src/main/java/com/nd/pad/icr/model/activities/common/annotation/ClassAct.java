package com.nd.pad.icr.model.activities.common.annotation;

import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 课堂活动的注解。
 * 该注解的Target = [TYPE]，用来标注某一个类。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClassAct {
    /**
     * 标识自己的类型
     * @return 表示自身对应的ActType
     */
    ActType actType();

    /**
     * 标识是否是单例
     * @return 单例， true，否则false
     */
    boolean isSingleton() default false;

    /**
     * 标识父级活动的类型
     * @return 父类的活动类型
     */
    ActType parentActType() default ActType.UNDEFINED;

    /**
     * 与父类活动中的Ref属性对应
     * @return 父类活动中的Ref属性
     */
    ActivityRefType parentRef() default  ActivityRefType.DEPENDENCY;
}
