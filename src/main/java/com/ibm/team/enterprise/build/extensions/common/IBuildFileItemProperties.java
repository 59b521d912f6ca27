package com.ibm.team.enterprise.build.extensions.common;

/**
 * Common Build File Item build properties
 */
public interface IBuildFileItemProperties {

	/**
	 * Used by the build to indicate that file agent should not be
	 * performing fetch operations.
	 */
	public static final String SCM_NOFAOPERATIONS = "team.enterprise.build.scm.noFAOperations"; //$NON-NLS-1$
}
