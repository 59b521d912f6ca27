package com.ibm.team.repository.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies a property and its value that this service provides.
 * 
 * @see Service
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProvidesProperty {

	/**
	 * @return The name of the property
	 */
	String name();

	/**
	 * @return The value of the property
	 */
	String value();
}
