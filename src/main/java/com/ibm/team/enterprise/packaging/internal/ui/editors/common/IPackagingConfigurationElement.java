/*
 * Gathers the string identifiers used for packaging configuration, two element IDs and a set of
 * property keys, as constants with no behavior. The keys are namespaced by dotted prefix. Most use
 * team.package.common for settings shared across platforms, and zos, ibmi, luw and ucd prefixes
 * mark platform- or deployment-specific ones. Any code matching on these strings depends on the
 * exact text, so changing a value changes the key it names.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors.common;

/**
 * Constants defining the packaging configuration element IDs and property names.
 */
public interface IPackagingConfigurationElement {

	/**
	 * Interface fields are implicitly public, static and final, so these two are as visible as the
	 * explicitly public keys below. This value is the same text as the packaging template ID
	 * prefix constant in the wizard constants.
	 */
	static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
	/**
	 * Built by concatenation at compile time, giving com.ibm.team.enterprise.packaging.nonseq.
	 */
	static final String ELEMENT_ID_NON_SEQ = ELEMENT_ID + ".nonseq"; //$NON-NLS-1$

    /**
     * The property keys below are grouped by purpose rather than by prefix, so a common key can
     * sit next to a zos, ibmi or luw one.
     */
    public static final String PROPERTY_APPLICATION_NAME            = "team.package.common.applicationName"; //$NON-NLS-1$
    public static final String PROPERTY_APPLICATION_DESCRIPTION     = "team.package.common.applicationDescription"; //$NON-NLS-1$
    public static final String PROPERTY_VERSION                     = "team.package.common.version"; //$NON-NLS-1$
    public static final String PROPERTY_COMPLETE_PACKAGE            = "team.package.common.isCompletePackage"; //$NON-NLS-1$
    public static final String PROPERTY_SHIP_LIST_PATH              = "team.package.common.shiplistFilePath"; //$NON-NLS-1$
    public static final String PROPERTY_EXCLUDE_FILE_PATH           = "team.package.common.excludeFilePath"; //$NON-NLS-1$
    public static final String PROPERTY_RESTORE_MAPPING_PATH        = "team.package.common.restoreMappingPath"; //$NON-NLS-1$
    /**
     * Unlike its neighbours, this key has no common segment: it is team.package.restore.mapping, a
     * different string from PROPERTY_RESTORE_MAPPING_PATH.
     */
    public static final String PROPERTY_RESTORE_MAPPING_LIST        = "team.package.restore.mapping"; //$NON-NLS-1$
    public static final String PROPERTY_PACKAGE_ROOT_DIR            = "team.package.common.packageRoot.dir"; //$NON-NLS-1$
    public static final String PROPERTY_BUILD_SNAPSHOT_ID           = "team.package.common.buildSnapshotId"; //$NON-NLS-1$
    public static final String PROPERTY_PACKAGE_PRECOMMAND          = "team.package.common.prePackageCommand"; //$NON-NLS-1$
    public static final String PROPERTY_PACKAGE_POSTCOMMAND         = "team.package.common.postPackageCommand"; //$NON-NLS-1$
    public static final String PROPERTY_PUBLISH_MANIFEST            = "team.package.common.isManifestPublished"; //$NON-NLS-1$
    public static final String PROPERTY_PUBLISH_PACKAGE             = "team.package.common.isPackagePublished"; //$NON-NLS-1$
    public static final String PROPERTY_PUBLISH_INTERMEDIATES       = "team.package.common.isIntermediatesPublished"; //$NON-NLS-1$
    public static final String PROPERTY_AUTO_CLEAN                  = "team.package.common.isAutoClean"; //$NON-NLS-1$
    public static final String PROPERTY_CONCURRENT_SAFE             = "team.package.common.isConcurrentSafe"; //$NON-NLS-1$
    public static final String PROPERTY_ZOS_SCRIPT                  = "team.package.zos.script"; //$NON-NLS-1$
    public static final String PROPERTY_IBMI_SAVEFILE_LIBRARY       = "team.package.ibmi.intermediateSaveFileLibrary"; //$NON-NLS-1$
    public static final String PROPERTY_IBMI_SAVEFILE_OPTIONS       = "team.package.ibmi.savefileOptions"; //$NON-NLS-1$
    public static final String PROPERTY_LUW_BUILDROOT_DIR           = "team.package.luw.buildRoot.dir"; //$NON-NLS-1$
    public static final String PROPERTY_PACKAGE_BINARIES_SINCE_TIMESTAMP = "team.package.common.packageBinariesSinceTimestamp"; //$NON-NLS-1$
    /**
     * There are two build definition UUID keys, one under the zos prefix and one under common.
     * They are different strings, so a value stored under one is not found under the other.
     */
    public static final String PROPERTY_BUILD_DEFINITION_UUID = "team.package.zos.buildDefinition.uuid"; //$NON-NLS-1$ 
    public static final String PROPERTY_COMMON_BUILD_DEFINITION_UUID = "team.package.common.buildDefinition.uuid"; //$NON-NLS-1$
    public static final String PROPERTY_INCLUDE_BINARIES = "team.package.common.include.binaries"; //$NON-NLS-1$
    public static final String PROPERTY_EXCLUDE_BINARIES = "team.package.common.exclude.binaries"; //$NON-NLS-1$
    /**
     * These three option keys share the common prefix and differ only in the segment before
     * .option.
     */
    public static final String PROPERTY_SHIPLIST_PACKAGING_OPTION  = "team.package.common.shiplist.option"; //$NON-NLS-1$
    public static final String PROPERTY_WORKITEM_PACKAGING_OPTION  = "team.package.common.workitem.option"; //$NON-NLS-1$
    public static final String PROPERTY_TIMESTAMP_PACKAGING_OPTION = "team.package.common.timestamp.option"; //$NON-NLS-1$
    public static final String PROPERTY_ZOS_OPTIONAL_SHIP_LIST_PATH = "team.package.zos.optional.shiplistFilePath"; //$NON-NLS-1$
    public static final String PROPERTY_OPEN_SUMMARY_WORK_ITEM = "team.package.common.openSummaryWorkItem"; //$NON-NLS-1$
    /**
     * These two use the team.enterprise.ibmi prefix rather than team.package, so matching on a
     * team.package prefix does not include them.
     */
    public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$
    public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$

    // UCD package properties
    public static final String PROPERTY_UCD_PACKAGE_TYPE = "team.package.ucd.type"; //$NON-NLS-1$
    /**
     * Every UCD key starts with team.package.ucd, and the two version name keys add a further
     * versionName segment.
     */
    public static final String PROPERTY_UCD_PACKAGE_GENERATE = "team.package.ucd.generate"; //$NON-NLS-1$
    public static final String PROPERTY_UCD_TOOLKIT_SCRIPT = "team.package.ucd.tk.script"; //$NON-NLS-1$
    public static final String PROPERTY_UCD_PACKAGE_COMPONENT = "team.package.ucd.component"; //$NON-NLS-1$
    public static final String PROPERTY_UCD_PACKAGE_VERSION_NAME_CONVENTION = "team.package.ucd.versionName.convention"; //$NON-NLS-1$
    public static final String PROPERTY_UCD_PACKAGE_VERSION_PREFIX = "team.package.ucd.versionName.prefix"; //$NON-NLS-1$

}
