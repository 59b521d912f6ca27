/*
 * Keeps the latest heap, native memory and CPU readings that Health Center pushes to it through
 * the GC, native memory and CPU listener interfaces it implements. The constructor seeds each
 * value with a negative sentinel and registers this object with the given Health Center. Each
 * event callback then replaces a value only when the event carries positive numbers. Getters and
 * toString can read the values at any time and return either a sentinel or the last reading. Each
 * value sits in an AtomicReference, so a reading thread sees the latest value set from an event
 * callback.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.text.MessageFormat;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEvent;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEventListener;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCEventListener;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEvent;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEventListener;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Listener for Health Center Data.
 *
 */
class HealthCenterData implements CpuEventListener, NativeMemoryEventListener, GCEventListener {

    /**
     * Percentage of the heap still in use after the last garbage collection, or a sentinel.
     */
    private AtomicReference<Float> procCollectedHeap = new AtomicReference<Float>(UNKNOWN);
    /**
     * Process physical memory as a percentage of total physical memory, or a sentinel.
     */
    private AtomicReference<Float> procNative = new AtomicReference<Float>(UNKNOWN);
    /**
     * Process and system CPU use as reported by CpuEvent, or a sentinel.
     */
    private AtomicReference<Float> procCpu = new AtomicReference<Float>(UNKNOWN);
    private AtomicReference<Float> sysCpu = new AtomicReference<Float>(UNKNOWN);

    // used to indicate that no data has been received yet.
    private static final Float UNKNOWN = new Float(-1);

    // initial CPU value when running on Java 6.
    private static final Float UNKNOWN_JAVA6 = new Float(-4);

    // used to indicate that we cannot add a listener because health center is not setup.
    private static final Float NO_HC = new Float(-2);

    /**
     * Sentinels are -2 when hc is null, because no listener can be registered, and -1 otherwise
     * until data arrives. On Java 6 process CPU starts at -4 in either case, overriding the -1 or
     * -2.
     */
    HealthCenterData(HealthCenter hc, boolean isJava6) {
        if (hc != null) {
            procCollectedHeap.set(UNKNOWN);
            procCpu.set(UNKNOWN);
            sysCpu.set(UNKNOWN);
            procNative.set(UNKNOWN);
        } else {
            procCollectedHeap.set(NO_HC);
            procCpu.set(NO_HC);
            sysCpu.set(NO_HC);
            procNative.set(NO_HC);
        }
        if (isJava6) {
            procCpu.set(UNKNOWN_JAVA6);
        }

        // Registration comes after the sentinels are set, so an event that arrives at once
        // overwrites them rather than being overwritten by them.
        if (hc != null) {
            hc.getGCData().addGCListener(this);

            hc.getNativeMemoryData().addNativeMemoryListener(this);

            hc.getCpuData().addCpuListener(this);
        }
    }

    /**
     * Detaches the GC and native memory listeners; each removal swallows any Throwable so one
     * failing call does not stop the other. A null hc does nothing.
     */
    void removeListeners(HealthCenter hc) {
        if (hc != null) {
            try {
                hc.getGCData().removeGCListener(this);
            } catch (Throwable e) {}
            try {
                hc.getNativeMemoryData().removeNativeMemoryListener(this);
            } catch (Throwable e) {}
        }
    }

    float getCollectedProcHeapMem() {
        return procCollectedHeap.get();
    }

    float getProcNativeMem() {
        return procNative.get();
    }

    float getProcCpu() {
        return procCpu.get();
    }

    float getSysCpu() {
        return sysCpu.get();

    }

    @Override
    public String toString() {
        return MessageFormat.format("GC({0}) Native({1}) CPU({2}) System CPU({3})",
                new Object[] {procCollectedHeap.get(), procNative.get(), procCpu.get(), sysCpu.get()});
    }
    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEventListener#cpuEvent(com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEvent)
     */
    @Override
    public void cpuEvent(CpuEvent e) {
        double d = e.getProcessUse();
        // Zero or negative use leaves the previous value, so a sentinel stays until a positive
        // reading arrives.
        if (d > 0) {
            procCpu.set(new Float(d));
        }
        d = e.getSystemUse();
        if (d > 0) {
            sysCpu.set(new Float(d));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEventListener#nativeMemoryEvent(com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEvent)
     */
    @Override
    public void nativeMemoryEvent(NativeMemoryEvent e) {
        long total = e.getTotalPhysicalMemory();
        long proc = e.getProcessPhysical();
        if (total > 0 && proc > 0) {
            // Example: 2,000,000 process bytes of 8,000,000 total gives 25.0. The double division
            // keeps the fraction before it is scaled to a percentage.
            procNative.set((float) ((double) proc / total) * 100);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.java.diagnostics.healthcenter.api.gc.GCEventListener#gcEvent(com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent)
     */
    @Override
    public void gcEvent(GCEvent e) {
        long total = e.getHeapSize();
        long proc = e.getUsedHeapAfterGC();
        // Same rule as for native memory: 300 used after GC of a 1200 heap stores 25.0, while a
        // zero heap size or zero used heap keeps the previous value.
        if (total > 0 && proc > 0) {
            procCollectedHeap.set((float) ((double) proc / total) * 100);
        }
    }
}
