package com.ibm.java.diagnostics.healthcenter.api;

import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;

/**
 * A connection to the monitoring agent of a JVM, and the data collected through it.
 */
public interface HealthCenter {

	GCData getGCData();

	CpuData getCpuData();

	NativeMemoryData getNativeMemoryData();

	/**
	 * Drops the data collected so far; what is collected from now on is kept.
	 */
	void resetData();
}
