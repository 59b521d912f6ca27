package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A query parameter a service method reads.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface QueryParam {

	/**
	 * The name of the parameter.
	 */
	String value();

	String description() default ""; //$NON-NLS-1$
}
