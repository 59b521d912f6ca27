/*
 * Holds the editable state behind a deliver precondition that checks the work items a query
 * returns, and round-trips that state between a JSON string and a precondition data object. The
 * constructor sets default option ids and then overwrites them from the parsed JSON.
 * fetchPreConditionDisplayData loads, once, the configured components by id and then the
 * configured query, settling one shared Deferred when both steps finish or when either fails. A
 * components grid model supplies the chosen components; createComponentsGridViewModel must create
 * it before saving or marking dirty, and getPreConditionData merges those components with the
 * current option ids and query id.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.QueryDTO;

/**
 * Model for ProcessView "Work Items return by Query be in Deliver Status" OperationBehavior
 */
public class WorkItemsMatchQueryDeliverModel extends DojoObject
{
	/* true : All Components, false: selected Components */
	private String _componentID;
	private String _currentWorkItemOptionId;
	private String _currentProjectAreaOptionId;
	private String _currentForeignQueryOptionId;
	/**
	 * Parsed precondition; stays null when the constructor gets no precondition string, and every
	 * loading step checks it for null before use.
	 */
	private PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData _preconditionConfiguration;
	private ComponentsGridViewer.ComponentsGridViewModel _componentsGridViewModel;
	/**
	 * Created lazily by fetchPreConditionDisplayData and settled by the success or failure
	 * callbacks below.
	 */
	private Deferred<Void> _preconditionPromise;
	/**
	 * Set to an empty array when no component ids are configured, otherwise to the components the
	 * server returns; it stays null until loading runs.
	 */
	private ComponentDTO [] _configuredComponents;
	private QueryDTO _configuredQuery;
	/**
	 * Query id read from the stored precondition, kept so that saving still writes it when no
	 * QueryDTO has been fetched or set.
	 */
	private String _initialConfiguredQueryId;
	

	static public class WorkItemsMatchQueryDeliverModelParams extends DojoObject
	{
		public String preconditionString;
	}
	
	/**
	 * Defaults are assigned before parsing, so a null string or missing attributes leave these
	 * values in place.
	 */
	public WorkItemsMatchQueryDeliverModel(WorkItemsMatchQueryDeliverModelParams params)
	{
		_componentID="true";
		_currentWorkItemOptionId="ALL";
		_currentProjectAreaOptionId="ALLOWED";
		_currentForeignQueryOptionId="RUN_NORMALLY";
		_initializePreconditionData(params.preconditionString);
	}
	
	private void _initializePreconditionData(String preConditionString)
	{
		if ( preConditionString == null )
		{
			return;
		}

		// The parsed JSON is cast to the data type without checking its shape.
		this._preconditionConfiguration = (PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData)dojo.fromJson(preConditionString);
		if ( _preconditionConfiguration == null || _preconditionConfiguration.compMatcher == null )
		{
			return;
		}
		
		// When compMatcher exists but has no matchall, the result is "false" rather than the
		// constructor's "true"; when compMatcher is null the method has already returned and
		// "true" remains.
		if ( _preconditionConfiguration.compMatcher.matchall != null )
		{
			if ( _preconditionConfiguration.compMatcher.matchall== "true" )
			{
				this._componentID="true";
			}
			else
			{
				this._componentID="false";
			}
		}
		else // default to false when there is no matchall attribute
		{
			this._componentID="false";
		}
		
		if ( _preconditionConfiguration.matchMode != null )
		{
			// Any value other than "ALL", including an unknown one or a null value, selects
			// "AT_LEAST_ONE".
			if ( _preconditionConfiguration.matchMode.value != "ALL" )
			{
				this._currentWorkItemOptionId="AT_LEAST_ONE";
			}
		}
		
		if ( _preconditionConfiguration.otherProjectAreaPolicy != null )
		{
			// As with matchMode, any value other than "ALLOWED" selects "PROHIBITED".
			if ( _preconditionConfiguration.otherProjectAreaPolicy.value != "ALLOWED" )
			{
				this._currentProjectAreaOptionId="PROHIBITED";
			}
		}
		
		if ( _preconditionConfiguration.foreignQueryPolicy != null )
		{
			// Any value other than "RUN_NORMALLY" selects "RUN_IN_THIS_PROJECT_AREA".
			if ( _preconditionConfiguration.foreignQueryPolicy.value != "RUN_NORMALLY" )
			{
				this._currentForeignQueryOptionId="RUN_IN_THIS_PROJECT_AREA";
			}
		}

	}
	
	public String getComponentID()
	{
		return this._componentID;
	}
	
	public void setComponentID(String id)
	{
		this._componentID=id;
	}
	
	public String getCurrentWorkItemOptionID()
	{
		return this._currentWorkItemOptionId;
	}
	
