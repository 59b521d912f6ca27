package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.dojox.json.ref;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementUtil;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * Loads requirement collections one at a time, then each requirement they use. Implementing work
 * items come from implementedBy links, or else from an OSLC query. Completion or failure is
 * reported through the IFuture.
 */
public class RequirementsCollectionLoader extends DojoObject {

    private final String OSLC_REQ_COLLECTION_ID = "rmRequirementCollection";
    private final String OSLC_REQUIREMENT_ID = "rmRequirement";
    private final String OSLC_SERVICE_PROVIDER_ID = "oslcServiceProvider";
    private final String OSLC_QUERY_ID = "oslcQuery";
	
    private final IFuture<RequirementsCollectionLoader, TeamRepositoryException> _resultCallback;
    private RequirementInfo[] _result;
    private TeamRepositoryExceptionData[] _failedEntries;
    
    private String[] _collectionsToLoad;
    private String[] _requirementsToLoad;
    private final IRequirementLoadingListener _requirementLoadingListener;
    private RequirementsLoadingMonitor _requirementsLoadingMonitor;
    private boolean _cancelled = false;

    private JSMap<String> _serviceProviderCache = new JSMap<String>();
    
    private String TRUE = "true";
    private String FALSE = "false";
    
    /**
     * One loaded requirement, with its implementing work items.
     */
    public static class RequirementInfo {
        public String title;
        public String description;
        public String resourceURL;
        public String serviceProviderURL;
        public boolean hasImplementedByLinks;
        public ImplementedByItem[] implementedByItems;
        
        public static class ImplementedByItem {
            public String label;
            public String url;
        }
    }

    public static class RequirementsLoadingMonitor extends DojoObject {

        private int _totalRequirements;
        private double _requirementsLoaded;
        private String _percentageLoaded;

        private RequirementsLoadingMonitor(int totalRequirements) {
            _totalRequirements = totalRequirements;
            _requirementsLoaded = 0;
        }

        private void requirementLoaded() {
            // The count never passes the total, even when more requirements finish than were
            // counted at creation.
            if(_requirementsLoaded == _totalRequirements) {
                return;
            }
            _requirementsLoaded += 1;
            calculatePercentageLoaded();
        }

        public String getPercentageLoaded() {
            return _percentageLoaded;    
        }
        
        private void calculatePercentageLoaded() {
            if(_requirementsLoaded >= _totalRequirements) {
                _requirementsLoaded = _totalRequirements;
            }
            // _requirementsLoaded is a double, so this is not integer division. For example, 1 of
            // 3 gives 100 * 0.333 = 33.3, truncated to "33". The total is at least 1, because the
            // monitor is only made for a non-empty queue.
            _percentageLoaded = String.valueOf((int)(100 * (_requirementsLoaded / _totalRequirements)));
        }
    }
	
    public interface IRequirementLoadingListener extends IJSFunction {
        void onRequirementLoaded(RequirementsCollectionLoader.RequirementsLoadingMonitor monitor);
    }

	public interface ILoadCallback extends IJSFunction {
	    public void onLoad(String requestId, JSMap<?> jsonResponse, String version);
	}

	public RequirementsCollectionLoader(IFuture<RequirementsCollectionLoader, TeamRepositoryException> resultCallback, String[] resourceURLs, IRequirementLoadingListener requirementLoadingListener) {
		_resultCallback = resultCallback;
		_collectionsToLoad = resourceURLs;
		_requirementsToLoad = new String[] {};
		_failedEntries = new TeamRepositoryExceptionData[] {};
		_result = new RequirementInfo[] {};
		_requirementLoadingListener = requirementLoadingListener;

		// Nothing to load, so report completion right away.
		if(_collectionsToLoad.length == 0) {
		    resultCallback.callback(RequirementsCollectionLoader.this);
		}
		// With an empty list this does nothing, so the callback above is the only completion
		// report.
		_loadCollection();
	}
	
	public void cancelLoading() {
	    _cancelled = true;
	}
	
