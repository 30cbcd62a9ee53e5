package com.bh.framework.dbhelper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps this visible to reflection at run time. When left unset, type is "" and
 * length is 0.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column
{
    /**
     * column's name
     * 
     * @return name
     */
    String name();

    /**
     * column's type
     * 
     * @return type
     */
    String type() default "";

    /**
     * column's length
     * 
     * @return length
     */
    int length() default 0;
}