	public void setCurrentWorkItemOptionID(String id)
	{
		this._currentWorkItemOptionId=id;
	}
	
	public String getCurrentProjectAreaOptionID()
	{
		return this._currentProjectAreaOptionId;
	}
	
	public void setCurrentProjectAreaOptionID(String id)
	{
		this._currentProjectAreaOptionId=id;
	}
	
	public String getCurrentForeignQueryOptionID()
	{
		return this._currentForeignQueryOptionId;
	}
	
	public void setCurrentForeignQueryOptionID(String id)
	{
		this._currentForeignQueryOptionId=id;
	}
	
	public QueryDTO getCurrentQuery()
	{
		return this._configuredQuery;
	}
	
	public String getInitialConfiguredQueryId()
	{
		return _initialConfiguredQueryId;
	}
	public void setCurrentQuery(QueryDTO query)
	{
		this._configuredQuery = query;
	}
	

	/**
	 * Only the first call starts loading; later calls return the same Deferred, whether it is
	 * pending or already settled.
	 */
	public Deferred<Void> fetchPreConditionDisplayData()
	{
		if ( _preconditionPromise == null )
		{
			_preconditionPromise = new Deferred<Void>();
			_loadComponentsInRepository();
		}
		return _preconditionPromise;
	}


	private void _loadComponentsInRepository()
	{
		// With no configured components the server call is skipped and the chain moves straight to
		// the query step.
		if ( _preconditionConfiguration == null || _preconditionConfiguration.compMatcher == null || _preconditionConfiguration.compMatcher.component == null )
		{
			this._configuredComponents = JSArrays.create();
			this._fetchQueryForItemId();
		}
		else
		{
			ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO>() {

				@Override
				public void invoke(ComponentListDTO result) {
					WorkItemsMatchQueryDeliverModel.this._onComponentsFetchSuccess(result);
					
				}};

					ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				WorkItemsMatchQueryDeliverModel.this._onComponentsFetchFailed(result);
			}};


			// Collects the stored component uuids; if the configured list is empty, no request is
			// sent and the query step runs at once.
			String [] inpitUUIDs = JSArrays.create();
			for ( PreconditionRepresentation.Component comp : _preconditionConfiguration.compMatcher.component )
			{
				JSArrays.push(inpitUUIDs, comp.uuid);
			}

