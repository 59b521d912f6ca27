/*
 * Extends the remote snapshot contract with the snapshot's name and with the table and column
 * names used for its data-warehouse tables, so code that writes or reads those tables can share
 * one set of identifiers. The constants form four groups: a stream table, a component table and
 * two metrics tables.
 */
package com.ibm.team.datawarehouse.service.scm;

import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;

public interface IScmRemoteSnapshotService extends IRemoteSnapshotService {

	/**
	 * Identifier string for the snapshot itself, separate from the table and column names that
	 * follow.
	 */
	final static String SNAPSHOT_NAME = "SCM_REMOTE_SNAPSHOT";

	/**
	 * Stream table: a key column, a second external key column, a name column and a soft-delete
	 * flag column.
	 */
	final static String FILE_STREAM_TABLE = "FILE_STREAM";
	final static String FILE_STREAM_KEY_COLUMN = "FILE_STREAM_ID";
	final static String FILE_STREAM_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
	final static String FILE_STREAM_NAME_COLUMN = "NAME";
	final static String FILE_STREAM_ISSOFTDELETD_COLUMN = "ISSOFTDELETED";

	/**
	 * Component table uses the same column names as the stream table apart from its key column.
	 */
	final static String COMPONENT_TABLE = "COMPONENT";
	final static String COMPONENT_KEY_COLUMN = "COMPONENT_ID";
	final static String COMPONENT_EXTERNAL_KEY2_COLUMN = "EXTERNAL_KEY2";
	final static String COMPONENT_NAME_COLUMN = "NAME";
	final static String COMPONENT_ISSOFTDELETD_COLUMN = "ISSOFTDELETED";

	/**
	 * Stream metrics table: date, project, team, stream and component id columns, then an item
	 * count and compressed and uncompressed content size totals.
	 */
	final static String FILE_STREAM_METRICS_TABLE = "F_FILE_STREAM_METRICS";
	final static String FILE_STREAM_METRICS_DATE_ID_COLUMN = "DATE_ID";
	final static String FILE_STREAM_METRICS_PROJECT_ID_COLUMN = "PROJECT_ID";
	final static String FILE_STREAM_METRICS_TEAM_ID_COLUMN = "TEAM_ID";
	/**
	 * The stream and component id columns here have the same names as the key columns of the
	 * stream and component tables.
	 */
	final static String FILE_STREAM_METRICS_FILE_STREAM_ID_COLUMN = "FILE_STREAM_ID";
	final static String FILE_STREAM_METRICS_COMPONENT_ID_COLUMN = "COMPONENT_ID";
	final static String FILE_STREAM_METRICS_TOTALS_ITEM_COUNT_COLUMN = "TOTALS_ITEM_COUNT";
	final static String FILE_STREAM_METRICS_TOTALS_CONTENT_COMPRESSED_SUM_COLUMN = "TOTALS_CONTENT_COMPRESSED_SUM";
	final static String FILE_STREAM_METRICS_TOTALS_CONTENT_UNCOMPRESSE_SUM_COLUMN  = "TOTALS_CONTENT_UNCOMPRESSE_SUM";


	/**
	 * Text file change metrics table: the same five id columns as the stream metrics table, then
	 * counts of change set, file and folder changes and the size increase and decrease.
	 */
	final static String TEXT_FILE_CHANGE_METRICS_TABLE = "F_TEXT_FILE_CHANGE_METRICS";
	final static String TEXT_FILE_CHANGE_METRICS_DATE_ID_COLUMN = "DATE_ID";
	final static String TEXT_FILE_CHANGE_METRICS_PROJECT_ID_COLUMN = "PROJECT_ID";
	final static String TEXT_FILE_CHANGE_METRICS_TEAM_ID_COLUMN = "TEAM_ID";
	final static String TEXT_FILE_CHANGE_METRICS_FILE_STREAM_ID_COLUMN = "FILE_STREAM_ID";
	final static String TEXT_FILE_CHANGE_METRICS_COMPONENT_ID_COLUMN = "COMPONENT_ID";
	final static String TEXT_FILE_CHANGE_METRICS_CHANGE_SET_ADDITION_COUNT_COLUMN = "CHANGE_SET_ADDITION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_CHANGE_SET_DELETION_COUNT_COLUMN = "CHANGE_SET_DELETION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FILE_ADDITION_COUNT_COLUMN = "FILE_ADDITION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FILE_DELETION_COUNT_COLUMN = "FILE_DELETION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FILE_MODIFICATION_COUNT_COLUMN = "FILE_MODIFICATION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FOLDER_ADDITION_COUNT_COLUMN = "FOLDER_ADDITION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FOLDER_DELETION_COUNT_COLUMN = "FOLDER_DELETION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_FOLDER_MODIFICATION_COUNT_COLUMN = "FOLDER_MODIFICATION_COUNT";
	final static String TEXT_FILE_CHANGE_METRICS_SIZE_DECREASE_COLUMN = "SIZE_DECREASE";
	final static String TEXT_FILE_CHANGE_METRICS_SIZE_INCREASE_COLUMN = "SIZE_INCREASE";

}
