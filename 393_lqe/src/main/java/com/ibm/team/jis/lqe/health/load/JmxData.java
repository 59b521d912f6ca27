/*
 * Takes a one-time snapshot of JVM heap usage through the platform memory MXBeans when it is
 * constructed, and keeps raw byte counts and percentages for the getters and toString. The
 * constructor first measures current heap use against the heap maximum, then sums post-collection
 * usage over the valid heap memory pools. Any failure is logged rather than propagated. A
 * percentage that could not be derived ends up as -3, and a byte count that was never read stays
 * at -1.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.MessageFormat;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;

class JmxData {
    /**
     * Stays -1 until read. getMax returns -1 when the heap has no defined maximum, and in that
     * case no percentage is computed.
     */
    private long totalHeapSize = -1;
    private long usedHeapSize = -1;
    private float usedHeap = -1;
    private long collectedTotalHeapSize = -1;
    private long collectedHeapSize = -1;
    private float collectedHeap = -1;


    JmxData() {
      try {
          computeHeapData();
          computeCollectedHeapData();
      } catch (Throwable e) {
          LoadMonitor.logger.error("", e); //$NON-NLS-1$
      } finally {
          // Either no maximum was available, so the value is still -1, or the ratio was 0/0. Both
          // cases become -3, so callers see one marker for an unusable percentage, and this runs
          // even after a caught exception.
          if (usedHeap == -1 || Float.isNaN(usedHeap)) {
              usedHeap = -3;
          }
          if (collectedHeap == -1 || Float.isNaN(collectedHeap)) {
              collectedHeap = -3;
          }
      }
  }

  private void computeHeapData() throws JSONException {
      MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
      MemoryUsage heap = memoryBean.getHeapMemoryUsage();
      totalHeapSize = heap.getMax();
      if (totalHeapSize == -1) {
          return;
      }
      usedHeapSize = heap.getUsed();
      // This is the percentage of the maximum: for example, 512 MB used of 2048 MB gives 25.0. The
      // double arithmetic avoids integer division.
      usedHeap = (float)(((double)usedHeapSize/(double)totalHeapSize)*100);
  }

  private void computeCollectedHeapData() throws JSONException {
      collectedTotalHeapSize = 0;
      collectedHeapSize = 0;
      for (MemoryUsage heap : getCollectionHeapUsage()) {
          // Pools without a defined maximum are left out of both sums, so the used and max totals
          // stay comparable.
          if (heap.getMax() == -1) {
              continue;
          }
          collectedTotalHeapSize += heap.getMax();
          collectedHeapSize += heap.getUsed();
      }
      // With no contributing pools, both sums are 0 and the result is NaN, which the constructor
      // then turns into -3.
      collectedHeap = (float)(((double)collectedHeapSize/(double)collectedTotalHeapSize)*100);
  }

  private static List<MemoryUsage> getCollectionHeapUsage() {
      List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
      List<MemoryUsage> memory = new ArrayList<MemoryUsage>(pools.size());
      for (MemoryPoolMXBean pool : pools) {
          if (pool.isValid() && pool.getType().equals(MemoryType.HEAP)) {
              // getCollectionUsage reports usage after the most recent collection and returns null
              // for pools that do not support it, so those pools are skipped.
              MemoryUsage usage = pool.getCollectionUsage();
              if (usage != null) {
                  memory.add(usage);
              }
          }
      }
      return memory;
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

    long getCollectedTotalHeapSize() {
        return collectedTotalHeapSize;
    }

    long getCollectedHeapSize() {
        return collectedHeapSize;
    }

    float getCollectedHeap() {
        return collectedHeap;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(MessageFormat.format("Heap Used: {0},  Max: {1}, Percent: {2}. GC: {3}, Max: {4}, Percent: {5}.", new Object[] {FileUtils.byteCountToDisplaySize(usedHeapSize), FileUtils.byteCountToDisplaySize(totalHeapSize), usedHeap, FileUtils.byteCountToDisplaySize(collectedHeapSize), FileUtils.byteCountToDisplaySize(collectedTotalHeapSize), collectedHeap})); //$NON-NLS-1$
        return sb.toString();
    }
}
