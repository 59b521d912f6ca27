/*
 * Counts cache events in two forms: running totals in five long fields, and per-method counters in
 * a map keyed by method name. The constructor builds an open MBean table type keyed on the
 * "Method" column and registers it as the type of the getCacheMethodStats attribute, which
 * getAttributeInfo then looks up by getter name. Each cache event method bumps its total and the
 * matching per-method slot, while rollup adds an active cache's totals to the fields only.
 */
package com.ibm.team.server.monitoring.rollup;

import com.ibm.team.server.monitoring.jmx.beans.cache.CompositeCacheRollupMBean;
import com.ibm.team.server.monitoring.resources.IActiveCache;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public class CacheRollup extends Rollup<IActiveCache> implements CompositeCacheRollupMBean, Serializable {

	private static final long serialVersionUID = 1L;

	private long cacheInvalidated = 0;
	private long cacheMiss = 0;
	private long cacheHit = 0;
	private long cacheAdded = 0;
	private long cacheAutoUpdated = 0;

	private TabularType propertyTableType;

	/**
	 * itemTypes, itemNames and itemDescriptions are parallel arrays, so a column's position must
	 * match in all three; position 0 is the String key and positions 1 to 5 hold slots 0 to 4 of a
	 * per-method counter array.
	 */
	private OpenType<?>[] itemTypes = new OpenType[] { SimpleType.STRING,
			SimpleType.LONG, SimpleType.LONG, SimpleType.LONG,
			SimpleType.LONG, SimpleType.LONG };
	private String[] itemNames = new String[] { "Method", "cacheHit",
			"cacheMiss", "cacheAdded", "cacheAutoUpdated", "cacheInvalidated" };
	private String[] itemKeys = new String[] { "Method" };
	private String[] itemDescriptions = new String[] { "Cache Method Name",
			"Cache Hit", "Cache Miss", "Cache Added", "Cache Auto Updated",
			"Cache Invalidated" };

	private TabularDataSupport openData = null;
	private CompositeType entryType = null;
	private Map<String, OpenType<?>> attributes = new ConcurrentHashMap<String, OpenType<?>>();

	private Map<String, long[]> cacheStats = new ConcurrentHashMap<String, long[]>();

	public CacheRollup() {
		try {

			CompositeType propertyType = new CompositeType("Method",
					"Cache Method Stats", itemNames, itemDescriptions,
					itemTypes);
			propertyTableType = new TabularType("Method", "Cache Method",
					propertyType, itemKeys);
			Class<? extends CacheRollup> clazz = this.getClass();
			// If any step in this block throws, the exception is only printed, and openData and
			// entryType keep their null values.
			Method method = clazz.getMethod("getCacheMethodStats");
			attributes.put(method.getName(), propertyTableType);
			this.openData = new TabularDataSupport(propertyTableType);
			this.entryType = propertyTableType.getRowType();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public OpenType<?> getAttributeInfo(Method getter) {
		return attributes.get(getter.getName());
	}

	// ------ Public getters for TabularData ------
	/**
	 * Per-method cache statistics
	 */
	public TabularDataSupport getCacheMethodStats() {
		// The one table instance is reused, so it is cleared and rebuilt from the current map on
		// each call, and a clone is returned so a later call's clear does not empty a table
		// already handed to a caller.
		openData.clear();
		for (String methodName : cacheStats.keySet()) {
			long[] methodStats = cacheStats.get(methodName);
			try {
				openData
						.put(new CompositeDataSupport(entryType, itemNames,
								new Object[] { methodName, methodStats[0],
										methodStats[1], methodStats[2],
										methodStats[3], methodStats[4] }));
			} catch (OpenDataException e) {
				e.printStackTrace();
			}
		}
		return (TabularDataSupport) openData.clone();
	}

	/**
	 * The first event for a method creates a zeroed array of five slots; index must be 0 to 4. For
	 * example, two cacheMiss("m") calls on a fresh rollup leave the array for "m" as {0, 2, 0, 0,
	 * 0}.
	 */
	private void addToCache(String methodName, int index) {
		long[] lstats = null;
		if ((lstats = cacheStats.get(methodName)) == null) {
			lstats = new long[5]; // ICacheListener#CACHE_HIT , CACHE_MISS,
			// CACHE_ADDED , CACHE_AUTO_UPDATED,
			// CACHE_INVALIDATED
			cacheStats.put(methodName, lstats);
		}
		lstats[index] += 1;
	}

	public void cacheInvalidated(String methodName) {
		cacheInvalidated++;
		addToCache(methodName, 4);	
	}

	public long getCacheInvalidated() {
		return cacheInvalidated;
	}
	
	public void cacheMiss(String methodName) {
		cacheMiss++;
		addToCache(methodName, 1);		
	}

	public long getCacheMiss() {
		return cacheMiss;
	}

	public void cacheHit(String methodName) {
		cacheHit++;
		addToCache(methodName, 0);
	}

	public long getCacheHit() {
		return cacheHit;
	}

	public void cacheAdded(String methodName) {
		cacheAdded++;
		addToCache(methodName, 2);
	}

	public long getCacheAdded() {
		return cacheAdded;
	}

	public void cacheAutoUpdated(String methodName) {
		cacheAutoUpdated++;
		addToCache(methodName, 3);
	}

	public long getAutoUpdated() {
		return cacheAutoUpdated;
	}

	/**
	 * Reset internal fields.
	 */
	public void reset() {
		// Only the five totals and the parent's timing state are zeroed; per-method counts in
		// cacheStats stay as they are.
		super.reset();
		cacheAutoUpdated = 0;
		cacheAdded = 0;
		cacheHit = 0;
		cacheMiss = 0;
		cacheInvalidated = 0;
	}

	/**
	 * Adds the counts of an active cache to this rollup's totals.
	 */
	public void rollup(IActiveCache ac) {
		// The per-method map is not touched here, so getCacheMethodStats reflects only the direct
		// event calls.
		super.rollup(ac);
		this.cacheAdded += ac.getCacheAdded();
		this.cacheAutoUpdated += ac.getAutoUpdated();
		this.cacheHit += ac.getCacheHit();
		this.cacheMiss += ac.getCacheMiss();
		this.cacheInvalidated += ac.getCacheInvalidated();
	}

}