	/**
	 * 1. load in the next RequirementCollection from the URLs still to load
	 */
    protected void _loadCollection() {
        // Are there any more?
        if (_collectionsToLoad.length > 0) {
            // pop takes the last URL, so collections load in reverse order of resourceURLs.
            // Requirements are taken from the end of their queue in the same way.
            String resourceURL = JSArrays.pop(_collectionsToLoad);
            String[] properties = {"uses"};
            // The callback is looked up by method name, so renaming _collectionResourceLoaded, or
            // any other callback named in a string, breaks loading without a compile error.
            loadResource(resourceURL, OSLC_REQ_COLLECTION_ID, null, properties, (ILoadCallback)Functions.getFunction(this, "_collectionResourceLoaded"));
        }
    }
    
    /**
     * Handle a callback after receiving a Collection resource.
     * The requirements it uses are queued, and each one is then loaded
     * in its own request.
     * 
     * @param resourceURL {string} the url of the resource retrieved.
     * 
     * @param resourceObject {object} A valid OSLC-Core 2.0 RequirementCollection
     * 
     * @returns {object} The loaded requirement collection resource.
     */
    protected JSMap<?> _collectionResourceLoaded(String resourceURL, JSMap<?> resourceObject, String version) {
        JSArray<JSMap<String>> requirements = (JSArray)resourceObject.get("uses");

        if (requirements != null && requirements.length > 0) {
            for (JSMap<String> requirement : requirements.toArray()) {
                String requirementUri = requirement.get("uri");
                // Duplicates are only found among requirements still queued. A URI that was
                // already popped or loaded is queued again if a later collection uses it.
                if (containsRequirement(requirementUri) == false) {
                    JSArrays.push(_requirementsToLoad, requirementUri);
                }
            }
        }

        _continueLoading(version);
        
        return resourceObject;
    }

    /**
     * 2.1 Load all the individual requirement resources in _requirementsToLoad.
     * 
     * @param version - The version in which the requirements are in.
     */
    private void _loadRequirements(String version) {

        // Are there any more?
        if (_requirementsToLoad.length > 0) {

            if (_requirementsLoadingMonitor == null) {
                // The total is fixed at the queue length when the monitor is first made.
                // Requirements queued later by further collections are not added to it, and
                // counting stops once the total is reached, so the percentage never exceeds 100.
                _requirementsLoadingMonitor = new RequirementsLoadingMonitor(_requirementsToLoad.length);
            }

            String requirementResource = JSArrays.pop(_requirementsToLoad);
            String[] properties = {"title", "cr_title", "cr_shortTitle", "description", "implementedBy", "serviceProvider"};
            loadResource(requirementResource, OSLC_REQUIREMENT_ID, version, properties, (ILoadCallback)Functions.getFunction(this, "_requirementResourceLoaded"));
        }
    }
	
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
	/**
	 * 2.2 Handle a callback after loading a requirement
	 * @param resourceURL - the URL of the requirement that was loaded
	 * @param resourceObject - the loaded requirement resource
	 * @returns the loaded requirement resource.
	 * @version - The version in which the requirements are in.
	 */
	protected JSMap<?> _requirementResourceLoaded(String resourceURL, JSMap<?> resourceObject, String version) {

        String shortTitle = (String)resourceObject.get("cr_shortTitle");
        String title = (String)resourceObject.get("title");
        String previewTitle = (String)resourceObject.get("cr_title");
        String description = (String)resourceObject.get("description");
        JSArray<JSMap<String>> serviceProviderURL = (JSArray)resourceObject.get("serviceProvider");
        JSArray<JSMap<String>> implementedByLinks = (JSArray)resourceObject.get("implementedBy");
        
        // A skipped requirement still counts towards progress but is never added to _result.
        if (isEmpty(title) && isEmpty(shortTitle) && isEmpty(description) && isEmpty(resourceURL)) {
            // there is no information about this requirement, so skip to the next one.
            _processNextRequirement(version);
        } else {

            // The title falls back in this order: title, cr_title, cr_shortTitle, the start of the
            // description, then the resource URL. Entries added to _result therefore always have a
            // non-empty title.
            if (isEmpty(title)) {
                title = previewTitle;
            }
            
            if (isEmpty(title)) {
                title = shortTitle;
            }

            if (isEmpty(title) && !isEmpty(description)) {
                // Takes at most 50 characters and adds "..." only when the text was cut. A
                // 120-character description gives its first 50 characters plus "...".
                title = description.substring(0, description.length() <= 50 ? description.length() : 50);
                if (title.equals(description) == false) {
                    title = title + "...";
                }
            }

            if (isEmpty(title)) {
                title = resourceURL;
            }
            
            // push the title, description, implemented by links, and service provider onto result array
            final RequirementInfo info = new RequirementInfo();
            info.resourceURL = resourceURL;
            info.title = title;
            // The description in a result is never null.
            info.description = description != null ? description : "";
            info.hasImplementedByLinks = implementedByLinks != null && implementedByLinks.length > 0;
            // Only the first serviceProvider entry is used.
            info.serviceProviderURL = serviceProviderURL != null && serviceProviderURL.length > 0 ? (String)serviceProviderURL.get(0).get("uri") : null;
            // If the OSLC query fails, or the service provider cannot be loaded, this handler
            // never runs. The requirement is then left out of _result, and _onLoadFailed advances
            // progress and continues loading instead.
            _getImplementedByItems(implementedByLinks, resourceURL, info.serviceProviderURL, version).then(new Promise.IDeferredHandler<JSArray<RequirementInfo.ImplementedByItem>>() {
                public JSArray<RequirementInfo.ImplementedByItem> handle(JSArray<RequirementInfo.ImplementedByItem> implementedByItems) {
                    info.implementedByItems = implementedByItems.toArray();
                    // Replaces the value set above with the count of usable items. Links without a
                    // uri, or an empty query result, therefore leave this false.
                    info.hasImplementedByLinks = implementedByItems.length > 0;
                    JSArrays.push(_result, info);
                    _processNextRequirement(version);
                    return implementedByItems;
                }
            });
        }
		
		return resourceObject;
	}
	
