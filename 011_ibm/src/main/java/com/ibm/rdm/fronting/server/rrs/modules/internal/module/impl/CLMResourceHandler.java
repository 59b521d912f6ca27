/*
 * Caches remote RDF resources, their display labels and the outcomes of writing edits back to
 * them, doing the HTTP work on a bounded thread pool. Three Guava caches are keyed by resource URI
 * and hold Futures; the fire-and-forget start/prepare methods fill them from pool tasks, while
 * load, getLinkLabel and checkUpdateStatus reuse the cached entry or run the same loader on the
 * calling thread. Local edits are held in updatedModels through put; the updater sends them with a
 * PUT and then either keeps the returned eTag or drops the edit. dispose nulls the caches, so it
 * must be the final call.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal.module.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.concurrent.JazzContext;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.DownStreamAuthDeniedException;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CLMResourceHandler {

	private static final PerfLog.Logger _logger = PerfLog.getLogger(CLMResourceHandler.class);
	/**
	 * Used as the expire-after-write time for all three caches, so a cached model, label or update
	 * status is reused for at most 30 minutes after it was stored.
	 */
	private final static int CACHE_EXPIRY_MINS = 30;
	/**
	 * Upper bound on waiting for a submitted loader or a cached model future; load and
	 * checkUpdateStatus wait without any bound.
	 */
	private final static int FUTURE_TIMEOUT_MINS = 5;
	/**
	 * Capacity of the pool's work queue; once it is full, CallerRunsPolicy runs the task on the
	 * submitting thread instead of rejecting it.
	 */
	private final static int QUEUE_SIZE = 500;
	/**
	 * Maximum entry count for each of the three caches.
	 */
	private final static int CACHE_SIZE = 10000;
	private ThreadPoolExecutor threadPool;
	private Cache<String, Future<RemoteModel>> cache;
	private Cache<String, Future<Integer>> responsesCache;
	private Cache<String, Future<String>> labelCache;
	private final InternalHttpExecutionContext httpContext;
	
	/**
	 * Shares the URI and log tag, and moves the caller's TeamServiceContext onto the current
	 * thread. The swap happens in the constructor, so a loader must be built on the thread that
	 * does the work, as the Runnables below do; passing null leaves the thread's context
	 * unchanged.
	 */
	private class LoaderBase  {
		protected final String	resourceUri;
		protected final String	action;

		protected LoaderBase(String resourceUri, String action, TeamServiceContext parentThreadTSC) {	
			this.resourceUri = resourceUri;
			this.action = action;
			
			if (parentThreadTSC != null) {
				if (_logger.isDebugEnabled())
					_logger.debugf("Updating TLS TeamServiceContext to parent thread's %s -> %s", TeamServiceContext.getCurrent().getUserid(), parentThreadTSC.getUserid());
				TeamServiceContext.setCurrent(parentThreadTSC);
			}
		}
	}
	
	private final class ResourceLoader extends LoaderBase implements Callable<Future<RemoteModel>> {
		private final String gcUri;

		public ResourceLoader(String resourceUri, String gcUri, String action, TeamServiceContext parentThreadTSC) {
			super(resourceUri, action, parentThreadTSC);
			this.gcUri = gcUri;
		}

		@Override
		public Future<RemoteModel> call() throws Exception {			
			try{
				// call() only builds this Future. The GET runs inside get(), on whichever thread
				// calls it, and it runs again on every get() call.
				return new Future<RemoteModel>() {
					boolean done = false;
					public boolean isDone() {
						return done;
					}

					@Override
					public boolean isCancelled() {
						return false;
					}

					@Override
					public RemoteModel get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
						return get();
					}

					public RemoteModel get() throws InterruptedException, ExecutionException {
						try {
							// Copies the current request's parameters into a fresh
							// OslcLinksRestParams so that the resource URI is sent without URL
							// encoding.
							OslcLinksRestParams params = (OslcLinksRestParams) (httpContext.getRestParams().copy(new OslcLinksRestParams()));
							if (!CharUtil.isNullOrBlank(gcUri))
								 params.setGlobalConfigurationUri(gcUri);
                        	// Null URIs and URIs under the front-side URL are fetched as the
                        	// preauthorized user. Any other URI is treated as an external OSLC
                        	// provider: the project context is cleared, the local configuration is
                        	// dropped when a global one is set, and RDF/XML with OSLC 2.0 is
                        	// requested.
                        	if (resourceUri == null || resourceUri.startsWith(Config.getInstance().getRDMFrontSideURL()))
                        		params.setPreauthorizedUser();
                        	else {
            					params.setProjectContext(null);
                                if (params.getGlobalConfigurationUri() != null)
                                	params.setConfigurationUri(null);
                        		params.setAccept(HttpContentTypes.RdfXml.getMimeType());
                        		params.setOSLCVersion("2.0");
                        		// The default global-configuration marker is removed, so no global
                        		// configuration is sent for it.
                        		if (params.getGlobalConfigurationUri() != null && params.getGlobalConfigurationUri().equals("http://DEFAULT.GC"))
                                	params.setGlobalConfigurationUri(null);
                        	}
		
							IServiceResponse response = IRestClient.GET.create(params.setURI(resourceUri)).execute();
							
							String eTag = response.getEtag();
            				String oslcVersion = (String) response.getProperty("OSLC-Core-Version");
            				// A blank header becomes null, so the updater's blank check skips
            				// echoing it.
            				oslcVersion = CharUtil.isNullOrBlank(oslcVersion) ? null : oslcVersion;
							Model remoteModel = (Model) response.getAdapter(Model.class);
							
							_logger.debugf("ResourceLoader(%s).get(%s, %s) eTag=%s", action, gcUri, resourceUri, eTag);
							// A missing eTag is stored as an empty string.
							return new RemoteModel(resourceUri, remoteModel, (eTag == null ? "" : eTag),oslcVersion);
						}  catch (Exception ex) {
							// Every failure is wrapped, so callers such as load see an
							// ExecutionException and log it instead of failing.
							throw new ExecutionException(String.format("ResourceLoader(%s, %s, %s)", action, gcUri, resourceUri), ex);
						}
					}

					@Override
					public boolean cancel(boolean mayInterruptIfRunning) {
						return false;
					}
				};
			}catch (Exception e) {
				_logger.warnf(e, "ResourceLoader(%s).call(%s, %s)", action, gcUri, resourceUri);
				// If the Future cannot even be built, an already-completed null result is cached
				// instead.
				return Futures.immediateFuture(null);
			}			
		}
	}
	
	private final class ResourceUpdater extends LoaderBase implements Callable<Future<Integer>> {
		private final String gcUri;

		public ResourceUpdater(String resourceUri, String gcUri, String action, TeamServiceContext parentThreadTSC) {
			super(resourceUri, action, parentThreadTSC);
			this.gcUri = gcUri;
		}

		@Override
		public Future<Integer> call() throws Exception {
			try {
					// Only URIs with a pending edit from put are written; without one, nothing is
					// sent, but the result is still 201.
					RemoteModel updatedModel = updatedModels.get(resourceUri);
					if (updatedModel != null && updatedModel.getModel() != null) {
						OslcLinksRestParams params = (OslcLinksRestParams) (httpContext.getRestParams().init(new OslcLinksRestParams()));
						params.setAccept(HttpContentTypes.RdfXml.getMimeType());
						params.setContentType(HttpContentTypes.RdfXml.getMimeType());
						// The request body is the edited model's serialized bytes.
						params.setStream(new ByteArrayInputStream(updatedModel.getBytes()));
						if (!CharUtil.isNullOrBlank(gcUri)) {
							params.setGlobalConfigurationUri(gcUri);
						}
						if (!CharUtil.isNullOrBlank(updatedModel.getOslcVersion()))
							params.setOSLCVersion(updatedModel.getOslcVersion());
						
						// External resources get OSLC 2.0 and no project or local configuration.
						// If-Match carries the stored eTag, so the PUT only succeeds if the remote
						// copy has not changed since it was read.
						if (resourceUri != null && !resourceUri.startsWith(Config.getInstance().getRDMFrontSideURL())) {
							params.setOSLCVersion("2.0");
							params.setConfigurationUri(null);
							params.setProjectContext(null);
		                	params.setIfMatches(updatedModel.geteTag());
		                	if (params.getGlobalConfigurationUri() != null && gcUri.equals("http://DEFAULT.GC"))
		                		params.setGlobalConfigurationUri(null);
		                }
						
						IServiceResponse response = IRestClient.PUT.create(params.setURI(updatedModel.getUri())).execute();
						String eTag = response.getEtag();
						String currentEtag = updatedModels.get(resourceUri).geteTag();
						// Update our eTag for this resource if we receive a new eTag in our response
						if (!CharUtil.isNullOrBlank(eTag) && !"IgnoreEtag".equals(currentEtag)) {  
							updatedModels.get(resourceUri).seteTag(eTag);
							Future<RemoteModel> remote = cache.getIfPresent(resourceUri);
							if(remote!=null){	
								// Copies the new eTag onto the model from the cached entry,
								// waiting up to FUTURE_TIMEOUT_MINS for it.
								remote.get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES).seteTag(eTag);
							}
						} else {
							// With no new eTag, or with the IgnoreEtag marker, the pending edit is
							// discarded and the cached model is dropped, so the next load fetches
							// it again.
							updatedModels.remove(resourceUri);
							cache.invalidate(resourceUri);
						}
						 
						_logger.debugf("ResourceUpdater(%s).call(%s, %s) done eTag=%s", action, gcUri, resourceUri, eTag);
					}
					else
						_logger.debugf("ResourceUpdater(%s).call(%s, %s) skipped (no updateModel)", action, gcUri, resourceUri);
					// These codes are what checkUpdateStatus reports: 201 after a PUT or a skip,
					// 401 for an auth denial, and 500 for any other failure. They stay in
					// responsesCache until they expire or put invalidates them.
					return Futures.immediateFuture(201);
			} 
            catch (DownStreamAuthDeniedException e) {
            	_logger.errorf(e, "ResourceUpdater(%s).call(%s, %s)", action, gcUri, resourceUri);
            	return Futures.immediateFuture(401);
			}
            catch (Exception e) {
            	_logger.errorf(e, "ResourceUpdater(%s).call(%s, %s)", action, gcUri, resourceUri);
            	return Futures.immediateFuture(500);
			}
		}
	}

	private final class LabelLoader extends LoaderBase implements Callable<Future<String>> {
		private final InternalHttpExecutionContext context;

		public LabelLoader(String resourceUri, String action, TeamServiceContext parentThreadTSC, InternalHttpExecutionContext context) {
			super(resourceUri, action, parentThreadTSC);
			this.context = context;
		}

		@Override
		public Future<String> call() throws Exception {			
			try{
                // Same request setup as ResourceLoader, except that Accept is set after the OSLC
                // version.
                OslcLinksRestParams params = (OslcLinksRestParams) (httpContext.getRestParams().copy(new OslcLinksRestParams()));
            	if (resourceUri == null || resourceUri.startsWith(Config.getInstance().getRDMFrontSideURL()))
            		params.setPreauthorizedUser();
            	else {
					params.setProjectContext(null);
                    if (params.getGlobalConfigurationUri() != null)
                    	params.setConfigurationUri(null);
            		params.setOSLCVersion("2.0");
            		params.setAccept(HttpContentTypes.RdfXml.getMimeType());
            		
            		if (params.getGlobalConfigurationUri() != null && params.getGlobalConfigurationUri().equals("http://DEFAULT.GC"))
                    	params.setGlobalConfigurationUri(null);
            	}
                
				IServiceResponse response = IRestClient.GET.create(params.setURI(resourceUri)).execute();			
				Model artifact = (Model) response.getAdapter(Model.class);

				// The label comes from the project's type system. The first resource whose
				// attribute definition is the Identifier supplies the id, and the one for Title
				// supplies the name; for example, id "42" and title "Login" give "42: Login".
				Resource root = artifact.getResource(resourceUri);
				Statement project = root.getProperty(RRMOperation.processArea);
				// Without a process area there is no type system to look up, so the result is
				// null.
				if (project == null)
					_logger.warnf("LabelLoader(%s).call(%s) null return due to no project -  OSLC link to other application on CSV import?", action, resourceUri);
				else {
					IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
					IProjectTypeSystem pts = typeSystemProvider.getProjectTypesystem(project.getResource().getURI(), httpContext.getConfiguration()); 
		    		String identifier = pts.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getUrl();
		    		ResIterator it = artifact.listResourcesWithProperty(RRMRequirements.hasAttrDef, artifact.createResource(identifier));
		    		String id = null, name = null;
		    		// A label is returned only when both id and name are non-blank; every other
		    		// path, including any exception, ends in the null result below.
		    		if (it.hasNext()) {
		    			id = it.next().getProperty(RDF.value).getString();
		    			if (!CharUtil.isNullOrBlank(id)) {
		    			   	String title = pts.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getUrl();
		    			   	it = artifact.listResourcesWithProperty(RRMRequirements.hasAttrDef, artifact.createResource(title));
		    			   	if (it.hasNext()) {
		    			   		name = it.next().getProperty(RDF.value).getString();
		    			   		if (!CharUtil.isNullOrBlank(name)) {
			    	    			id += ": " + name;
			    	    			_logger.debugf("LabelLoader(%s).call(%s) done -> \"%s\"", action, resourceUri, id);
			    	    			return Futures.immediateFuture(id);
		    			   		}
		    			   	}
		    			}
		    		} 
		    		_logger.warnf("LabelLoader(%s).call(%s) null return due to blank id(%s) or name(%s)", action, resourceUri, id, name);
				}
			}
			catch (Exception e) {
				_logger.warnf(e, "LabelLoader(%s).call(%s) - Should we really be using setPreauthorizedUser here?", action, resourceUri);
			}	
			// The null result is cached like any other value, so the same URI is not retried until
			// the entry expires.
			return Futures.immediateFuture(null);
		}
	}
	
	/**
	 * Pending local edits keyed by URI. The map is concurrent because pool threads read it and
	 * remove entries from it while callers add to it.
	 */
	private Map<String,RemoteModel> updatedModels = new ConcurrentHashMap<String, RemoteModel>();

	/**
	 * Records an edit and clears any stale update status, so the next updater run pushes this
	 * model. It also replaces the cached model with the edited one, so later load calls return the
	 * local edit instead of fetching the resource.
	 */
	public void put(String key, RemoteModel model) throws InterruptedException, ExecutionException{
		updatedModels.put(key, model);
		cache.invalidate(key);
		responsesCache.invalidate(key);
		cache.put(key, Futures.immediateFuture(model));
	}
	
	/**
	 * Returns only a pending edit, never a model fetched from the remote cache.
	 */
	public RemoteModel get(String key){
		    return updatedModels.get(key);
	}
	
	public Collection<String> getUrisScheduledForUpdate(){
		// This is a live view of the map's keys, so it changes as edits are put or removed after
		// updates.
		return updatedModels.keySet();
	}
	
	/**
	 * Core and maximum size are equal, so the pool is fixed at twice the processor count (8
	 * threads with 4 processors). allowCoreThreadTimeOut lets those threads exit after 1 idle
	 * second.
	 */
	public CLMResourceHandler(InternalHttpExecutionContext context) {
		httpContext = context; 
		
		int max = Runtime.getRuntime().availableProcessors() * 2;

		threadPool = new ThreadPoolExecutor(max, max, 1L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(QUEUE_SIZE),
				RRSConcurrency.makeThreadFactory("harvester[" + System.currentTimeMillis() + "]"));
		threadPool.allowCoreThreadTimeOut(true);
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

		// Registered here and unregistered in dispose.
		RRSConcurrency.registerExecutor(threadPool);

		// The CacheLoaders serve only lookups made without a Callable; every lookup in this class
		// passes its own loader, which runs on the calling thread.
		cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<RemoteModel>>() {
							@Override
							public Future<RemoteModel> load(String resourceUri) throws Exception {
								return threadPool.submit(new ResourceLoader(resourceUri, context.getGlobalConfiguration(), "load", null)).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
							}
						});
		labelCache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<String>>() {
							@Override
							public Future<String> load(String resourceUri) throws Exception {
								return threadPool.submit(new LabelLoader(resourceUri, "load", null, context)).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
							}
						});
		responsesCache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<Integer>>() {
							@Override
							public Future<Integer> load(String resourceUri) throws InterruptedException, ExecutionException,
																					TimeoutException {
								return threadPool.submit(new ResourceUpdater(resourceUri, context.getGlobalConfiguration(), "load", null)).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
							}
						});
	}

	/**
	 * Queued and running tasks are dropped or interrupted by shutdownNow. Because the caches are
	 * nulled, any later call on this handler fails with a NullPointerException.
	 */
	public void dispose() {
		cache.invalidateAll();
		cache = null;
		labelCache.invalidateAll();
		labelCache = null;
		responsesCache.invalidateAll();
		responsesCache = null;
		threadPool.shutdownNow();
		RRSConcurrency.unregisterExecutor(threadPool);
	}
	
	public void startGettingRemotes(final Collection<String> remoteUris) {
		// The context is duplicated on the caller's thread and installed on the pool thread when
		// the loader is built inside run().
		final TeamServiceContext tsc = JazzContext.getDuplicateTeamServerContext();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String config = httpContext.getGlobalConfiguration();  // Retrieve this once - mostly so we can log it below
				// A single task walks all URIs in order. cache.get only runs the loader for URIs
				// that are not cached yet, and a failure for one URI is logged without stopping
				// the rest.
				for (final String uri : remoteUris) {
					try {
						cache.get(uri, new ResourceLoader(uri, config, "startGettingRemotes", tsc));
					} catch (ExecutionException e) {
						_logger.warnf(e, "startGettingRemotes(%s, %s)", config, uri);
					}
				}
			}
		});
	}
	
	public void prepareLinkLabel(final String artifactUri) {
		// Same pattern as startGettingRemotes, but with one queued task for each artifact.
		final TeamServiceContext tsc = JazzContext.getDuplicateTeamServerContext();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					labelCache.get(artifactUri, new LabelLoader(artifactUri, "prepareLinkLabel", tsc, httpContext));
				} catch (Exception e) {
					_logger.warnf(e, "prepareLinkLabel(%s)", artifactUri);
				}
			}
		});
	}

	public String getLinkLabel(final String artifactUri) {
		try {
			// On a miss, the LabelLoader runs on this thread with a null context, so it keeps the
			// caller's context. Any failure or a timeout after FUTURE_TIMEOUT_MINS yields null.
			return labelCache.get(artifactUri, new LabelLoader(artifactUri, "getLinkLabel", null, httpContext)).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
		} catch (Exception e) {
			_logger.warnf(e, "getLinkLabel(%s)", artifactUri);
		}
		return null;
	}


    public RemoteModel load(String uri) {
        RemoteModel ret = null;
    	String config = null;
        try {
			// The assignment inside the argument keeps the configuration for the log message. For
			// a freshly cached ResourceLoader future, this untimed wait is where the GET actually
			// happens.
			ret = Uninterruptibles.getUninterruptibly(cache.get(uri, new ResourceLoader(uri, config=httpContext.getGlobalConfiguration(), "load2", null)));
		} catch (ExecutionException e) {
			_logger.warnf(e, "load(%s, %s)", config, uri);
		}
		return ret;
    }

	public void startUpdatingRemote(final String uri) {
		final TeamServiceContext tsc = JazzContext.getDuplicateTeamServerContext();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String config = null;
				try {
				// Stores the updater's status in responsesCache for checkUpdateStatus. If a status
				// is already cached for the URI, no PUT is made.
				responsesCache.get(uri, new ResourceUpdater(uri, config=httpContext.getGlobalConfiguration(), "startUpdatingRemote", tsc));
				} catch (ExecutionException e) {
					_logger.warnf(e, "startUpdatingRemote(%s, %s)", config, uri);
				}
				
			}
		});
	}
    
	public Integer checkUpdateStatus(final String uri) {
		// -1 means the status lookup itself failed.
		Integer response = -1;
		String config = null;
		try {
			// On a miss, the updater runs here on the caller's thread, so this call can itself
			// send the PUT.
			response = Uninterruptibles.getUninterruptibly(responsesCache.get(uri, new ResourceUpdater(uri,config=httpContext.getGlobalConfiguration(), "checkUpdateStatus", null)));
			if (_logger.isDebugEnabled())
				_logger.debugf("responsesCache.checkUpdateStatus(%s, %s) -> %d", config, uri, response);
		} catch (ExecutionException e) {
			_logger.warnf(e, "responsesCache.checkUpdateStatus(%s, %s)", config, uri);
		}
		return response;
	}

	/**
	 * OslcLinksRestParams
	 * 
	 * Simple class to prevent URL encoding of the resource URI sent to the CLM
	 */
	protected final static class OslcLinksRestParams extends RestParams {
		private static final long serialVersionUID = 8153563946723673552L;

		public OslcLinksRestParams() {}
		
		@Override
		public boolean shouldEncodeUrl() {
			return false;
		}
	}

}
