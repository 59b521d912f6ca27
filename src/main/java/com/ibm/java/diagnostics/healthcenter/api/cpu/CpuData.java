package com.ibm.java.diagnostics.healthcenter.api.cpu;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * The CPU use of the monitored process and of its system, oldest sample first.
 */
public interface CpuData extends HealthCenterData {

	CpuInfo[] getProcessUse();

	CpuInfo[] getSystemUse();
}
