/*
 * Runs plan searches through one shared ServiceClient. searchPlans copies the caller's paging,
 * token and query descriptor values into a SearchParams object, sends it to the plan REST
 * service's getPlanSearchResults2 operation, and settles the caller's IFuture from the response
 * handler. A success settles it with the result cast to a search result. A failure settles it with
 * an exception built from the error data. The item store is also reached through the same
 * ServiceClient, so both features share one instance.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class CALMDialogPlanningClient extends DojoObject {

	/**
	 * Created eagerly when the class loads; together with the private constructor, this keeps
	 * every caller on the same instance and ServiceClient.
	 */
	private static final CALMDialogPlanningClient fgInstance = new CALMDialogPlanningClient();
	private ServiceClient fServiceClient = new ServiceClient();

	public static CALMDialogPlanningClient getInstance() {
		return fgInstance;
	}

	private CALMDialogPlanningClient() {
	}


	/**
	 * Delegates straight to the shared ServiceClient without caching the store here.
	 */
	public PlanningItemStore getItemStore() {
		return fServiceClient.getItemStore_2();
	}

	/**
	 * pQueryDescriptor must not be null, because its fields and getters are read without a check.
	 */
	public void searchPlans(final String projectAreaId, final String configurationURI, QueryDescriptor pQueryDescriptor, final int startIndex, final int maxResults,
				final String searchToken, final IFuture<SearchResultDTO, TeamRepositoryException> deferred) {

		IServiceResponseCallback<ResultDTO> onSuccess = new IServiceResponseCallback<ResultDTO>() {
			@Override
			public void invoke(final ResultDTO result) {
				// The cast assumes this operation always answers with a SearchResultDTO; any other
				// ResultDTO subtype would throw here instead of reaching the errback.
				SearchResultDTO searchResult = (SearchResultDTO) result;
				deferred.callback(searchResult);
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(final TeamRepositoryExceptionData result) {
				// Turns the raw error payload into a TeamRepositoryException, so callers only ever
				// see that exception type.
				deferred.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(result));
			}
		};
		ServiceResponseHandler<ResultDTO> handler = new ServiceResponseHandler<ResultDTO>(onSuccess, onFailure);

		SearchParams searchParams = new SearchParams();
		searchParams.projectAreaId = projectAreaId;
		searchParams.configurationURI = configurationURI;
		searchParams.keywords = pQueryDescriptor.fKeywords;
		// An absent relationship type or related item is sent as an empty string rather than null.
		// For example, a descriptor with no related item gives relatedItemId "".
		searchParams.relationshipType = pQueryDescriptor.getRelationshipType() != null ? pQueryDescriptor.getRelationshipType().getIdentifier() : ""; // $NON-NLS-0$
		searchParams.relatedItemId = pQueryDescriptor.getRelatedItemId() != null ? pQueryDescriptor.getRelatedItemId().getItemId() : ""; // $NON-NLS-0$
		searchParams.currentOnly = pQueryDescriptor.isCurrentOnly();
		searchParams.showArchived = pQueryDescriptor.isShowArchived();
		// Backlog plans are always requested, whatever the descriptor says.
		searchParams.includeBacklog = true;
		searchParams.startIndex = startIndex;
		searchParams.maxResults = maxResults;
		searchParams.token = searchToken;

		// The deferred is settled only through the handler's two callbacks, not by this method's
		// return.
		fServiceClient.invokeService(handler, "com.ibm.team.apt.internal.service.rest.IPlanRestService", "getPlanSearchResults2", searchParams);
	}
	
	static class SearchParams {
		public String projectAreaId;
		public String configurationURI;
		public String keywords;
		public String relationshipType;
		public String relatedItemId;
		public boolean currentOnly;
		public boolean showArchived;
		public boolean includeBacklog;
		public int startIndex;
		public int maxResults;
		public boolean includeTeamLoad;
		public String token;
	}

}
