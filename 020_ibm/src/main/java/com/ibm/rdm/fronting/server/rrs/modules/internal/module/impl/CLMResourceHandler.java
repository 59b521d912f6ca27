/*
 * Keeps per-URI caches of remote RDF resources, link labels and update outcomes, with the work
 * done on a shared bounded thread pool. Every cache value is a Future. LabelLoader and
 * ResourceUpdater do their work in call() and return completed futures, while ResourceLoader
 * returns a future whose get() performs the GET. put records an edited model in updatedModels and
 * primes the resource cache with it; startUpdatingRemote or checkUpdateStatus then PUTs it back,
 * and the status is cached in responsesCache. startGettingRemotes and prepareLinkLabel warm caches
 * in the background, load and getLinkLabel block on them, and after dispose nulls the caches the
 * handler must not be used again.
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
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.DownStreamAuthDeniedException;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.CharUtil;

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
	private final static PerfLog.Logger _logger = PerfLog.getLogger(CLMResourceHandler.class);

	/**
	 * Entries in all three caches expire this long after being written.
	 */
	private final static int CACHE_EXPIRY_MINS = 30;
	/**
	 * Upper bound when waiting on loader futures.
	 */
	private final static int FUTURE_TIMEOUT_MINS = 5;
	/**
	 * Queue capacity; once it is full, new tasks run on the submitting thread.
	 */
	private final static int QUEUE_SIZE = 500;
	/**
	 * Maximum entries per cache before the caches evict.
	 */
	private final static int CACHE_SIZE = 10000;

	private ThreadPoolExecutor threadPool; 
	/**
	 * Futures from ResourceLoader only fetch when get() is called, so the waiting thread, not the
	 * pool, does the HTTP GET.
	 */
	private Cache<String, Future<RemoteModel> > cache;
	private Cache<String, Future<Integer> > responsesCache;
	private Cache<String, Future<String> > labelCache;
	private final InternalHttpExecutionContext httpContext;
	/**
	 * Edited models awaiting a PUT, keyed by resource URI; concurrent because pool threads read,
	 * update and remove entries.
	 */
	private Map<String, RemoteModel> updatedModels = new ConcurrentHashMap<String, RemoteModel>();

	/**
	 * Order matters: the old update status is invalidated so the next check runs a fresh
	 * ResourceUpdater, and the cached remote is replaced by a completed future holding the edit,
	 * so load returns the edited model.
	 */
	public void put(String key, RemoteModel model) throws InterruptedException, ExecutionException {
		updatedModels.put(key, model);
		cache.invalidate(key);
		responsesCache.invalidate(key);
		cache.put(key, Futures.<RemoteModel>immediateFuture(model));
	} 
	
	/**
	 * Returns only models registered through put, or null; fetched remotes are not looked up here.
	 */
	public RemoteModel get(String key) {
		return updatedModels.get(key);
	}
	
	/**
	 * Returns the live key view of the concurrent map, so it changes as updates succeed or fail.
	 */
	public Collection<String> getUrisScheduledForUpdate(){
		return updatedModels.keySet();
	}

	/**
	 * Produces a deferred fetch: the GET runs inside the returned future's get(), on the calling
	 * thread, each time get() is called.
	 */
	private final class ResourceLoader implements Callable<Future<RemoteModel>> {
		private final String resourceUri;
		private final String gcUri;
		private final String action;

		public ResourceLoader(String resourceUri, String gcUri, String action) {
			this.resourceUri = resourceUri;
			this.gcUri = gcUri;
			this.action = action;
		}
		
		@Override
		public Future<RemoteModel> call() throws Exception {
			try {
				return new Future<RemoteModel>() {
					private boolean done = false;
					@Override
					public boolean isDone() {
						return done;
					}
					@Override
					public boolean isCancelled() {
						return false;
					}
					@Override
					public RemoteModel get(long timeout, TimeUnit unit)
							throws InterruptedException, ExecutionException,
							TimeoutException {
						return get();
					}
					@Override
					public RemoteModel get() throws InterruptedException,
							ExecutionException {
						try {
							RestParams params = (RestParams) httpContext.getRestParams().init(new RestParams());
							
							params.setAccept(HttpContentTypes.RdfXml.getMimeType());
							// The global configuration is sent only when it is not blank.
							if (!CharUtil.isNullOrBlank(gcUri))
								params.setGlobalConfigurationUri(gcUri);
							params.setOSLCVersion("2.0");
							IServiceResponse response = IRestClient.GET.create(params.setURI(resourceUri)).execute();
		                    String eTag = response.getEtag();
		                    String oslcVersion = (String) response.getProperty("OSLC-Core-Version");
		                    // A blank OSLC version header is stored as null so the later PUT does
		                    // not send it.
		                    if(CharUtil.isNullOrBlank(oslcVersion)){
		                    	oslcVersion = null;
		                    }
							Model remoteModel = (Model) response.getAdapter(Model.class);
							_logger.debugf("ResourceLoader(%s).get(%s, %s) eTag=%s", action, gcUri, resourceUri, eTag);
							// A missing eTag is kept as an empty string, not null.
							return new RemoteModel(resourceUri, remoteModel , eTag == null ? "" : eTag, oslcVersion);
						} catch (Exception ex) {
							// Any fetch failure surfaces as an ExecutionException naming action,
							// configuration and URI.
							throw new ExecutionException(String.format("ResourceLoader(%s, %s, %s)", action, gcUri, resourceUri), ex);
						}
					}
					@Override
					public boolean cancel(boolean mayInterruptIfRunning) {
						return false;
					}
				};
			} catch (Exception e) {
				// This catch covers only creating the future object; it falls back to a future
				// holding null.
				_logger.warnf(e, "ResourceLoader(%s).call(%s, %s)", action, gcUri, resourceUri);
				return Futures.immediateFuture(null);
			}
		}
	}
	
	/**
	 * Fetches the artifact as the preauthorized user and builds "identifier: title", e.g. id "42"
	 * and title "Login" give "42: Login". A blank part or any failure yields a future holding
	 * null.
	 */
	private final class LabelLoader implements Callable<Future<String>> {
		private final String resourceUri;
		private final String action;

		public LabelLoader(String resourceUri, String action) {
			this.resourceUri = resourceUri;
			this.action = action;
		}
		
		@Override
		public Future<String> call() throws Exception {
			try {
				
				String label = null;
				
				final RestParams params = new RestParams().setPreauthorizedUser();
				final Model artifact = 
						(Model) IRestClient.GET.create(params.setURI(resourceUri)).execute().getAdapter(Model.class);
				
				Resource root = artifact.getResource(resourceUri);
				// The artifact's process area selects the project type system, which supplies the
				// identifier and title attribute definitions.
				Statement project = root.getProperty(RRMOperation.processArea);
				
				IProjectTypeSystemProvider typeSystemProvider = 
						(IProjectTypeSystemProvider) Activator.getInstance().getService(
								IProjectTypeSystemProvider.class);
				IProjectTypeSystem pts =
						typeSystemProvider.getProjectTypesystem(project.getResource().getURI(), 
								httpContext.getConfiguration());
				
				Resource identifier = pts.getWellKnownAttributeDefinition(
						RRMType.WellKnownAttributeDefinition.Identifier);
				
				// Only the first resource bound to the identifier definition is used, and its
				// rdf:value is the id; the title lookup below works the same way.
				ResIterator it = artifact.listResourcesWithProperty(RRMRequirements.hasAttrDef, identifier);
				
				String id = null;
				while(it.hasNext()) {
					Resource r = it.next();
					id = r.getProperty(RDF.value).getString();
					break;
				}
				
				Resource title = pts.getWellKnownAttributeDefinition(
						RRMType.WellKnownAttributeDefinition.Title);
				it = artifact.listResourcesWithProperty(RRMRequirements.hasAttrDef, title);
				
				String name = null;
				while(it.hasNext()) {
					Resource r = it.next();
					name = r.getProperty(RDF.value).getString();
					break;
				}
				
				if(!CharUtil.isNullOrBlank(id) && !CharUtil.isNullOrBlank(name)){
					 
					label = id.concat(": ").concat(name);
					
					_logger.debugf("LabelLoader(%s).call(%s) done", action, resourceUri);
					return Futures.<String>immediateFuture(label);
				}else{
					_logger.warnf("LabelLoader(%s).call(%s) blank id(%s) or name(%s)", action, resourceUri, id, name);
				}
 
			} catch (Exception e) {
				_logger.warnf(e, "LabelLoader(%s).call(%s) - Should we really be using preAuthUser here?", action, resourceUri);
			}
			// The cache stores this future, so a null label stays cached until the entry expires
			// or is evicted.
			return Futures.<String>immediateFuture(null);
		}
	}

	/**
	 * PUTs the pending edit for the URI and reports a status code: 201 on success or when nothing
	 * is pending, 401 when downstream auth is denied, 500 on any other failure.
	 */
	private final class ResourceUpdater implements Callable<Future<Integer>> {
		private final String resourceUri;
		private final String gcUri;
		private final String action;

		public ResourceUpdater(String resourceUri, String gcUri, String action) {
			this.resourceUri = resourceUri;
			this.gcUri = gcUri;
			this.action = action;
		}
		
		@Override
		public Future<Integer> call() throws Exception {
			try {
				RemoteModel updatedModel = updatedModels.get(resourceUri);
				if (updatedModel != null && updatedModel.getModel() != null) {
					RestParams params = (RestParams) httpContext.getRestParams().init(new RestParams());
					
					params.setAccept(HttpContentTypes.RdfXml.getMimeType());
					params.setContentType(HttpContentTypes.RdfXml.getMimeType());
					// The request body is the edited model's serialized bytes, sent as RDF/XML.
					params.setStream(new ByteArrayInputStream(updatedModel.getBytes()));
					if (!CharUtil.isNullOrBlank(gcUri))
						params.setGlobalConfigurationUri(gcUri);
					if(!CharUtil.isNullOrBlank(updatedModel.getOslcVersion())){
						params.setOSLCVersion(updatedModel.getOslcVersion());
					}
					IServiceResponse updateResponse = IRestClient.PUT.create(params.setURI(updatedModel.getUri())).execute();
					String eTag = updateResponse.getEtag();
					// With a new eTag the pending entry and any cached model take it; without one
					// the pending edit and cached model are dropped so the next load fetches
					// again.
					if (!CharUtil.isNullOrBlank(eTag)) {
						updatedModels.get(resourceUri).seteTag(eTag);
						Future<RemoteModel> remote = cache.getIfPresent(resourceUri);
						if (remote != null)
							remote.get(5, TimeUnit.MINUTES).seteTag(eTag);
					} else {
						updatedModels.remove(resourceUri);
						cache.invalidate(resourceUri);
					}
					_logger.debugf("ResourceUpdater(%s).call(%s, %s) done eTag=%s", action, gcUri, resourceUri, eTag);
				} else
					_logger.debugf("ResourceUpdater(%s).call(%s, %s) skipped (no updateModel)", action, gcUri, resourceUri);
				
				return Futures.<Integer>immediateFuture(201);
			} catch (DownStreamAuthDeniedException e) {
				_logger.errorf(e, "ResourceUpdater(%s).call(%s, %s)", action, gcUri, resourceUri);
				return Futures.<Integer>immediateFuture(401);
			} catch (Exception e) {
				_logger.errorf(e, "ResourceUpdater(%s).call(%s, %s)", action, gcUri, resourceUri);
				return Futures.<Integer>immediateFuture(500);
			}
		}
	}


	public CLMResourceHandler(InternalHttpExecutionContext context) {
		httpContext = context;
		// The pool has twice as many threads as there are processors, e.g. 4 processors give 8
		// threads for both core and max size.
		final int max = Runtime.getRuntime().availableProcessors() * 2; 
		threadPool = new ThreadPoolExecutor(
				max, max, 1, TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(QUEUE_SIZE), 
				RRSConcurrency.makeThreadFactory("harvester[" + System.currentTimeMillis() + "]")
			);
		// Idle threads, core ones included, end after one second, so an idle handler holds no
		// threads.
		threadPool.allowCoreThreadTimeOut(true);
		// When the queue is full, a task runs on the submitting thread instead of being rejected.
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		RRSConcurrency.registerExecutor(threadPool);
		
		// The loader submits work to the pool and waits up to FUTURE_TIMEOUT_MINS for the returned
		// Future; the other two caches follow the same pattern.
		cache = CacheBuilder.newBuilder()
				.maximumSize(CACHE_SIZE)
				.expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<RemoteModel> >() {
												@Override
												public Future<RemoteModel> load(String resourceUri) throws Exception {
													return threadPool.submit(new ResourceLoader(resourceUri,
															 CLMResourceHandler.this.httpContext.getGlobalConfiguration(), "load")).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
												}
				});
		labelCache = CacheBuilder.newBuilder()
				.maximumSize(CACHE_SIZE)
				.expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<String> >() {
												@Override
												public Future<String> load(String resourceUri) throws Exception {
													return threadPool.submit(new LabelLoader(resourceUri, "load")).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
												}
				});
		responsesCache = CacheBuilder.newBuilder()
				.maximumSize(CACHE_SIZE)
				.expireAfterWrite(CACHE_EXPIRY_MINS, TimeUnit.MINUTES)
				.build(new CacheLoader<String, Future<Integer> >() {
												@Override
												public Future<Integer> load(String resourceUri) throws InterruptedException, ExecutionException, TimeoutException {
													return threadPool.submit(new ResourceUpdater(resourceUri, 
															CLMResourceHandler.this.httpContext.getGlobalConfiguration(), "load")).get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
												}
				});
	}

	/**
	 * Nulls the caches, so any later call on this handler throws; shutdownNow also interrupts
	 * tasks still running.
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
	
	/**
	 * Warms the resource cache for a batch of URIs, reading the global configuration once for all
	 * of them. Since ResourceLoader's future is lazy, this caches the futures, and the GETs happen
	 * when load later calls get(). A failing URI is logged and the loop moves on.
	 */
	public void startGettingRemotes(final Collection<String> remoteUris) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String config = CLMResourceHandler.this.httpContext.getGlobalConfiguration();
				for (String uri : remoteUris) {
					try {
						cache.get(uri, new ResourceLoader(uri, config, "startGettingRemotes"));
					} catch (ExecutionException e) {
						_logger.warnf(e, "startGettingRemotes(%s, %s)", config, uri);
					}
				}
			}
		});
	}

	
	/**
	 * Fire-and-forget warm-up; errors are only logged.
	 */
	public void prepareLinkLabel(final String artifactUri) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					labelCache.get(artifactUri, new LabelLoader(artifactUri, "prepareLinkLabel"));
				} catch (Exception e) {
					_logger.warnf(e, "prepareLinkLabel(%s)", artifactUri);
				}
			}
		});
	}
	
	/**
	 * If no entry exists, LabelLoader runs on the calling thread; the caller waits up to
	 * FUTURE_TIMEOUT_MINS, and any failure or timeout returns null.
	 */
	public String getLinkLabel(final String artifactUri) {
		try {
			return labelCache.get(artifactUri, new LabelLoader(artifactUri, "getLinkLabel"))
					.get(FUTURE_TIMEOUT_MINS, TimeUnit.MINUTES);
		} catch (Exception e) {
			_logger.warnf(e, "getLinkLabel(%s)", artifactUri);
		}
		return null;
	}

	/**
	 * Blocks until the model is available; interrupts are deferred rather than aborting the wait.
	 * An ExecutionException, from the cache or from the fetch, returns null.
	 */
	public RemoteModel load(String uri) {
		RemoteModel model = null;
		String config = null;
		try {
			// The configuration is assigned inside the call so the warning below can log it.
			model = Uninterruptibles.getUninterruptibly(cache.get(uri, new ResourceLoader(uri, config = httpContext.getGlobalConfiguration(), "load2")));
		} catch (ExecutionException e) {
			_logger.warnf(e, "load(%s, %s)", config, uri);
		}
		return model;
	}
	
	/**
	 * Runs the PUT in the background and caches its status, so checkUpdateStatus reads that result
	 * instead of issuing a second PUT until put invalidates it or it expires.
	 */
	public void startUpdatingRemote(final String uri) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				String config = null;
				try {
					responsesCache.get(uri, 
							new ResourceUpdater(uri, config = CLMResourceHandler.this.httpContext.getGlobalConfiguration(), "startUpdatingRemote"));
				} catch (ExecutionException e) {
					_logger.warnf(e, "startUpdatingRemote(%s, %s)", config, uri);
				}
			}
		});
	}
	
	/**
	 * Returns the cached status, or runs ResourceUpdater on the calling thread when there is none;
	 * -1 means the lookup itself failed.
	 */
	public Integer checkUpdateStatus(String uri) {
		Integer response = -1;
		String config = null;
		try {
			response = Uninterruptibles.getUninterruptibly(responsesCache.get(uri, 
					new ResourceUpdater(uri, config = httpContext.getGlobalConfiguration(), "checkUpdateStatus")));
		} catch (ExecutionException e) {
			_logger.warnf(e, "responsesCache.checkUpdateStatus(%s, %s)", config, uri);
		}
		return response;
	}
}
