package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.util.BatchRequests;
import com.ibm.team.rtc.foundation.web.ui.util.Flags;
import com.ibm.team.workitem.web.client.dtos.DTOUtil;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * Multi Proxies Fetch
 */
public class MultiWorkItemProxyFetch extends DojoObject {

	/**
	 * Batch size when not on demand. Only one request runs at a time in that mode, see SEQUENTIAL.
	 */
	private static final int SEQUENTIAL_BATCH_SIZE= 300;

	// Number of parallel requests when not on demand
	private static final int SEQUENTIAL= 1;

	//Parallel requests in on demand
	private static final String PARALLEL_REQUESTS_PARAM= "wi_async_requests";  //$NON-NLS-1$
	/**
	 * Both flags are read only on demand. A value of zero or less falls back to the default.
	 */
	private static final String BATCH_SIZE_PARAM= "wi_batch_size";  //$NON-NLS-1$
	private static final int DEFAULT_PARALLEL_REQUESTS= 4;
	private static final int DEFAULT_BATCH_SIZE= 333;

	public static class MultiFetchParams {

		public String projectAreaItemId;
		public String[] attributes;
		public boolean includeApprovals;
		public boolean includeLinks;  // do we fetch the links
		public String[] workItemItemIds;
		/**
		 * Also decides whether the merge keeps local unsaved values (false) or overwrites them
		 * (true).
		 */
		public boolean isRefresh;  // if this is a refresh, bypass the check to see if work item already exists in the cache
	
		public native MultiFetchParams projectAreaItemId(String projectAreaItemId);
		public native MultiFetchParams attributes(String[] attributes);
		public native MultiFetchParams includeApprovals(boolean includeApprovals);
		public native MultiFetchParams includeLinks(boolean includeLinks);
		public native MultiFetchParams workItemItemIds(String[] workItemItemIds);
		public native MultiFetchParams isRefresh(boolean isRefresh);
	}

	/**
	 * Fetch a list of work items, the work items must belong to the same project area.
	 * 
	 * @param params			Fetch work item params 
	 *
	 * @param handler		The handler notified with the fetched proxies
	 * @param showProgress	Whether to show progress bar when fetching
	 */
	public void fetchWorkItems(MultiFetchParams params, final ServiceResponseHandler<WorkItemProxy[]> handler, boolean showProgress) {
		/* Pre-initialize the 'result' list, followed by items that have already
		 * been fetched and cached.
		 */
		final JSArray<WorkItemProxy> fetchedProxies= JSArray.<WorkItemProxy>create();

		// No ids means no request is made, and the handler receives an empty array right away.
		if (params.workItemItemIds == null || params.workItemItemIds.length == 0) {
			// Notify the receiver that we're done. Nothing else to do.
			handler.doCallback(fetchedProxies.toArray());
			return;
		}
		
		JSArray<String> workItemIdsToFetch;
		
		// On refresh the cache is not consulted, so fetchedProxies is still empty when the fetch
		// starts.
		if (params.isRefresh) {
			//If we are doing a refresh, the items may have been cached,
			// but are assumed to have changed, and we will get them again.
			workItemIdsToFetch= new JSArray<String>(params.workItemItemIds);
		} else {
			// If these have already been fetched, we can cache them simply.
			workItemIdsToFetch= _fetchFromCache(fetchedProxies, params);
		}

		/* Are there items to fetch? If not, notify the requester. */
		if (workItemIdsToFetch.length > 0) {
			// fetchedProxies already holds the cache hits; fetched proxies are appended after
			// them.
			_doFetchWorkItems(workItemIdsToFetch, fetchedProxies, params, handler, showProgress);
		} else {
			handler.doCallback(fetchedProxies.toArray());
		}
	}