			if ( inpitUUIDs.length > 0 )
			{

				ScmClient.ParmsGetComponentsById parameters = new ScmClient.ParmsGetComponentsById();
				parameters.componentItemIds = inpitUUIDs;
				// On success the query step runs from _onComponentsFetchSuccess, so components
				// always load before the query.
				ScmClient.getComponentsById(new ServiceResponseHandler<ComponentListDTO>(onSuccess, onFailure), parameters);
			}
			else
			{
				this._configuredComponents = JSArrays.create();
				this._fetchQueryForItemId();
			}
		}
	}
	
	
	
	
	
	private void _fetchQueryForItemId()
	{
		// Without a stored query id the promise resolves with _configuredQuery left as it was,
		// normally null.
		if ( _preconditionConfiguration == null || _preconditionConfiguration.queryId == null || _preconditionConfiguration.queryId.value == null)
		{
			_resolveSuccess();
		}
		else if ( _preconditionConfiguration.queryId.value != null )
		{
			ServiceResponseHandler.IServiceResponseCallback<QueryDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<QueryDTO>() {

				@Override
				public void invoke(QueryDTO result) {
					WorkItemsMatchQueryDeliverModel.this._onQueryDTOFetchSuccess(result);
					
				}};

					ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				// A failed query fetch rejects the promise through the same handler used for
				// component failures.
				WorkItemsMatchQueryDeliverModel.this._onComponentsFetchFailed(result);
			}};


			// Recorded before the request, so the id survives even if the fetch fails.
			this._initialConfiguredQueryId = _preconditionConfiguration.queryId.value;
			ParmsGetQuery queryParams = new ParmsGetQuery();
			queryParams.itemId = this._initialConfiguredQueryId;

			invokeService("getQuery", new ServiceResponseHandler<QueryDTO>(onSuccess, onFailure), queryParams);
		}
	}
	
	private void _onComponentsFetchSuccess(ComponentListDTO result)
	{
		// A null result yields an empty component array, and loading still continues to the query
		// step.
		JSArray<ComponentDTO> components = JSArray.create();
		if (result != null)
		{
			ComponentDTO[] resultItems = result.items;
			for (int i = 0; i < resultItems.length; i++)
			{
				components.push(resultItems[i]);
			}
		}
		
		this._configuredComponents = components.toArray();
		this._fetchQueryForItemId();
	}
	
	private void _onQueryDTOFetchSuccess(QueryDTO result)
	{
		this._configuredQuery = result;
		this._resolveSuccess();
	}
	
	private void _onComponentsFetchFailed(TeamRepositoryExceptionData result)
	{
		// Rejects the shared promise with an error built from the exception data; only reached
		// after fetchPreConditionDisplayData has created it.
		this._preconditionPromise.reject(MessageDisplayWidget.getJSError(result), true);
	}
	
	private void _resolveSuccess()
		{
			this._preconditionPromise.resolve(null, true);
	}

	
	/**
	 * Builds only the component list from the grid model, without query id, options or matchall;
	 * the grid model must exist or this fails.
	 */
	public PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData getConfiguredPreCondition()
	{
		ComponentDTO[] configuredComponents = this._componentsGridViewModel.getConfiguredComponents();
		PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData saveData = new PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData();
		
		saveData.compMatcher = new PreconditionRepresentation.Components();
		saveData.compMatcher.component = JSArrays.create();
		
		
		if (configuredComponents != null && configuredComponents.length > 0) 
		{
			for (ComponentDTO entry : configuredComponents)
			{
				PreconditionRepresentation.Component condition = new PreconditionRepresentation.Component();
					// Each saved entry keeps only the component's item id as its uuid.
					condition.uuid = entry.component.itemId ;
					JSArrays.push(saveData.compMatcher.component, condition);
				
			}

		} 
			return saveData;
	}
	
	@SuppressWarnings("unused")
	private static class ParmsGetQuery
	{
		public String itemId;
	}
	
	
	/**
	 * Requires createComponentsGridViewModel to have run first, since the grid model is used
	 * without a null check.
	 */
	public void markDirty() {
		this._componentsGridViewModel.markDirty();
	}
	
	/**
	 * Reports no changes when the grid model has not been created yet.
	 */
	public boolean changesPending() {
		boolean hasChanges = false;
		if (this._componentsGridViewModel != null) {
			hasChanges = this._componentsGridViewModel.changesPending();
		}
		return hasChanges;
	}
	

	/**
	 * Replaces any earlier grid model, so its pending changes are dropped.
	 */
	public void createComponentsGridViewModel( ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params) {
		this._componentsGridViewModel = new ComponentsGridViewer.ComponentsGridViewModel(params);
	}
	
	public ComponentsGridViewer.ComponentsGridViewModel getComponentsGridViewModel()
	{
		return this._componentsGridViewModel;
	}

	public ComponentDTO[] getPreconditionComponents()
	{
		return this._configuredComponents;
	}
	
	/**
	 * Produces the full object to save; like getConfiguredPreCondition it needs the grid model to
	 * exist.
	 */
	public PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData getPreConditionData()
	{
		PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData saveData = new PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData();
		ComponentDTO[] configuredComponentItems = this._componentsGridViewModel.getConfiguredComponents();
		saveData.compMatcher = new PreconditionRepresentation.Components();
		saveData.compMatcher.component = JSArrays.create();
		// With no selected components the saved component list is empty rather than missing.
		if (configuredComponentItems != null && configuredComponentItems.length > 0) 
		{
			for (ComponentDTO entry : configuredComponentItems)
			{
				PreconditionRepresentation.Component condition = new PreconditionRepresentation.Component();
					condition.uuid = entry.component.itemId ;
					JSArrays.push(saveData.compMatcher.component, condition);
			}
		}
		
		saveData.queryId = new PreconditionRepresentation.Value();
		// A fetched or newly set query wins; for example, if the stored id was "Q1" and no query
		// was loaded, "Q1" is written back.
		saveData.queryId.value = _configuredQuery != null ? _configuredQuery.itemId : _initialConfiguredQueryId;
		saveData.matchMode = new PreconditionRepresentation.Value();
		saveData.matchMode.value = this._currentWorkItemOptionId;
		saveData.otherProjectAreaPolicy = new PreconditionRepresentation.Value();
		saveData.otherProjectAreaPolicy.value = this._currentProjectAreaOptionId;
		saveData.foreignQueryPolicy = new PreconditionRepresentation.Value();
		saveData.foreignQueryPolicy.value = this._currentForeignQueryOptionId;
		// The "true"/"false" string goes into matchall unchanged, mirroring how
		// _initializePreconditionData read it.
		saveData.compMatcher.matchall = this._componentID;
		
		return saveData;
	}
	
	
	/**
	 * The service argument names the method to call on the work item query REST service; the
	 * handler receives both success and failure responses.
	 */
	private static void invokeService(String service, ServiceResponseHandler<?> onSuccessHandler, Object parameters)
	{
		final String queryService = "com.ibm.team.workitem.common.internal.rest.IQueryRestService";
		ServiceRequest serviceRequest = new ServiceRequest(queryService, service, parameters );
		TeamServerClient.invokeService(serviceRequest, onSuccessHandler);
	}
	
}
