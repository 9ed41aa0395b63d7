package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter-map key that must be present. An empty pushType means every push type needs
 * it; otherwise only that push type does.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequiredKey {
    String pushType() default "";

    Class<?> parameterType();
}
