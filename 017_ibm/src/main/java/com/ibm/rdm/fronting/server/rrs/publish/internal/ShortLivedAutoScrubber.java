/*
 * Keeps one publish data object per token in a process-wide Guava cache. Entries expire after
 * going unaccessed for a configured time, which is never less than five minutes. The static
 * initializer builds and registers the cache once, when the class is first used, and schedules a
 * background task that periodically evicts expired entries. getMap then fetches the object for a
 * token, creating it if needed.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class introduced to auto-scrub publish link map cache
 */
public class ShortLivedAutoScrubber {
	public static final long naggingPeriod = 1 * 60 * 1000; // 60 seconds

	/**
	 * Example: a configured expiration of 120000 ms is raised to 300000, while 600000 is kept as
	 * is.
	 */
	private static final long defaultExpirationMillis = 5 * 60 * 1000; // 5 minutes minimum expiration for the cache (a larger configured value is used instead)

	private static Cache<String,ISelfAwarePublishData> linksMaps;

	static {
		PublishService.logger.info("Starting auto-scrubbing...");

		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);

		long ttl = config.getRDMPublishLinksCacheExpiration();

		if (defaultExpirationMillis > ttl) {
			ttl = defaultExpirationMillis;
		}

		// Expiry counts from the last access, so a token that is fetched regularly stays cached.
		// recordStats turns on hit and miss counting.
		linksMaps = CacheBuilder.newBuilder().recordStats().expireAfterAccess(ttl, TimeUnit.MILLISECONDS).build();

	    RRSConcurrency.registerLoadingCache(linksMaps, "Publish service links cache");

		// The task first runs one ttl after class initialisation and then once every ttl. cleanUp
		// carries out pending evictions that Guava otherwise performs only during other cache
		// operations.
		new Task() {

			@Override
			public String getName() {
				return "Links map cache scrubber";
			}

			@Override
			protected RDMStatus execute(IProgressMonitor monitor) throws Exception {
				long before = linksMaps.size();

				linksMaps.cleanUp();

				long after = linksMaps.size();

				// Logs only when the scrub actually removed entries.
				if (before != after) {
					PublishService.logger.info(String.format("Links cache new size after scheduled scrubbing is %d maps", after));	
				}

				return RDMStatus.OK;
			}

		}.scheduledAtFixedRate(ttl, ttl, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns the cached object for the token, creating it with desiredClass's no-argument
	 * constructor on first request. An existing entry is returned as stored, whatever class is
	 * passed. A failure during creation comes back wrapped in an ExecutionException and is
	 * rethrown unchecked.
	 */
	public static <T extends ISelfAwarePublishData> T getMap(final String token, final Class<T> desiredClass) {
		try {
			return (T)linksMaps.get(token, new Callable<T>() {

				@Override
				public T call() throws Exception {
					PublishService.logger.info("New cache instance for token " + token);

					return desiredClass.newInstance();
				}
			});
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}
}
