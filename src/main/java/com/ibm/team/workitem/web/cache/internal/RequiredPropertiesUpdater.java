/*
 * Computes which work item attributes are required, using condition configurations that are
 * fetched once per project area and then reused. Each project area id maps to one shared updater
 * in a static map, and handleAttributeChange is the entry point. Until the configuration arrives,
 * requests queue in a static map of pending transactions, and only the first request for a project
 * area starts the fetch. The success handler parses each returned value provider, caches the
 * result and replays the queue through handleRequiredAttributes, which evaluates every condition
 * against the work item and passes the union of matching attribute ids to the callback.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.providers.ICondition;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;
import com.ibm.team.workitem.web.client.internal.Context;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

/**
 * Handle the retrieval and caching of required properties.
 */
@SuppressWarnings("nls")
public class RequiredPropertiesUpdater extends DojoObject {
	
	/**
	 * Call back for required properties.
	 */
	public static interface IRequiredPropertiesCallback extends IJSFunction{
		/**
		 * Receives the deduplicated ids of required attributes; it is not called at all when the
		 * project area has no configurations.
		 */
		public void handleRequiredProperties(String[] attributes);
	}
	
	/**
	 * Represents a transaction in progress.
	 */
	public static class RequiredPropertiesTransaction extends DojoObject {
		public WorkItem workItem;
		public IRequiredPropertiesCallback callback;
	}
	
	/**
	 * One updater per project area id, filled lazily by getRequiredPropertiesUpdater; the public
	 * constructor does not register instances here.
	 */
	private static final JSMap<RequiredPropertiesUpdater> fgInstances = new JSMap<RequiredPropertiesUpdater>();
	
	/**
	 * Requests waiting for a configuration fetch, keyed by project area id; an entry is created
	 * when a fetch starts and removed by the success handler after it has replayed the entry.
	 */
	private final static JSMap<RequiredPropertiesTransaction[]> fTransactionsInProgress = new JSMap<RequiredPropertiesTransaction[]>();
	
	/**
	 * Get the required properties updater for this project area.
	 */
	public static RequiredPropertiesUpdater getRequiredPropertiesUpdater(String projectAreaItemId){
		RequiredPropertiesUpdater updater = (RequiredPropertiesUpdater) fgInstances.get(projectAreaItemId);
		// A null result means no updater exists yet, so one is created and stored, and later calls
		// with the same id get that same instance.
		if(updater == null){
			updater = new RequiredPropertiesUpdater(projectAreaItemId);
			fgInstances.put(projectAreaItemId, updater);
		}
		return updater;
	}
	
	/**
	 * Represents a configured constraint
	 */
	private static class ConditionConfiguration extends DojoObject {
		
		private final Class<ICondition> fClazz;
		private final Context fContext;
		private final String[] fAttributes;
		
		/**
		 * Built from one server value provider: scriptClass is resolved to a condition class with
		 * dojo.getObject, and the configuration and attributes properties are parsed from JSON.
		 */
		public ConditionConfiguration(ValueProviderDTO dto){
			fClazz = dojo.getObject(dto.scriptClass);
			fContext = new Context(getJSONProperty(dto, "configuration"), null);
			fAttributes = (String[]) getJSONProperty(dto, "attributes");
		}
		
		
		public String[] getAttributes(){
			return fAttributes;
		}

		/**
		 * Creates a fresh condition on each call and evaluates it with the shared context; a
		 * missing class or any exception counts as no match.
		 */
		public boolean matches(WorkItem workItem){
			
			if(fClazz != null){
				final ICondition condition = Types.newInstance(fClazz, new Object[0]);
				try {
					// The context is reused across calls, so the workflow action must be copied
					// from the current work item before each evaluation.
					fContext.setWorkflowAction((String) workItem.getValue(WORKFLOW_ACTION));
					return condition.matches(workItem, fContext);
				} catch (Exception e) {
					Console.error(e);
				}
			}
			return false;
		}
		
		/**
		 * Get a JSON configuration property
		 */
		private static final Object getJSONProperty(ValueProviderDTO valueProviderDTO, String key){
			// Returns the parsed value of the first property whose key matches and whose value is
			// not null; for key attributes with value ["owner"] the result is a one-element array,
			// and no match gives null.
			Property[] properties = valueProviderDTO.properties;
			for (Property property : properties) {
				if(key.equals(property.key) && property.value != null){
					return dojo.fromJson(property.value);
				}
			}
			return null;
		}
		
