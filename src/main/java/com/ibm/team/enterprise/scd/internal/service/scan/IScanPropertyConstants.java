/*
 * Names the keys for scan property initialization: excluded components, deleted scan, file path,
 * component, component helper, language definition resolver and continue-on-error.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

/**
 * property constants for scan property initialization.
 */
public interface IScanPropertyConstants {
	
	/**
	 * Every value follows the pattern IScanProperty.<Setting>.
	 */
	public static final String PROPERTY_EXCLUDED_COMPONENTS     = "IScanProperty.ExcludedComponents";
	public static final String PROPERTY_DELETED_SCAN            = "IScanProperty.DeletedScan";
	public static final String PROPERTY_FILE_PATH               = "IScanProperty.FilePath";
	public static final String PROPERTY_COMPONENT               = "IScanProperty.Component";
	public static final String PROPERTY_COMPONENT_HELPER        = "IScanProperty.ComponentHelper";
	public static final String PROPERTY_LANGUAGE_DEFINITION_RESOLVER = "IScanProperty.LanguageDefinitionResolver";
	public static final String PROPERTY_CONTINUE_ON_ERROR       = "IScanProperty.ContinueOnError";
	
}
