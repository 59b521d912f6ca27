/*
 * Supplies attribute value sets for one work item, batching every request made during the same
 * call stack into a single getAllValues call to the server. getValueSet caches one Deferred per
 * attribute id, so repeat callers share one promise, and creates a new one only on first use or on
 * a forced refetch. _fetchValueSet collects ids and their dependent attributes into a
 * PendingRequest and schedules _processBatchedCall with a zero-delay timer. That method sends the
 * batch together with the changed values of dependent attributes, and the response settles the
 * Deferreds gathered for that batch.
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
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class ValueSetProvider extends DojoObject {

    private final WorkItem _workItem;
    /**
     * One Deferred per attribute id, shared across calls and replaced when a refetch starts.
     */
    private final JSMap<Deferred<UIItemDTO[]>> _deferreds;

    /**
     * A pending request for value sets. The _pendingRequest instance accumulates pending requests before they are dispatched.
     */
    private PendingRequest _pendingRequest;

    public static class ValueSetParameters {
        public boolean forceFetch;

        public ValueSetParameters(boolean forceFetch) {
        }

        public native ValueSetParameters forceFetch(boolean forceFetch);
    }

    private static class PendingRequest {
        public JSSet attributeIds;
        /**
         * Union of the dependent attribute ids of all requested attributes, used to send their
         * changed values with the batch.
         */
        public JSSet dependentAttributes;

        /**
         * The response's attributeName is matched against these keys.
         */
        public JSMap<Deferred<UIItemDTO[]>> relatedDeferreds; // used as associative array
    }

    public ValueSetProvider(WorkItem workItem) {
        _workItem = workItem;
        _deferreds = new JSMap<Deferred<UIItemDTO[]>>();
        _pendingRequest = null;
    }

    /**
     * Returns a 'promise' that will be resolved when the requested the attribute's value set is available.
     * 
     * @param params
     *            value set parameters; forceFetch requests a new fetch
     * 
     * @returns Promise
     */
    public Promise<UIItemDTO[]> getValueSet(String attributeId, ValueSetParameters params) {
        Deferred<UIItemDTO[]> deferred =(Deferred<UIItemDTO[]>) _deferreds.get(attributeId);
        // A cached Deferred is reused even after it has settled, so later callers get the earlier
        // result unless they force a fetch.
        if (deferred == null || needsRefetch(attributeId, params.forceFetch)) {
            deferred = new Deferred<UIItemDTO[]>();
            _deferreds.put(attributeId, deferred); // Remember the deferred for future use
            _fetchValueSet(attributeId, deferred);
        }
        return deferred;
    }

    /**
     * A forced fetch is skipped when the attribute is already queued in the undispatched batch,
     * because the cached Deferred is that batch's Deferred and will be settled by it.
     */
    private boolean needsRefetch(String attributeId, boolean forceFetch) {
        if (forceFetch) {
            // We'll be fetching those attributes in _pendingRequest
            if (_pendingRequest != null && _pendingRequest.attributeIds.contains(attributeId)) {
                return false; // About to be fetched don't trigger another fetch.
            }
            return true;
        }
        return false;
    }

    private void _fetchValueSet(String attributeId, final Deferred<UIItemDTO[]> deferred) {
        // Only the first request in a call stack creates the batch and schedules its dispatch;
        // later requests just add to it.
        if (_pendingRequest == null) {

            // Create a pending request the first time through
            PendingRequest newRequest = new PendingRequest();
            newRequest.attributeIds = new JSSet();
            newRequest.dependentAttributes = new JSSet();
            newRequest.relatedDeferreds = new JSMap<Deferred<UIItemDTO[]>>();
            _pendingRequest = newRequest;

            // Dispatch the pending requests at the end of the call stack. dojo.Deferred callbacks/errbacks are called asynchronously
            BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                public void run() {
                    _processBatchedCall();
                }
            }, 0);
        }

        _pendingRequest.relatedDeferreds.put(attributeId, deferred); // This call may replace an existing deferred
        _pendingRequest.attributeIds.add(attributeId);

        // Dependencies are collected only for attributes the work item knows; an unknown id is
        // still requested.
        Attribute attribute = _workItem.getAttribute(attributeId);
        if (attribute != null) {
            for (String dep : attribute.getDependentAttributes()) {
                _pendingRequest.dependentAttributes.add(dep);
            }
        }
    }

    /**
     * Asynchronously dispatch the currently pending attribute fetch requests.
     */
    protected void _processBatchedCall() {
        // The batch is taken and the field cleared first, so requests made after this point start
        // a new batch with its own timer. The callbacks below still refer to this batch's
        // Deferreds.
        final PendingRequest request = _pendingRequest;
        _pendingRequest = null; // Non-dispatched requests are lost at this point

        WorkItemClient.ParmsGetAllValues parms = new WorkItemClient.ParmsGetAllValues();
        parms.projectAreaItemId = _workItem.getProjectAreaItemId();
        parms.typeId = _workItem.getWorkItemTypeId();
        parms.includeArchived = false;
        parms.ids = request.attributeIds.keys();
        parms.contributorLimit = JSNumbers.toString(Attribute.CONTRIBUTOR_LIMIT);

        // New or moving work items are flagged as new instead of sending an item id.
        if (_workItem.isNew() || _workItem.isInMove()) {
            parms.newWorkItem = "true"; //$NON-NLS-1$
        } else {
            parms.itemId = _workItem.getWorkItemItemId();
        }

        JSArray<String> changedIds = JSArray.create();
        JSArray<Object> changedValues = JSArray.create();

        // Only dependents whose value changed and is non-null are sent, as parallel arrays. For
        // example, if of dependents a and b only b changed, the ids are [b] and the values are
        // [value of b].
        for (String dependentId : request.dependentAttributes.keys()) {
            if (_workItem.isValueChanged(dependentId)) {
                Object value = _workItem.getValue(dependentId);

                if (value != null) {
                    changedIds.push(dependentId);
                    changedValues.push(value);
                }
            }
        }

        parms.changedAttributeIdentifiers = changedIds.toArray();
        parms.changedAttributeValues = changedValues.toArray();

        // Dispatch the request.
        ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<UIItemSetDTO[]>() {
            @Override
            public void invoke(UIItemSetDTO[] result) {
                onValueSetsFetchSuccess(result, request.relatedDeferreds);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                onValueSetsFetchFailed(result, request.relatedDeferreds);
            }
        };

        WorkItemClient.getAllValues(new ServiceResponseHandler<UIItemSetDTO[]>(onSuccess, onFailure), parms);
    }

    protected void onValueSetsFetchFailed(TeamRepositoryExceptionData result, JSMap<Deferred<UIItemDTO[]>> relatedDeferreds) {
        // A failed call rejects every Deferred in the batch with the same error.
        for (Deferred<UIItemDTO[]> deferred : relatedDeferreds.values()) {
            deferred.reject(new JSError(result), true);
        }
    }

    protected void onValueSetsFetchSuccess(UIItemSetDTO[] result, JSMap<Deferred<UIItemDTO[]>> relatedDeferreds) {
        // Each returned set settles the Deferred whose attribute id equals its attributeName. Sets
        // for ids not in this batch are ignored, and a null item list resolves as an empty array.
        for (UIItemSetDTO itemSet : result) {

            Deferred<UIItemDTO[]> deferred = (Deferred<UIItemDTO[]>) relatedDeferreds.get(itemSet.attributeName);

            if (deferred != null) {
                UIItemDTO[] uiItems = itemSet.uiItems;
                if (uiItems == null) {
                    uiItems = new UIItemDTO[0];
                }
                deferred.resolve(uiItems, true);
            }
        }
    }

    /**
     * Wraps each DTO in an Attribute and resolves the Deferred with them in order; a null result
     * resolves with an empty array.
     */
    protected void onAttributeDTOFetchSuccess(AttributeDTO[] result, Deferred<Attribute[]> deferred) {
        JSArray<Attribute> attributes = JSArray.create();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                AttributeDTO attributeDTO = result[i];
                attributes.push(new Attribute(attributeDTO));
            }
        }
        deferred.resolve(attributes.<Attribute> toArray(), true);
    }

    protected void onAttributesDTOFetchFailed(TeamRepositoryExceptionData result, Deferred<Attribute[]> deferred) {
        deferred.reject(new JSError(result), true);
    }
}
