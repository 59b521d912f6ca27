/*
 * Operation identifiers for saving, resetting, updating and stream selection on source code data,
 * each paired with a one-element action array.
 */
package com.ibm.team.enterprise.metadata.collection.common.process;

public interface ProcessConstants {
	public static final String SAVE_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.saveSourceCodeData";
	public static final String[] SAVE_SOURCECODE_DATA_OPERATION_ACTION = { "save" };

	/**
	 * The reset identifier pairs with RESET_SOURCECODE_DATA_OPERATION_ACTION, which is declared
	 * after the update action, so keep each identifier matched with its action array when adding
	 * entries.
	 */
	public static final String RESET_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.resetSourceCodeData";
	public static final String UPDATE_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.updateSourceCodeData";
	public static final String[] UPDATE_SOURCECODE_DATA_OPERATION_ACTION = { "update" };
	public static final String[] RESET_SOURCECODE_DATA_OPERATION_ACTION = { "reset" };
	
	public static final String SELECT_STREAMS_FOR_SCANNING_SOURCECODE_DATA_OPERATION_ID = "com.ibm.teamz.dep.query.server.selectStreamsSourceCodeData";
	public static final String[] SELECT_STREAMS_FOR_SCANNING_SOURCECODE_DATA_OPERATION_ACTION = { "select" };

}
