package com.ibm.java.diagnostics.healthcenter.api.gc;

/**
 * One sample of a heap size: the time it was taken (milliseconds) and the size in bytes.
 */
public interface HeapData {

	long getTime();

	long getHeapSize();
}
