package com.ibm.java.diagnostics.healthcenter.api.gc;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * The garbage collection data of the monitored JVM.
 */
public interface GCData extends HealthCenterData {

	/**
	 * The largest size the heap may grow to, in bytes; -1 when it has no limit.
	 */
	long getMaxHeapSize();

	/**
	 * The used heap, oldest sample first.
	 */
	HeapData[] getUsedHeapData();
}
