/*
 * Holds the operation id strings and matching one-element action arrays for four source code data
 * operations: save, reset, update and selecting streams for scanning.
 */
package com.ibm.team.enterprise.scd.common.process;

/**
 * Constants Scd process operations
 *  
 */
public interface ProcessConstants {
	public static final String SAVE_SOURCECODE_DATA_OPERATION_ID="com.ibm.teamz.dep.query.server.saveSourceCodeData";
	public static final String[] SAVE_SOURCECODE_DATA_OPERATION_ACTION=new String[] {"save"};

	public static final String RESET_SOURCECODE_DATA_OPERATION_ID="com.ibm.teamz.dep.query.server.resetSourceCodeData";
	public static final String UPDATE_SOURCECODE_DATA_OPERATION_ID="com.ibm.teamz.dep.query.server.updateSourceCodeData";
	public static final String[] UPDATE_SOURCECODE_DATA_OPERATION_ACTION=new String[] {"update"};
	/**
	 * Action for RESET_SOURCECODE_DATA_OPERATION_ID, which is declared above the update pair
	 * rather than beside this array.
	 */
	public static final String[] RESET_SOURCECODE_DATA_OPERATION_ACTION=new String[] {"reset"};
	public static final String SELECT_STREAMS_FOR_SCANNING_SOURCECODE_DATA_OPERATION_ID="com.ibm.teamz.dep.query.server.selectStreamsSourceCodeData";
	public static final String[] SELECT_STREAMS_FOR_SCANNING_SOURCECODE_DATA_OPERATION_ACTION=new String[] {"select"};
}