	protected void _processNextRequirement(String version) {
	    // Needs a non-null listener, and a monitor, which exists once any requirement has been
	    // requested.
	    _requirementsLoadingMonitor.requirementLoaded();
	    _requirementLoadingListener.onRequirementLoaded(_requirementsLoadingMonitor);
	    _continueLoading(version);
	}
	
	/**
	 * 2.3 if there are implementedBy links on a requirement, return these.  if there are none, fall back to an oslc query
	 * @param implementedByLinks - The implementedby links.
	 * @param resourceURL - the URL of the requirement that this query is for (context)
	 * @param version - The version in which the requirement is in.
	 */
	protected Deferred<JSArray<RequirementInfo.ImplementedByItem>> _getImplementedByItems(JSArray<JSMap<String>> implementedByLinks, String resourceURL, String serviceProviderURL, String version) {
	    final Deferred<JSArray<RequirementInfo.ImplementedByItem>> deferred = new Deferred<JSArray<RequirementInfo.ImplementedByItem>>();
		if(implementedByLinks != null && implementedByLinks.length > 0) {
            JSArray<RequirementInfo.ImplementedByItem> implementedByItems = JSArray.create();
			// return this array with OSLC links
			for(JSMap<String> implementedByItem : implementedByLinks.toArray()) {
				String url = implementedByItem.get("uri");
				if (url != null && url.length() > 0) {
                    RequirementInfo.ImplementedByItem item = new RequirementInfo.ImplementedByItem();
                    item.label = implementedByItem.get("label");
                    item.url = url;
				    implementedByItems.push(item);
				}
			}
			deferred.resolve(implementedByItems);
		} else {		
			// otherwise run an oslc query
		    _fallbackToOSLCQuery(resourceURL, serviceProviderURL, version, deferred);
		}
		return deferred;
	}

