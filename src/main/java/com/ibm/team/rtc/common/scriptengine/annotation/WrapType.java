package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the Java type that the annotated class wraps.
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface WrapType {
	/**
	 * The wrapped Java class; runtime retention lets it be read reflectively.
	 */
	Class<?> value();
}
