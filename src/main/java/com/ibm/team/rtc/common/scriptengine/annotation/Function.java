package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation marks a method as a javascript function within a script type.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Function {
	/**
	 * The name of the Javascript object. If this is the empty string then the
	 * Javascript name is derived from the function name.
	 */
	String value() default ""; //$NON-NLS-1$
}
