/*
 * Runtime-visible type annotation that declares a namespace value together with its prefix, so it
 * can be read by reflection.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME) 
@Target(value=ElementType.TYPE)
public @interface Namespace {
	String value();
	String prefix();
}