	/**
	 * 2.4 Runs an OSLC query for the implemented By items for the given context (resourceURL)
	 * @param resourceURL - the URL of the requirement that this query is for.
	 * @param version - The version in the requirement to operate against.
	 */
    protected void _fallbackToOSLCQuery(final String resourceURL, String serviceProviderURL, final String version, final Deferred<JSArray<RequirementInfo.ImplementedByItem>> deferred) {
        _checkServiceProvider(serviceProviderURL, version).then(new Promise.IDeferredHandler<String>() {
            public String handle(String usesLinkDiscovery) {
                final JSArray<RequirementInfo.ImplementedByItem> implementedByItems = JSArray.create();
                
                // If the provider does not support link discovery, the requirement resolves with
                // no implementing items and no query is sent.
                if(TRUE.equals(usesLinkDiscovery)) {
                    
                    // run the oslc query
                    final String queryUrl = BrowserEnvironment.window.location.protocol + "//" + BrowserEnvironment.window.location.host + Ajax.contextRoot() + "/oslc/contexts/" + ((ProjectAreaContext)context.get()).itemId + "/workitems?oslc.select=dcterms:title&oslc.where=oslc_cm:implementsRequirement=%3C" + BrowserEnvironment.encodeURIComponent(ConfigurationManagementUtil.removeConfigurationParameter(resourceURL)) + "%3E";
                    
                    _queryImplementedByItems(queryUrl).then(new Promise.IDeferredHandler<JSArray<RequirementInfo.ImplementedByItem>>() {
                        public JSArray<RequirementInfo.ImplementedByItem> handle(JSArray<RequirementInfo.ImplementedByItem> items) {
                            implementedByItems.pushArray(items);
                            deferred.resolve(implementedByItems);
                            return items;
                        }
                    }).otherwise(new Promise.IDeferredHandler<JSError>() {
                        public JSError handle(JSError error) {
                            // Records the failure and advances progress. Rejecting the deferred
                            // keeps the requirement out of _result.
                            _onLoadFailed(OSLC_QUERY_ID, queryUrl, version, error.message);
                            // reject with the raw error
                            deferred.reject(error);

                            // and return the JSError to any further callbacks
                            return error;
                        }
                    });
                } else {
                    deferred.resolve(implementedByItems);
                }
                return usesLinkDiscovery;
            }
        });
    }
    
	/**
	 * Run an OSLC query and process the results into an array list
     * @param queryUrl - the URL of the query
	 * @returns - Promise<JSArray> of data structs for the work items found
	 */
    protected Deferred<JSArray<RequirementInfo.ImplementedByItem>> _queryImplementedByItems(String queryUrl) {
        final Deferred<JSArray<RequirementInfo.ImplementedByItem>> deferredWorkItemQuery = new Deferred<JSArray<RequirementInfo.ImplementedByItem>>();
	    XhrArgs args = new XhrArgs();
	    args.url = queryUrl;
	    args.handleAs = "json";
	    args.load = new IoArgs.IIOCallback() {

	        public void call(Object jsonInfo, IoCallbackArgs ioArgs) {

	            final JSArray<RequirementInfo.ImplementedByItem> implementedByItems = JSArray.create();
	            Object[] queryResults = (Object[])Properties.getProperty(jsonInfo, "oslc:results");
	            if (queryResults.length > 0) {
	                for (Object queryResult : queryResults) {
	                    RequirementInfo.ImplementedByItem item = new RequirementInfo.ImplementedByItem();
	                    // Each query result becomes an item labelled by dcterms:title and pointing
	                    // at rdf:about.
	                    item.label = (String)Properties.getProperty(queryResult, "dcterms:title");
	                    item.url = (String)Properties.getProperty(queryResult, "rdf:about");
	                    implementedByItems.push(item);
	                }
	            }
	            deferredWorkItemQuery.resolve(implementedByItems);
	        }
	    };
	    args.error =  new IoArgs.IIOCallback() {

	        public void call(Object error, IoCallbackArgs ioArgs) {
                deferredWorkItemQuery.reject(new JSError(error));
            }
	    };

	    JSMap<String> headers = new JSMap<String>();
	    headers.put("Accept", "text/json");	    
	    // Requests the OSLC 2.0 representation, whose property names are read in the load handler.
	    headers.put("OSLC-Core-Version", "2.0");
	    
	    args.headers = headers;

	    // Kick off the call and return the promise.
        Xhr.xhrGet(args);
        
	    return deferredWorkItemQuery;
	}

