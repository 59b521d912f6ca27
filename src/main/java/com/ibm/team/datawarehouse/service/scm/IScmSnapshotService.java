/*
 * Declares the SCM snapshot service contract, which extends ISnapshotService with two population
 * methods, and holds shared string constants: a snapshot name, grouped table and column
 * identifiers, and one property key. Implementations and callers can refer to these constants
 * instead of repeating the literals; the interface defines no state or required call order.
 */
package com.ibm.team.datawarehouse.service.scm;

import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * <code>ISnapshotService</code> for SCM. Populates the change and totals table snapshots.
 */
public interface IScmSnapshotService extends ISnapshotService {
	
    /**
     * Like every field here, this is an implicitly static final String compile-time constant, so
     * Java inlines it into classes that use it; changing a value means recompiling those classes
     * as well.
     */
    public static final String SNAPSHOT_NAME = "SCM_SNAPSHOT";
    
    /**
     * Stream group: the first constant names the group and the next three name its columns, with
     * COLLECT_DATA alongside the item id and name.
     */
    public static final String STREAM_DIMENSION = "STREAM";
    public static final String STREAM_ITEMID_COLUMN = "STREAM_ITEMID";
    public static final String STREAM_NAME_COLUMN = "STREAM_NAME";
    public static final String COLLECT_DATA_COLUMN = "COLLECT_DATA";
    
    /**
     * Component group, with the same item id and name column pattern as the stream group.
     */
    public static final String COMPONENT_DIMENSION = "COMPONENT";
    public static final String COMPONENT_ITEMID_COLUMN = "COMPONENT_ITEMID";
    public static final String COMPONENT_NAME_COLUMN = "COMPONENT_NAME";

    /**
     * Change group: four area, stream and component id columns, then ten columns counting
     * additions, deletions and modifications and recording size increases and decreases.
     */
    public static final String CHANGE_FACT = "CHANGE";
    public static final String PROJECT_AREA_ID_COLUMN = "PROJECT_AREA_ID";
    public static final String TEAM_AREA_ID_COLUMN = "TEAM_AREA_ID";
    /**
     * The value STREAM_ID differs from STREAM_ITEMID above, so the two constants are not
     * interchangeable.
     */
    public static final String STREAM_ID_COLUMN = "STREAM_ID";
    public static final String COMPONENT_ID_COLUMN = "COMPONENT_ID";
    public static final String CHANGE_SET_ADDITION_COUNT_COLUMN = "CHANGE_SET_ADDITION_COUNT";
    public static final String CHANGE_SET_DELETION_COUNT_COLUMN = "CHANGE_SET_DELETION_COUNT";
    public static final String FILE_ADDITION_COUNT_COLUMN = "FILE_ADDITION_COUNT";
    public static final String FILE_DELETION_COUNT_COLUMN = "FILE_DELETION_COUNT";
    public static final String FILE_MODIFICATION_COUNT_COLUMN = "FILE_MODIFICATION_COUNT";
    public static final String FOLDER_ADDITION_COUNT_COLUMN = "FOLDER_ADDITION_COUNT";
    public static final String FOLDER_DELETION_COUNT_COLUMN = "FOLDER_DELETION_COUNT";
    public static final String FOLDER_MODIFICATION_COUNT_COLUMN = "FOLDER_MODIFICATION_COUNT";
    public static final String SIZE_INCREASE_COLUMN = "SIZE_INCREASE";
    public static final String SIZE_DECREASE_COLUMN = "SIZE_DECREASE";

    /**
     * The constant names end in SUM, but the column values are CONTENT_SIZE_COMPRESSED and
     * CONTENT_SIZE_UNCOMPRESSED.
     */
    public static final String TOTALS_FACT = "TOTALS";
    public static final String TOTALS_ITEM_COUNT_COLUMN = "ITEM_COUNT";
    public static final String TOTALS_CONTENT_COMPRESSED_SUM_COLUMN = "CONTENT_SIZE_COMPRESSED";
    public static final String TOTALS_CONTENT_UNCOMPRESSED_SUM_COLUMN = "CONTENT_SIZE_UNCOMPRESSED";

    /**
     * Change set group, whose column values all carry the CS_ prefix.
     */
    public static final String CHANGE_SET_FACT = "CHANGE_SET";
    public static final String CS_ITEM_ID_COLUMN = "CS_ITEM_ID";
    public static final String CS_STREAM_ITEM_ID_COLUMN = "CS_STREAM_ITEM_ID";
    public static final String CS_COMMENT_COLUMN = "CS_COMMENT";
    public static final String CS_OWNER_COLUMN = "CS_OWNER";
    public static final String CS_CHANGE_COUNT_COLUMN = "CS_CHANGE_COUNT";
    public static final String CS_ITEMS_CHANGED_COLUMN = "CS_ITEMS_CHANGED";

    /**
     * This is a dotted property key rather than an upper-case identifier like the other constants.
     */
    public static final String COLLECT_DATA_PROPERTY = "com.ibm.team.reports.collect.data";
    
	/**
	 * Populate the change table snapshot.
	 * @throws TeamRepositoryException
	 */
	public void populateChangeTable() throws TeamRepositoryException;
	
	/**
	 * Populate the totals table snapshot
	 * @throws TeamRepositoryException
	 */
	public void populateTotalsTable() throws TeamRepositoryException;
	

}
