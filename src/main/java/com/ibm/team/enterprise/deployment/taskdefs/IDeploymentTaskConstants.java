/*
 * Defines the Ant property keys and fixed file names that the deployment tasks share, so that a
 * task writing a value and a task reading it use the same string. Tasks read these keys from the
 * Ant project, often as fallbacks for unset attributes, and some write results back for later
 * tasks. For example, the FTP password task reads the password-file key and stores the decrypted
 * password under the password key. The deploy status task reads the new-timestamp keys and writes
 * them out as the last-timestamp keys.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

/**
 * This interface contains deployment task constants
 *
 */
@SuppressWarnings("nls")
public interface IDeploymentTaskConstants {

	// package property names used by tasks
	String PROPERTY_NAME_DEPLOY_COMMON_PREFIX 									= "team.deploy.common";
	String PROPERTY_NAME_DEPLOY_COMMON_APPLICATION_NAME 						= "team.deploy.common.applicationName";
	String PROPERTY_NAME_DEPLOY_COMMON_IS_COMPLETE_PACKAGE 						= "team.deploy.common.isCompletePackage";
	String PROPERTY_NAME_DEPLOY_COMMON_DESCRIPTION 								= "team.deploy.common.applicationDescription";
	String PROPERTY_NAME_DEPLOY_COMMON_VERSION 									= "team.deploy.common.version";
	String PROPERTY_NAME_FILESYSTEM 											= "team.deploy.common.filesystem";
	String PROPERTY_NAME_DEPLOY_REMOTE_PACKAGE_ROOT_DIR							= "team.deploy.common.remotePackageRoot.dir";
	String PROPERTY_NAME_DEPLOY_REMOTE_PACKAGE_DIR 								= "team.deploy.common.remotePackage.dir";
	/**
	 * In sequential templates, package files live under this root, then the application name, then
	 * the version. Nonsequential templates use the package definition UUID in place of those two
	 * parts.
	 */
	String PROPERTY_NAME_DEPLOY_LOCAL_PACKAGE_ROOT_DIR 							= "team.deploy.common.localPackageRoot.dir";
	String PROPERTY_NAME_DEPLOY_LOCAL_PACKAGE_DIR 								= "team.deploy.common.localPackage.dir";
	/**
	 * The delta manifest path falls back to this directory plus "deltaDeployed.xml" when no path
	 * is given.
	 */
	String PROPERTY_NAME_DEPLOY_DEPLOY_PACKAGE_DIR 							= "team.deploy.common.deployPackage.dir";
	String PROPERTY_NAME_DEPLOY_LOAD_METHOD 									= "team.deploy.commonloadMethod";
	String PROPERTY_NAME_DEPLOY_LOAD_STATUS_FILE 								= "team.deploy.common.loadStatusFile";
	String PROPERTY_NAME_DEPLOY_TEMP_LISTING_FILE 								= "team.deploy.common.tempListingFile";
	/**
	 * GenerateDeployStatusTask reads this only when its own attribute is null, and creates the
	 * file if it is missing.
	 */
	String PROPERTY_NAME_DEPLOY_DEPLOY_STATUS_FILE 								= "team.deploy.common.deployStatusFile";
	String PROPERTY_NAME_DEPLOY_LAST_LOAD_TIMESTAMP									= "team.deploy.common.lastLoadTimeStamp";
	String PROPERTY_NAME_DEPLOY_LAST_UPDATE_LOAD_TIMESTAMP							= "team.deploy.common.lastUpdateLoadTimeStamp";
	String PROPERTY_NAME_DEPLOY_NEW_LOAD_TIMESTAMP									= "team.deploy.common.newLoadTimeStamp";
	String PROPERTY_NAME_DEPLOY_NEW_UPDATE_LOAD_TIMESTAMP							= "team.deploy.common.newUpdateLoadTimeStamp";
	/**
	 * Written from the new deploy timestamp. A missing value is written as an empty string rather
	 * than left out.
	 */
	String PROPERTY_NAME_DEPLOY_LAST_DEPLOY_TIMESTAMP								= "team.deploy.common.lastDeployTimeStamp";
	String PROPERTY_NAME_DEPLOY_LAST_UPDATE_DEPLOY_TIMESTAMP						= "team.deploy.common.lastUpdateDeployTimeStamp";
	/**
	 * Stored in the deployStatus.properties file inside the rollback directory, if that file
	 * exists. The new update timestamp is used first, then the new deploy timestamp.
	 */
	String PROPERTY_NAME_DEPLOY_LAST_ROLLBACK_TIMESTAMP					    		= "team.deploy.common.lastRollbackTimeStamp";
	String PROPERTY_NAME_DEPLOY_NEW_DEPLOY_TIMESTAMP								= "team.deploy.common.newDeployTimeStamp";
	String PROPERTY_NAME_DEPLOY_NEW_UPDATE_DEPLOY_TIMESTAMP						= "team.deploy.common.newUpdateDeployTimeStamp";
	String PROPERTY_NAME_DEPLOY_DEPLOY_STATUS_LOCATION 							= "team.deploy.common.statusLocation";
	/**
	 * Holds a comma-separated list with the newest entry first. For example, stored "t1" with new
	 * "t2" becomes "t2,t1". getTimestamps returns the text after the first "=" on the matching
	 * line.
	 */
	String PROPERTY_NAME_DEPLOY_DEPLOY_TIMESTAMPS								= "team.deploy.common.deployTimestamps";

