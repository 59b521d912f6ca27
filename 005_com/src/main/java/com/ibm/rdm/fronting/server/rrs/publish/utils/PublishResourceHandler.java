/*
 * Fetches publish documents for resource URIs through a per-handler thread pool and a bounded,
 * expiring Guava cache keyed by URI. Callers may warm the cache with startGettingResources, then
 * call load for each resource. Both pass ids through getUriIfUUID, so a bare id and its full URI
 * share one cache entry. Each cached value is a Future from ResourceLoader whose get() fetches the
 * document through LegacyPublishService on the thread that calls it. dispose ends the handler and
 * must come after the last load.
 */
package com.ibm.rdm.fronting.server.rrs.publish.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.rrs.publish.internal.LegacyPublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Handler for resource publish requests that will pool resources and coordinate lookups
 */
public class PublishResourceHandler {

	protected final static Log _logger = LogFactory.getLog(PublishResourceHandler.class);

	private final PubResourceContext publishContext;
	private final Boolean generateContent;
	private ThreadPoolExecutor threadPool;
	private final static int QUEUE_SIZE = 100;
	private Cache<String, Future<Document>> cache;
	private static final int CACHE_SIZE = 100;
    private final String resourcesPrefix;

	public PublishResourceHandler(PubResourceContext context, boolean content) {
		this.publishContext = context;
		this.generateContent = content;
		String uriContext = "/resources/";
		if (publishContext.isReviewsRequest())
			uriContext = "/reviews/";
		this.resourcesPrefix = Config.getInstance().getRDMFrontSideURL() + uriContext;
		// Core and maximum sizes are equal, so the pool has a fixed size of twice the processor
		// count, e.g. 8 threads on 4 cores; allowCoreThreadTimeOut below lets idle threads exit
		// after one second.
		int max = Runtime.getRuntime().availableProcessors() * 2;
		this.threadPool = new ThreadPoolExecutor(max, max, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(QUEUE_SIZE), RRSConcurrency.makeThreadFactory("harvester[" + System.currentTimeMillis() + "]"));
		threadPool.allowCoreThreadTimeOut(true);
		// Once every thread is busy and the 100-slot queue is full, the submitting thread runs the
		// task itself instead of it being rejected.
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		// Holds at most 100 URIs and drops each entry 30 minutes after it is written.
		cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE).expireAfterWrite(30, TimeUnit.MINUTES).build(new CacheLoader<String, Future<Document>>() {

			@Override
			public Future<Document> load(String resourceUri) throws Exception {
				return threadPool.submit(new ResourceLoader(resourceUri, publishContext, generateContent)).get();
			}
			
		});
	}

	/**
	 * Clears the cache entries, nulls the cache and interrupts the pool threads; load must not be
	 * called afterwards because cache is null.
	 */
	public void dispose() {
		cache.invalidateAll();
		cache = null;
		threadPool.shutdownNow();
	}

	/**
	 * One pool task walks the URIs in order and stores a Future for each URI not already cached; a
	 * failure on one URI is logged and the loop moves on to the next.
	 */
	public void startGettingResources(final Collection<String> remoteUris) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				for (String uri : remoteUris) {
					try {
						uri = getUriIfUUID(uri);
						cache.get(uri, new ResourceLoader(uri, publishContext, generateContent));
					} catch (ExecutionException e) {
						_logger.warn(e);
					}
				}
			}
			
		});
		
	}

	/**
	 * Prefixes a bare id with the resources or reviews URL, e.g. "abc" becomes resourcesPrefix +
	 * "abc"; null, blank, already-prefixed values and values containing ":/" are returned
	 * unchanged.
	 */
	private String getUriIfUUID(String id)
	{
		if(CharUtil.isNullOrBlank(id))
			return id;
		
		//if it is a uuid, upgrade it to a uri
		if(!id.startsWith(resourcesPrefix) && id.indexOf(":/") == -1)
		{
			id = this.resourcesPrefix + id;
		}
		
	    return id;	    
	}

	/**
	 * Returns null when the document cannot be built, after logging the cause; getUninterruptibly
	 * runs the Future's get on this thread and keeps waiting through interrupts.
	 */
	public Document load(String uri) {
		Document doc = null;
		try {
			uri = getUriIfUUID(uri);
			Future<Document> future = cache.get(uri, new ResourceLoader(uri, publishContext, generateContent));
			doc = Uninterruptibles.getUninterruptibly(future);
		} catch (ExecutionException e) {
			_logger.warn(e);
		}
		return doc;
	}

	/**
	 * Callable that the cache runs on a miss; call only wraps the fetch in a Future, so the
	 * document request happens later, inside get().
	 */
	private final class ResourceLoader implements Callable<Future<Document>> {
		
		private String resourceUri;
		private PubResourceContext context;
		private boolean generateContent;
		
		public ResourceLoader(String resourceUri, PubResourceContext context, boolean generateContent) {
			this.resourceUri = resourceUri;
			this.context = context;
			this.generateContent = generateContent;
		}
		
		@Override
		public Future<Document> call() throws Exception {
			
			try
			{
				return new Future<Document>() {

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
					public Document get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
						return get();
					}

					// Fetches the document again on every call; any failure is wrapped in
					// ExecutionException so callers see it as a failed task.
					@Override
					public Document get() throws InterruptedException, ExecutionException {
						try
						{
							 return LegacyPublishService.getResource(context, resourceUri, generateContent, null, false, true);
						}
						catch(Exception e)
						{
							throw new ExecutionException(e);
						}
					}

					@Override
					public boolean cancel(boolean mayInterruptIfRunning) {
						return false;
					}
					
				};
			}
			catch(Exception e)
			{
				_logger.warn(e);
				return null;
			}
		}

	}

}
