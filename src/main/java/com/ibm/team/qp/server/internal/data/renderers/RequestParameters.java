/*
 * Names of the request parameters read by the renderers in this package.
 */
package com.ibm.team.qp.server.internal.data.renderers;

public class RequestParameters {

    public static final String PARAM_PROJECT_AREA = "projectArea"; //$NON-NLS-1$
    public static final String PARAM_PAGE_SIZE = "pageSize"; //$NON-NLS-1$
    public static final String PARAM_LIMIT = "limit"; //$NON-NLS-1$
    public static final String PARAM_SORT_ASC = "sortAsc"; //$NON-NLS-1$
    public static final String PARAM_SORT_DSC = "sortDsc"; //$NON-NLS-1$
    public static final String PARAM_COLUMNS = "columns"; //$NON-NLS-1$
    public static final String PARAM_ITERATION = "iteration"; //$NON-NLS-1$
    public static final String PARAM_TEAM_AREA = "teamArea"; //$NON-NLS-1$
    public static final String PARAM_STATE_GROUPS = "stateGroups"; //$NON-NLS-1$

    /**
     * A request that carries token is treated as a continuation, and it must then also carry
     * startIndex.
     */
    public static final String PARAM_START_INDEX = "startIndex"; //$NON-NLS-1$
    public static final String PARAM_QUERY_TOKEN = "token"; //$NON-NLS-1$

    /**
     * Identifies the parent work item whose children WorkItemChildrenData returns.
     */
    public static final String PARAM_PARENT = "parent"; //$NON-NLS-1$

}