    /**
     * Check if a service provider URL can do oslcLinkDiscovery
     * @param serviceProviderURL - URL of the service provider. A null URL resolves with "false".
     * 
     * @returns a Deferred<String>.  Either resolved with "true" or resolved with "false"
     */
    protected Deferred<String> _checkServiceProvider(String serviceProviderURL, String version) {

        final Deferred<String> deferredCacheHit = new Deferred<String>();
        if(serviceProviderURL == null) {
            deferredCacheHit.resolve(FALSE);
            return deferredCacheHit;
        }
        
        // The cache is keyed by provider URL. _serviceProviderResourceLoaded stores under the same
        // key, because loadResource passes the requested URI back as resourceURL.
        final String supportsLinkDiscovery = _serviceProviderCache.get(serviceProviderURL);
        if(supportsLinkDiscovery != null && supportsLinkDiscovery.equals(TRUE)) {
            deferredCacheHit.resolve(TRUE);
            return deferredCacheHit;
        } else if (supportsLinkDiscovery != null && supportsLinkDiscovery.equals(FALSE)) {
            deferredCacheHit.resolve(FALSE);
            return deferredCacheHit;
        } else {
            return _getServiceProvider(serviceProviderURL,version);
        }
    }

    /**
     * Fetch the resource for a service provider
     * @param serviceProviderURL - URL of the service provider. This should never be null
     * 
     * @returns a Deferred<String>.  Either resolved with "true" or resolved with "false"
     */
   
	protected Deferred<String> _getServiceProvider(String serviceProviderURL, String version) {
        final Deferred<String> deferredServiceProviderFetch = new Deferred<String>();

        String[] properties = {"supportLinkDiscoveryViaLinkIndexProvider"};
        // The deferred is bound as the first argument of the callback, so
        // _serviceProviderResourceLoaded receives it ahead of the resourceURL, resourceObject and
        // version that onLoad supplies. Keep that parameter order.
        loadResource(serviceProviderURL, OSLC_SERVICE_PROVIDER_ID, version, properties, (ILoadCallback)Functions.getFunction(this, "_serviceProviderResourceLoaded", new Object[] {deferredServiceProviderFetch}));
        
        return deferredServiceProviderFetch;
	}
	
    /**
     * Callback once the Service Provider has been retrieved
     *     
     * @param deferredServiceProviderFetch - resolved with "true" or "false"
     * @param resourceURL - url of the resource that was retrieved
     * @param resourceObject - json representation of the service provider
     * @param version - version of the loaded resource
     */
	
    protected void _serviceProviderResourceLoaded(Deferred<String> deferredServiceProviderFetch, String resourceURL, JSMap<?> resourceObject, String version) {
        final String supportsLinkDiscovery = (String)resourceObject.get("supportLinkDiscoveryViaLinkIndexProvider");
        // Only "true", in any letter case, enables link discovery. A missing or other value is
        // cached as "false", so the same provider is not fetched again.
        if(supportsLinkDiscovery != null && supportsLinkDiscovery.toLowerCase().equals(TRUE)) {
            _serviceProviderCache.put(resourceURL, TRUE);
            deferredServiceProviderFetch.resolve(TRUE);
        } else {
            _serviceProviderCache.put(resourceURL, FALSE);
            deferredServiceProviderFetch.resolve(FALSE);
        }
    }

