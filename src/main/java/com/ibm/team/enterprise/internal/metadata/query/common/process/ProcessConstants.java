/*
 * Operation ids and action names for saving queries (create or modify) and deleting them, with
 * each action given as a one-element String array.
 */
package com.ibm.team.enterprise.internal.metadata.query.common.process;

public interface ProcessConstants {
	public static final String SAVE_QUERY_OPERATION_ID = "com.ibm.teamz.dep.query.server.saveQuery"; //$NON-NLS-1$
	public static final String[] SAVE_QUERY_OPERATION_CREATE_ACTION = new String[]{"create"}; //$NON-NLS-1$
	public static final String[] SAVE_QUERY_OPERATION_MODIFY_ACTION = new String[]{"modify"}; //$NON-NLS-1$
	
	public static final String DELETE_QUERY_OPERATION_ID = "com.ibm.teamz.dep.query.server.deleteQuery"; //$NON-NLS-1$
	public static final String[] DELETE_QUERY_OPERATION_DELETE_ACTION = new String[]{"delete"}; //$NON-NLS-1$
}