		private static final String WORKFLOW_ACTION = "workflowAction";
	}
	
	/**
	 * Null until the first fetch succeeds, then the parsed configurations that later calls use
	 * directly.
	 */
	private ConditionConfiguration[] fConfiguration;
	private final String fProjectAreaItemId;
	
	public RequiredPropertiesUpdater(String projectAreaItemId){
		fProjectAreaItemId = projectAreaItemId;
	}
	
	/**
	 * Handle the callback for the changing of an attribute.
	 */
	public void handleAttributeChange(WorkItem workItem, final String attributeId, IRequiredPropertiesCallback callback){
		
		if(fProjectAreaItemId == null){
			return;
		}
		
		if(fConfiguration == null){
			
			// Create transaction
			RequiredPropertiesTransaction transaction = new RequiredPropertiesTransaction();
			transaction.callback = callback;
			transaction.workItem = workItem;
			
			// A list that is already present means a fetch for this project area is in flight, so
			// the request is only appended and waits for that fetch's result.
			RequiredPropertiesTransaction[] callbackList = fTransactionsInProgress.get(fProjectAreaItemId);
			if(callbackList != null){
				// Append to list
				JSArrays.push(callbackList, transaction, new RequiredPropertiesTransaction[0]);
				return;
			}
			// Start a new transaction list
			callbackList = new RequiredPropertiesTransaction[]{transaction};
			// The list is stored before the fetch is issued, so requests arriving in the meantime
			// join it instead of starting a second fetch.
			fTransactionsInProgress.put(fProjectAreaItemId, callbackList);
			
			ServiceResponseHandler.IServiceResponseCallback<ValueProviderDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ValueProviderDTO[]>() {
				public void invoke(ValueProviderDTO[] result) {
					
					// A null result still produces an empty array, which marks the configuration
					// as loaded so that no further fetch is made.
					ConditionConfiguration[] configuration = JSArrays.create();
					if(result != null){
						// Parse the configuration
						for (ValueProviderDTO valueProviderDTO : result) {
							JSArrays.push(configuration, new ConditionConfiguration(valueProviderDTO), new ConditionConfiguration[0]);
						}
					}
					
					// Save it for later
					fConfiguration = configuration;
					
					RequiredPropertiesTransaction[] transactions = fTransactionsInProgress.get(fProjectAreaItemId);
					if(transactions != null){
						
						// Notify all pending callbacks
						for(int i = 0; i < transactions.length; i++){
							handleRequiredAttributes(configuration, transactions[i].workItem, transactions[i].callback);
						}
						fTransactionsInProgress.remove(fProjectAreaItemId);
					}
					
				}
			};
			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData result) {
					// Failure is only logged; queued callbacks are not invoked.
					Console.error(result);
				}
			};
			ServiceResponseHandler<ValueProviderDTO[]> handler = new ServiceResponseHandler<ValueProviderDTO[]>(onSuccess, onFailure);
			WorkItemClient.ParmsGetRequiredAttributesConfiguration params = new WorkItemClient.ParmsGetRequiredAttributesConfiguration();
			params.projectAreaItemId = fProjectAreaItemId;
			
			WorkItemClient.getRequiredAttributesConfiguration(handler, params);
			
		} else {
			handleRequiredAttributes(fConfiguration, workItem, callback);
		}
		
	}
	
	/**
	 * Work out, from a list of configuration criteria, which attributes are 
	 * required.
	 */
	private void handleRequiredAttributes(ConditionConfiguration[] configuration, WorkItem workItem, IRequiredPropertiesCallback callback){
		
		// With no configurations the callback is skipped; if configurations exist but none match,
		// it receives an empty array.
		if(configuration.length == 0){
			return;
		}
		
		// The set drops duplicates: if one matching configuration lists owner and severity and
		// another lists severity and dueDate, the callback receives three ids.
		JSSet attributes = new JSSet();
		for (ConditionConfiguration cfg : configuration) {
			if(cfg.matches(workItem)){
				for (String attributeId : cfg.getAttributes()) {
					attributes.add(attributeId);
				}
			}
		}
		
		callback.handleRequiredProperties(attributes.keys());
		
	}
	
}
