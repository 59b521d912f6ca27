/*
 * Captures a snapshot of JVM heap and non-heap memory usage as a JSON object with eight numeric
 * fields, and reads it back through typed getters. One constructor reads a MemoryMXBean; the other
 * copies the same eight fields from an existing JSON object, such as a payload that was stored and
 * then parsed again. Since the class is itself a JSONObject, its text form can serve directly as a
 * metric payload.
 */
package com.ibm.team.jis.lqe.health.metrics;

import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class MemUsageHealthMetric extends JSONObject {

	private static final long serialVersionUID = 1L;
	
	private static final String HEAP_MAX       = "heapMax"; //$NON-NLS-1$
	private static final String HEAP_COMMITTED = "heapCommitted"; //$NON-NLS-1$
	private static final String HEAP_USED      = "heapUsed"; //$NON-NLS-1$
	private static final String HEAP_INITIAL   = "heapInitial"; //$NON-NLS-1$
	
	private static final String NONHEAP_MAX       = "nonheapMax"; //$NON-NLS-1$
	private static final String NONHEAP_COMMITTED = "nonheapCommitted"; //$NON-NLS-1$
	private static final String NONHEAP_USED      = "nonheapUsed"; //$NON-NLS-1$
	private static final String NONHEAP_INITIAL   = "nonheapInitial"; //$NON-NLS-1$

	public MemUsageHealthMetric(MemoryMXBean memoryBean) {
		super();
		// Each call returns a separate MemoryUsage snapshot, so the heap and non-heap values come
		// from two moments that are close together but not the same.
		MemoryUsage heap    = memoryBean.getHeapMemoryUsage();
		MemoryUsage nonheap = memoryBean.getNonHeapMemoryUsage();
		try {
			// MemoryUsage reports -1 for max, and possibly for init, when the JVM leaves that size
			// undefined, so stored values of -1 are expected and are not byte counts.
			put(HEAP_MAX, heap.getMax());
			put(HEAP_COMMITTED, heap.getCommitted());
			put(HEAP_USED, heap.getUsed());
			put(HEAP_INITIAL, heap.getInit());
			put(NONHEAP_MAX, nonheap.getMax());
			put(NONHEAP_COMMITTED, nonheap.getCommitted());
			put(NONHEAP_USED, nonheap.getUsed());
			put(NONHEAP_INITIAL, nonheap.getInit());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Copies only these eight keys from the given object and ignores any others. Unlike the other
	 * constructors, it makes no explicit super() call, which has the same effect.
	 */
	public MemUsageHealthMetric(JSONObject json) {
		try {
			put(HEAP_MAX, json.opt(HEAP_MAX));
			put(HEAP_COMMITTED, json.opt(HEAP_COMMITTED));
			put(HEAP_USED, json.opt(HEAP_USED));
			put(HEAP_INITIAL, json.opt(HEAP_INITIAL));
			put(NONHEAP_MAX, json.opt(NONHEAP_MAX));
			put(NONHEAP_COMMITTED, json.opt(NONHEAP_COMMITTED));
			put(NONHEAP_USED, json.opt(NONHEAP_USED));
			put(NONHEAP_INITIAL, json.opt(NONHEAP_INITIAL));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Each getter reads its field with optLong and wraps a JSONException in IllegalStateException,
	 * so callers see no checked exception.
	 */
	public long getHeapMax() {
		try {
			return optLong(HEAP_MAX);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapCommitted() {
        try {
			return optLong(HEAP_COMMITTED);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapUsed() {
        try {
			return optLong(HEAP_USED);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getHeapInit() {
		try {
			return optLong(HEAP_INITIAL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapMax() {
		try {
			return optLong(NONHEAP_MAX);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapCommitted() {
		try {
			return optLong(NONHEAP_COMMITTED);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapUsed() {
		try {
			return optLong(NONHEAP_USED);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getNonHeapInit() {
		try {
			return optLong(NONHEAP_INITIAL);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}
