/*
 * Stand-in for the LitePal library (not served by any registry): the members this app calls,
 * storing rows in SQLite for real. Written from the app's calls.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column options of a stored field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean unique() default false;

    boolean nullable() default true;

    /**
     * An ignored field is not stored.
     */
    boolean ignore() default false;
}
