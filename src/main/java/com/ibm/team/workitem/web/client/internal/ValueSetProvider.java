/*
 * Supplies the allowed values of work item attributes, caching one Deferred per attribute id and
 * batching the requests. The first fetch in a turn opens a pending request and schedules a
 * zero-delay timeout. Fetches made before the timeout fires join that request, and the timeout
 * then sends a single getAllValues call for all of them, along with the changed values of their
 * dependent attributes. Results are matched back to each attribute's Deferred by attribute name.
 * Cached Deferreds are reused unless forceFetch asks for a new one.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class ValueSetProvider extends DojoObject {

	private final WorkItem _workItem;
	/**
	 * Maps each attribute id to its latest Deferred. A refetch replaces the entry, so earlier
	 * callers keep the old promise.
	 */
	private final JSMap<Deferred<UIItemDTO[]>> _deferreds;
	/**
	 * Non-null only between the first fetch of a batch and the timeout that sends it.
	 */
	private PendingRequest _pendingRequest;

	public static class ValueSetParameters {
		public native ValueSetParameters forceFetch(boolean forceFetch);

		public boolean forceFetch;

		public ValueSetParameters(boolean forceFetch) {
		}
	}

	private static class PendingRequest {
		public JSSet attributeIds;
		public JSSet dependentAttributes;
		public JSMap<Deferred<UIItemDTO[]>> relatedDeferreds;

	}

	public ValueSetProvider(WorkItem workItem) {
		_workItem = workItem;
		_deferreds = new JSMap<Deferred<UIItemDTO[]>>();
		_pendingRequest= null;
	}

	public Promise<UIItemDTO[]> getValueSet(String attributeId, ValueSetParameters params) {
		Deferred<UIItemDTO[]> deferred = _deferreds.get(attributeId);
		// A missing entry always triggers a fetch. An existing one is fetched again only when
		// forceFetch is set and the attribute is not already in the open batch, so two forced
		// calls in one turn share a single request.
		if (deferred == null || needsRefetch(attributeId, params.forceFetch)) {
			deferred = new Deferred<UIItemDTO[]>();
			_deferreds.put(attributeId, deferred);
			_fetchValueSet(attributeId, deferred);
		}
		return deferred;
	}

	private boolean needsRefetch(String attributeId, boolean forceFetch) {
		if (forceFetch) {
			// Refetching an attribute that is already queued would only replace its Deferred
			// within the batch, so the queued one is reused.
			if (_pendingRequest != null	&& _pendingRequest.attributeIds.contains(attributeId)) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void _fetchValueSet(String attributeId, Deferred<UIItemDTO[]> deferred) {
		
		if( _pendingRequest == null ) {
			final PendingRequest request = new PendingRequest();
			request.attributeIds = new JSSet();
			request.dependentAttributes = new JSSet();
			request.relatedDeferreds = new JSMap<Deferred<UIItemDTO[]>>();
			
			_pendingRequest = request;
					
			// A delay of 0 defers sending until the current script run returns, which lets further
			// getValueSet calls in the same run join this batch.
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable(){
				@Override
				public void run(){												
					ValueSetProvider.this._processBatchedCall();
				}
			},0);
		}
		// Keyed by attribute id, so a later Deferred for the same id replaces the earlier one in
		// the batch.
		_pendingRequest.relatedDeferreds.put(attributeId, deferred);
		_pendingRequest.attributeIds.add(attributeId);
		
		// The dependent attributes of every requested attribute are gathered into one set, so each
		// is checked only once when the batch is sent.
		Attribute attribute = _workItem.getAttribute(attributeId);
		if( attribute != null ) {
			String[] dependentAttributes2 = attribute.getDependentAttributes();
			for (String dep : dependentAttributes2) {
				_pendingRequest.dependentAttributes.add(dep);
			}
		}
	}

	protected void _processBatchedCall() {
		// Cleared before sending, so calls made from this point start a new batch instead of
		// adding to one already in flight.
		final PendingRequest request = _pendingRequest;
		_pendingRequest= null;

		WorkItemClient.ParmsGetAllValues parms = new WorkItemClient.ParmsGetAllValues();
		parms.projectAreaItemId = _workItem.getProjectAreaItemId();
		parms.typeId = _workItem.getWorkItemTypeId();
		parms.includeArchived = false;
		parms.ids = request.attributeIds.keys();		
		// A new or moving work item sends newWorkItem instead of an item id.
		if (_workItem.isNew() || _workItem.isInMove()) {
			parms.newWorkItem = "true";
		} else {
			parms.itemId = _workItem.getWorkItemItemId();
		}
		
		JSArray<String> changedIds= JSArray.create();
		JSArray<Object> changedValues= JSArray.create();
		// Only dependents whose value has changed and is non-null are sent, as two arrays with
		// matching indexes. For example, one changed dependent d with value v gives ids [d] and
		// values [v].
		for (String dependentId : request.dependentAttributes.keys()) {
			if (_workItem.isValueChanged(dependentId)) {
				Object value= _workItem.getValue(dependentId);
				if (value != null) {
					changedIds.push(dependentId);
					changedValues.push(value);
				}
			}
		}
		
		parms.changedAttributeIdentifiers= changedIds.toArray();
		parms.changedAttributeValues= changedValues.toArray();
		
		ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]> onSuccess= new ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]>() {
			public void invoke(UIItemSetDTO[] result) {
				onValueSetsFetchSuccess(result, request.relatedDeferreds);
			}
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure= new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				onValueSetsFetchFailed(result, request.relatedDeferreds);
			}
		};
		
		WorkItemClient.getAllValues(new ServiceResponseHandler<UIItemSetDTO[]>(onSuccess,onFailure), parms);
	}

	protected void onValueSetsFetchFailed(TeamRepositoryExceptionData result, JSMap<Deferred<UIItemDTO[]>> relatedDeferreds) {
		// Every Deferred in the batch is rejected with the same error.
		for (Deferred<UIItemDTO[]> deferred : relatedDeferreds.values()) {
			deferred.reject(new JSError(result), true);
		}
	}

	protected void onValueSetsFetchSuccess(UIItemSetDTO[] result, JSMap<Deferred<UIItemDTO[]>> relatedDeferreds) {
		for (UIItemSetDTO itemSet : result) {
			// Item sets for attributes outside this batch are ignored. A requested attribute that
			// is missing from the result leaves its Deferred pending.
			Deferred<UIItemDTO[]> deferred = relatedDeferreds.get(itemSet.attributeName);
			if (deferred != null) {				
				UIItemDTO[] uiItems = itemSet.uiItems;
				if (uiItems == null) {
					// treat a missing item list as empty
					uiItems = new UIItemDTO[0];
				}
				deferred.resolve(uiItems, true);
			}
		}
	}

	/**
	 * Wraps each AttributeDTO in an Attribute. A null result resolves to an empty array.
	 */
	protected void onAttributeDTOFetchSuccess(AttributeDTO[] result, Deferred<Attribute[]> deferred) {
		JSArray<Attribute> attributes = JSArray.create();
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				attributes.push(new Attribute(result[i]));
			}
		}
		deferred.resolve(attributes.toArray(), true);
	}

	protected void onAttributesDTOFetchFailed(TeamRepositoryExceptionData result, Deferred<Attribute[]> deferred) {
		deferred.reject(new JSError(result), true);
	}
}
