/*
 * Method annotation, readable at runtime, that carries a namespace prefix.
 */
package com.ibm.team.server.monitoring.resources.serialize.rdf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Type {
	/**
	 * The prefix is "ss" when none is given.
	 */
	public String nsPrefix() default "ss";
}
