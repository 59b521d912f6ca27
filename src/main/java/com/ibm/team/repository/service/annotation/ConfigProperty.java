package com.ibm.team.repository.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A configuration property that a service declares in its Service annotation: the same
 * attributes as a configurationProperty element of the service's extension. A description or
 * displayable name that starts with "%" is a message key of the service's messages.
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConfigProperty {

	String name();

	// The type of the value: STRING, BOOLEAN, INTEGER, LONG, ...
	String type();

	String defaultValue() default "";

	boolean required() default true;

	UpdatePolicy updatePolicy() default UpdatePolicy.NO_RESTART_REQUIRED;

	AccessPolicy accessPolicy() default AccessPolicy.RESTRICTED;

	String description() default "";

	String displayableName() default "";
}
