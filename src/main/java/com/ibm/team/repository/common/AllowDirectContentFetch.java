package com.ibm.team.repository.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This anotation is used to mark a class or interface as being safe from CSRF
 * attacks. Before the direct access of content is permitted this annotation
 * will be consulted.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowDirectContentFetch {
	// Marker annotation
}
