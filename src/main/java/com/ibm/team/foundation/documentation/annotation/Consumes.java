/*
 * Kept at run time on service types or methods, where reflection can read the accepted media
 * types.
 */
package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The media types a service or method consumes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Consumes {

	// One media type per entry.
	String[] value();
}