	/* Check to see if any of the work items have been fetched and cached.
	 * Anything that has the required attributes and doesn't have changes
	 * (returning true for method isChanged(), which may mean a CRUD
	 * operation is in-progress) can be immediately resolved with the
	 * previously cached item.
	 */
	public JSArray<String> _fetchFromCache(JSArray<WorkItemProxy> result, MultiFetchParams params) {
		String[] ids= params.workItemItemIds;
		JSArray<String> fetchIds= JSArray.<String>create();

		for (int i= 0; i < ids.length; i++) {
			String itemId= ids[i];
			// Verify that we've not been handed entire items.
			int idx=itemId.indexOf(';');
			// Only the part before ';' is used for the cache lookup. The id that is fetched keeps
			// its full form, e.g. "123;x" is looked up as "123" but fetched as "123;x".
			if(idx!=-1)
				itemId=itemId.substring(0,idx);
			
			WorkItemProxy workItemProxy= (WorkItemProxy) Cache.getItemByItemId(itemId);
			boolean skip= false;

			if (workItemProxy != null) {
				skip= !params.isRefresh || !workItemProxy.isChanged();
			}
			// Skip if there are any new work items that have not been saved.
			if (skip && !workItemProxy.isNewWorkItem()) {
				/* Make sure all of the attributes we need have been fetched */
				String[] attributeIds= params.attributes;
				// Stops at the first requested attribute that has not been fetched yet; one
				// missing attribute means the whole item is refetched.
				for (int j= 0; skip && j < attributeIds.length; j++) {
					ItemProxy.GetValueArgs getValueArgs= new ItemProxy.GetValueArgs();
					getValueArgs.path= new String[] { "attributes", attributeIds[j] };
					skip&= workItemProxy.isValueFetched(getValueArgs);
				}
			}

			if (skip) {
				result.push(workItemProxy);
			} else {
				fetchIds.push(ids[i]);
			}
		}
		
		return fetchIds;
	}

