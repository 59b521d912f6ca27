package com.ibm.team.luw.deployment.taskdefs;

/**
 * Defines constants used by the LUW deployment tasks.
 * 
 */
public interface ILUWDeploymentTaskConstants {

	/**
	 * Shared prefix, so the runtime root property is team.deploy.luw.runtimeRoot.dir.
	 */
	public static final String PROPERTY_NAME_DEPLOY_LUW_PREFIX = "team.deploy.luw"; //$NON-NLS-1$

	/** Root directory on the runtime system where application artifacts are deployed. */
	public static final String PROPERTY_NAME_DEPLOY_RUNTIME_ROOT_DIR = PROPERTY_NAME_DEPLOY_LUW_PREFIX + ".runtimeRoot.dir"; //$NON-NLS-1$
}
