/*
 * Collects JVM readings from HealthCenter listeners: process CPU, system CPU, used heap after
 * garbage collection as a percent of heap size, and process physical memory as a percent of total
 * physical memory. Each value starts at a negative marker, and only positive readings replace it.
 * A negative value from a getter therefore means no data yet, no HealthCenter, or the Java 6 flag.
 * The constructor registers the listeners, and removeListeners unregisters the GC and native
 * memory ones.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEvent;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuEventListener;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCEventListener;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEvent;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEventListener;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicReference;

class HealthCenterData implements CpuEventListener, NativeMemoryEventListener, GCEventListener
{
	/**
	 * Each reading sits in an AtomicReference, so values written by listener callbacks are visible
	 * to getters called on other threads.
	 */
	private final AtomicReference<Float> procCollectedHeap = new AtomicReference<Float>(-1F);
	private final AtomicReference<Float> procNative = new AtomicReference<Float>(-1F);
	private final AtomicReference<Float> procCpu = new AtomicReference<Float>(-1F);
	private final AtomicReference<Float> sysCpu = new AtomicReference<Float>(-1F);

	private static final Float U = new Float(-1);
	private static final Float U6 = new Float(-4);
	private static final Float NO_HC = new Float(-2);

	/**
	 * Markers are set before the listeners are added, so no early event gets overwritten by a
	 * marker. The Java 6 flag then replaces the CPU marker whether or not hc is null.
	 */
	HealthCenterData(HealthCenter hc, boolean isJava6)
	{
		if (hc != null)
		{
			procCollectedHeap.set(U);
			procCpu.set(U);
			sysCpu.set(U);
			procNative.set(U);
		}
		else
		{
			procCollectedHeap.set(NO_HC);
			procCpu.set(NO_HC);
			sysCpu.set(NO_HC);
			procNative.set(NO_HC);
		}
		if (isJava6)
		{
			procCpu.set(U6);
		}

		if (hc != null)
		{
			hc.getGCData().addGCListener(this);
			hc.getNativeMemoryData().addNativeMemoryListener(this);
			hc.getCpuData().addCpuListener(this);
		}

	}

	void removeListeners(HealthCenter hc)
	{
		if (hc != null)
		{
			// Each removal has its own catch that discards any Throwable, so a failure removing
			// the first listener still lets the second be removed.
			try
			{
				hc.getGCData().removeGCListener(this);
			}
			catch (Throwable t)
			{
			}
			try
			{
				hc.getNativeMemoryData().removeNativeMemoryListener(this);
			}
			catch (Throwable t)
			{
			}
			// the CPU listener is left registered
		}
	}

	float getCollectedProcHeapMem()
	{
		return procCollectedHeap.get().floatValue();
	}

	float getProcNativeMem()
	{
		return procNative.get().floatValue();
	}

	float getProcCpu()
	{
		return procCpu.get().floatValue();
	}

	float getSysCpu()
	{
		return sysCpu.get().floatValue();
	}

	@Override
	public String toString()
	{
		return MessageFormat.format("GC({0}) Native({1}) CPU({2}) System CPU({3})", procCollectedHeap.get(), procNative.get(), procCpu.get(), sysCpu.get());
	}

	@Override
	public void cpuEvent(CpuEvent e)
	{
		double d = e.getProcessUse();
		// Only readings above zero are stored; a zero or negative reading keeps the previous value
		// or marker.
		if (d > 0)
		{
			procCpu.set(new Float(d));
		}
		d = e.getSystemUse();
		if (d > 0)
		{
			sysCpu.set(new Float(d));
		}
	}

	@Override
	public void nativeMemoryEvent(NativeMemoryEvent e)
	{
		long t = e.getTotalPhysicalMemory();
		long p = e.getProcessPhysical();
		if (t > 0 && p > 0)
		{
			// The ratio is computed in double and scaled to a percent, so 2 GB used of 8 GB total
			// stores 25.0; the GC handler below works the same way with heap sizes.
			procNative.set((float) ((double) p / t) * 100F);
		}
	}

	@Override
	public void gcEvent(GCEvent e)
	{
		long t = e.getHeapSize();
		long p = e.getUsedHeapAfterGC();
		if (t > 0 && p > 0)
		{
			procCollectedHeap.set((float) ((double) p / t) * 100F);
		}
	}
}
