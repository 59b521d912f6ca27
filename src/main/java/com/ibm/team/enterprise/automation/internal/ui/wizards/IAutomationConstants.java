package com.ibm.team.enterprise.automation.internal.ui.wizards;

/**
 * 
 *         Collection of symbolic constants that might be used in both wizard and page
 */
public interface IAutomationConstants {

	/**
	 * Constant to represent an artifact that can be deployed on z/OS
	 */
	public static final String ZOS = "zos"; //$NON-NLS-1$
	/**
	 * Constant to represent an artifact that can be deployed on IBM i
	 */
	public static final String IBMI = "ibmi"; //$NON-NLS-1$
	/**
	 * Constant to represent an artifact that can be deployed on Linux, UNIX or Windows
	 */
	public static final String LINUX_UNIX_WINDOWS = "luw"; //$NON-NLS-1$

	/**
	 * default path for the location of the Enterprise build scripts on the build agents
	 */

	public static final String SCRIPT_PATH_ENTERPRISE = "${BLD_TOOLKIT}/scripts/enterprise/"; //$NON-NLS-1$

	/**
	 * default path for the location of the Enterprise Packaging build scripts on the build agents
	 */
	public static final String SCRIPT_PATH_PACKAGING = SCRIPT_PATH_ENTERPRISE
			+ "packaging/"; //$NON-NLS-1$

	/**
	 * default path for the location of the Enterprise Fulfillment (deployment) build scripts on
	 * the build agents
	 */
	public static final String SCRIPT_PATH_DEPLOYMENT = SCRIPT_PATH_ENTERPRISE
			+ "deployment/"; //$NON-NLS-1$

}
