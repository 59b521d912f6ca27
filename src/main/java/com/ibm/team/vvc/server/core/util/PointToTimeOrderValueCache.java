/*
 * Keeps the time order value of each point URI in a bounded in-memory cache. A missing entry is
 * loaded with a system-context query, and an absent result is stored as an empty Optional, so
 * points without a value are cached as well. Callers read through getTimeOrderValue or put known
 * values in directly with cache.
 */
package com.ibm.team.vvc.server.core.util;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;

public class PointToTimeOrderValueCache {

	/**
	 * Guava removes entries once the cache holds more than 1000. Optional is used because a
	 * LoadingCache cannot hold null values.
	 */
	private static LoadingCache<VvcUri, Optional<BigInteger>> cache = CacheBuilder.newBuilder().maximumSize(1000).build(
			new CacheLoader<VvcUri, Optional<BigInteger>>() {
				@Override
				public Optional<BigInteger> load(VvcUri pointUri) {
					String timeOrd = RequestContext.SYSTEM_CONTEXT.getQueryService().queryForSingleOptionalValue(
							Query.of(Queries.getTimeOrder, "point", pointUri.toString()), "value");
					// A result such as "1500" becomes BigInteger 1500. No result becomes an absent
					// Optional, which getTimeOrderValue turns back into null.
					return Optional.fromNullable((timeOrd == null ? null : new BigInteger(timeOrd)));
				}
			});

	/**
	 * Returns the cached time order value of the given point, or null if the
	 * point has none.
	 */
	public static BigInteger getTimeOrderValue(String pointUri) {
		try {
			Optional<BigInteger> value = cache.get(VvcUri.of(pointUri));
			return value.orNull();
		} catch (ExecutionException e) {
			ServerRuntimeException.propagate(e);
		}
		return null;
	}

	public static void cache(String uri, BigInteger value) {
		// This replaces any entry already held for the URI. A null value is stored as absent, so
		// later reads return null without running the query.
		cache.put(VvcUri.of(uri), Optional.fromNullable(value));
	}
}
