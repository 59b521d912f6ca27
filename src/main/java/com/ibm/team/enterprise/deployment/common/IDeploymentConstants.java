package com.ibm.team.enterprise.deployment.common;

/**
 * Declare shared constants leveraged between the deployment plug-ins
 * 
 */

public interface IDeploymentConstants {	
	/**
	 * constant for template ID's used by deployment, prefix with id.
	 */
	final String DEPLOYMENT_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.deployment";
	final String DEPLOYMENT_XML = "deploy.xml";
	final String DEPLOYMENT_FILE_SYSTEM_PROPERTY_NAME = "team.deploy.common.filesystem";
	final String DEPLOYMENT_DEFINITION_VERSION_PROPERTY_NAME = "team.deploy.common.definition.version";
	/**
	 * Value paired with DEPLOYMENT_DEFINITION_VERSION_PROPERTY_NAME; it is a string, so "4.0" and
	 * "4" do not match.
	 */
	final String DEPLOYMENT_DEFINITION_VERSION_PROPERTY_VALUE = "4.0";
	/**
	 * This key sits under team.package, not team.deploy; compare PROPERTY_REMOTE_PACKAGE_ROOT,
	 * which uses the deploy prefix.
	 */
	final String DEPLOYMENT_REMOTE_ROOT_DIR = "team.package.common.packageRoot.dir";
	
	/**
	 * Deployment Work Item Options
	 */
	final String DEPLOYMENT_WORK_ITEM_OPTION = "team.package.common.workitem.option";
	
	/* plugin ID for the Package UI */
	final String PACKAGE_PLUGIN_ID = "com.ibm.team.enterprise.deployment.ui";

	/**
	 * NON-Zos File System Type Properties
	 * The property for LUW and USS which set the HFS runtime root directory for Deployment
	 */
	final String DEPLOYMENT_HFS_RUNTIMEROOT_DIR = "team.enterprise.deployment.hfs.runtimeRoot.dir";

}
