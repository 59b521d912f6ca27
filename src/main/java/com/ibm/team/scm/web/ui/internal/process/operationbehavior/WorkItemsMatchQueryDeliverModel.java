/*
 * Holds the editing state for a deliver precondition that requires work items to match a query,
 * with an optional component filter. The constructor parses the stored JSON precondition into
 * three option ids: the component match-all flag, the work item match mode and the project area
 * policy. fetchPreConditionDisplayData runs a chain of steps: look up the configured components,
 * then fetch the configured query, then resolve one shared Deferred, and any failed request
 * rejects it. getPreConditionData joins the components held by the grid view model with the
 * current options to build the data to save. createComponentsGridViewModel must be called first,
 * because that path reads the grid model without checking for null.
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
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsGetComponentsById;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.QueryDTO;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsGridViewer.ComponentsGridViewModel;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.PreconditionRepresentation.Component;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.PreconditionRepresentation.Value;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData;

public class WorkItemsMatchQueryDeliverModel extends DojoObject {

	/**
	 * A "true"/"false" string written back as compMatcher.matchall; the initial "true" survives
	 * only when no precondition or no compMatcher was parsed.
	 */
	private String _componentID = "true";	

    /**
     * Parsing leaves this at "ALL" or sets "AT_LEAST_ONE"; it is saved as the matchMode value.
     */
    private String _currentWorkItemOptionId = "ALL";
    
    /**
     * Parsing leaves this at "ALLOWED" or sets "PROHIBITED"; it is saved as
     * otherProjectAreaPolicy.
     */
    private String _currentProjectAreaOptionId = "ALLOWED";
    

	/**
	 * Stays null when the constructor gets a null precondition string; every later step checks for
	 * that.
	 */
	private PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData _preconditionConfiguration;
	
	/**
	 * Created on the first fetch and returned to every caller; the fetch chain resolves or rejects
	 * it.
	 */
	private Deferred<Void> _preconditionPromise;
	
	private ComponentsGridViewModel _componentsGridViewModel;
	
	/**
	 * Stays null until the fetch chain runs, then holds the looked-up components, possibly as an
	 * empty array.
	 */
	private ComponentDTO[] _configuredComponents;

	private QueryDTO _configuredQuery;
	
	/**
	 * Query id read from the stored precondition, kept as a fallback for saving when no QueryDTO
	 * has been loaded.
	 */
	private String _initialConfiguredQueryId;
	
	public WorkItemsMatchQueryDeliverModel(WorkItemsMatchQueryDeliverModelParams params) {
		super();
		// Parsing runs at construction, so the option getters show the stored values before any
		// fetch.
		_initializePreconditionData(params.preconditionString);
		
	}
	
	public static class WorkItemsMatchQueryDeliverModelParams extends DojoObject{
		public String preconditionString;
	}
	
	private void _initializePreconditionData(String preConditionString) {
		if(preConditionString == null){
			//no pre-condition specified, nothing to load here.
			return;
		}
		
		// The dojo.fromJson result is cast without any shape check, so each field may be absent
		// and is tested below.
		this._preconditionConfiguration = (WorkItemsMatchQueryDeliverPreConditionData) dojo.fromJson(preConditionString);

		// This early return also skips the match mode and project area steps, so a precondition
		// without compMatcher keeps the defaults "ALL" and "ALLOWED".
		if((this._preconditionConfiguration == null) || (this._preconditionConfiguration.compMatcher ==null)){
			//nothing to load here.
			return;
		}
		
		// Only a matchall of exactly "true" gives "true"; any other value gives "false", and so
		// does a missing matchall, which turns the default "true" into "false".
		if(this._preconditionConfiguration.compMatcher.matchall !=null){
            if(this._preconditionConfiguration.compMatcher.matchall =="true"){
                this._componentID="true"; 
            }else{
                this._componentID="false"; 
            }
  
		}else{
		    // set the default to false in case matchall is missing
		    this._componentID = "false";
		}
		
		   // determine appropriate option
        if(this._preconditionConfiguration.matchMode != null && this._preconditionConfiguration.matchMode.value !="ALL"){
            // Any present matchMode value other than "ALL" selects "AT_LEAST_ONE"; a missing
            // matchMode keeps "ALL".
            this._currentWorkItemOptionId ="AT_LEAST_ONE";
        }
        
        if(this._preconditionConfiguration.otherProjectAreaPolicy != null && this._preconditionConfiguration.otherProjectAreaPolicy.value !="ALLOWED"){
            // Any present policy value other than "ALLOWED" selects "PROHIBITED".
            this._currentProjectAreaOptionId ="PROHIBITED";
        }
	}
	
	   public String getComponentID()
	    {
	        return this._componentID;
	    }
	    
	    public void setComponentID(String id)
	    {
	        this._componentID = id;    
	    }
	    
		   public String getCurrentWorkItemOptionID()
		    {
		        return this._currentWorkItemOptionId;
		    }
		    
		    public void setCurrentWorkItemOptionID(String id)
		    {
		        this._currentWorkItemOptionId = id;    
		    }
		    
        public String getCurrentProjectAreaOptionID()
        {
            return this._currentProjectAreaOptionId;
        }
        
        public void setCurrentProjectAreaOptionID(String id)
        {
            this._currentProjectAreaOptionId = id;    
        }
	
	public QueryDTO getCurrentQuery()
	{
	    return _configuredQuery;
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
	 * Repeated calls return the same promise and send no new requests.
	 */
	public Deferred<Void> fetchPreConditionDisplayData(){
		
		if(_preconditionPromise == null){
			// The Deferred must exist before the chain starts, because when there is nothing to
			// load the chain resolves it at once on this same call.
			_preconditionPromise = new Deferred();
			_loadComponentsInRepository();
		}
		
		return _preconditionPromise;

	}

	private void _loadComponentsInRepository(){
		
		// With no components configured, step one is skipped with an empty list and the chain goes
		// on to the query fetch.
		if((this._preconditionConfiguration == null) || (this._preconditionConfiguration.compMatcher ==null) || (this._preconditionConfiguration.compMatcher.component ==null) ){
			//nothing to load here.
			this._configuredComponents = JSArrays.<ComponentDTO>create();
			_fetchQueryForItemId();
			return;
		}

		ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO>() {
			public void invoke(ComponentListDTO result) {
				_onComponentsFetchSuccess(result);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				_onComponentsFetchFailed(result);
			}
		};

		// Gathers each configured component uuid, in stored order, for a single lookup request.
		String[] inpitUUIDs = JSArrays.<String>create();
		for(Component comp: this._preconditionConfiguration.compMatcher.component){
			JSArrays.<String>push(inpitUUIDs,comp.uuid);	
		}
		
		// An empty component list sends no server call and takes the same path as having no
		// components.
		if(inpitUUIDs.length > 0){
			ParmsGetComponentsById parameters = new ParmsGetComponentsById();
			parameters.componentItemIds = inpitUUIDs;
			// Asynchronous; the chain continues in _onComponentsFetchSuccess or ends in a
			// rejection.
			ScmClient.getComponentsById(new ServiceResponseHandler<ComponentListDTO>(onSuccess, onFailure), parameters);
		}else{
			this._configuredComponents = JSArrays.<ComponentDTO>create();
			_fetchQueryForItemId();
		}
	}

	
	private void _fetchQueryForItemId(){
        // With no query id there is nothing to fetch, so the promise resolves and the query stays
        // null.
        if((this._preconditionConfiguration == null) || (this._preconditionConfiguration.queryId ==null) ||
                (this._preconditionConfiguration.queryId.value == null)  || (this._preconditionConfiguration.queryId.value == null) ){
            //nothing to load here.
            _resolveSuccess();
            return;
        }
	    
        ServiceResponseHandler.IServiceResponseCallback<QueryDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<QueryDTO>() {
            public void invoke(QueryDTO result) {
                _onQueryDTOFetchSuccess(result);
            }
        };
        
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData result) {
                // A failed query fetch rejects the promise through the same handler as a failed
                // component lookup.
                _onComponentsFetchFailed(result);
            }
        };
        // Set before the request, so saving can fall back to this id even if the fetch fails.
        this._initialConfiguredQueryId = this._preconditionConfiguration.queryId.value;
        ParmsGetQuery queryParams = new ParmsGetQuery();
        queryParams.itemId = this._initialConfiguredQueryId;
        
        // Calls the getQuery operation of the work item query REST service with the query item id.
        invokeService("getQuery", new ServiceResponseHandler<QueryDTO>(onSuccess, onFailure), queryParams);
        
	}
	private void _onComponentsFetchSuccess(ComponentListDTO result){
		
		// Copies the items into a new array; a null result gives an empty component list rather
		// than null.
		JSArray<ComponentDTO> components =  JSArray.<ComponentDTO>create();
		
		if (result != null) {
			ComponentDTO[] resultItems = result.items;
			for (int i = 0; i < resultItems.length; i++){
				components.push(resultItems[i]);
			}
		}

		// After the components are stored, the chain moves on to step two, the query fetch.
		this._configuredComponents = (ComponentDTO[]) components.toArray();
	
        _fetchQueryForItemId();
		
	}
	
	   
    private void _onQueryDTOFetchSuccess(QueryDTO result){
        this._configuredQuery = result;
        _resolveSuccess();
        
    }	 
	private void _onComponentsFetchFailed(TeamRepositoryExceptionData result){
		// Converts the server exception data into a JS error with MessageDisplayWidget.getJSError
		// before rejecting.
		_preconditionPromise.reject(MessageDisplayWidget.getJSError(result), true);
	}
	

	private void _resolveSuccess(){
		_preconditionPromise.resolve(null, true);
	}	

	/**
	 * Builds only the component part of the precondition; queryId, matchMode,
	 * otherProjectAreaPolicy and matchall stay unset here.
	 */
	public WorkItemsMatchQueryDeliverPreConditionData getConfiguredPreCondition(){
		ComponentDTO[] configuredComponents = this._componentsGridViewModel.getConfiguredComponents();
		
		PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData saveData = new PreconditionRepresentation.WorkItemsMatchQueryDeliverPreConditionData();

		// saveData.compMatcher.component is created even if the list of components is empty.
		 saveData.compMatcher = new PreconditionRepresentation.Components();
	     saveData.compMatcher.component = JSArrays.<Component>create();
		//we convert the list of 'selected' components into a list of UUIDs that should be used for evaluating this pre-condition.
		if( (configuredComponents == null) || (configuredComponents.length == 0) ){
			return saveData;
		}
		
		
		
		for(ComponentDTO entry: configuredComponents){
			Component condition = new Component();
			// Each selected component is stored by its item id, which is the uuid the lookup step
			// reads back.
			condition.uuid = entry.component.itemId;
			
			JSArrays.<Component>push(saveData.compMatcher.component,condition);
		}
		
		return saveData;
	}
	

	
	public void markDirty(){
	    // Delegates to the grid model, so it needs createComponentsGridViewModel to have run
	    // first.
	    this._componentsGridViewModel.markDirty();
	}
	
	 public boolean changesPending()
     {
	     boolean hasChanges = false;
	     // Reports no changes when no grid model has been created yet.
	     if(this._componentsGridViewModel !=null){
	         hasChanges = _componentsGridViewModel.changesPending();
	     }
	     
	     return hasChanges;
     }
	public void createComponentsGridViewModel(ComponentsGridViewModelParams params){
		this._componentsGridViewModel = new ComponentsGridViewModel(params);
	}
	
	public ComponentsGridViewModel getComponentsGridViewModel(){
		return this._componentsGridViewModel;
	}	
	
	public ComponentDTO[] getPreconditionComponents(){
		// Null until fetchPreConditionDisplayData has stored its first result.
		return this._configuredComponents;
	}
	
	/**
	 * Builds the full precondition to save, including the query id and the three option values.
	 */
	public WorkItemsMatchQueryDeliverPreConditionData getPreConditionData(){
		
        WorkItemsMatchQueryDeliverPreConditionData saveData = new WorkItemsMatchQueryDeliverPreConditionData();
        
        ComponentDTO[] configuredComponents = this._componentsGridViewModel.getConfiguredComponents();
        
        // saveData.compMatcher.component is created even if the list of components is empty.
        saveData.compMatcher = new PreconditionRepresentation.Components();
        saveData.compMatcher.component = JSArrays.<Component>create();
        
        if( !( (configuredComponents == null) || (configuredComponents.length == 0) )){
            for(ComponentDTO entry: configuredComponents){
                Component condition = new Component();
                condition.uuid = entry.component.itemId;
                JSArrays.<Component>push(saveData.compMatcher.component,condition);
               
            }
        }
        
        saveData.queryId = new Value(); 
        
        // Prefers the item id of the loaded or user-set query; otherwise the id read at load time,
        // which is null when none was configured.
        saveData.queryId.value = this._configuredQuery != null ? this._configuredQuery.itemId : this._initialConfiguredQueryId;
        
        saveData.matchMode = new Value(); 
        saveData.matchMode.value = this._currentWorkItemOptionId;
        
        
        saveData.otherProjectAreaPolicy = new Value(); 
        saveData.otherProjectAreaPolicy.value = this._currentProjectAreaOptionId;
        
        // Saved as the same "true"/"false" string that parsing reads back.
        saveData.compMatcher.matchall=this._componentID;
        
        return saveData;	
		
	}
	   
    /**
     * Wraps the operation name and parameters in a ServiceRequest for the work item query REST
     * service and sends it through TeamServerClient.
     */
    private static void invokeService(String serviceName,
            ServiceResponseHandler<?> responseHandler, Object params) {

        ServiceRequest serviceRequest = new ServiceRequest(
                "com.ibm.team.workitem.common.internal.rest.IQueryRestService",
                serviceName, params);

        TeamServerClient.invokeService(serviceRequest, responseHandler);
    }
    
    /**
     * Parameter object for getQuery, holding only the item id of the query.
     */
    private static class ParmsGetQuery {
        public String itemId;
    }
}
