/*
 * Runtime-visible method annotation that groups several Namespace declarations in one array.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME) 
@Target(value=ElementType.METHOD)
public @interface Namespaces {
	Namespace[] value();
}
