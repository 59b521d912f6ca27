/*
 * Takes one snapshot of JVM heap usage from the platform MemoryMXBean at construction and keeps
 * the used and maximum byte counts and the used percentage. The constructor runs the computation
 * and logs any failure. It then turns an unset or NaN percentage into -3, so callers get either a
 * percentage or a negative marker.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.MessageFormat;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;

/**
 * Simple JMX data.
 *
 */
class JmxData {
    /**
     * Stays -1 until read, and also when the heap has no defined maximum.
     */
    private long totalHeapSize = -1;
    private long usedHeapSize = -1;
    private float usedHeap = -1;

    JmxData() {
        try {
            computeHeapData();
        } catch (Throwable e) {
            LoadMonitor.logger.error("", e);
        } finally {
            // Runs even after an exception: an unreached computation (-1) and a zero maximum (0/0
            // is NaN) both end as -3.
            if (usedHeap == -1 || Float.isNaN(usedHeap)) {
                usedHeap = -3;
            }
        }
    }

    private void computeHeapData() throws JSONException {
        // Compute memory information
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heap = memoryBean.getHeapMemoryUsage();
        totalHeapSize = heap.getMax();
        if (totalHeapSize == -1) {
            return;
        }
        usedHeapSize = heap.getUsed();
        // Example: 512 MB used of a 2048 MB maximum gives 25.0.
        usedHeap = (float) (((double) usedHeapSize / (double) totalHeapSize) * 100.00);
    }

    float getUsedHeap() {
        return usedHeap;
    }

    long getTotalHeapSize() {
        return totalHeapSize;
    }

    long getUsedHeapSize() {
        return usedHeapSize;
    }

    @Override
    public String toString() {
        return MessageFormat.format("Heap Used: {0},  Max: {1}, Percent: {2}.",
                new Object[] {FileUtils.byteCountToDisplaySize(usedHeapSize), FileUtils.byteCountToDisplaySize(totalHeapSize), usedHeap});
    }

}
