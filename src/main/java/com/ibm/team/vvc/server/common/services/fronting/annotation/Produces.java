/*
 * A runtime-retained annotation for types and methods with a required string array; one string
 * compiles as a one-element array.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE, ElementType.METHOD })
public @interface Produces
{
	String[] value();
}
