package com.ibm.team.enterprise.packaging.common;

/**
 * Common packaging constants
 */
public interface IPackagingConstants {
	/** A common packaging template id prefix. */
	public static final String PACKAGE_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
	/** Default name for package descriptor file */
	public static final String PACKAGE_XML = "package.xml";	 //$NON-NLS-1$
	/** Package filesystem property name */
	public static final String PACKAGE_FILE_SYSTEM_PROPERTY_NAME = "team.package.common.filesystem"; //$NON-NLS-1$
	/** Package definition version property name */
	public static final String PACKAGE_DEFINITION_VERSION_PROPERTY_NAME = "team.package.common.definition.version"; //$NON-NLS-1$
	/** Value used for present Package Definition Version */
	public static final String PACKAGE_DEFINITION_VERSION_PROPERTY_VALUE = "4.0"; //$NON-NLS-1$
	/** Packaging Plugin id */
	public static final String PACKAGE_PLUGIN_ID = "com.ibm.team.enterprise.packaging.ui"; //$NON-NLS-1$

	/**
	 * A dotted property name in the team.package.common namespace, unlike the short preference
	 * keys that follow.
	 */
	public static final String PACKAGE_WORK_ITEM_PACKAGING_PROPERTY_NAME = "team.package.common.workItemPackaging"; //$NON-NLS-1$

	/**
	 * Preference keys are short and carry no prefix, so each must stay distinct from the others in
	 * this group.
	 */
	public static final String PREFERENCE_TYPE_OF_PACKAGE = "typeOfPackage"; //$NON-NLS-1$
	public static final String PREFERENCE_INCLUDE_CHILDREN = "includeChildren"; //$NON-NLS-1$
	public static final String PREFERENCE_INCLUDE_IMPACTED = "includeImpacted"; //$NON-NLS-1$
	public static final String PREFERENCE_OPEN_SUMMARY = "openSummaryWI"; //$NON-NLS-1$
}
