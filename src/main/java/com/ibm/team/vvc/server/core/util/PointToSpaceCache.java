/*
 * Maps a point URI to its configuration space URI. It holds at most 1000 entries in a shared Guava
 * loading cache, which loads missing points through PointService using the system context.
 */
package com.ibm.team.vvc.server.core.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.concurrent.ExecutionException;

public class PointToSpaceCache {
	private static LoadingCache<VvcUri, String> cache = CacheBuilder.newBuilder()
										              .maximumSize(1000)
										              .build(new CacheLoader<VvcUri, String>() {
								
															public String load(VvcUri pointUri) {
																Point point = ((PointService)RequestContext.SYSTEM_CONTEXT.getService(PointService.class)).load(pointUri.toString());
																return point.getConfigurationSpace();
															}
														});
	
	public static String getSpace(String pointUri) {
		try {
			// Loader failures are passed to ServerRuntimeException.propagate; null is returned
			// only if that call returns normally.
			return cache.get(VvcUri.of(pointUri));
		} catch (ExecutionException e) {
			ServerRuntimeException.propagate(e);
			return null;
		}
	}

	/**
	 * Lets callers that already know a point's space seed the cache and skip the PointService
	 * load.
	 */
	public static void cache(String pointUri, String spaceUri) {
	  cache.put(VvcUri.of(pointUri), spaceUri);
	}
}
