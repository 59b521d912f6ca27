package com.ibm.team.build.extensions.common.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DebugUtility
 * 
 * Marks a class as a utility class for debugging. DebugClass reads it when the class is set and
 * takes its value as the utility flag of the debug class.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DebugUtility {
	boolean value() default true;
}
