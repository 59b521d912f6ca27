/*
 * Exposes current JVM memory figures as bean properties under the MemoryMXBean prefix. Each getter
 * queries the platform MemoryMXBean again, so every capture reads live values.
 */
package com.ibm.team.repository.debug.snapshot.impl;

import com.ibm.team.repository.debug.snapshot.AbstractSnapshotProviderBean;
import com.ibm.team.repository.debug.snapshot.SnapshotProvider;

import java.lang.management.ManagementFactory;

@SnapshotProvider(prefix="MemoryMXBean")
public class MemoryMXBeanSnapshotProvider extends AbstractSnapshotProviderBean {
    public long getHeapMemoryUsed()         { return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed(); }
    /**
     * getMax returns -1 when the maximum heap size is undefined.
     */
    public long getHeapMemoryMax()          { return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(); }
    public long getNonHeapMemoryUsed()      { return ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed(); }
}
