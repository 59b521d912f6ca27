/*
 * Collects attribute value and value-set requests during a batch and answers them with as few
 * server fetches as it can. prepareBatch must run first because it creates the request maps and
 * the ValueTransformer that later calls use. processBatch then sends one multi work item fetch for
 * all value requests and one value-set fetch per item handle. When the proxies arrive, they are
 * stored in fWorkItemMap and attached to each request's work items, and their raw values are
 * transformed into planning values that complete each request's CountingFuture.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxyFetch;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class AttributeBatchLoadingSupport extends DojoObject implements IBatchLoadingSupport {

	/**
	 * One value-set query for an attribute on an item; the private future is filled in by
	 * addValueSetRequest.
	 */
	public static class ValueSetRequest {
		public IWorkItemAttribute attribute;
		public IUIItemHandle<? extends IUIItem> handle;
		private IFuture<IUIItemMapping<IUIItem, IUIItem>, Object> future;
	}

	/**
	 * Values of one attribute, or of all attributes when attribute is null, for a list of work
	 * items; countingFuture and planningValues are created by addValueRequest.
	 */
	public static class ValueRequest {
		public IWorkItemAttribute attribute;
		public IWorkItem[] workItems;
		public boolean refresh;

		private IFuture<Object[], Object> countingFuture;
		private JSArray<Object> planningValues;
	}

	/**
	 * Map key for requests whose attribute is null; a second such request in one batch replaces
	 * the first, just as a repeat of any attribute id does.
	 */
	private final static String REFRESH_ALL_KEY = "$all_internal$"; //$NON-NLS-1$

	private PlanningClient2 fPlanningClient;
	private JSMap<ValueSetRequest[]> fValueSetRequests;
	private JSMap<ValueRequest> fValueRequests;
	private ValueTransformer fValueTransformer;
	/**
	 * Proxies from the last fetch, keyed by item id; reset in doProcessValueBatch and filled by
	 * the success handler.
	 */
	private JSMap<WorkItemProxy> fWorkItemMap;
	private MultiWorkItemProxyFetch fMultiWorkItemProxyFetch;

	public AttributeBatchLoadingSupport(PlanningClient2 planningClient) {
		fPlanningClient = planningClient;
		fMultiWorkItemProxyFetch = new MultiWorkItemProxyFetch();
	}

	public void addValueSetRequest(ValueSetRequest vsr, IFuture<IUIItemMapping<IUIItem, IUIItem>, Object> future) {
		vsr.future = future;
		// Requests are grouped by handle value, so all entries in one list share the item and can
		// go in one fetch.
		String key = vsr.handle.getHandleValue();
		ValueSetRequest[] reqs = fValueSetRequests.get(key);
		if (reqs == null) {
			reqs = JSArrays.create();
			fValueSetRequests.put(key, reqs);
		}
		JSArrays.push(reqs, vsr);
	}

	public void addValueRequest(ValueRequest vr, IFuture<Object[], Object> future) {
		// An empty work item list is answered at once with an empty array and is never added to
		// the batch.
		if (vr.workItems.length == 0) {
			future.callback(new Object[0]);
		} else {
			// The counting future is sized to the number of work items, one transformed value per
			// item.
			vr.countingFuture = new CountingFuture(vr.workItems.length, future);
			vr.planningValues = new JSArray<Object>();
			String key = vr.attribute != null ? vr.attribute.getInternalId() : REFRESH_ALL_KEY;
			fValueRequests.put(key, vr);
		}
	}

	/**
	 * Must be called before any add call, since the maps are created only here; each call also
	 * drops the requests of the previous batch.
	 */
	public void prepareBatch() {
		fValueRequests = new JSMap<ValueRequest>();
		fValueSetRequests = new JSMap<ValueSetRequest[]>();
		fValueTransformer = new ValueTransformer(fPlanningClient.getItemStore());
	}

	public void processBatch() {
		doProcessValueBatch(fMultiWorkItemProxyFetch, fValueTransformer);
		doProcessValueSetBatch();
	}

	private void doProcessValueSetBatch() {

		for (final String key : fValueSetRequests.keys()) {

			final ValueSetRequest[] reqs = fValueSetRequests.get(key);
			IUIItemHandle<IWorkItemAttribute>[] ids = JSArrays.create();

			for (ValueSetRequest req : reqs) {
				JSArrays.push(ids, UIItemHandle.itemHandleFor(req.attribute));
			}

			Future<IUIItemMapping<IUIItem, IUIItem>[], Object> future = new Future<IUIItemMapping<IUIItem, IUIItem>[], Object>();

			future.setErrCallback(new IFuture.IResultCallback<Object>() {
				public void call(Object arg) {
					for (ValueSetRequest req : reqs) {
						req.future.errback(arg);
					}
				}
			});

			future.setCallback(new IFuture.IResultCallback<IUIItemMapping<IUIItem, IUIItem>[]>() {
				public void call(IUIItemMapping<IUIItem, IUIItem>[] result) {
					for (ValueSetRequest req : reqs) {
						// Results are handed out by position, so the n-th mapping goes to the n-th
						// request; this relies on the server keeping the order of the ids.
						IUIItemMapping<IUIItem, IUIItem> next = JSArrays.shift(result);
						req.future.callback(next);
					}
				}
			});

			// reqs[0].handle stands for the whole group, since every request in it has the same
			// handle value.
			fPlanningClient.fetchWorkItemAttributeValueSets(ids, reqs[0].handle, future);
		}
	}

	protected void doProcessValueBatch(MultiWorkItemProxyFetch multiWorkItemProxyFetch, final ValueTransformer valueTransformer) {
		/**
		 * List all attributes that we need. For attributes that we need all values, set a flag to true (since the values are loaded with all attributes anyway).
		 * Always load the identifier, workItemType and projectArea, so they are included in the result.
		 */
		JSSet attributesToLoad = new JSSet();
		attributesToLoad.add("id"); //$NON-NLS-1$
		attributesToLoad.add("workItemType"); //$NON-NLS-1$
		attributesToLoad.add("projectArea"); //$NON-NLS-1$

		boolean force = false;
		final JSSet workItemIds = new JSSet();
		String projectAreaId = null;

		fWorkItemMap = new JSMap<WorkItemProxy>();

		boolean needAllAttributes = false;
		for (final ValueRequest valueRequest : fValueRequests.values()) {
			IWorkItemAttribute attribute = valueRequest.attribute;

			if (attribute != null) {
				attributesToLoad.add(attribute.getInternalId());
			} else {
				needAllAttributes = true;
			}

			for (int i = 0; i < valueRequest.workItems.length; i++) {
				IWorkItem workItem = valueRequest.workItems[i];

				// The project area comes from the first work item met across all requests; later
				// work items do not change it.
				if (projectAreaId == null) {
					projectAreaId = workItem.getProjectArea().getItemId();
				}

				// An id with a state is sent as itemId;stateId, e.g. item A in state S gives A;S,
				// and the set removes duplicates across requests.
				if (workItem.getStateId() != null) {
					workItemIds.add(workItem.getItemId() + ";" + workItem.getStateId()); //$NON-NLS-1$
				} else {
					workItemIds.add(workItem.getItemId());
				}
			}

			// A refresh on any single request forces a refresh for the whole fetch.
			if (valueRequest.refresh) {
				force = true;
			}
		}

		// The attribute list is replaced by an empty set, which drops even id, workItemType and
		// projectArea.
		if (needAllAttributes) {
			attributesToLoad = new JSSet();
		}

		fetchValues(attributesToLoad, workItemIds.keys(), projectAreaId, force, multiWorkItemProxyFetch, valueTransformer);
	}

	private void fetchValues(JSSet attributeIds, String[] workItemItemIds, String projectAreaId, boolean force, MultiWorkItemProxyFetch multiWorkItemProxyFetch, final ValueTransformer valueTransformer) {
		MultiWorkItemProxyFetch.MultiFetchParams workItemsFetchParams = new MultiWorkItemProxyFetch.MultiFetchParams();
		workItemsFetchParams.projectAreaItemId = projectAreaId;
		workItemsFetchParams.attributes = attributeIds.keys();
		workItemsFetchParams.includeApprovals = false;
		workItemsFetchParams.includeLinks = false;
		workItemsFetchParams.isRefresh = force;
		workItemsFetchParams.workItemItemIds = workItemItemIds;

		/**
		 * The response handlers: Put all retrieved work items in a map, then update the requests from it.
		 * On failure, all pending value requests receive the error.
		 */
		ServiceResponseHandler.IServiceResponseCallback<WorkItemProxy[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkItemProxy[]>() {
			public void invoke(WorkItemProxy[] workItems) {
				for (int i = 0; i < workItems.length; i++) {
					String id = workItems[i].getItemId();
					// Keyed by the proxy's plain item id, which is what doSetValuesFromProxies
					// looks up, even when the request sent an id with a state.
					fWorkItemMap.put(id, workItems[i]);
				}

				updateRequests(valueTransformer);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData exceptionData) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(exceptionData);

				// Every value request of the batch gets the same exception through its counting
				// future's errback.
				for (ValueRequest valueRequest : fValueRequests.values()) {
					valueRequest.countingFuture.errback(exception);
				}
			}
		};

		ServiceResponseHandler<WorkItemProxy[]> responseHandler = new ServiceResponseHandler<WorkItemProxy[]>(onSuccess, onFailure);

		multiWorkItemProxyFetch.fetchWorkItems(workItemsFetchParams, responseHandler, PlanLoadingState.isShowBackgroundProgress());
	}

	private void updateRequests(final ValueTransformer valueTransformer) {
		final String[] keys = fValueRequests.keys();
		for (int i = 0; i < keys.length; i++) {
			final ValueRequest vr = fValueRequests.get(keys[i]);
			// Runs deferred when dojo.isIE differs from Undefined.DOUBLE() and inline otherwise;
			// the choice is the same for every request.
			boolean async = dojo.isIE != Undefined.DOUBLE();
			doSetValuesFromProxies(vr, async, valueTransformer);
		}
	}

	private void doSetValuesFromProxies(final ValueRequest request, boolean async, final ValueTransformer valueTransformer) {
		Window.IDeferredRunnable setValuesRunnable = new Window.IDeferredRunnable() {
			public void run() {
				for (int j = 0; j < request.workItems.length; j++) {
					String itemId = request.workItems[j].getItemId();

					WorkItemProxy workItem = fWorkItemMap.get(itemId);

					assert workItem != null;

					// The fetched proxy becomes the work item's working copy even for requests
					// without an attribute, which do nothing more.
					request.workItems[j].setWorkingCopyObject(workItem);

					if (request.attribute != null) {
						ItemProxy.GetValueArgs args = new ItemProxy.GetValueArgs();
						args.path = PathBuilder.INSTANCE.buildFor(request.attribute);

						WorkItemProxyClient.GetCurrentAndFetchedValuesResult rawValueResult = workItem.getCurrentAndFetchedValues(args);
						// A value changed in the working copy is used in place of the fetched
						// server value.
						Object rawValue = rawValueResult.isChanged ? rawValueResult.currentValue : rawValueResult.fetchedValue;

						transformRawValue(j, request, rawValue, valueTransformer);
					}
				}
			}
		};

		if (async) {
			/**
			 * The short delay is there to ensure that the UI doesn't hang.
			 */
			BrowserEnvironment.window.setTimeout(setValuesRunnable, 25);
		} else {
			setValuesRunnable.run();
		}
	}

	private void transformRawValue(final int idx, final ValueRequest request, Object rawValue, final ValueTransformer valueTransformer) {
		IFuture.IResultCallback<Object> onValueResult = new IFuture.IResultCallback<Object>() {
			public void call(Object planningValue) {
				// Each value is stored at its work item's index, so results keep the order of
				// request.workItems whatever order the transforms finish in.
				request.planningValues.set(idx, planningValue);
				// Called once per transformed value with a copy of the values filled so far; the
				// CountingFuture sized in addValueRequest receives one such call for each work
				// item.
				request.countingFuture.callback(request.planningValues.toArray());
			}
		};

		// The per-value future shares the request's error callback and progress monitor, so a
		// failed transform fails the whole request.
		IFuture<Object, Object> future = Future.newInstance(onValueResult, request.countingFuture.getErrCallback(), request.countingFuture.getProgressMonitor());
		valueTransformer.raw2Planning(request.workItems[idx], request.attribute, rawValue, future);
	}

	public String getIdentifier() {
		// Identifies this support by its class name.
		return Types.getName(AttributeBatchLoadingSupport.class);
	}
}
