/*
 * Captures one snapshot of process and system CPU use and process native memory from a
 * HealthCenter connection when constructed. CPU figures are averages of the samples newer than a
 * per-series cutoff time, and native use is the averaged process size as a percent of the newest
 * total physical size. Negative values act as status codes: -2 means no HealthCenter, -3 means the
 * value could not be computed, and -4 marks system CPU when process CPU is missing and the runtime
 * is not Java 7.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.text.MessageFormat;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuInfo;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;

import java.math.BigInteger;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONException;

/**
 * Data collected from the HealthCenter.
 */
class HealthCenterData {

    private BigInteger totalNativeSize = BigInteger.ZERO;

    /**
     * Cutoff times start at 0, so on the first computation every sample with a positive time is
     * included.
     */
    private long lastProcNative = 0;

    private BigInteger procNativeSize = BigInteger.ZERO;

    private long lastProcCpu = 0;

    private long lastSysCpu = 0;

    /**
     * -1 means "not yet computed"; the constructor's finally block turns any remaining -1 into -3.
     */
    private float procNative = -1;

    private float procCpu = -1;

    private float sysCpu = -1;

    HealthCenterData(HealthCenter hc, boolean isJava7) {
        try {
            if (hc != null) {
                computeCpuData(hc.getCpuData());
                computeNativeData(hc.getNativeMemoryData());
                // no process CPU data outside Java 7: mark system CPU as -4
                if(procCpu == -1){
                    if(!isJava7){
                        sysCpu = -4;
                    }
                }
            } else {
                procCpu = -2;
                sysCpu = -2;
                procNative = -2;
            }
        } catch (Throwable e) {
            LoadMonitor.logger.error("", e);
        } finally {
            /**
             * No health center -2
             * Unable to compute data -3
             */
            if (procCpu == -1 || Float.isNaN(procCpu)) {
                procCpu = -3;
            }
            if (sysCpu == -1 || Float.isNaN(sysCpu)) {
                sysCpu = -3;
            }
            if (procNative == -1 || Float.isNaN(procNative)) {
                procNative = -3;
            }
        }
    }

    @SuppressWarnings("deprecation")
	private void computeNativeData(NativeMemoryData data) throws JSONException {
        if (data == null) {
            return;
        }
        MemoryData[] mem = data.getProcessPhysical();
        if (mem != null) {
            if (mem.length != 0) {
                // Process size is averaged over the recent samples, while total size below uses
                // only the newest sample.
                procNativeSize = averageMostRecentMemorySamples(mem, lastProcNative);
                lastProcNative = mem[mem.length - 1].getTime();
            }
        }
        mem = data.getTotalPhysicalMemory();
        if (mem != null) {
            if (mem.length != 0) {
                totalNativeSize = BigInteger.valueOf(mem[mem.length - 1].getSize());
            }
        }

        // A NaN result, such as from 0/0, is turned into -3 by the constructor; procNativeSize 2
        // GB against totalNativeSize 8 GB gives 25.0.
        if (!procNativeSize.equals(DataConstants.UNAVAILABLE_BI) && !totalNativeSize.equals(DataConstants.UNAVAILABLE_BI)) {
            procNative = (float) (procNativeSize.doubleValue() / totalNativeSize.doubleValue()) * 100;
        }
    }

    private static BigInteger averageMostRecentMemorySamples(MemoryData[] info, long lastTime) {
        int i = info.length;
        BigDecimal sum = BigDecimal.ZERO;
        // Walks backward from the newest sample and stops at the first one whose time is at or
        // before lastTime, summing only the sizes of newer samples.
        while (i - 1 >= 0) {
            i--;
            MemoryData c = info[i];
            if (c.getTime() <= lastTime) {
                break;
            }
            sum = sum.add(new BigDecimal(c.getSize()));
        }
        BigDecimal samples = new BigDecimal(info.length - i + 1);
        return sum.divide(samples, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).toBigInteger();
    }

    private void computeCpuData(CpuData cpuData) throws JSONException {
        if (cpuData == null) {
            return;
        }
        CpuInfo[] info = cpuData.getProcessUse();
        if (info != null) {
            if (info.length != 0) {
                // The cutoff is updated only after averaging, so the average uses the cutoff from
                // before this call.
                procCpu = averageMostRecentCpuSamples(info, lastProcCpu);
                lastProcCpu = info[info.length - 1].getTime();
            }
        }
        info = cpuData.getSystemUse();
        if (info != null) {
            if (info.length != 0) {
                sysCpu = averageMostRecentCpuSamples(info, lastSysCpu);
                lastSysCpu = info[info.length - 1].getTime();
            }
        }
    }
    
    /**
     * Same backward walk as the memory version, summing CPU use until a sample at or before
     * lastTime is reached.
     */
    private static float averageMostRecentCpuSamples(CpuInfo[] info, long lastTime) {
        int i = info.length;
        BigDecimal sum = BigDecimal.ZERO;
        while (i - 1 >= 0) {
            i--;
            CpuInfo c = info[i];
            if (c.getTime() <= lastTime) {
                break;
            }
            sum = sum.add(new BigDecimal(c.getCpuUse()));
        }
        BigDecimal samples = new BigDecimal(info.length - i + 1);
        // Division rounds half up and the result is converted to float for storage in procCpu or
        // sysCpu.
        return sum.divide(samples, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * @return the totalNativeSize
     */
    BigInteger getTotalNativeSize() {
        return totalNativeSize;
    }

    /**
     * @return the procNativeSize
     */
    BigInteger getProcNativeSize() {
        return procNativeSize;
    }

    /**
     * @return the procNativeMem
     */
    float getProcNativeMem() {
        return procNative;
    }

    /**
     * @return the procCpu
     */
    float getProcCpu() {
        return procCpu;
    }

    /**
     * @return the sysCpu
     */
    float getSysCpu() {
        return sysCpu;
    }

    @Override
    public String toString() {
        return MessageFormat
                .format("Native Mem Used: {0},  Max: {1}, Percent: {2}. App CPU: {3}, System CPU: {4}, Percent: {5}.", //$NON-NLS-1$
                        FileUtils.byteCountToDisplaySize(procNativeSize), FileUtils.byteCountToDisplaySize(totalNativeSize),
                        procNative, procCpu, sysCpu);
    }

}
