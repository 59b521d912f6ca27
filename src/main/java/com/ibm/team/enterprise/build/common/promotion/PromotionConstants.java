package com.ibm.team.enterprise.build.common.promotion;

/**
 * 
 *  This class contains constants for use during a promotion operation.
 *
 */
public interface PromotionConstants {
	/**
	 * These strings are link type identifiers. Code that creates promotion links and code that
	 * finds them by type must use the same value, so keep each value fixed once it is in use.
	 */
	public static final String PROMOTED_BUILD_MAP_LINK_TYPE   	    = "com.ibm.team.enterprise.promotion.linktype.promotedBuildMaps";
	public static final String SUMMARY_WORK_ITEM_LINK_TYPE        = "com.ibm.team.enterprise.promotion.linktype.resultWorkItem";
	public static final String PROMOTED_CHANGE_SETS_LINK_TYPE 	  = "com.ibm.team.enterprise.promotion.linktype.promotedChangeSets";
	public static final String FAILED_CHANGE_SETS_LINK_TYPE   	  = "com.ibm.team.enterprise.promotion.linktype.failedChangeSets";
    public static final String NOT_PROMOTED_CHANGE_SETS_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.notPromotedChangeSets";
    public static final String GAP_CHANGE_SETS_LINK_TYPE 	  	  = "com.ibm.team.enterprise.promotion.linktype.gapChangeSets";
	public static final String PROMOTION_DEFINITION_LINK_TYPE     = "com.ibm.team.enterprise.promotion.linktype.promotionDefinition";
	public static final String PROMOTION_BUILD_RESULT_LINK_TYPE   = "com.ibm.team.enterprise.promotion.linktype.promotionBuildResult";
	
	/**
	 * Build property keys for promotion. Most start with "team.enterprise.promotion.", but
	 * BUILD_PROPERTY_FILE_SYSTEM below uses "team.promotion.", so match each key exactly.
	 */
	public static final String BUILD_PROPERTY_SUPPRESS_BUILD_MAP_LINKS = "team.enterprise.promotion.suppressBuildMapLinks";
	public static final String PROPERTY_SKIP_FULL_ANALYSIS_TARGET_BUILD = "team.enterprise.promotion.component.skipFullAnalysisTargetBuild";
	
	// configuration property to enable/disable the Validation of General Parser outputs
	public static final String PROPERTY_VALIDATE_PARSER_OUTPUTS = "team.enterprise.promotion.workitem.validateIndirectDependencies";
	
	// configuration property to disable the threaded processing of promoted build maps.
	public static final String BUILD_PROPERTY_DO_NOT_CREATE_NEW_THREAD = "team.enterprise.promotion.finalizePromotedBuildMaps.doNotCreateNewThread";
	
	// configuration property to set the maximum processing delay allowed for build map processing.
	public static final String BUILD_PROPERTY_MAX_DELAY = "team.enterprise.promotion.finalizePromotedBuildMaps.maxDelay";

	/**
	 * Build property key that overrides the connection timeout. This file defines no unit and no
	 * default for it.
	 */
	public static final String BUILD_PROPERTY_CONNECTION_TIMEOUT = "team.enterprise.promotion.connectionTimeoutOverride";
	
	/* Generic build property for overriding the source HFS promote directory. */ 
	public static final String BUILD_PROPERTY_HFS_SOURCE_DIR = "team.enterprise.promotion.hfs.outputdir.source";
	
	/* Generic build property for overriding the target HFS promote directory. */
	public static final String BUILD_PROPERTY_HFS_TARGET_DIR = "team.enterprise.promotion.hfs.outputdir.target";
	
	/* Generic build property for specifying which filesystem to resolve source and target paths against */
	public static final String BUILD_PROPERTY_FILE_SYSTEM = "team.promotion.filesystem";
	
	/* Promotion User ID-property for specifying a promotion user (different from the build user)*/
	public static final String BUILD_PROPERTY_PROMOTION_USER_ID = "team.enterprise.promotion.promotionUserId";

	
}
