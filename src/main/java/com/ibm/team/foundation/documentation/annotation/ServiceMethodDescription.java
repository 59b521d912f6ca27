/*
 * Kept at run time on a service type; with no Repeatable marker, a type that describes several
 * methods lists them in ServiceMethodDescriptions.
 */
package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one method (HTTP method and path) of a service.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceMethodDescription {

	// Has no default, so every use must name the HTTP method; all other elements may be left out.
	String method();

	String path() default ""; //$NON-NLS-1$

	String description() default ""; //$NON-NLS-1$

	String[] produces() default {};

	String[] consumes() default {};

	ResponseStatusCode[] responseStatusCodes() default {};

	HeaderParam[] headers() default {};

	QueryParam[] queryParams() default {};

	MethodExample[] examples() default {};

	String visibility() default ""; //$NON-NLS-1$

	boolean internal() default false;
}
