package com.ibm.team.enterprise.build.common.promotion.process;

/**
 * IProcessConstants
 *
 * Common constants for the promotion service
 *
 */
@SuppressWarnings("nls")
public interface IProcessConstants {
    /** The identifier for the promote metadata operation defined in our build service. */
    static final String PROMOTE_METADATA_OPERATION_ID = "com.ibm.teamz.promotion.promoteMetadata";
    /** The identifier for the promote work items operation defined in our build service. */
    static final String PROMOTE_WORK_ITEMS_OPERATION_ID = "com.ibm.teamz.promotion.promoteWorkItems";
    /** The promote metadata action for the activities */
    static final String[] PROMOTE_METADATA_OPERATION_ACTION = {"promote metadata"};
    /** The promote work items action for the activities */
    static final String[] PROMOTE_WORK_ITEMS_OPERATION_ACTION = {"promoteWorkItems"};
    /** The preview promote work items action for the activities */
    static final String[] PREVIEW_PROMOTE_WORK_ITEMS_OPERATION_ACTION = {"previewPromoteWorkItems"};
}
