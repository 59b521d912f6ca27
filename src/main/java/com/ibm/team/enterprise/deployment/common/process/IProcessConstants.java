package com.ibm.team.enterprise.deployment.common.process;

/**
 * Process constants
 */
public interface IProcessConstants {

	/**
	 * Operation ID for a work item
	 */
	public static final String REQUEST_DEPLOY_OPERATION_ID = "com.ibm.teamz.deployment.requestDeploy"; //$NON-NLS-1$

	/**
	 * Action ID for {@link IProcessConstants#REQUEST_DEPLOY_OPERATION_ID}
	 */
	public static final String[] REQUEST_DEPLOY_OPERATION_ACTION = new String[] { "deploy" }; //$NON-NLS-1$

}
