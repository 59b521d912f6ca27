/*
 * Operation ids and action names for promotion process operations. Each action constant is a
 * one-element String array. Work item promotion has separate actions for a real run and for a
 * preview.
 */
package com.ibm.team.enterprise.internal.promotion.common.process;

public interface ProcessConstants {
	
	public static final String PROMOTE_METADATA_OPERATION_ID = "com.ibm.teamz.promotion.promoteMetadata"; //$NON-NLS-1$
	public static final String[] PROMOTE_METADATA_OPERATION_ACTION = {"promote metadata"}; //$NON-NLS-1$

	//Promote WorkItems operation
	public static final String PROMOTE_WORK_ITEMS_OPERATION_ID = "com.ibm.teamz.promotion.promoteWorkItems"; //$NON-NLS-1$
	public static final String[] PROMOTE_WORK_ITEMS_OPERATION_ACTION = {"promoteWorkItems"};
	public static final String[] PREVIEW_PROMOTE_WORK_ITEMS_OPERATION_ACTION = {"previewPromoteWorkItems"};
	
}
