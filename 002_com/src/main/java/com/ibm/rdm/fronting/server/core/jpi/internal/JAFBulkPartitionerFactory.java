/*
 * Serves a batch of storage requests in bulk. Requests are grouped by change set URL, or "none";
 * creates are prepared at once, and check, retrieve, update and delete requests share one bulk
 * retrieve per group. Each outcome, a resource or an exception, is stored in a response map keyed
 * by request. processRetrieves answers checks, retrieves and failures and writes update bodies
 * into fetched resources; the rest are saved or deleted in one bulk call and answered by
 * postProcessUpdates. Requests that never get a map entry are run one at a time by
 * handleNonBulkRequests.
 */
package com.ibm.rdm.fronting.server.core.jpi.internal;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.IPartitionerFactory;
import com.ibm.rdm.fronting.server.core.spi.PartitionResult;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.core.storage.internal.StorageRequest;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.ExceptionHandler;
import com.ibm.team.jfs.sdk.storage.IChangeService;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.ResourceInfo;
import com.ibm.team.jfs.sdk.storage.StorageOptions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class JAFBulkPartitionerFactory extends OrdinaryBulkPartitionerFactory{

	/**
	 * Looked up in the constructor and used by postProcessUpdates and processRetrieves;
	 * handleBulkRequests looks the service up again into a local of the same name.
	 */
	JAFStorageService rmStorage = null;
	
	/**
	 * Shared instance built when the class loads, so the constructor's service lookup runs then.
	 */
	public static final IPartitionerFactory INSTANCE = new JAFBulkPartitionerFactory();
	
	public JAFBulkPartitionerFactory(){
		super();
		// The filter picks a storage service that has no isRRSService property.
		rmStorage = (JAFStorageService)ServiceManager.getService(
					this, 
					IStorageService.class,
					"(!(isRRSService=*))");
	}
	
	@Override
	public PartitionResult handleBulkRequests(List<IServiceRequest> subset, final ServiceExchangeHandler serviceExchangeHandler) throws Exception {
		// Base storage from the SDK, used for the plain bulk retrieve, the not-found fallback and
		// the final bulk save.
		final com.ibm.team.jfs.sdk.storage.IStorageService storage = (com.ibm.team.jfs.sdk.storage.IStorageService)ServiceManager.getService(this, com.ibm.team.jfs.sdk.storage.IStorageService.class);
		final JAFStorageService rmStorage = (JAFStorageService)ServiceManager.getService(
				this, 
				IStorageService.class,
				"(!(isRRSService=*))");
		
		IChangeService changeservice = (IChangeService) rmStorage.getService(IChangeService.class);
		// Starts as every request; each helper returns the requests it answered, and whatever
		// remains is run singly at the end.
		List<IServiceRequest> unhandledRequests = Lists.newArrayList(subset);
		// Lets an exception handler, which only receives a ResourceInfo, find the request it
		// belongs to.
		final Map<ResourceInfo, IServiceRequest> riToIsrs = Maps.newHashMap();
		// Maps a resource key (name plus storage area) to its request so fetched resources, which
		// carry no request, can be matched back; a bimap so a request can be dropped by value.
		final BiMap<String, IServiceRequest> isrMap = HashBiMap.create();
		// Holds per request either an IResource or the exception it failed with.
		final Map<IServiceRequest, Object> responseMap = Maps.newHashMap();

		// Records the failure as the request's response and unmaps its key; used for the base
		// retrieve, the not-found fallback and the bulk save.
		ExceptionHandler errorHandler = new ExceptionHandler() {
			@Override
			public void handleException(JfsException e, ResourceInfo resourceInfo) throws JfsException {
				IServiceRequest isr = riToIsrs.get(resourceInfo);
				Preconditions.checkNotNull(isr); //hopefully this can't ever actually trip...
				responseMap.put(isr, e);
				isrMap.inverse().remove(isr);
			}
		};
		
		
		// Example: requests in change sets A, none, A give groups A:[1,3] and none:[2], visited in
		// first-seen order.
		ImmutableListMultimap<String, IServiceRequest> changeSetToISR = Multimaps.index(subset, new Function<IServiceRequest, String>() {
			@Override
			public String apply(IServiceRequest input) {
				ChangeSet cs = ((StorageParams)input.getParameters()).getChangeSet();
				if (cs == null)
					return "none";
				return cs.getUrl();
			}});
		ImmutableSet<String> changeSets = changeSetToISR.keySet();
		for (String cs:changeSets){
			ImmutableList<IServiceRequest> allIsrs = changeSetToISR.get(cs);
			// get the subset of requests that are fetch-like
			List<IServiceRequest> fetchList = Lists.newArrayList(Iterables.filter(allIsrs, new Predicate<IServiceRequest>(){
				@Override
				public boolean apply(IServiceRequest input) {
					// Requests of any other type match neither filter, never enter responseMap,
					// and so end up in handleNonBulkRequests.
					if (
							input.getRequestType() == IStorageService.CHECK.getRequestType() ||
							input.getRequestType() == IStorageService.RETRIEVE.getRequestType() ||
							input.getRequestType() == IStorageService.UPDATE.getRequestType() ||
							input.getRequestType() == IStorageService.DELETE.getRequestType()){
						return true;
					}
					return false;
				}}));
			
			// then the subset of resources that need to be created
			Iterable<IServiceRequest> createIsrs = Iterables.filter(allIsrs, new Predicate<IServiceRequest>(){
				@Override
				public boolean apply(IServiceRequest input) {
					if (
							input.getRequestType() == IStorageService.CREATE.getRequestType()){
						return true;
					}
					return false;
				}});

			// do the creation stuff immediately
			for (IServiceRequest isr:createIsrs){
				try {
					// The prepared resource is not stored yet; it is written later by the bulk
					// save, and a failure here becomes its response.
					IResource resource = rmStorage.prepareForCreate((BaseServiceRequest<StorageParams>) isr);
					responseMap.put(isr, resource);
				}catch (RRSException e){
					responseMap.put(isr, e);
				}
			}
			
			// A group holding only creates needs no retrieve.
			if (fetchList.isEmpty()){
				continue;
			}
			// Lists.transform is a lazy view that would call prepareForFetch on every get; copying
			// runs it once per request and keeps the list index-aligned with fetchList, which the
			// loop below relies on.
			List<ResourceInfo> rilist = Lists.newArrayList(toResourceInfos(rmStorage, fetchList));
	
			// populate the resource info to isr map
			for (int i=0; i<rilist.size(); i++){
				ResourceInfo ri = rilist.get(i);
				IServiceRequest isr = fetchList.get(i);
				riToIsrs.put(ri, isr);
				isrMap.put(getKey(ri), isr);
			}
			List<IResource> fetchedResources = null;
			// Requests outside any change set read straight from base storage.
			if ("none".equals(cs)){
				fetchedResources = storage.bulkRetrieveResources(rilist, StorageOptions.handleExceptions(errorHandler));
			} else {
				// Collects resources the change set does not hold so they can be retried against
				// base storage; any other failure is recorded at once.
				final List<ResourceInfo> notFoundResources = Lists.newArrayList();
				ExceptionHandler eHandler = new ExceptionHandler() {
					@Override
					public void handleException(JfsException e, ResourceInfo resourceInfo) throws JfsException {
						if (e instanceof ResourceNotFoundException || e instanceof StorageAreaNotFoundException){							
							notFoundResources.add(resourceInfo);
						}else {
							responseMap.put(riToIsrs.get(resourceInfo), e);
						}
					}
				};
				fetchedResources = changeservice.bulkRetrieveResourcesInChange(cs, rilist, StorageOptions.handleExceptions(eHandler));
				if (!notFoundResources.isEmpty()){
					// resources not in the change set come from the base storage
					fetchedResources.addAll(storage.bulkRetrieveResources(notFoundResources,StorageOptions.handleExceptions(errorHandler)));
				}
			}
			// Matched back by name-plus-area key, because the bulk retrieve returns resources
			// rather than request pairings.
			for (IResource r:fetchedResources){
				responseMap.put(isrMap.get(getKey(r)), r);
			}
		} // foreach change set
		
		// After this only creates, prepared updates and deletes remain in responseMap, each
		// holding an IResource.
		unhandledRequests.removeAll(processRetrieves(responseMap, serviceExchangeHandler));

		// saves, updates, deletes
		if (!responseMap.isEmpty()){
			List<ResourceInfo> resourcesToSave = Lists.newArrayList();
			List<ResourceInfo> resourcesToDelete = Lists.newArrayList();
			for (IServiceRequest isr:responseMap.keySet()){
				ResourceInfo ri = null;
				// Request types are compared by identity here, while the helper methods use
				// equals.
				if (isr.getRequestType() == IStorageService.CREATE.getRequestType() ||
						isr.getRequestType() == IStorageService.UPDATE.getRequestType()){
					ri = new ResourceInfo((IResource)responseMap.get(isr), StorageOptions.DEFAULT);
					resourcesToSave.add(ri);
				}
				else if (isr.getRequestType() == IStorageService.DELETE.getRequestType()){
					ri = new ResourceInfo((IResource)responseMap.get(isr), StorageOptions.DEFAULT);
					// TODO what about delete in change?
					resourcesToDelete.add(ri);
				}
				// Registered so that a save or delete failure reported to errorHandler maps back
				// to this request.
				riToIsrs.put(ri, isr);
			}
			
			// One call writes creates and updates and removes deletes; a failure replaces that
			// request's entry with the exception, so postProcessUpdates reports it as an error.
			storage.bulkSaveResources(resourcesToSave, resourcesToDelete, StorageOptions.handleExceptions(errorHandler));
			unhandledRequests.removeAll(postProcessUpdates(responseMap, serviceExchangeHandler));
		}

		if (!unhandledRequests.isEmpty()){
			handleNonBulkRequests(unhandledRequests, serviceExchangeHandler);
		}
		
		// Responses have already gone through the exchange handler, so the result carries nothing.
		return new PartitionResult();
	}
	
	/**
	 * Builds one ResourceInfo per request from the namespace and name that prepareForFetch
	 * returns; a revision from prepareForFetch adds a fetch-revision option, the last-revision
	 * flag adds another, and both can apply together. The returned list is a lazy view.
	 */
	private List<ResourceInfo> toResourceInfos(final JAFStorageService rmStorage, List<IServiceRequest> isrList) {
		List<ResourceInfo> rilist = Lists.transform(isrList, new Function<IServiceRequest, ResourceInfo>(){
			@Override
			public ResourceInfo apply(IServiceRequest isr) {
				JAFStorageService.NamespaceAndName nsn = rmStorage.prepareForFetch((BaseServiceRequest<StorageParams>) isr);
				StorageParams params = (StorageParams)isr.getParameters();
				StorageOptions options = StorageOptions.DEFAULT;
				if (nsn.revision != null){
					options = options.and(StorageOptions.fetchRevision(nsn.revision));
				}
				if (params.getFetchLastRevision()){
					options = options.and(StorageOptions.fetchLastRevision());
				}
				ResourceInfo ri = new ResourceInfo(nsn.namespace, nsn.name, options);
				return ri;
			}
		});
		return rilist;
	}
	
	
	/**
	 * Example: name "r1" in area "a" gives "r1a"; with no area the key is just "r1". It must match
	 * the ResourceInfo overload so fetched resources find their requests.
	 */
	private String getKey(IResource r){
		String key = r.getName();
		if (r.getStorageAreaName() != null){
			key += r.getStorageAreaName();
		}
		return key;
	}
	
	private String getKey(ResourceInfo ri){
		String key = ri.getResourceName();
		if (ri.getStorageAreaName() != null){
			key += ri.getStorageAreaName();
		}
		return key;
	}
	
	/**
	 * Runs each request in turn; a failure is wrapped and delivered as that request's response, so
	 * it does not stop the rest.
	 */
	@Override
	public PartitionResult handleNonBulkRequests(List<IServiceRequest> subset, final ServiceExchangeHandler serviceExchangeHandler) {
		for (IServiceRequest isr:subset){
			Callable<IServiceResponse> executor = executeServiceRequest(isr);
			try {
				IServiceResponse response  = executor.call();
				serviceExchangeHandler.handleExchange(new InternalServiceExchange(isr, response));
			} catch (Exception e) {
				serviceExchangeHandler.handleExchange(new InternalServiceExchange(isr, JAFStorageService.wrapException(isr.toString(), e)));
			}
		}
		return new PartitionResult();
	}
	
	/**
	 * Runs after the bulk save and answers and removes every remaining entry, leaving the map
	 * empty. Creates get method POST and code 201, updates get PUT, and deletes get neither
	 * property.
	 */
	private List<IServiceRequest> postProcessUpdates( final Map<IServiceRequest, Object> responseMap, final ServiceExchangeHandler serviceExchangeHandler){
		List<IServiceRequest> handled = Lists.newArrayList();
		Iterator<Map.Entry<IServiceRequest, Object>> iterator = responseMap.entrySet().iterator();
		
		while (iterator.hasNext()){
			Map.Entry<IServiceRequest, Object> entry = iterator.next();
			IServiceRequest request = entry.getKey();
			
			Object response = entry.getValue();
			if (response instanceof Exception){
				InternalServiceExchange x = new InternalServiceExchange(request, JAFStorageService.wrapException(request.toString(), (Exception)response));
				serviceExchangeHandler.handleExchange(x);
				iterator.remove();
				handled.add(request);
				continue;
			}
			IResource resource = (IResource)response;
			JAFServiceResponse jafResponse = new JAFServiceResponse(rmStorage);
			jafResponse.setResource(resource);
			// XXX put more properties from the json node? headers and code?
			IRequestType type = request.getRequestType();
			if (type.equals(StorageRequest.CREATE)){
				jafResponse.setProperty("method", "POST");
				jafResponse.setProperty("code", 201);
			} else if (type.equals(StorageRequest.UPDATE)) {
				jafResponse.setProperty("method", "PUT");
			}
			InternalServiceExchange x = new InternalServiceExchange(request, jafResponse);
			serviceExchangeHandler.handleExchange(x);
			iterator.remove();
			handled.add(request);
		}
		
		return handled;
	}

	/**
	 * Answers failed, checked and retrieved requests and removes them from the map. Updates that
	 * pass their conditions get the new body and stay in the map for the bulk save; creates and
	 * deletes are left untouched.
	 */
	private List<IServiceRequest> processRetrieves( final Map<IServiceRequest, Object> responseMap, final ServiceExchangeHandler serviceExchangeHandler){
		List<IServiceRequest> handled = Lists.newArrayList();
		Iterator<Map.Entry<IServiceRequest, Object>> iterator = responseMap.entrySet().iterator();
		
		while (iterator.hasNext()){
			Map.Entry<IServiceRequest, Object> entry = iterator.next();

			IServiceRequest request = entry.getKey();
			Object response = entry.getValue();

			BaseServiceRequest<StorageParams> isr = (BaseServiceRequest<StorageParams>)request;
			StorageParams params = isr.getParameters();
			IRequestType type = isr.getRequestType();
			// Tells validateConditionals whether the request only reads, as a check or retrieve
			// does.
			boolean isGetOrHead = type.equals(StorageRequest.CHECK) || type.equals(StorageRequest.RETRIEVE);

			Exception exception = null;
			if (response instanceof Exception){
				exception = (Exception)response;
			}else {
				try {
					IResource res = (IResource)response;
					// Conditions are validated against the fetched resource before its content is
					// overwritten, so a failed precondition leaves it unsaved and reported.
					if (type.equals(StorageRequest.UPDATE)){
						StorageUtils.validateConditionals(isr.getParameters(), isGetOrHead, res, false);
	
						// set URI or name
						rmStorage.setContextUri (res instanceof IStorageArea, params, res);
	
						res.setContentType(params.getContentType());
	
						byte[] processInput = StorageCommon.processInput("PUT", params);
						res.setContent(StreamUtil.toStream(processInput));
						// A content length is set only for a non-empty body.
						if (processInput.length >0)
							res.setContentLength(processInput.length);
						rmStorage.setOverrides(params, res);
						
						// it will get saved by the bulk save in handleBulkRequests
					} else if (type.equals(StorageRequest.RETRIEVE) || type.equals(StorageRequest.CHECK)){
						StorageUtils.validateConditionals(isr.getParameters(), isGetOrHead, res, false);
						
						JAFServiceResponse sr = new JAFServiceResponse(rmStorage);
						sr.setResource(res);
						sr.setProperty("method", "GET"); // for header processing rules for now
						InternalServiceExchange x = new InternalServiceExchange(isr, sr);
						serviceExchangeHandler.handleExchange(x);
						// Removed here so the save step does not see it.
						iterator.remove();
						handled.add(isr);
					}
				}catch (Exception e){
					exception = e;
				}
			}
			// Covers stored failures and any thrown while validating or preparing; the error is
			// wrapped with the request URI, and the entry is removed so it is neither saved nor
			// answered twice.
			if (exception != null){
				InternalServiceExchange x = new InternalServiceExchange(isr, JAFStorageService.wrapException(params.getURI(), exception));
				serviceExchangeHandler.handleExchange(x);
				iterator.remove();
				handled.add(isr);
			}
		}
		return handled;
	}

}
