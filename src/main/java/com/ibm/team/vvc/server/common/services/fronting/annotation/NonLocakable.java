/*
 * A runtime-retained method annotation with one optional boolean, which reads as false when a use
 * omits it.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NonLocakable
{
	boolean value() default false;
}
