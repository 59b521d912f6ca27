package com.ibm.java.diagnostics.healthcenter.api.cpu;

/**
 * One sample of CPU use: the time it was taken (milliseconds) and the use in percent.
 */
public interface CpuInfo {

	long getTime();

	double getCpuUse();
}