	protected void loadResource(final String resourceURI, final String resourceID, final String version, final String[] properties, final ILoadCallback loadCallback) {
        JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
        context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ResourceResultDTO>() {
            public void invoke(ResourceResultDTO result) {
                // A response that carries errorMessage is treated as a failure and is not passed
                // to the callback.
                if (result.errorMessage == null) {
                    // dojox.json.ref.fromJson parses the content and resolves JSON references
                    // within it.
                    loadCallback.onLoad(resourceURI, (JSMap)ref.fromJson(result.content), result.version);
                } else {
                    _onLoadFailed(resourceID, resourceURI, version, result.errorMessage);
                }
            }
        });
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> sf = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            public void invoke(TeamRepositoryExceptionData error) {
            	_onLoadFailed(resourceID, resourceURI, version, error.message);
            }
        };
        context.put("onFailure", sf);
        final ServiceResponseHandler<ResourceResultDTO> sh = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure");
        final CALMFoundationClient.GetResourceParams oslcResource = new CALMFoundationClient.GetResourceParams();
        // With a null version the request is sent without one.
        if (version != null) {
            oslcResource.version = version;
        }
        oslcResource.resourceURL = resourceURI;
        oslcResource.oslcResourceID = resourceID;
        oslcResource.propertyIDs = properties;
        
        CALMFoundationClient.getResource(sh, oslcResource);
    }
	
    private void _onLoadComplete() {
        // Cancelling only suppresses the result callback and failure handling. Responses that
        // succeed still advance the queues.
        if(_cancelled == false) {
            _resultCallback.callback(RequirementsCollectionLoader.this);
        }
    }
    
	private void _onLoadFailed(String resourceId, String resourceUrl, String version, String message) {
	    // After cancellation a failure does not call _continueLoading, so loading stops here.
	    if(_cancelled == false) {
    	    TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
            if(OSLC_REQ_COLLECTION_ID.equals(resourceId)) {
                // If the collection Id fails, the entire thing is considered a failure.
                data.message = message;
                // A failed collection reports the error at once. If other collections or
                // requirements are still queued, loading carries on, and _onLoadComplete may later
                // call callback as well.
                _resultCallback.errback(TeamRepositoryExceptionFactory.INSTANCE.createException(data));
                if(_checkAllLoaded() == true) {
                    return;
                }
            } else if (OSLC_SERVICE_PROVIDER_ID.equals(resourceId)) {
				// unsuccessful request for service provider; count the requirement as done and record the failure
                _requirementsLoadingMonitor.requirementLoaded();
                _requirementLoadingListener.onRequirementLoaded(_requirementsLoadingMonitor);
                data.message = JSStrings.substitute("Problem loading the service provider ${0}: ${1}", new Object[] {resourceUrl, message});
				JSArrays.push(_failedEntries, data);
            } else if (OSLC_QUERY_ID.equals(resourceId)) {
				// unsuccessful request for oslc query; count the requirement as done and record the failure
                _requirementsLoadingMonitor.requirementLoaded();
                _requirementLoadingListener.onRequirementLoaded(_requirementsLoadingMonitor);
                data.message = JSStrings.substitute("Problem running the OSLC query ${0}: ${1}", new Object[] {resourceUrl, message});
				JSArrays.push(_failedEntries, data);
            } else {
				// failed loading a requirement
                _requirementsLoadingMonitor.requirementLoaded();
                _requirementLoadingListener.onRequirementLoaded(_requirementsLoadingMonitor);
                data.message = JSStrings.substitute("Problem loading the requirement ${0}: ${1}", new Object[] {resourceUrl, message});
				JSArrays.push(_failedEntries, data);
			}
	        _continueLoading(version);
	    }
	}
	
    private void _continueLoading(String version) {
        // Completion depends only on both queues being empty. Requests already sent are not waited
        // for.
        if(_checkAllLoaded() == true) {
            _onLoadComplete();
        } else {
            // Each call pops at most one URL from each queue, so at most one new collection
            // request and one new requirement request are sent per call.
            _loadCollection();
            _loadRequirements(version);
        }
    }
	
	private boolean _checkAllLoaded() {
		if (_collectionsToLoad.length == 0 && _requirementsToLoad.length == 0) {
		    return true;
		}
		return false;
	}

    /**
     * Returns the array in use, which keeps growing while loading runs.
     */
    public RequirementInfo[] getLoadedEntries() {
        return _result;
    }
    
    public TeamRepositoryExceptionData[] getFailedEntries() {
        return _failedEntries;
    }
    
	private boolean containsRequirement(String requirementResource) {
		for (int i = 0; i < _requirementsToLoad.length; i++) {
			if (_requirementsToLoad[i] == requirementResource) {
				return true;
			}
		}
		return false;
	}
}
