package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation marks the default constructor of the class.
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Constructor {
}
