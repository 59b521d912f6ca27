/*
 * Lets one service type carry several resource examples, as ResourceExample has no Repeatable
 * marker.
 */
package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Examples of resources a service serves.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ResourceExamples {

	// Entries keep their written order; an empty array is allowed.
	ResourceExample[] value();
}
