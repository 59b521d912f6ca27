package com.ibm.team.build.extensions.common.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DebugGroup
 * 
 * This is used to either automatically define a debug group in a class, or to add a field to a group being observed.
 * 
 * Associate the annotation with a type (which defines the group) and issue a group of debugging. You only issue debugging once
 * for a group. 
 * 
 * Annotate a field with the group to mark it as a group field.
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface DebugGroup {
	// Several names may be listed. A lookup through hasGroupEntry succeeds if any one of the
	// listed groups has an entry.
	String [] value();
}
