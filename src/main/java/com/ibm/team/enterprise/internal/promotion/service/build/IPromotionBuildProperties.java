package com.ibm.team.enterprise.internal.promotion.service.build;

/**
 * Property names used to pass information to promotion builds.
 *
 */
public interface IPromotionBuildProperties {

    /**
     * Calculated buildable file list
     */
    public static final String PROPERTY_BUILDABLE_FILE_LIST = "team.enterprise.promotion.buildableFileList"; //$NON-NLS-1$
    
    /**
     * Work item promotion flag
     */
    public static final String PROPERTY_WORKITEM_PROMOTION = "team.enterprise.promotion.workitemPromotion"; //$NON-NLS-1$

    /**
     * The Work items that changes being promoted and that will be marked completed by the promotion
     */
    public static final String PROPERTY_PROMOTED_WORK_ITEMS = "team.enterprise.promotion.promotedWorkitems"; //$NON-NLS-1$

    /**
     * The Work items uuids that changes being promoted and that will be marked completed by the promotion
     */
    public static final String PROPERTY_PROMOTED_WORK_ITEM_IDS = "team.enterprise.promotion.promotedWorkItemIds"; //$NON-NLS-1$

    /**
     * The Summary Work item that collects all information about changes in the promotion
     */
    public static final String PROPERTY_SUMMARY_REPORT_ITEM = "team.enterprise.promotion.summaryWorkItem"; //$NON-NLS-1$


    /**
     * The Summary Work item uuid that collects all information about changes in the promotion
     */
    public static final String PROPERTY_SUMMARY_REPORT_ITEM_ID = "team.enterprise.promotion.summaryWorkItemId"; //$NON-NLS-1$

    /**
     * The user ID of the promotion user. (the user who invoked the promotion)
     */
    public static final String PROMOTION_USER_ID = "team.enterprise.promotion.promotionUserId"; //$NON-NLS-1$
    
    /**
     * The user uuid ID of the promotion user. (the user who invoked the promotion)
     */
    public static final String PROMOTION_USER_UUID = "team.enterprise.promotion.promotionUserUUID"; //$NON-NLS-1$

    /**
     * Flag indicated that the preprocessor cache should not be updated
     */
    public static final String PROPERTY_NO_PREPROC_CACHE = "team.enterprise.promotion.noPreprocessorCache"; //$NON-NLS-1$

    /**
     * Flag indicated that promotion is running in simulation mode
     */
    public static final String PROPERTY_SIMULATION_PROMOTION = "team.enterprise.promotion.simulationMode"; //$NON-NLS-1$

    /**
     * Number of threads to use during simulation
     */
    public static final String PROPERTY_SIMULATION_THREADS = "team.enterprise.promotion.simulationThreads"; //$NON-NLS-1$
    
    /**
     * The snapshot UUID of the build snapshot
     */
    public static final String PROPERTY_SNAPSHOT_UUID = "team.enterprise.promotion.snapshotUUID";
    
    /**
     * Boolean flag indicating if concurrent builds in progress, build requests, or build results should be allowed for the current build
     */
    public static final String PROPERTY_ALLOW_CONCURRENT_BUILDS = "team.enterprise.promotion.allowConcurrentBuilds";

}
