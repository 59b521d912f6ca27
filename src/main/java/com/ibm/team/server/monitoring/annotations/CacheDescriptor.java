/*
 * Annotation kept at runtime so it can be read by reflection on classes; it has two flags, with
 * allow defaulting to true and pin to false.
 */
package com.ibm.team.server.monitoring.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CacheDescriptor {
	boolean allow() default true;
	boolean pin() default false;

}
