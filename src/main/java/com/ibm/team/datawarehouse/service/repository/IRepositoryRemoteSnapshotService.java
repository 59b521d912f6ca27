/*
 * Native table and column names for the repository remote snapshot, held as string constants with
 * no methods beyond those inherited from IRemoteSnapshotService. Five tables are named: a group,
 * name and facet table, the scalar, range and integral range counter tables, and an item type
 * storage table. Each ID column is named as its table plus "_ID".
 */
package com.ibm.team.datawarehouse.service.repository;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

/**
 * Service used to acquire the repository remote snapshot facts
 */
public interface IRepositoryRemoteSnapshotService extends IRemoteSnapshotService {

	/**
	 * Name of the repository remote snapshot
	 */
	public static final String SNAPSHOT_NAME = "REPOSITORY_REMOTE_SNAPSHOT"; //$NON-NLS-1$

	/**
	 * Native table names and column names for the repository remote snapshot.
	 */
	public static final String GROUP_NAME_FACET_TABLE = "GROUP_NAME_FACET"; //$NON-NLS-1$
	/**
	 * Built by concatenation, so renaming the table constant renames this ID column too; here it
	 * yields "GROUP_NAME_FACET_ID".
	 */
	public static final String GROUP_NAME_FACET_ID = GROUP_NAME_FACET_TABLE + "_ID"; //$NON-NLS-1$
	/**
	 * The group column here is "GROUP_NAME", while the license snapshot's GROUP_COLUMN is plain
	 * "GROUP", so the two names are not interchangeable.
	 */
	public static final String GROUP_NAME_FACET_GROUP = "GROUP_NAME"; //$NON-NLS-1$
	public static final String GROUP_NAME_FACET_NAME = "NAME"; //$NON-NLS-1$
	public static final String GROUP_NAME_FACET_FACET = "FACET"; //$NON-NLS-1$

	public static final String SCALAR_COUNTER_TABLE = "SCALAR_COUNTER"; //$NON-NLS-1$
	public static final String SCALAR_COUNTER_ID = SCALAR_COUNTER_TABLE + "_ID"; //$NON-NLS-1$
	/**
	 * "REC_DATETIME" is declared as a separate constant for each counter table and for the item
	 * type storage table, so changing one leaves the others as they are.
	 */
	public static final String SCALAR_REC_DATETIME = "REC_DATETIME"; //$NON-NLS-1$
	public static final String SCALAR_VAL = "VAL"; //$NON-NLS-1$
	public static final String SCALAR_MIN_VALUE = "MIN_VALUE"; //$NON-NLS-1$
	public static final String SCALAR_MAX_VALUE = "MAX_VALUE"; //$NON-NLS-1$

	public static final String RANGE_COUNTER_TABLE = "RANGE_COUNTER"; //$NON-NLS-1$
	public static final String RANGE_COUNTER_ID = RANGE_COUNTER_TABLE + "_ID"; //$NON-NLS-1$
	public static final String RANGE_REC_DATETIME = "REC_DATETIME"; //$NON-NLS-1$
	public static final String RANGE_COUNT_VALUE = "COUNT_VALUE"; //$NON-NLS-1$
	public static final String RANGE_TOTAL_VALUE = "TOTAL_VALUE"; //$NON-NLS-1$
	public static final String RANGE_MIN_VALUE = "MIN_VALUE"; //$NON-NLS-1$
	public static final String RANGE_MAX_VALUE = "MAX_VALUE"; //$NON-NLS-1$
	public static final String RANGE_AVERAGE_VALUE = "AVERAGE_VALUE"; //$NON-NLS-1$
	public static final String RANGE_STD_DEV_VALUE = "STD_DEV_VALUE"; //$NON-NLS-1$

	/**
	 * The integral range counter table uses the same seven column names as the range counter
	 * table; only the table name and its derived ID differ.
	 */
	public static final String INTRANGE_COUNTER_TABLE = "INTEGRAL_RANGE_COUNTER"; //$NON-NLS-1$
	public static final String INTRANGE_COUNTER_ID = INTRANGE_COUNTER_TABLE + "_ID"; //$NON-NLS-1$
	public static final String INTRANGE_REC_DATETIME = "REC_DATETIME"; //$NON-NLS-1$
	public static final String INTRANGE_COUNT_VALUE = "COUNT_VALUE"; //$NON-NLS-1$
	public static final String INTRANGE_TOTAL_VALUE = "TOTAL_VALUE"; //$NON-NLS-1$
	public static final String INTRANGE_MIN_VALUE = "MIN_VALUE"; //$NON-NLS-1$
	public static final String INTRANGE_MAX_VALUE = "MAX_VALUE"; //$NON-NLS-1$
	public static final String INTRANGE_AVERAGE_VALUE = "AVERAGE_VALUE"; //$NON-NLS-1$
	public static final String INTRANGE_STD_DEV_VALUE = "STD_DEV_VALUE"; //$NON-NLS-1$

    /**
     * The item type storage columns hold the eight values an IItemFootprintReport exposes, keyed
     * by ITEM_TYPE_STG_ID and stamped with REC_DATETIME.
     */
    public static final String ITEM_TYPE_STG_TABLE = "ITEM_TYPE_STORAGE"; //$NON-NLS-1$
    /**
     * Written out literally rather than derived, yet equal to ITEM_TYPE_STG_TABLE plus "_ID", so
     * renaming the table means changing both constants.
     */
    public static final String ITEM_TYPE_STG_ID = "ITEM_TYPE_STORAGE_ID"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_REC_DATETIME = "REC_DATETIME"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_NAMESPACE = "NAMESPACE"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_NAME = "NAME"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_NUM_STATES = "NUM_STATES"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_NUM_ITEMS = "NUM_ITEMS"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_SIZE = "SIZE_VAL"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_CONTENT_SIZE = "CONTENT_SIZE"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_ORM_SIZE = "ORM_SIZE"; //$NON-NLS-1$
    public static final String ITEM_TYPE_STG_PERSISTED_CONTENT_SIZE = "PERSISTED_CONTENT_SIZE"; //$NON-NLS-1$
}
