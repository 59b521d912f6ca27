package com.ibm.team.vvc.server.common.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation which can be added to {@link SetupService}
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SetupDependencies {
	/**
	 * Runtime retention lets these service classes be read via reflection.
	 */
	public Class<?>[] services();
}
