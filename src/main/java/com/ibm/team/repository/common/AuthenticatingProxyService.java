package com.ibm.team.repository.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This anotation is used to mark a class or interface as being a authenticating
 * proxy.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthenticatingProxyService {
	// Marker annotation
}
