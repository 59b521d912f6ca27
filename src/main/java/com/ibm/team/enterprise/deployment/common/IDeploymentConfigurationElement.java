/*
 * Adds deployment element ids and deployment property keys to the common packaging configuration
 * element. Each member is a string constant, so a setting is only matched when its key is spelled
 * exactly as given here. The keys fall into groups: common deploy and rollback settings, ibmi,
 * z/OS and LUW settings, publishing options, the load method with its ftp and cd settings, and
 * package identification.
 */
package com.ibm.team.enterprise.deployment.common;

import com.ibm.team.enterprise.automation.common.ICommonPackagingConfigurationElement;

/**
 * Provides common attributes that can used within a configuration element to
 * support deployment.
 * 
 * 
 */

public interface IDeploymentConfigurationElement extends ICommonPackagingConfigurationElement {

	public static final String ELEMENT_ID = "com.ibm.team.enterprise.deployment";
	/**
	 * Built by appending a suffix to ELEMENT_ID, so it reads
	 * "com.ibm.team.enterprise.deployment.nonseq" and changes whenever ELEMENT_ID changes.
	 */
	public static final String ELEMENT_ID_NON_SEQ = ELEMENT_ID + ".nonseq";

	/**
	 * Common properties for all file system
	 */

	public static final String PROPERTY_DEPLOY_ACTION = "team.deploy.common.action";
	/**
	 * From this key through the temporary PDS prefix, every key starts with team.deploy.common.,
	 * so a single prefix covers the whole common group.
	 */
	public static final String PROPERTY_APPLICATION_NAME = "team.deploy.common.applicationName";
	public static final String PROPERTY_APPLICATION_DESCRIPTION = "team.deploy.common.applicationDescription";
	public static final String PROPERTY_VERSION = "team.deploy.common.version";
	public static final String PROPERTY_COMPLETE_PACKAGE = "team.deploy.common.isCompletePackage";
	public static final String PROPERTY_RESOLVE_MAPPING_PATH = "team.deploy.common.restoreMappingPath";
	public static final String PROPERTY_RESTORE_MAPPING_LIST = "team.deploy.common.restoreMappingList";
	public static final String PROPERTY_LOCAL_PACKAGE_ROOT = "team.deploy.common.localPackageRoot.dir";
	public static final String PROPERTY_REMOTE_PACKAGE_ROOT = "team.deploy.common.remotePackageRoot.dir";
	public static final String PROPERTY_DEPLOY_PRECOMMAND = "team.deploy.common.deploy.preCommand";
	public static final String PROPERTY_DEPLOY_POSTCOMMAND = "team.deploy.common.deploy.postCommand";
	public static final String PROPERTY_ROLLBACK_PRECOMMAND = "team.deploy.common.rollback.preCommand";
	public static final String PROPERTY_ROLLBACK_POSTCOMMAND = "team.deploy.common.rollback.postCommand";

	/**
	 * The three rollback keys cover whether several rollbacks are allowed, whether the target can
	 * hold several, and the most that are kept.
	 */
	public static final String PROPERTY_ROLLBACK_MULTIPLE = "team.deploy.common.rollback.multipleAllowed";

	public static final String PROPERTY_ROLLBACK_MULTICAPABLE = "team.deploy.common.rollback.multiRollbackCapable";
	public static final String PROPERTY_ROLLBACK_MAXIMUM = "team.deploy.common.rollback.maximumKeep";

	public static final String PROPERTY_TEMPORARY_PDS_PREFIX = "team.deploy.common.deploy.tempPdsPrefix";
	
	/**
	 * These three keys use the team.deploy.ibmi prefix instead of the common one, so a lookup by
	 * the common prefix does not return them.
	 */
	public static final String PROPERTY_DEPLOY_IBMI_RESTORE_PF_METHOD = "team.deploy.ibmi.pfRestoreMethod";
	public static final String PROPERTY_DEPLOY_IBMI_RESTORE_PF_USRCMD = "team.deploy.ibmi.pfRestoreUsrCmd";
	public static final String PROPERTY_IBMI_SAVE_PF_ROLLBACK = "team.deploy.ibmi.savePfForRollback";

