package com.ibm.team.foundation.documentation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An example of a call of a service method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodExample {

	String title() default ""; //$NON-NLS-1$

	String description() default ""; //$NON-NLS-1$

	/**
	 * A resource of the service plug-in whose text is read in place of {@link #value()}.
	 */
	String src() default ""; //$NON-NLS-1$
}
