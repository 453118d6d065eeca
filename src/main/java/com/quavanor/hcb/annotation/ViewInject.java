/*
 * Runtime-retained field annotation holding a view id and a click flag (default false), both
 * readable through reflection.
 */
package com.quavanor.hcb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明： 注解的使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    /**
     * 是否添加点击事件
     */
    boolean click() default false;
}
