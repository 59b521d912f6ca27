/*
 * A runtime-retained annotation allowed only on parameters, carrying one string value that every
 * use must supply.
 */
package com.ibm.team.vvc.server.common.services.fronting.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.PARAMETER })
public @interface PathParam
{
	String value();
}
