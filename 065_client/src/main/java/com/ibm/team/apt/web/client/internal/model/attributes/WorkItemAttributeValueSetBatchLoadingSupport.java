/*
 * Collects value-set lookups for work item attributes and sends one fetch per item handle instead
 * of one per attribute. prepareBatch must run first because it creates the map that addRequest
 * fills. addRequest groups each request by its item handle value and stores the caller's future on
 * it. processBatch then sends each group's attribute handles in one call and hands the results or
 * the error back to every future in that group.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

/**
 * Batch loading support looking up work item attribute value sets.
 */
class WorkItemAttributeValueSetBatchLoadingSupport extends DojoObject implements IBatchLoadingSupport {

    /**
     * One lookup: the attribute whose value set is wanted, the item it applies to, and the future
     * that addRequest attaches to receive the mapping.
     */
    static class Request {
        IUIItemHandle<IWorkItemAttribute> fAttributeHandle;
        IUIItemHandle<? extends IUIItem> fHandle;

        private IFuture<IUIItemMapping<IUIItem, IUIItem>, Object> future;
    }

    private final PlanningClient2 fPlanningClient;
    /**
     * Groups of requests keyed by item handle value, in the order they were added; null until
     * prepareBatch creates it.
     */
    private JSMap<Request[]> fRequests;

    WorkItemAttributeValueSetBatchLoadingSupport(PlanningClient2 planningClient2) {
        fPlanningClient = planningClient2;
    }

    /**
     * Requests with the same item handle value join one group and later share one server call;
     * calling this before prepareBatch fails because fRequests is still null.
     */
    public void addRequest(Request request, IFuture<IUIItemMapping<IUIItem, IUIItem>, Object> future) {
        request.future = future;
        final String key = request.fHandle.getHandleValue();
        Request[] requests = fRequests.get(key);
        if (requests == null) {
            requests = (Request[]) JSArrays.create();
            fRequests.put(key, requests);
        }
        JSArrays.push(requests, request, new Request[0]);
    }

    public String getIdentifier() {
        return null; // no custom identifier required
    }

    public void prepareBatch(String identifier) {
        // Each batch starts with an empty map, so groups from an earlier batch are dropped.
        this.fRequests = new JSMap<Request[]>();
    }

    public void processBatch() {

        // fetch attribute value sets
        String[] keys = fRequests.keys();
        for (String key : keys) {
            final Request[] requests = fRequests.get(key);
            // Attribute handles are pushed in request order so that result positions line up with
            // the requests in the callback below.
            IUIItemHandle[] attributeHandles = (IUIItemHandle[]) JSArrays.create();
            for (Request request : requests) {
                JSArrays.push(attributeHandles, request.fAttributeHandle, new IUIItemHandle[0]);
            }
            final Future<IUIItemMapping<IUIItem, IUIItem>[], Object> onValueSets = new Future<IUIItemMapping<IUIItem, IUIItem>[], Object>();

            onValueSets.setErrCallback(new IFuture.IResultCallback<Object>() {
                public void call(Object error) {
                    for (Request request : requests) {
                        request.future.errback(error);
                    }
                }
            });
            onValueSets.setCallback(new IFuture.IResultCallback<IUIItemMapping<IUIItem, IUIItem>[]>() {
                public void call(IUIItemMapping<IUIItem, IUIItem>[] elements) {
                    for (Request request : requests) {
                        // shift removes the first remaining mapping, so the first request gets
                        // element 0, the second element 1, and so on, which relies on the results
                        // coming back in request order.
                        request.future.callback((IUIItemMapping<IUIItem, IUIItem>) JSArrays.shift(elements));
                    }
                }
            });
            // Every request in the group shares the same handle value, and a group exists only
            // after one push, so requests[0] is always present.
            fPlanningClient.fetchWorkItemAttributeValueSets(attributeHandles, requests[0].fHandle, onValueSets);
        }
    }

}