	private void _doFetchWorkItems(JSArray<String> workItemIdsToFetch,
			final JSArray<WorkItemProxy> fetchedProxies,
			final MultiFetchParams params,
			final ServiceResponseHandler<WorkItemProxy[]> handler,
			boolean showProgress) {

		/* First determine if the 'id' field is included, and add to list if not */
		final JSArray<String> attributes= JSArray.<String>create();
		// "id" is added because _fillResultWithProxies drops any DTO without an "id" attribute.
		// When no attributes are requested, the list stays empty and nothing is added.
		if (params.attributes.length > 0) {
			boolean hasId= false;
			for (String attr : params.attributes) {
				attributes.push(attr);
				if (attr.equals("id")) {
					hasId= true;
				}
			}
			if (!hasId) {
				attributes.push("id");
			}
		}

		// Shared by all batches, so each failing batch produces its own error callback.
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> errorHandler= 
			new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData result) {
						TeamRepositoryException ex= TeamRepositoryExceptionFactory.INSTANCE.createException(result);
						handler.doErrorCallback(ex);
					}
				};

		BatchRequests.BatchRequest<WorkItemProxy[]>[] requests= JSArrays.<BatchRequests.BatchRequest<WorkItemProxy[]>>create();

		boolean isOnDemand= Flags.isOnDemand();
		int batchSize= _getBatchSize(isOnDemand);

		while (workItemIdsToFetch.length > 0) {
			// Takes ids from the front and shrinks workItemIdsToFetch. For example, 700 ids give
			// batches of 300, 300 and 100; with the on-demand default of 333 they give 333, 333
			// and 34.
			JSArray<String> batchRequestIds= workItemIdsToFetch.splice(0, workItemIdsToFetch.length < batchSize ? workItemIdsToFetch.length : batchSize);
			WorkItemClient.ParmsGetWorkItems proxyParams= new WorkItemClient.ParmsGetWorkItems();
			proxyParams.projectAreaItemId= params.projectAreaItemId;
			proxyParams.a= attributes.toArray();
			proxyParams.s= batchRequestIds.toArray();
			proxyParams.includeApprovals= params.includeApprovals;
			proxyParams.includeLinks= params.includeLinks;

			// All batches append to the same fetchedProxies array.
			JSArrays.push(requests, _batchRequest(fetchedProxies, proxyParams, params, errorHandler));
		}

		Future<WorkItemProxy[]> callback= Future.<WorkItemProxy[]>defaultFuture();
		callback.onSuccess(new Future.ICallback<WorkItemProxy[]>() {
			public void call(WorkItemProxy[] proxies) {
				handler.doCallback(proxies);
			}
		});

		BatchRequests<WorkItemProxy[]> batch= new BatchRequests<WorkItemProxy[]>("Loading work items", requests, _getParallelRequests(isOnDemand), callback, showProgress);

		batch.process();
	}

	/**
	 * Requests run one at a time unless on demand, where the flag value or 4 is used.
	 */
	private int _getParallelRequests(boolean isOnDemand) {
		if(!isOnDemand) {
			return SEQUENTIAL;
		}

		int value= Flags.<Integer>getValue(PARALLEL_REQUESTS_PARAM, DEFAULT_PARALLEL_REQUESTS);
		return value > 0 ? value : DEFAULT_PARALLEL_REQUESTS;
	}

	private int _getBatchSize(boolean isOnDemand) {
		if(!isOnDemand) {
			return SEQUENTIAL_BATCH_SIZE;
		}

		int value= Flags.<Integer>getValue(BATCH_SIZE_PARAM, DEFAULT_BATCH_SIZE);
		return value > 0 ? value : DEFAULT_BATCH_SIZE;
	}

	private BatchRequests.BatchRequest<WorkItemProxy[]> _batchRequest(final JSArray<WorkItemProxy> fetchedProxies,
			final WorkItemClient.ParmsGetWorkItems proxyParams,
			final MultiFetchParams params,
			final ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> errorHandler) {
		return new BatchRequests.BatchRequest<WorkItemProxy[]>() {
			public void execute(final BatchRequests.PostRequest<WorkItemProxy[]> postRequest) {
				ServiceResponseHandler.IServiceResponseCallback<WorkItemDTO[]> onDtos=
					new ServiceResponseHandler.IServiceResponseCallback<WorkItemDTO[]>() {
						
						public void invoke(WorkItemDTO[] dtos) {
							// An empty response is only logged. The request is still reported as
							// complete so the batch carries on.
							if(dtos==null || dtos.length==0) {
								Console.warn("[MultiWorkItemProxyFetch] NO RESULT FROM SERVER"); //$NON-NLS-1$
							} else {
								_fillResultWithProxies(fetchedProxies, params, dtos);
							}

							// Reports the whole shared array, which includes the cached proxies
							// and the results of batches that finished earlier.
							postRequest.onRequestCompleted(fetchedProxies.<WorkItemProxy>toArray());
						}
					};
				@SuppressWarnings("unchecked")
				ServiceResponseHandler<WorkItemDTO[]> getWorkItemsHandler=
					new ServiceResponseHandler<WorkItemDTO[]>(onDtos, errorHandler);
				WorkItemClient.postGetWorkItems(getWorkItemsHandler, proxyParams);
			}
		};
	}

	public void _fillResultWithProxies(JSArray<WorkItemProxy> result, MultiFetchParams params, WorkItemDTO[] dtos) {
		for (int i= 0; i < dtos.length; i++) {
			if (dtos[i] == null) {
				continue;  // skip missing entries and go on with the next item
			}
			JSMap<Object> attributeMap= DTOUtil.<WorkItemDTO>getAttributeMap(dtos[i]);
			// Store the attributes in the DTO so WorkItemProxy.merge can simply copy them in.
			Properties.setProperty(dtos[i], "attributes", attributeMap);

			UIItemDTO idAttr= (UIItemDTO) attributeMap.get("id");
			// DTOs whose attribute map has no "id" entry are skipped without notice.
			if (idAttr != null) {
				String id= idAttr.id;
				WorkItemProxyFactory.ParmsGetWorkItemProxy proxyParams= new WorkItemProxyFactory.ParmsGetWorkItemProxy();
				// The server sends the id as a string; the proxy factory takes it as an integer.
				proxyParams.id= JSNumbers.parseInt(id);
				proxyParams.isShownInRecentlyViewed= false;
				proxyParams.createIfNeeded= true;
				proxyParams.doNotCache= false;
				proxyParams.incrementUseCount= false;
				proxyParams.doNotGetFromCache= false;

				WorkItemProxy proxy= WorkItemProxyFactory.getWorkItemProxy(proxyParams);

				WorkItemProxy.MergeWorkItemDTOArgs mergeArgs= new WorkItemProxy.MergeWorkItemDTOArgs();
				// A normal fetch keeps local unsaved changes, while a refresh overwrites them with
				// server values.
				mergeArgs.isKeepingChangedValues= !params.isRefresh;
				mergeArgs.includeLinks= params.includeLinks;
				mergeArgs.includeApprovals= params.includeApprovals;
				mergeArgs.updateStoredValues= true;
				mergeArgs.workItemDTO= dtos[i];
				proxy.mergeWorkItemDTO(mergeArgs);
				// When only the listed attributes were requested, the proxy is marked as holding a
				// partial set.
				if (params.attributes.length > 0) {
					Properties.<Boolean>setProperty(proxy, "isPartialFetch", true);
				}
				result.push(proxy);
			}
		}
	}

}