	public static final String PROPERTY_PUBLISH_CUMULATIVE_DEPLOY = "team.deploy.common.publishCumulativeDeploy";
	public static final String PROPERTY_PUBLISH_DELTA_DEPLOY = "team.deploy.common.publishDeltaDeploy";
	public static final String PROPERTY_PUBLISH_ROLLBACK_MANIFEST = "team.deploy.common.publishRollbackManifest";

	/**
	 * The load group starts here. The keys that follow cover the load method, its pre and post
	 * commands, and the ftp host, user and password-file settings.
	 */
	public static final String PROPERTY_LOAD_METHOD = "team.deploy.common.loadMethod";
	public static final String PROPERTY_LOAD_PRECOMMAND = "team.deploy.common.load.preCommand";
	public static final String PROPERTY_LOAD_POSTCOMMAND = "team.deploy.common.load.postCommand";
	public static final String PROPERTY_FTP_HOSTNAME = "team.deploy.common.load.ftp.hostname";
	public static final String PROPERTY_FTP_USERID = "team.deploy.common.load.ftp.userid";
	public static final String PROPERTY_FTP_PASSWORD = "team.deploy.common.load.ftp.passwordFile";

	public static final String PROPERTY_CD_REMOTE_USER_ID = "team.deploy.common.load.cd.remoteUserId";
	public static final String PROPERTY_CD_REMOTE_PASSWORD = "team.deploy.common.load.cd.remotePassword";
	public static final String PROPERTY_CD_REMOTE_NODE_NAME = "team.deploy.common.load.cd.nodeName";
	public static final String PROPERTY_CD_LOCAL_IP = "team.deploy.common.load.cd.localIp";
	public static final String PROPERTY_CD_LOCAL_PORT = "team.deploy.common.load.cd.localPort";
	public static final String PROPERTY_CD_LOCAL_USER_ID = "team.deploy.common.load.cd.localUserId";
	public static final String PROPERTY_CD_LOCAL_PASSWORD = "team.deploy.common.load.cd.localPassword";
	/**
	 * Packaging and deployment each have their own build agent flag, so one side can use the build
	 * agent settings while the other does not.
	 */
	public static final String PROPERTY_CD_PACKAGING_BUILD_AGENT_SETTINGS = "team.deploy.common.load.cd.packaging.useBuildAgentSettings";
	public static final String PROPERTY_CD_DEPLOYMENT_BUILD_AGENT_SETTINGS = "team.deploy.common.load.cd.deployment.useBuildAgentSettings";

	/**
	 * Identifies which package a deployment uses, by package definition UUID and by package label.
	 */
	public static final String PROPERTY_PACKAGE_DEFINITION_UUID = "team.deploy.common.packagedefinitionUUID";
	public static final String PROPERTY_PACKAGE_LABEL = "team.deploy.common.packageLabel";

	// Set the Script name to be executed on z/OS
	public static final String PROPERTY_ZOS_SCRIPT = "team.deploy.zos.script";
	
	// i5 specific properties
	public static final String PROPERTY_IBMI_SAVEFILE_LIBRARY = "team.deploy.ibmi.intermediateSaveFileLibrary";
	
	//LUW specific properties
	public static final String PROPERTY_LUW_RUNTIMEROOT_DIR = "team.deploy.luw.runtimeRoot.dir";
	
	public static final String PROPERTY_OPEN_SUMMARY_WORKITEM = "team.deploy.common.openSummaryWorkItem";
	
	/**
	 * Unlike every other property key here, these two start with team.enterprise.ibmi rather than
	 * team.deploy.
	 */
	public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP";
	public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName";
	
}
