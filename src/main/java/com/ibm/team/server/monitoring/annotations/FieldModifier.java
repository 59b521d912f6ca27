/*
 * Marker annotation for methods, kept at runtime so it can be found by reflection; it has no
 * elements.
 */
package com.ibm.team.server.monitoring.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
public @interface FieldModifier {
	
}
