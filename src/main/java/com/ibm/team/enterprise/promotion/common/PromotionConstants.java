/*
 * Link type ids that connect promotion artifacts: build maps, summary work items, change sets
 * grouped by outcome, the promotion definition and the build result. The file also holds two build
 * property names.
 */
package com.ibm.team.enterprise.promotion.common;

public interface PromotionConstants {
	
	public static final String PROMOTED_BUILD_MAP_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.promotedBuildMaps"; //$NON-NLS-1$
	public static final String SUMMARY_WORK_ITEM_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.resultWorkItem"; //$NON-NLS-1$
	public static final String PROMOTED_CHANGE_SETS_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.promotedChangeSets"; //$NON-NLS-1$
	/**
	 * Change sets are split by outcome across four link types: promoted, failed, not promoted and
	 * gaps.
	 */
	public static final String FAILED_CHANGE_SETS_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.failedChangeSets"; //$NON-NLS-1$
	public static final String NOT_PROMOTED_CHANGE_SETS_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.notPromotedChangeSets"; //$NON-NLS-1$
	public static final String GAP_CHANGE_SETS_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.gapChangeSets"; //$NON-NLS-1$
	public static final String PROMOTION_DEFINITION_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.promotionDefinition"; //$NON-NLS-1$
	public static final String PROMOTION_BUILD_RESULT_LINK_TYPE = "com.ibm.team.enterprise.promotion.linktype.promotionBuildResult"; //$NON-NLS-1$
	/**
	 * Unlike the link ids above, these two are build property names, and they use the
	 * team.enterprise prefix without com.ibm.
	 */
	public static final String BUILD_PROPERTY_SUPPRESS_BUILD_MAP_LINKS = "team.enterprise.promotion.suppressBuildMapLinks"; //$NON-NLS-1$
	public static final String PROPERTY_SKIP_FULL_ANALYSIS_TARGET_BUILD = "team.enterprise.promotion.component.skipFullAnalysisTargetBuild"; //$NON-NLS-1$
	
}
