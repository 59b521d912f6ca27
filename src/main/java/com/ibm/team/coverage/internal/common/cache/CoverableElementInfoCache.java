package com.ibm.team.coverage.internal.common.cache;

import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.common.report.ICoverableElement;
import com.ibm.team.coverage.internal.common.report.IElementInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * A Cache of ElementInfo objects held by a {@linkplain CoverageReport coverage report}.
 */
public final class CoverableElementInfoCache {
	
	/** The number of elements this cache is expected to hold. */
	private static final int CACHE_SIZE= 2048;
	
	/** The element info cache instance. */
	private static CoverableElementInfoCache fgCache= null;
	
	/**
	 * @return Answers the default instance of {@link CoverableElementInfoCache}
	 */
	public static synchronized CoverableElementInfoCache getInstance() {
		// Lazily created under the class lock, so concurrent first calls all receive the same
		// instance.
		if ( fgCache == null )
			fgCache= new CoverableElementInfoCache();
		
		return fgCache;
	}
	
	/** The default cache implementation. */
	private final Map<ICoverableElement, IElementInfo> fInfoCache= new LRUElementCache<ICoverableElement, IElementInfo>((int) (CACHE_SIZE * LRUElementCache.getHeapRatio()));

	/**
	 * Creates a new {@link CoverableElementInfoCache}
	 */
	private CoverableElementInfoCache() {
	}

	/**
	 * Flushes all elements from the cache
	 */
	public synchronized void flush() {
		fInfoCache.clear();
	}
	
	/**
	 * Answers the element info associated with the specified element.
	 * 
	 * @param element
	 *            the coverable element to return the element info for
	 * @return the element info associated with the specified element, or
	 *         <code>null</code> if there is no associated element info
	 */
	public synchronized IElementInfo getElementInfo(ICoverableElement element) {
		return fInfoCache.get(element);
	}

	/**
	 * Removes the specified element from the cache.
	 * 
	 * @param element
	 *            the coverable element to remove from the cache
	 */
	public synchronized void removeElement(ICoverableElement element) {
		fInfoCache.remove(element);
	}

	/**
	 * Removes all cached elements associated with a particular coverage report
	 * 
	 * @param report
	 *            the report to remove from the cache
	 */
	public synchronized void removeReport(CoverageReport report) {
		Assert.isNotNull(report);
		
		// Matching keys are collected first and removed in a second pass, because removing from
		// the map while iterating its entry set would throw ConcurrentModificationException.
		Collection<ICoverableElement> elements= new ArrayList<ICoverableElement>(128);
		for (Map.Entry<ICoverableElement, IElementInfo> entry : fInfoCache.entrySet()) {
			ICoverableElement element= entry.getKey();
			// Elements belong to a report when their own getReport() equals it, so entries from
			// any other report stay cached.
			if ( report.equals(element.getReport() ) )
				elements.add(element);
		}
		
		for (ICoverableElement element : elements) {
			fInfoCache.remove(element);
		}
	}
	
	/**
	 * Associates the specified element info with the specified element.
	 * <p>
	 * Note: The limited space cache simply removes an LRU element if necessary.
	 * </p>
	 * 
	 * @param element
	 *            the coverable element to associate with the specified element
	 *            info
	 * @param elementInfo
	 *            the element info
	 */
	public synchronized void setElementInfo(ICoverableElement element, IElementInfo elementInfo) {
		// Once the limit is passed, this put can evict the entry inserted longest ago, so a later
		// getElementInfo may answer null for an element that was set.
		fInfoCache.put(element, elementInfo);		
	}

}
