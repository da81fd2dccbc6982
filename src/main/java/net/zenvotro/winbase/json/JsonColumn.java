package net.zenvotro.winbase.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记与 JSON 键对应的字段, 键名即字段名. opt 为 true 时 JSON 中可以没有这个键.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColumn {
    boolean opt() default false;
}
