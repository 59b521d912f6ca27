package com.ibm.team.datawarehouse.service.repository;

import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service used to acquire the repository snpashot facts
 */
public interface IRepositorySnapshotService extends ISnapshotService {

	/**
	 * Name of the repository snapshot
	 */
	public static final String SNAPSHOT_NAME = "REPOSITORY_SNAPSHOT"; //$NON-NLS-1$

    /**
     * Fact type that indicates detailed item type information
     */
    public static final String ITEMTYPE_FACT = "ITEMTYPE"; //$NON-NLS-1$

    /**
     * Fact type that indicates the latest data.
     */
    public static final String LATEST_FACT = "LATEST"; //$NON-NLS-1$

    /**
     * Column names for item type facts. They differ from the remote ITEM_TYPE_STORAGE columns, for
     * example TOTAL_SIZE against SIZE_VAL, so the two sets cannot be swapped.
     */
    public static final String ITEMTYPE_NAMESPACE_COLUMN = "ITEMTYPE_NAMESPACE"; //$NON-NLS-1$
    public static final String ITEMTYPE_NAME_COLUMN = "ITEMTYPE_NAME"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_SIZE_COLUMN = "TOTAL_SIZE"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_CONTENT_SIZE_COLUMN = "TOTAL_CONTENT_SIZE"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_CONTENT_STORED_SIZE_COLUMN = "TOTAL_CONTENT_STORED_SIZE"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_ORM_SIZE_COLUMN = "TOTAL_ORM_SIZE"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_STATES_COLUMN = "TOTAL_STATES"; //$NON-NLS-1$
    public static final String ITEMTYPE_TOTAL_ITEMS_COLUMN = "TOTAL_ITEMS"; //$NON-NLS-1$

    /**
     * These values match the fact constants in ILicenseSnapshotService.
     */
    public static final String SCALAR_FACT = "SCALAR"; //$NON-NLS-1$
    public static final String RANGE_FACT = "RANGE"; //$NON-NLS-1$
    public static final String INTEGRAL_RANGE_FACT = "INTEGRAL_RANGE"; //$NON-NLS-1$

    /**
     * Fact row column names. VALUE belongs to scalar facts, and the rest belong to range and
     * integral range facts.
     */
    public static final String GROUP_COLUMN = "GROUP"; //$NON-NLS-1$
    public static final String NAME_COLUMN = "NAME"; //$NON-NLS-1$
    public static final String FACET_COLUMN = "FACET"; //$NON-NLS-1$
    public static final String VALUE_COLUMN = "VALUE"; //$NON-NLS-1$
    public static final String MIN_COLUMN = "MIN"; //$NON-NLS-1$
    public static final String MAX_COLUMN = "MAX"; //$NON-NLS-1$
    public static final String COUNT_COLUMN = "COUNT"; //$NON-NLS-1$
    public static final String TOTAL_COLUMN = "TOTAL"; //$NON-NLS-1$
    public static final String AVERAGE_COLUMN = "AVERAGE"; //$NON-NLS-1$
    public static final String STD_DEV_COLUMN = "STD_DEV"; //$NON-NLS-1$

    /**
     * Get all item type footprint reporters
     * @return the reporters
     */
    public IRepositoryFootprintReporter[] getFootprintReporters() throws TeamRepositoryException;
}