	// following properties are used when loading via ftp methods
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PREFIX 							= "team.deploy.common.load.ftp";
	/**
	 * Must be set, non-empty and must not start with "$", which is how an unresolved reference
	 * shows. The file must also exist, or the task fails.
	 */
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PASSWORD_FILE 					= "team.deploy.common.load.ftp.passwordFile";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PASSWORD 						= "team.deploy.common.load.ftp.password";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_HOSTNAME 						= "team.deploy.common.load.ftp.hostname";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_USERID 							= "team.deploy.common.load.ftp.userid";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_PORT 							= "team.deploy.common.load.ftp.port";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_CALCULATED_PASSWORD 			= "team.deploy.common.load.ftp.calculated.password";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_CALCULATED_HOSTNAME 			= "team.deploy.common.load.ftp.calculated.hostname";
	String PROPERTY_NAME_DEPLOY_COMMON_LOAD_FTP_CALCULATED_USERID 				= "team.deploy.common.load.ftp.calculated.userid";

	String PROPERTY_NAME_OMIT_FILE_FOR_BACKUP_ROLLBACK 							= "team.deploy.common.exclude.file.rollback";

	/**
	 * Nonsequential layouts place cumulativeDeployed.xml and rollbackArchive under
	 * localPackageRoot/UUID.
	 */
	String PROPERTY_NAME_PACKAGE_DEFINITION_UUID								= "team.deploy.common.packagedefinitionUUID";
	String PROPERTY_NAME_PACKAGE_RESULT_UUID								= "team.deploy.common.packageResultUUID";
	String PROPERTY_NAME_DEPLOY_COMMON_RESTORE_MAPPING_PATH						= "team.deploy.common.restoreMappingPath";

	// File name property
	String PROPERTY_NAME_DEPLOY_COMMON_ROLLBACK_DIR                             = "team.deploy.common.rollback.dir";
	String DEPLOY_PACKAGE_MANIFEST_FILE 										= "package.mf";
	String DEPLOY_PACKAGE_MANIFEST_FILE_XML 									= "packageManifest.xml";
	String RESTORE_MAPPING_MANIFEST_FILE 										= "map.mf";
	String CUMULATIVE_DEPLOY_MANIFEST_FILE 										= "cumulativeDeployed.xml";
	String DELTA_DEPLOY_MANIFEST_FILE											= "deltaDeployed.xml";
	String ROLLBACK_MANIFEST_FILE												= "rollbackManifest.xml";
	

	String COMPLETE_PACKAGE_PREFIX 												= "C";
	String UPDATE_PACKAGE_PREFIX 												= "U";
    
    String PROPERTY_NAME_IS_LOAD_METHOD_FTP                                    = "isLoadMethodFTP";
    String PROPERTY_NAME_IS_LOAD_METHOD_COPY                                   = "isLoadMethodCopy";
    
    String RESTORE_MAPPING_MANIFEST_XML_FILE 									= "containerMapper.xml";
    
    String PROPERTY_NAME_DEPLOY_COMMON_RUNTIME_VERSION							= "team.deploy.common.runtime.version";
    /**
     * Compared as a string with "3.0.0" using compareTo, so "3.0.1" counts as greater. An absent
     * value counts as not greater.
     */
    String PROPERTY_NAME_DEPLOY_COMMON_DEFINITION_VERSION						= "team.deploy.common.definition.version";
    String PROPERTY_NAME_DEPLOY_ROLLBACK_MAXIMUM								= "team.deploy.common.rollback.maximumKeep";
    /**
     * Counts as enabled only when it equals "true" exactly. Nonsequential rollback manifests then
     * go under the saveRollbackDir property.
     */
    String PROPERTY_NAME_DEPLOY_ROLLBACK_MULTIPLE								= "team.deploy.common.rollback.multipleAllowed";
}
