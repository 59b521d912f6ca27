/*
 * Holds shared string constants for build maps: a component identifier, storage namespace names,
 * and prefixes named for parts of a slug, each ending in an equals sign.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

/**
 * Build map constants.
 *
 */
public interface Constants {
	
	public static final String BUILDMAP_COMPONENT_ID = "com.ibm.teamz.buildMap"; //$NON-NLS-1$
	public static final String BUILDMAP_NAMESPACE = "enterprise_buildmap"; //$NON-NLS-1$

	public static final String BUILDMAP_TEAMZ_PERSONAL_NAMESPACE = "teamz_buildmap"; //$NON-NLS-1$

	public static final String JFS_STORAGE = "storage"; //$NON-NLS-1$

	

		public static final String SLUG_BUILDABLE_FILE_UUID = "_buildableFileUUID="; //$NON-NLS-1$
	    public static final String SLUG_BUILD_DEFINITION_UUID = "_buildDefinitionUUID="; //$NON-NLS-1$
	    public static final String SLUG_PERSONAL_BUILD = "_personalBuild="; //$NON-NLS-1$
        public static final String SLUG_REBUILD = "_rebuild="; //$NON-NLS-1$
	    public static final String SLUG_TEMPORARY_PROMOTION = "_temporaryForPromotion="; //$NON-NLS-1$
	    /**
	     * Built from BUILDMAP_NAMESPACE, so it resolves to enterprise_buildmap_temporaryPromotion
	     * and changes along with that base name.
	     */
	    public static final String BUILDMAP_TEMPORARY_PROMOTION_NAMESPACE = BUILDMAP_NAMESPACE + "_temporaryPromotion"; //$NON-NLS-1$
	    public static final String TEMPORARY_CHANGED_FILES_NAMESPACE = "temporary_changed_files"; //$NON-NLS-1$
		
}
