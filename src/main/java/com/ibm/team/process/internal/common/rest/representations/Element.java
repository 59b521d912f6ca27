package com.ibm.team.process.internal.common.rest.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field written as a child element. A simple value is the element's text; a representation is
 * written as the child element's content.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Element {

	/**
	 * @return the local name of the element; empty for the name of the field
	 */
	String value() default ""; //$NON-NLS-1$
}
