/*
 * Gathers link requests into one batch, keyed by link type. It fetches link handles for the union
 * of all the requests' item handles and URIs, loads those link items from the item store, and
 * gives each request the links whose source or target is one of its handles. `prepareBatch` must
 * run before `addRequest`, and `processBatch` runs after them; all three share
 * `fLinkTypeRequests`. The server fetch goes through `BatchRequests`, and its completion starts a
 * single item-store load. Any failure is passed to the future of every request in the batch.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.rtc.foundation.web.ui.util.BatchRequests;
import com.ibm.team.rtc.foundation.web.ui.util.BatchRequests.BatchRequest;
import com.ibm.team.rtc.foundation.web.ui.util.BatchRequests.PostRequest;
import com.ibm.team.rtc.foundation.web.ui.util.Flags;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class LinksBatchLoadingSupport extends DojoObject implements IBatchLoadingSupport {
	
	/**
	 * One request per link type. Callers fill `linkType`, `handles` and `uris`, while `addRequest`
	 * sets `callback` and `result`. `handles` is keyed by item id, and `onLinks` matches those
	 * keys against link endpoints.
	 */
	public static class Request {
		private IFuture<ILink[], Object> callback;
		private ILink[] result;
		
		public String linkType;
		public JSMap<IUIItemHandle<?>> handles;
		public JSMap<String> uris;  // item URIs (references)
	}
	
	/**
	 * Number of parallel requests used when not on demand, so requests run one at a time.
	 */
	private static final int SEQUENTIAL = 1;
	public static final int DEFAULT_PARALLEL_REQUESTS = 2;
	public static final int DEFAULT_BATCH_SIZE = 1024;
		
	/**
	 * Created fresh by `prepareBatch` and null until then, so `addRequest` needs `prepareBatch` to
	 * have run first.
	 */
	private JSMap<Request> fLinkTypeRequests;
	private final PlanningClient2 fPlanningClient;

	public LinksBatchLoadingSupport(PlanningClient2 planningClient) {
		super();
		fPlanningClient = planningClient;
	}
	
	public void prepareBatch() {
		fLinkTypeRequests = new JSMap<Request>();
	}
	
	/**
	 * The map is keyed by link type, so a second request with the same type replaces the first,
	 * and the first one's promise is never completed.
	 */
	public void addRequest(Request request, IFuture<ILink[], Object> promise) {
		request.callback = promise;
		request.result = new ILink[0];
		fLinkTypeRequests.put(request.linkType, request);
	}   
	
	private void iterateOver(JSMap<Request> requests, IResultCallback<Request> callback) {
		for (String key : requests.keys()) {
			Request request = requests.get(key);
			callback.call(request);
		}
		
	}
	
	public void processBatch() {
		
		// One set covers both handle and URI keys, so a key that appears in several requests is
		// fetched only once.
		final JSSet visited = new JSSet();
		
		IUIItemHandle<?>[] handles = JSArrays.create();
		String[] uris =  JSArrays.create(); 
		final JSSet linkTypes = new JSSet();
		
		iterateOver(fLinkTypeRequests, new IResultCallback<Request>(){
			@Override
			public void call(Request request) {
				linkTypes.add(request.linkType);
				
				for (String handle : request.handles.keys()) {
					if (!visited.contains(handle)) {
						visited.add(handle);
						JSArrays.push(handles, request.handles.get(handle));
					}
				}
				
				for (String uri : request.uris.keys()) {
					if (!visited.contains(uri)) {
						visited.add(uri);
						JSArrays.push(uris, request.uris.get(uri));
					}
				}
			}
			
		});
		
		
		final IResultCallback<TeamRepositoryException> errCallback = new IResultCallback<TeamRepositoryException>(){
			@Override
			public void call(final TeamRepositoryException error) {
				iterateOver(fLinkTypeRequests, new IResultCallback<Request>() {
					@Override
					public void call(Request result) {
						result.callback.errback(error);
					}
				});
			}};
		
		final IResultCallback<IUIItemHandle<ILink>[]> onLinkHandlesCallback = new IResultCallback<IUIItemHandle<ILink>[]>() {
			@Override
			public void call(IUIItemHandle<ILink>[] handles) {
				onLinkHandles(handles);
			}
		};
	
		// With nothing to fetch, the server is skipped and an empty handle array goes straight to
		// item loading, so every request still completes, with an empty result.
		if (handles.length + uris.length != 0) {
			fetchLinks(handles, uris, linkTypes, errCallback, onLinkHandlesCallback);
		} else {
			IUIItemHandle<ILink>[] handleObjs = JSArrays.create();
			onLinkHandlesCallback.call(handleObjs);
		}
			
	}
	
	/**
	 * Loads the link items for all handles gathered from every sub-request in one item-store call.
	 * Success goes to `onLinks`, and failure is errbacked to each request.
	 */
	private void onLinkHandles(IUIItemHandle<ILink>[] handles) {

		/*
		 *  fetch items over all requests of the batch to optimise
		 */

		// Set up onItems
		Future<ILink[], Object> onItems = new Future<ILink[], Object>();
		onItems.setErrCallback(new IResultCallback<Object>() {
			@Override
			public void call(final Object error) {
				iterateOver(fLinkTypeRequests, new IResultCallback<Request>() {
					@Override
					public void call(Request result) {
						result.callback.errback(error);
					}
				});
			}
		});
		
		onItems.setCallback(new IResultCallback<ILink[]>() {
			@Override
			public void call(ILink[] result) {
				onLinks(result);
			}
		});
		// start the item fetch async
		fPlanningClient.getItemStore().withItems(handles, onItems);
	}

	/**
	 * A link is kept only if its link type has a request and the item id of its source or target
	 * is a key of that request's `handles`. URIs are not checked here. Afterwards every request is
	 * completed, including those that matched no link.
	 */
	private void onLinks(ILink[] result) {
		for (ILink link : result) {
			Request candidate = fLinkTypeRequests.get(link.getLinkType().getItemId());
			
			IUIItemHandle<IUIItem> sourceHanlde = link.getItemHandle(Endpoint.Source);
			IUIItemHandle<IUIItem> targetHandle = link.getItemHandle(Endpoint.Target);
			
			if ((candidate != null) && 
					( (sourceHanlde != null && candidate.handles.contains(sourceHanlde.getItemId()) )|| 
					(targetHandle != null && candidate.handles.contains(targetHandle.getItemId())))) {
					JSArrays.push(candidate.result, link);
			}
	  	}

		iterateOver(fLinkTypeRequests, new IResultCallback<Request>(){
			
			@Override
			public void call(Request r) {
				r.callback.callback(r.result);	
			}
		});
	}

	private void fetchLinks(IUIItemHandle<?>[] handles, String[] uris, JSSet linkTypes,
			IResultCallback<TeamRepositoryException> errCallback,	IResultCallback<IUIItemHandle<ILink>[]> linkHandlesCallBack) {
		
		BatchRequest<FetchLinksResult>[] requests = JSArrays.create();
		FetchLinksResult fetchLinksResult = new FetchLinksResult();
		boolean onDemand = PlanningUtil1.onDemand;
		// On demand, URIs and handles are sent in separate chunks of at most `batchSize`, and
		// `splice` empties the input arrays as it goes. For example, 2500 URIs with `batchSize`
		// 1024 become requests of 1024, 1024 and 452. Otherwise one request carries everything.
		if(onDemand){
			int batchSize = getBatchSize();
			while(uris.length > 0){
				String[] batchRequestURIs = JSArrays.splice(uris, 0, uris.length < batchSize ? uris.length : batchSize);
				JSArrays.push(requests, batchRequest(linkTypes.keys(), 3, null, batchRequestURIs, fetchLinksResult, errCallback));
			}
			while(handles.length > 0){
				IUIItemHandle<?>[] batchRequestHandles = JSArrays.splice(handles, 0, handles.length < batchSize ? handles.length : batchSize);
				JSArrays.push(requests, batchRequest(linkTypes.keys(), 3, batchRequestHandles, null, fetchLinksResult, errCallback));
			}
		}else{
			JSArrays.push(requests, batchRequest(linkTypes.keys(), 3, handles, uris, fetchLinksResult, errCallback));
		}
		// Every sub-request appends to the same `fetchLinksResult`, so the `links` passed on here
		// hold the handles from all of them.
		com.ibm.team.rtc.foundation.web.ui.items.model.Future<FetchLinksResult> finalCallBack = com.ibm.team.rtc.foundation.web.ui.items.model.Future.defaultFuture();
		finalCallBack.onSuccess(new com.ibm.team.rtc.foundation.web.ui.items.model.Future.ICallback<FetchLinksResult>(){
			@Override				
			public void call(FetchLinksResult result) {
				linkHandlesCallBack.call(result.links);
			}
		});
		
		BatchRequests<FetchLinksResult> batch = new BatchRequests<FetchLinksResult>(Messages.LinkBatchLoadingSupport_LoadingLinks, requests, getParallelRequests(onDemand), finalCallBack, PlanLoadingState.isShowBackgroundProgress());
		batch.process();
	}
	
	/**
	 * When not on demand the result is 1. On demand it comes from the `lk_async_requests` flag,
	 * falling back to 2 when that value is zero or negative.
	 */
	private int getParallelRequests(boolean isOnDemand) {
		if(!isOnDemand) 
			return SEQUENTIAL;
		
		int value  = Flags.getValue("lk_async_requests", DEFAULT_PARALLEL_REQUESTS); //$NON-NLS-1$
		return (value > 0 ? value : DEFAULT_PARALLEL_REQUESTS);
	}
	
	/**
	 * A flag value of zero or below falls back to 1024.
	 */
	private int getBatchSize() {
		// just a big number which is used when the flag is not set
		int value = Flags.getValue("lk_batch_size", DEFAULT_BATCH_SIZE); //$NON-NLS-1$
		return (value > 0 ? value : DEFAULT_BATCH_SIZE);
	}
	
	/**
	 * Wraps one `fetchLinks` call as a `BatchRequest`. On success it appends the returned handles
	 * and reports completion to `postRequest`. On failure it calls only `errCallback`, which
	 * errbacks every request.
	 */
	private BatchRequest<FetchLinksResult> batchRequest(final String[] linkTypeId, final int endpointMask, final IUIItemHandle<?>[] handles, final String[] uris,
			final FetchLinksResult fetchLinksResult, final IResultCallback<TeamRepositoryException> errCallback) {
		return new BatchRequest<FetchLinksResult>() {
			@Override
			public void execute(final PostRequest<FetchLinksResult> postRequest) {
				
				IFuture<IUIItemHandle<ILink>[], TeamRepositoryException> onLinks = new Future<IUIItemHandle<ILink>[], TeamRepositoryException>();
				
				onLinks.setErrCallback(errCallback);
				
				onLinks.setCallback(new IResultCallback<IUIItemHandle<ILink>[]>() {
					
					@Override
					public void call(IUIItemHandle<ILink>[] result) {
						JSArrays.pushArray(fetchLinksResult.links, result);
						postRequest.onRequestCompleted(fetchLinksResult);
					}
				});
				
				fPlanningClient.fetchLinks(linkTypeId, endpointMask, handles, uris, onLinks);
			}

		};
	}
	
	/**
	 * Accumulator shared by all sub-requests of one `fetchLinks` call; `links` starts empty.
	 */
	private static class FetchLinksResult extends DojoObject{
		private final IUIItemHandle<ILink>[] links;
	
		public FetchLinksResult() {
			super();
			links = JSArrays.create();
		}
		
	}

	@Override
	public String getIdentifier() {
		return Types.getName(LinksBatchLoadingSupport.class);
	}



}
