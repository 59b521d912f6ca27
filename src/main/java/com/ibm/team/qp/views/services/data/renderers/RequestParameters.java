/*
 * Names of the HTTP request parameters the renderers read. PagedDataRenderer uses the page size,
 * limit, start index, token and sort names; DataRenderer adds project area, state category and
 * columns.
 */
package com.ibm.team.qp.views.services.data.renderers;

public class RequestParameters {

	public static final String PARAM_PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	public static final String PARAM_PAGE_SIZE = "pageSize"; //$NON-NLS-1$
	public static final String PARAM_LIMIT = "limit"; //$NON-NLS-1$
	public static final String PARAM_SORT_BY = "sortBy"; //$NON-NLS-1$
	public static final String PARAM_SORT_DIRECTIONS = "sortDirections"; //$NON-NLS-1$
	public static final String PARAM_COLUMNS = "columns"; //$NON-NLS-1$
	public static final String PARAM_ITERATION = "iteration"; //$NON-NLS-1$
	public static final String PARAM_TEAM_AREA = "teamArea"; //$NON-NLS-1$
	public static final String PARAM_STATE_GROUP = "stateGroup"; //$NON-NLS-1$
	public static final String PARAM_STATE_CATEGORY = "stateCategory"; //$NON-NLS-1$
	public static final String PARAM_START_INDEX = "startIndex"; //$NON-NLS-1$
	/**
	 * Identifies an earlier query whose later pages are requested; its value is parsed as a UUID.
	 */
	public static final String PARAM_QUERY_TOKEN = "token"; //$NON-NLS-1$
	public final static String PARAM_PARENT = "parent"; //$NON-NLS-1$
	public static final String PARAM_ATTRIBUTE = "attribute"; //$NON-NLS-1$
	public static final String PARAM_CQL_FILTER = "cqlFilter"; //$NON-NLS-1$
	public static final String PARAM_PARENT_ID = "parentId"; //$NON-NLS-1$
}
