/*
 * A runtime-retained annotation for types and methods whose string value is optional, so a bare
 * @Path compiles.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.TYPE })
public @interface Path
{
	String value() default "";
}
