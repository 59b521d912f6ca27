package com.ibm.java.diagnostics.healthcenter.api.nativememory;

/**
 * One sample of a memory size: the time it was taken (milliseconds) and the size in bytes.
 */
public interface MemoryData {

	long getTime();

	long getSize();
}
