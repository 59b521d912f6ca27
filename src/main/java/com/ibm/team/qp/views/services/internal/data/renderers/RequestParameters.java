/*
 * Names the query parameters that the renderers read from each request.
 */
package com.ibm.team.qp.views.services.internal.data.renderers;

public class RequestParameters {

	public static final String PARAM_PROJECT_AREA = "projectArea";
	public static final String PARAM_PAGE_SIZE = "pageSize";
	/**
	 * Capped at 1000, default 200; must exceed pageSize and be a multiple of it.
	 */
	public static final String PARAM_LIMIT = "limit";
	public static final String PARAM_SORT_ASC = "sortAsc";
	public static final String PARAM_SORT_DSC = "sortDsc";
	public static final String PARAM_COLUMNS = "columns";
	public static final String PARAM_ITERATION = "iteration";
	public static final String PARAM_TEAM_AREA = "teamArea";
	/**
	 * Validation rejects a request that also sets stateCategory.
	 */
	public static final String PARAM_STATE_GROUP = "stateGroup";
	public static final String PARAM_STATE_CATEGORY = "stateCategory";
	public static final String PARAM_START_INDEX = "startIndex";
	/**
	 * Its presence marks a later-page request, which then needs startIndex as a multiple of
	 * pageSize.
	 */
	public static final String PARAM_QUERY_TOKEN = "token";
	public static final String PARAM_PARENT = "parent";
	public static final String PARAM_ATTRIBUTE = "attribute";
	public static final String PARAM_CQL_FILTER = "cqlFilter";
	public static final String PARAM_PARENT_ID = "parentId";
	
	
}
