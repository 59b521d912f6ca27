/*
 * A JSON object holding eight memory figures: max, committed, used and initial sizes for both heap
 * and non-heap memory. It can be built from a live MemoryMXBean or rebuilt from another JSON
 * object, for example a stored metric payload. Both constructors and all getters use the same key
 * constants, so a snapshot serialized with toString can be read back with the typed long getters.
 */
package com.ibm.team.jis.lqe.metrics;

import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class MemUsageMetric extends JSONObject {

	private static final long serialVersionUID = 1L;

	private static final String HEAP_MAX = "heapMax"; //$NON-NLS-1$
	private static final String HEAP_COMMITTED = "heapCommitted"; //$NON-NLS-1$
	private static final String HEAP_USED = "heapUsed"; //$NON-NLS-1$
	private static final String HEAP_INITIAL = "heapInitial"; //$NON-NLS-1$

	private static final String NONHEAP_MAX = "nonheapMax"; //$NON-NLS-1$
	private static final String NONHEAP_COMMITTED = "nonheapCommitted"; //$NON-NLS-1$
	private static final String NONHEAP_USED = "nonheapUsed"; //$NON-NLS-1$
	private static final String NONHEAP_INITIAL = "nonheapInitial"; //$NON-NLS-1$

	/**
	 * Each usage object is fetched once, so the four heap values come from a single snapshot, as
	 * do the four non-heap values. Per MemoryUsage, max is -1 when undefined.
	 */
	public MemUsageMetric(final MemoryMXBean memoryBean) {
		final MemoryUsage heap = memoryBean.getHeapMemoryUsage();
		final MemoryUsage nonheap = memoryBean.getNonHeapMemoryUsage();
		try {
			put(HEAP_MAX, heap.getMax());
			put(HEAP_COMMITTED, heap.getCommitted());
			put(HEAP_USED, heap.getUsed());
			put(HEAP_INITIAL, heap.getInit());
			put(NONHEAP_MAX, nonheap.getMax());
			put(NONHEAP_COMMITTED, nonheap.getCommitted());
			put(NONHEAP_USED, nonheap.getUsed());
			put(NONHEAP_INITIAL, nonheap.getInit());
		} catch (final JSONException e) {
			// The checked JSONException from put is rethrown unchecked, so callers need no JSON
			// error handling.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Only the eight known keys are copied; any other entries in the input are not carried over.
	 */
	public MemUsageMetric(final JSONObject json) {
		try {
			// the keys are taken from the MemoryUsage bean 
			put(HEAP_MAX, json.opt(HEAP_MAX));
			put(HEAP_COMMITTED, json.opt(HEAP_COMMITTED));
			put(HEAP_USED, json.opt(HEAP_USED));
			put(HEAP_INITIAL, json.opt(HEAP_INITIAL));
			put(NONHEAP_MAX, json.opt(NONHEAP_MAX));
			put(NONHEAP_COMMITTED, json.opt(NONHEAP_COMMITTED));
			put(NONHEAP_USED, json.opt(NONHEAP_USED));
			put(NONHEAP_INITIAL, json.opt(NONHEAP_INITIAL));
		} catch (final JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Each getter reads its value with optLong, so a missing key yields the library default rather
	 * than an exception. A JSONException is rethrown as IllegalStateException.
	 */
	public long getHeapMax() {
		try {
			return this.optLong(HEAP_MAX);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapCommitted() {
		try {
			return this.optLong(HEAP_COMMITTED);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapUsed() {
		try {
			return this.optLong(HEAP_USED);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapInit() {
		try {
			return this.optLong(HEAP_INITIAL);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapMax() {
		try {
			return this.optLong(NONHEAP_MAX);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapCommitted() {
		try {
			return this.optLong(NONHEAP_COMMITTED);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapUsed() {
		try {
			return this.optLong(NONHEAP_USED);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapInit() {
		try {
			return this.optLong(NONHEAP_INITIAL);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}
