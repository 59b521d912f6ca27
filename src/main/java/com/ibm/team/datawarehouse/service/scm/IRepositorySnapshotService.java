package com.ibm.team.datawarehouse.service.scm;

import com.ibm.team.datawarehouse.service.ISnapshotService;

/**
 * The snapshot service that fact tables for the repository size and counter values.
 */
public interface IRepositorySnapshotService extends ISnapshotService {

    /**
     * The {@link #getSnapshotName() snapshot name} that identifies this snapshot service
     */
    public static final String SNAPSHOT_NAME = "REPOSITORY_SNAPSHOT"; //$NON-NLS-1$

    /**
     * The itemtype storage facts container
     */
    public static final String ITEMTYPE_FACT = "ITEMTYPE"; //$NON-NLS-1$

    /**
     * The latest versions of server information
     */
    public static final String LATEST_FACT = "LATEST"; //$NON-NLS-1$

    /**
     * Columns of the ITEMTYPE fact. RepositorySnapshotService writes the four size columns in
     * whole KiB, not bytes.
     */
    public static final String ITEMTYPE_NAMESPACE_COLUMN = "ITEMTYPE_NAMESPACE"; //$NON-NLS-1$

    public static final String ITEMTYPE_NAME_COLUMN = "ITEMTYPE_NAME"; //$NON-NLS-1$

    public static final String ITEMTYPE_TOTAL_SIZE_COLUMN = "TOTAL_SIZE"; //$NON-NLS-1$

    public static final String ITEMTYPE_TOTAL_CONTENT_SIZE_COLUMN = "TOTAL_CONTENT_SIZE"; //$NON-NLS-1$

    public static final String ITEMTYPE_TOTAL_CONTENT_STORED_SIZE_COLUMN = "TOTAL_CONTENT_STORED_SIZE"; //$NON-NLS-1$

    public static final String ITEMTYPE_TOTAL_ORM_SIZE_COLUMN = "TOTAL_ORM_SIZE"; //$NON-NLS-1$

    /**
     * Counts are stored as reported, without scaling.
     */
    public static final String ITEMTYPE_TOTAL_STATES_COLUMN = "TOTAL_STATES"; //$NON-NLS-1$

    public static final String ITEMTYPE_TOTAL_ITEMS_COLUMN = "TOTAL_ITEMS"; //$NON-NLS-1$

    /**
     * The scalar counter snapshot facts
     */
    public static final String SCALAR_FACT = "SCALAR"; //$NON-NLS-1$

    /**
     * The range counter snapshot facts
     */
    public static final String RANGE_FACT = "RANGE"; //$NON-NLS-1$

    /**
     * The integral range counter snapshot facts
     */
    public static final String INTEGRAL_RANGE_FACT = "INTEGRAL_RANGE"; //$NON-NLS-1$

    /**
     * GROUP, NAME and FACET identify the counter in each of the SCALAR, RANGE and INTEGRAL_RANGE
     * facts.
     */
    public static final String GROUP_COLUMN = "GROUP"; //$NON-NLS-1$

    public static final String NAME_COLUMN = "NAME"; //$NON-NLS-1$

    public static final String FACET_COLUMN = "FACET"; //$NON-NLS-1$

    /**
     * VALUE is written only for scalar counters. MIN and MAX are written for all three counter
     * facts.
     */
    public static final String VALUE_COLUMN = "VALUE"; //$NON-NLS-1$

    public static final String MIN_COLUMN = "MIN"; //$NON-NLS-1$

    public static final String MAX_COLUMN = "MAX"; //$NON-NLS-1$

    /**
     * COUNT through STD_DEV belong to the range facts. RANGE stores TOTAL to STD_DEV as doubles,
     * INTEGRAL_RANGE as longs.
     */
    public static final String COUNT_COLUMN = "COUNT"; //$NON-NLS-1$

    public static final String TOTAL_COLUMN = "TOTAL"; //$NON-NLS-1$

    public static final String AVERAGE_COLUMN = "AVERAGE"; //$NON-NLS-1$

    public static final String STD_DEV_COLUMN = "STD_DEV"; //$NON-NLS-1$

}
