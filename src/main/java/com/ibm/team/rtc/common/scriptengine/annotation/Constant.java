package com.ibm.team.rtc.common.scriptengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation marks a <code>public static final</code> field as a
 * Javascript constant.
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Constant {
	/**
	 * The name of the Javascript object. If this is the empty string then the
	 * Javascript name is derived from the constant name.
	 */
	String value() default ""; //$NON-NLS-1$
}
