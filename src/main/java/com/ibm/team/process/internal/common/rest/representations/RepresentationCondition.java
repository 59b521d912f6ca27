package com.ibm.team.process.internal.common.rest.representations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A further condition for an XML element to be read as the annotated representation class, beside
 * its name: a child element or an attribute must hold the given value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RepresentationCondition {

	/**
	 * @return whether a child element or an attribute is tested
	 */
	RepresentationConditionType type();

	/**
	 * @return the local name of the child element or attribute
	 */
	String name();

	/**
	 * @return the namespace of the child element or attribute
	 */
	Namespace namespace();

	/**
	 * @return the value it must hold
	 */
	String value();
}
