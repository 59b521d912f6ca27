package com.ibm.java.diagnostics.healthcenter.api.nativememory;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * The native memory of the monitored process and of its system, oldest sample first.
 */
public interface NativeMemoryData extends HealthCenterData {

	MemoryData[] getProcessPhysical();

	MemoryData[] getTotalPhysicalMemory();
}
