package com.ibm.team.qp.server.internal.data.renderers;

/**
 * Request parameters for data gathering renderers 
 */
public class RequestParameters {

	/**
	 * Project area GUID
	 */
	public static final String PARAM_PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	/**
	 * Maximum size (number of rows) for query results.
	 */
	public static final String PARAM_PAGE_SIZE = "pageSize"; //$NON-NLS-1$
	/**
	 * Sort ascending property
	 */
	public static final String PARAM_SORT_ASC = "sortAsc"; //$NON-NLS-1$
	/**
	 * Sort descending property
	 */
	public static final String PARAM_SORT_DSC = "sortDsc"; //$NON-NLS-1$
	/**
	 * Columns to return
	 */
	public static final String PARAM_COLUMNS = "columns"; //$NON-NLS-1$
	/**
	 * Default maximum page size.
	 */
	public static final int DEFAULT_PAGE_SIZE = 50;
	/**
	 * Iteration
	 */
	public static final String PARAM_ITERATION = "iteration"; //$NON-NLS-1$
	/**
	 * GUID for a team area
	 */
	public static final String PARAM_TEAM_AREA = "teamArea"; //$NON-NLS-1$
	/**
	 * State groups
	 */
	public static final String PARAM_STATE_GROUPS = "stateGroups"; //$NON-NLS-1$
	/**
	 * Start index
	 */
	public static final String PARAM_START_INDEX = "startIndex"; //$NON-NLS-1$
	/**
	 * Query token (used with startIndex to fetch further pages)
	 */
	public static final String PARAM_QUERY_TOKEN = "token"; //$NON-NLS-1$
	/**
	 * Parent
	 */
	public static final String PARAM_PARENT = "parent"; //$NON-NLS-1$
}
