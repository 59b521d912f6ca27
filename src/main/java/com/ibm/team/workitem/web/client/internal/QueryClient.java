/*
 * Declares the client-side entry points for query and work item template REST calls as native
 * static methods, each paired with a holder class whose public fields carry the request arguments.
 * Being native, the methods have no Java body, and results come back asynchronously through the
 * given ServiceResponseHandler rather than as return values. The URI constants name the REST
 * service interfaces and the SCOPE constants number the query scopes.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.query.OperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;
import com.ibm.team.workitem.web.client.dtos.query.ResultSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.ScopedQueriesDTO;
import com.ibm.team.workitem.web.client.dtos.query.TreeDTO;
import com.ibm.team.workitem.web.client.dtos.query.WorkItemTemplateDTO;

@Stub
public class QueryClient {
	
	/**
	 * These constants are not final, so any code can reassign them at runtime.
	 */
	public static String QUERY_SERVICE_URI = "com.ibm.team.workitem.common.internal.rest.IQueryRestService"; //$NON-NLS-1$
	public static String QUERY_EDITOR_SERVICE_URI = "com.ibm.team.workitem.common.internal.rest.IQueryEditorRestService"; //$NON-NLS-1$
	
	public static String WORKITEM_QUERY_TYPE = "com.ibm.team.workitem.workItemType"; //$NON-NLS-1$

	/**
	 * Scope codes run consecutively from 0: personal 0, other contributors 1, team area 2, project
	 * area 3, cross repository 4. Each one is derived from the one before it, so inserting a new
	 * scope shifts every later value.
	 */
	public static final int SCOPE_PERSONAL = 0;
	public static final int SCOPE_OTHER_CONTRIBUTORS = SCOPE_PERSONAL + 1;
	public static final int SCOPE_TEAM_AREA = SCOPE_OTHER_CONTRIBUTORS + 1;
	public static final int SCOPE_PROJECT_AREA = SCOPE_TEAM_AREA + 1;	
	public static final int SCOPE_CROSS_REPOSITORY = SCOPE_PROJECT_AREA + 1;
	
	public static final class ParmsGetQueriesForOwner {
		public String ownerItemId;
	}
	public native static void getQueriesForOwner(QueryClient.ParmsGetQueriesForOwner parms,
			ServiceResponseHandler<QueryDTO[]> responseHandler);
	
	public static final class ParmsGetScopedQueries2 {
		/**
		 * scope is an int, the same form as the SCOPE_ codes above.
		 */
		public int scope;
		public String scopeItemId;
		public boolean includeCount;
		public boolean includeParentScopes;
		public String projectAreaItemId;
		public boolean suppressCrossRepoQueries;
	}
	
	/**
	 * Here the handler comes before the parameters, unlike getQueriesForOwner, so callers must
	 * follow each method's own argument order.
	 */
	public native static void getScopedQueries2(ServiceResponseHandler<ScopedQueriesDTO[]> responseHandler, QueryClient.ParmsGetScopedQueries2 parms); 

	public native static void deleteQuery(String queryId, ServiceResponseHandler<QueryDTO[]> responseHandler);

	public static final class ParmsGetWorkItemTemplates {
		public String projectAreaItemId;
	}
	
	public native static void getWorkItemTemplates(ServiceResponseHandler<WorkItemTemplateDTO[]> responseHandler, QueryClient.ParmsGetWorkItemTemplates parms);
	
	public static final class ParmsInstantiateWorkItemTemplate {
		public String projectAreaItemId;
		public String templateId;
		public String[] attributeIds;
		public String[] values;
	}
	
	public native static void instantiateWorkItemTemplate(ServiceResponseHandler<OperationReportDTO> responseHandler, QueryClient.ParmsInstantiateWorkItemTemplate parms);

	public static final class ParmsCreateWorkItemTemplate {
		public String name;
		public String description;
		public String projectAreaId;
		public String[] variables;
		public String[] workitems;
	}
	
	public native static void createWorkItemTemplate(ServiceResponseHandler<OperationReportDTO> responseHandler, QueryClient.ParmsCreateWorkItemTemplate parms);

	public static final class ParametersGetAttributeTree {
		public String projectAreaItemId;
		public String queryType;
		/**
		 * includeChildren is a boxed Boolean, so unlike the primitive flags in the other holders
		 * it can also be left null.
		 */
		public Boolean includeChildren;
	}
	
	public native static void getAttributeTree(ServiceResponseHandler<TreeDTO> responseHandler, QueryClient.ParametersGetAttributeTree parameters);
	
	/**
	 * Each native setter returns a ParametersGetResultSet, which lets calls be chained, for
	 * example startIndex(0).maxResults(50). The public fields below carry the same names as the
	 * setters.
	 */
	public final static class ParametersGetResultSet {
		public native ParametersGetResultSet startIndex(int startIndex);
		public native ParametersGetResultSet maxResults(int maxResults);
		public native ParametersGetResultSet projectAreaIteamId(String projectAreaIteamId);
		public native ParametersGetResultSet itemId(String itemId);
		public native ParametersGetResultSet id(String id);
		public native ParametersGetResultSet jsonExpression(String jsonExpression);
		public native ParametersGetResultSet columnIdentifiers(String[] columnIdentifiers);
		public native ParametersGetResultSet sortOrder(Object[] sortOrder);
		public native ParametersGetResultSet token(String token);
		
		/**
		 * If they are not set, the int fields default to 0 and the reference fields to null.
		 */
		public int startIndex;
		public int maxResults;
		public String projectAreaIteamId;
		public String itemId;
		public String id;
		public String jsonExpression;
		public String[] columnIdentifiers;
		public Object[] sortOrder;
		public String token;
	}
	
	public native static void getResultSet(QueryDTO query, QueryClient.ParametersGetResultSet parameters, ServiceResponseHandler<ResultSetDTO> responseHandler);
	
}
