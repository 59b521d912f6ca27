package com.ibm.team.enterprise.deployment.common;

/**
 * Defines the constants that are used during the deployment build.
 * 
 * 
 */
public class IDeploymentBuildConstants {

	/**
	 * Deployment types.
	 * 
	 */
	public static final String DEPLOYMENT_TYPE_LOADANDDEPLOY = "";
	/**
	 * Each value is a plain string; renaming one no longer matches settings already stored with
	 * the old value.
	 */
	public static final String DEPLOYMENT_TYPE_LOAD = "loadMain";
	public static final String DEPLOYMENT_TYPE_DEPLOY = "deployMain";
	public static final String DEPLOYMENT_TYPE_ROLLBACK = "rollbackMain";

	/**
	 * Deployment load methods.
	 * 
	 */
	public static final String DEPLOYMENT_LOAD_METHOD_FTP = "ftp";
	/**
	 * Note the capital C, unlike "ftp"; keep both spellings exactly, since stored values must
	 * match them.
	 */
	public static final String DEPLOYMENT_LOAD_METHOD_COPY = "Copy";

}
