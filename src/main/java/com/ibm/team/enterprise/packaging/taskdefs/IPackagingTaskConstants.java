/*
 * Holds the Ant property names and file names that the packaging tasks read with getProperty or
 * set with setProperty. Fields in an interface are implicitly public, static and final, so every
 * task shares these strings as compile-time constants. Changing a value changes the property that
 * build scripts must supply or will receive.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

public interface IPackagingTaskConstants {
	/**
	 * Tasks append suffixes to this prefix; for example, adding ".skipPackageGeneration" gives
	 * "team.package.common.skipPackageGeneration", and adding ".isConcurrentSafe" gives
	 * "team.package.common.isConcurrentSafe".
	 */
	final static String PROPERTY_NAME_PACKAGE_COMMON_PREFIX = "team.package.common";
	final static String PROPERTY_NAME_PACKAGE_COMMON_PACKAGEROOT_DIR = "team.package.common.packageRoot.dir"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_APPLICATION_NAME = "team.package.common.applicationName"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_VERSION = "team.package.common.version"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_IS_COMPLETE_PACKAGE = "team.package.common.isCompletePackage"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_PACKAGE_DIR = "team.package.common.package.dir"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_SHIP_LIST = "team.package.common.shiplistFilePath"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_APPLICATION_DESCRIPTION = "team.package.common.applicationDescription"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_RESTORE_MAPPING_PATH = "team.package.common.restoreMappingPath"; //$NON-NLS-1$
	final static String PROPERTY_NAME_PACKAGE_COMMON_PRE_COMMAND = "team.package.common.prePackageCommand";
	final static String PROPERTY_NAME_PACKAGE_COMMON_POST_COMMAND = "team.package.common.postPackageCommand";
	final static String PACKAGE_MANIFEST_FILE="package.mf"; //$NON-NLS-1$
	final static String PACKAGE_MANIFEST_LIST_FILE="package.mf.lst"; //$NON-NLS-1$
	final static String PACKAGE_MANIFEST_FILE_NEW_NAME="packageManifest.xml";
	final static String PROPERTY_NAME_PACKAGE_COMMON_RUNTIME_VERSION ="team.package.common.runtime.version";
	final static String PROPERTY_NAME_PACKAGE_COMMON_DEFINITION_VERSION ="team.package.common.definition.version";
	final static String PROPERTY_NAME_PACKAGE_COMMON_PACKAGE_BINARIES_SINCE_TIMESTAMP ="team.package.common.packageBinariesSinceTimestamp";
	/**
	 * ConvertShipListToUcdTask requires this on z/OS unless package generation is skipped, and
	 * throws a BuildException if it is null or blank.
	 */
	final static String PROPERTY_NAME_PACKAGE_ZOS_SHIP_LIST = "team.package.zos.shiplistFilePath";
	/**
	 * CopyAndSetGeneratedFilePropertiesTask sets this to the same converted path as
	 * PROPERTY_NAME_PACKAGE_INCLUDE_FILE.
	 */
	final static String PROPERTY_NAME_PACKAGE_ZOS_OPTIONAL_SHIP_LIST = "team.package.zos.optional.shiplistFilePath";
	final static String PROPERTY_NAME_PACKAGE_EXCLUDE_FILE = "team.package.common.excludeFilePath";
	final static String PROPERTY_NAME_WORKITEM_PACKAGING = "team.package.common.workitem.option";
	/**
	 * The value "zos" makes ConvertShipListToUcdTask write its output in IBM-1047 instead of
	 * UTF-8.
	 */
	final static String PROPERTY_NAME_FILESYSTEM = "team.package.common.filesystem";
	/**
	 * CopyAndSetGeneratedFilePropertiesTask sets this only when not on z/OS.
	 */
	final static String PROPERTY_NAME_PACKAGE_WORKITEM_FILE = "team.package.common.workItemFilePath";
	final static String PROPERTY_NAME_PACKAGE_INCLUDE_FILE = "team.package.common.includeFilePath";
	final static String PROPERTY_NAME_PACKAGE_GEN_EMPTY_WORKITEM_SHIPLIST = "team.package.common.generate.empty.workitem.shiplist";
	final static String PROPERTY_NAME_LUW_BUILDROOT_DIR = "team.package.luw.buildRoot.dir"; 
	/**
	 * One of the inputs that ShipListFileNameHelper uses to build ship list file names.
	 */
	final static String PROPERTY_NAME_PACKAGE_DEFINITION_UUID = "team.deploy.packageDefinitionUUID";
	final static String PROPERTY_NAME_PACKAGE_IMPACTED = "team.enterprise.packaging.includeImpactedObjects";
	final static String PROPERTY_NAME_PACKAGE_WORKITEM_CHILDREN = "team.package.common.includeChildrenWorkitem";	
}
