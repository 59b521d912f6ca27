package com.ibm.team.enterprise.buildmap.common.util;

/**
 * Shared string constants. Changing any value changes a name that other code looks up by this
 * exact text.
 */
public interface Constants {
    public static final String BUILDMAP_COMPONENT_ID = "com.ibm.teamz.buildMap";
    
	/**
	 * Namespace for tables and maps outside the repository workspace area.
	 */
	public static final String BUILDMAP_NAMESPACE = "enterprise_buildmap"; //$NON-NLS-1$

	/**
	 * Declares a Namespace, under the Teamz area, which
	 * handles the temporary history that has been pushed out of the original
	 * complete Build Map namespace.
	 */
	public static final String BUILDMAP_TEAMZ_PERSONAL_NAMESPACE = "teamz_buildmap"; //$NON-NLS-1$
	
	// Namespace for tables and maps when running within an Eclipse client
	public static final String JFS_STORAGE = "storage"; //$NON-NLS-1$

	/*
	 * Slugs for rebuilds, personal builds, buildable file and build definition UUIDs
	 * and the promotion scenario.
	 */
	public static final String SLUG_BUILDABLE_FILE_UUID       = "_buildableFileUUID=";       //$NON-NLS-1$
	/**
	 * Each slug carries its own leading underscore and trailing "=". Do not add them again when
	 * building a string around it.
	 */
	public static final String SLUG_BUILD_DEFINITION_UUID     = "_buildDefinitionUUID=";     //$NON-NLS-1$
	public static final String SLUG_PERSONAL_BUILD            = "_personalBuild=";           //$NON-NLS-1$
	public static final String SLUG_REBUILD                   = "_rebuild=";                 //$NON-NLS-1$
	public static final String SLUG_TEMPORARY_PROMOTION       = "_temporaryForPromotion=";   //$NON-NLS-1$

	// Promotion Build Update -- Namespace for the temporary Promotion Stream
	public static final String BUILDMAP_TEMPORARY_PROMOTION_NAMESPACE   = "enterprise_buildmap_temporaryPromotion"; //$NON-NLS-1$
	/**
	 * Stored under its own name, separate from the build map namespaces above.
	 */
	public static final String TEMPORARY_CHANGED_FILES_NAMESPACE        = "temporary_changed_files";               //$NON-NLS-1$
	
	
}
