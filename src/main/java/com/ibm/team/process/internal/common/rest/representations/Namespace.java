package com.ibm.team.process.internal.common.rest.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The XML namespace of a representation class, or of the element or attribute that a field of a
 * representation is written as.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Namespace {

	/**
	 * @return the prefix written for the namespace; the empty string makes it the default namespace
	 */
	String prefix();

	/**
	 * @return the namespace URI
	 */
	String uri();
}
