package com.ibm.team.enterprise.packaging.common;

public interface IPackagingConfigurationElement {

	/** Packaging extension point id **/
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
	/** Packaging non-seq extension point id **/
	public static final String ELEMENT_ID_NON_SEQ = "com.ibm.team.enterprise.packaging.nonseq"; //$NON-NLS-1$

	/** Application name */
	public static final String PROPERTY_APPLICATION_NAME = "team.package.common.applicationName"; //$NON-NLS-1$
	/** Application description */
	public static final String PROPERTY_APPLICATION_DESCRIPTION = "team.package.common.applicationDescription"; //$NON-NLS-1$
	/** Version */
	public static final String PROPERTY_VERSION = "team.package.common.version"; //$NON-NLS-1$
	/** Complete package flag */
	public static final String PROPERTY_COMPLETE_PACKAGE = "team.package.common.isCompletePackage"; //$NON-NLS-1$
	/** Ship list file path */
	public static final String PROPERTY_SHIP_LIST_PATH = "team.package.common.shiplistFilePath"; //$NON-NLS-1$
	/** Exclude file path */
	public static final String PROPERTY_EXCLUDE_FILE_PATH = "team.package.common.excludeFilePath"; //$NON-NLS-1$
	/** Restore mapping path */
	public static final String PROPERTY_RESTORE_MAPPING_PATH = "team.package.common.restoreMappingPath"; //$NON-NLS-1$
	/** Restore mapping list */
	public static final String PROPERTY_RESTORE_MAPPING_LIST = "team.package.restore.mapping"; //$NON-NLS-1$
	/** Package root directory */
	public static final String PROPERTY_PACKAGE_ROOT_DIR = "team.package.common.packageRoot.dir"; //$NON-NLS-1$
	/** Build snapshot Id */
	public static final String PROPERTY_BUILD_SNAPSHOT_ID = "team.package.common.buildSnapshotId"; //$NON-NLS-1$
	/** Pre-package command */
	public static final String PROPERTY_PACKAGE_PRECOMMAND = "team.package.common.prePackageCommand"; //$NON-NLS-1$
	/** Post-package command */
	public static final String PROPERTY_PACKAGE_POSTCOMMAND = "team.package.common.postPackageCommand"; //$NON-NLS-1$
	/** Publish manifest flag */
	public static final String PROPERTY_PUBLISH_MANIFEST = "team.package.common.isManifestPublished"; //$NON-NLS-1$
	/** Publish package flag */
	public static final String PROPERTY_PUBLISH_PACKAGE = "team.package.common.isPackagePublished"; //$NON-NLS-1$
	/** Publish intermediate files flag */
	public static final String PROPERTY_PUBLISH_INTERMEDIATES = "team.package.common.isIntermediatesPublished"; //$NON-NLS-1$
	/** Auto clean flag */
	public static final String PROPERTY_AUTO_CLEAN = "team.package.common.isAutoClean"; //$NON-NLS-1$
	/** Concurrent safe flag */
	public static final String PROPERTY_CONCURRENT_SAFE = "team.package.common.isConcurrentSafe"; //$NON-NLS-1$
	/** zOS packaging script */
	public static final String PROPERTY_ZOS_SCRIPT = "team.package.zos.script"; //$NON-NLS-1$
	/** Save file library */
	public static final String PROPERTY_IBMI_SAVEFILE_LIBRARY = "team.package.ibmi.intermediateSaveFileLibrary"; //$NON-NLS-1$
	/** Save file options */
	public static final String PROPERTY_IBMI_SAVEFILE_OPTIONS = "team.package.ibmi.savefileOptions"; //$NON-NLS-1$
	/** LUW build root */
	public static final String PROPERTY_LUW_BUILDROOT_DIR = "team.package.luw.buildRoot.dir"; //$NON-NLS-1$
	/** Package binaries since timestamp flag */
	public static final String PROPERTY_PACKAGE_BINARIES_SINCE_TIMESTAMP = "team.package.common.packageBinariesSinceTimestamp"; //$NON-NLS-1$
	/** zOS build definition uuid */
	public static final String PROPERTY_BUILD_DEFINITION_UUID = "team.package.zos.buildDefinition.uuid"; //$NON-NLS-1$
	/** Common build definition uuid */
	public static final String PROPERTY_COMMON_BUILD_DEFINITION_UUID = "team.package.common.buildDefinition.uuid"; //$NON-NLS-1$
	/** include binary file to package */
	public static final String PROPERTY_INCLUDE_BINARIES = "team.package.common.include.binaries"; //$NON-NLS-1$
	/** include binary HFS file to package */
	public static final String PROPERTY_INCLUDE_HFS_BINARIES = "team.package.common.include.hfs.binaries"; //$NON-NLS-1$
	/** exclude binary file as part of package */
	public static final String PROPERTY_EXCLUDE_BINARIES = "team.package.common.exclude.binaries"; //$NON-NLS-1$
	/** exclude binary HFS file as part of package */
	public static final String PROPERTY_EXCLUDE_HFS_BINARIES = "team.package.common.exclude.hfs.binaries"; //$NON-NLS-1$
	/** Ship list packaging option */
	public static final String PROPERTY_SHIPLIST_PACKAGING_OPTION = "team.package.common.shiplist.option"; //$NON-NLS-1$
	/** Work item packaging option */
	public static final String PROPERTY_WORKITEM_PACKAGING_OPTION = "team.package.common.workitem.option"; //$NON-NLS-1$
	/** Skip work item summary flag for work item packaging */
	public static final String PROPERTY_WORKITEM_PACKAGING_SKIP_WI_SUMMARY = "team.package.common.workitem.skipWorkitemSummary"; //$NON-NLS-1$
	/** Timestamp packaging option */
	public static final String PROPERTY_TIMESTAMP_PACKAGING_OPTION = "team.package.common.timestamp.option"; //$NON-NLS-1$
	/** zOS optional ship list file path */
	public static final String PROPERTY_ZOS_OPTIONAL_SHIP_LIST_PATH = "team.package.zos.optional.shiplistFilePath"; //$NON-NLS-1$
	/** Open package summary work item flag */
	public static final String PROPERTY_OPEN_SUMMARY_WORK_ITEM = "team.package.common.openSummaryWorkItem"; //$NON-NLS-1$
	/** Set ASP flag */
	public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$
	/** ASP name */
	public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$
	/** UCD Package Type */
	public static final String PROPERTY_UCD_PACKAGE_TYPE = "team.package.ucd.type"; //$NON-NLS-1$
	/** Generate UCD Package */
	public static final String PROPERTY_UCD_PACKAGE_GENERATE = "team.package.ucd.generate"; //$NON-NLS-1$
	/** UCD Toolkit Script */
	public static final String PROPERTY_UCD_TOOLKIT_SCRIPT = "team.package.ucd.tk.script"; //$NON-NLS-1$
	/** UCD Package component */
	public static final String PROPERTY_UCD_PACKAGE_COMPONENT = "team.package.ucd.component"; //$NON-NLS-1$
	/** UCD Package version name convention */
	public static final String PROPERTY_UCD_PACKAGE_VERSION_NAME_CONVENTION = "team.package.ucd.versionName.convention"; //$NON-NLS-1$
	/** UCD Package version prefix */
	public static final String PROPERTY_UCD_PACKAGE_VERSION_PREFIX = "team.package.ucd.versionName.prefix"; //$NON-NLS-1$
	/** UCD property manifest file */
	public static final String PROPERTY_UCD_PROPERTY_MANIFEST_FILE = "team.package.ucd.propertyManifestFile"; //$NON-NLS-1$
	/** UCD verbose logging */
	public static final String PROPERTY_UCD_PROPERTY_VERBOSE_LOGGING = "team.package.ucd.verbose"; //$NON-NLS-1$
	/** UCD include buildmap info */
	public static final String PROPERTY_UCD_INCLUDE_BUILDMAP_INFO = "team.package.ucd.includeBuildmapInfo"; //$NON-NLS-1$
	/** UCD defer repository address */
	public static final String PROPERTY_UCD_DEFER_REPOSITORY_ADDRESS = "team.package.ucd.deferRepositoryAddress"; //$NON-NLS-1$

}
