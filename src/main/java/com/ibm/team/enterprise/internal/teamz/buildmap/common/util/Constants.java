/*
 * Shared string keys for build map storage: the names of its namespaces and component, and the
 * slug prefixes used to label stored entries.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.util;

public interface Constants {
    
    /**
     * JFS storage.
     */
    public final static String JFS_STORAGE = "storage";    

    /**
     * Normal, personal and temporary promotion build maps each have their own namespace, so their
     * entries stay separate.
     */
    public final static String BUILDMAP_NAMESPACE = "teamz_buildmap";
    public final static String BUILDMAP_NAMESPACE_FOR_PERSONALBUILD = "teamz_buildmap_personalbuild";
    public final static String BUILDMAP_TEMPORARY_PROMOTION_NAMESPACE = "teamz_buildmap_temporaryPromotion";
    public final static String BUILDMAP_COMPONENT_ID = "com.ibm.teamz.buildMap";

    /**
     * Each slug prefix ends in "=", so the value it labels is appended right after it.
     */
    public final static String SLUG_BUILDABLE_FILE_UUID = "_buildableFileUUID=";      // SlugID
    public final static String SLUG_BUILD_DEFINITION_UUID = "_buildDefinitionUUID=";  // SlugID

    public final static String SLUG_PERSONAL_BUILD = "_personalBuild=";              // SlugID

    public final static String SLUG_REBUILD = "_rebuild=";                            // SlugID

    public final static String SLUG_TEMPORARY_PROMOTION = "_temporaryForPromotion="; //$NON-NLS-1$


}
