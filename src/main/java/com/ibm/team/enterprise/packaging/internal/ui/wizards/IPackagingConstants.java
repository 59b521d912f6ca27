package com.ibm.team.enterprise.packaging.internal.ui.wizards;

/**
 * Constants for the packaging wizard
 *
 */
public interface IPackagingConstants {

	/**
	 * The ID prefix of the packaging templates.
	 * 
	 */
    public static final String PACKAGE_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
    
    /**
     * The string used to denote packaging XML files
	 */
    public static final String PACKAGE_XML = "package.xml"; //$NON-NLS-1$
    
    /**
	 * The property name for the package file system.
	 */
	public static final String PACKAGE_FILE_SYSTEM_PROPERTY_NAME = "team.package.common.filesystem"; //$NON-NLS-1$
    
  	/**
	 * The property name for the package definition version.
	 */
	public static final String PACKAGE_DEFINITION_VERSION_PROPERTY_NAME = "team.package.common.definition.version"; //$NON-NLS-1$
    
  	/**
	 * The property value for the package definition version.
	 */
	public static final String PACKAGE_DEFINITION_VERSION_PROPERTY_VALUE = "4.0"; //$NON-NLS-1$
    
    /**
     * The template ID prefix with ".ui" appended.
     */
    public static final String PACKAGE_PLUGIN_ID = "com.ibm.team.enterprise.packaging.ui"; //$NON-NLS-1$
	
	// Preference Constants
	public static final String PREFERENCE_TYPE_OF_PACKAGE = "typeOfPackage"; //$NON-NLS-1$
	/**
	 * Preference keys are short unqualified names, unlike the dotted property keys above.
	 */
	public static final String PREFERENCE_INCLUDE_CHILDREN = "includeChildren"; //$NON-NLS-1$
	public static final String PREFERENCE_INCLUDE_IMPACTED = "includeImpacted"; //$NON-NLS-1$
	public static final String PREFERENCE_OPEN_SUMMARY = "openSummaryWI"; //$NON-NLS-1$
}
