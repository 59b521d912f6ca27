package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.ItemStoreProfiler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Collects per-name call counts and total System.nanoTime spans for one request, then writes them
 * as a single debug entry from appendResults.
 */
public class PerfMeter {

    /**
     * A {@code PerfMeter} instance that doesn't take any measurements.
     */
    public static final NullPerfMeter NULL_PERF_METER = new NullPerfMeter();
    
    /**
     * These fields stay null in instances built by the protected no-arg constructor, so a subclass
     * using it must override every method that reads them, as NullPerfMeter does.
     */
    private String fName;
    private long fStartTime;
    private Log fLog;
    private Map<String,ProfileInfo> fMeasurements;
    private ItemStoreProfiler fItemStoreProfiler;
    
    /**
     * Create a new performance meter capturing individual measurements for later output to a {@link Log}'s debug output.
     * Only creates a new {@link PerfMeter} if logging is enabled (using {@link Log#isDebugEnabled()}) otherwise a
     * {@code PerfMeter} is returned that does not perform measurements. 
     * 
     * @param log The {@link Log} to use for output.
     * 
     * @param name The name of the performance meter.
     */
    public static PerfMeter create(Log log, String name) {
        if (log.isDebugEnabled()) {
            return new PerfMeter(log, name);
        } else {
            return NULL_PERF_METER;
        }
    }
    
    /**
     * Create a new performing meter capturing individual measurements for later output to a {@link Log}'s debug output or 
     * returning a {@link NullPerfMeter} which ignores any measurements. The way this decision is made depends on whether the 
     * performance trace flag (bit 4) is set.
     * 
     * @param flags The flags from which to evaluate the performance trace flag.
     * 
     * @param log The {@link Log} to use for output.
     * 
     * @param name The name of the performance meter.
     * 
     * @see #create(Log, String)
     */
    public static PerfMeter create(int flags, Log log, String name){
        // This variant decides on the flag alone and does not check the log's debug level; the
        // final fLog.debug call is still made.
        boolean traceCalls= Flags.isSet(flags, 4);
        if (traceCalls) {
            return new PerfMeter(log, name);
        } else {
            return NULL_PERF_METER;
        }
    }
    
    /**
     * started must be a System.nanoTime() value; a null perf is ignored.
     */
    public static void takeMeasurement(PerfMeter perf, String name, long started) {
        if (perf != null) {
            perf.signalInvoke(name, System.nanoTime() - started);
        }
    }    

    /**
     * Only ResultDTO results receive the summary; other results and a null perf are ignored.
     */
    protected static void appendResults(PerfMeter perf, Object result) {
        if (perf != null) {
            if (result instanceof ResultDTO) {
                perf.appendResults((ResultDTO) result);
            }
        }
    }

    private static class ProfileInfo {

        public int numberInvocations = 0;
        public long totalTime = 0L;
        private final String name;

        public ProfileInfo(String name) {
            this.name = name;
        }

        /**
         * The compound assignment narrows the double sum back to long.
         */
        public void addInvoke(final double timeSpent) {
            this.numberInvocations += 1;
            this.totalTime += timeSpent;
        }

    }

    protected PerfMeter() {
    }
    
    private PerfMeter(Log log, String name) {
        this.fName = name;
        this.fLog = log;
        this.fStartTime = System.nanoTime();
        this.fItemStoreProfiler = new ItemStoreProfiler();
        if (log.isDebugEnabled()) {
            log.debug(name);
        }
        this.fMeasurements = new HashMap<String, ProfileInfo>();
    }
    
    public ItemStoreProfiler getItemStoreProfiler() {
        return fItemStoreProfiler;
    }

    public void signalInvoke(String name, long timeSpent) {
        // There is one ProfileInfo per distinct name, so repeated names add to the same count and
        // time.
        ProfileInfo profileInfo = fMeasurements.get(name);
        if (profileInfo == null) {
            profileInfo = new ProfileInfo(name);
            this.fMeasurements.put(name, profileInfo);
        }
        profileInfo.addInvoke(timeSpent);
    }

    protected void appendResults(ResultDTO finish) {
        // Elapsed time is measured from construction, not from the first measurement.
        long diff = System.nanoTime() - fStartTime;
        StringBuilder buf = new StringBuilder(fName);
        buf.append(' ');
        buf.append(formatNanos(diff));

        // An existing trace goes directly after the time, with no separator.
        if (finish!=null && finish.get_trace()!=null)
            buf.append(finish.get_trace());
        
        buf.append(' ');
        buf.append(fItemStoreProfiler.toString());
        
        ArrayList<ProfileInfo> list = new ArrayList<ProfileInfo>(fMeasurements.values());
        
        Collections.sort(list,new Comparator<ProfileInfo>() {

            public int compare(ProfileInfo o1, ProfileInfo o2) {
                // Sorts by total time, highest first, so the costliest entries print first.
                long delta = o2.totalTime - o1.totalTime;
                return  delta > 0 ? 1 : (delta == 0 ? 0 : -1);
            }
        });
        
        for(ProfileInfo info : list) {
            buf.append("\n" + info.name)
                .append(" invocationCount: " + info.numberInvocations + ", timeSpent: " + formatNanos(info.totalTime));
        }

        fLog.debug(buf.toString());
        // The summary replaces the trace, and it already contains the previous trace.
        if (finish!=null)
            finish.set_trace(buf.toString());
    }

    public static String formatNanos(long nanos) {
        // Truncates to whole milliseconds and adds a trailing space, so 1,999,999 ns gives "1ms ".
        return ((int) (nanos / 1000000)) + "ms ";
    }        
    
    public <T> T intercept(Class<T> type, final Object object) {
        InvocationHandler handler = new InvocationHandler() {

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                long time = System.nanoTime();
                // The finally block records the time even when the call throws.
                try {
                    return method.invoke(object, args);
                } finally {
                    // Only the declaring class and method name form the key, so overloads share
                    // one entry.
                    String name = method.getDeclaringClass().getName() + "." + method.getName();
                    signalInvoke(name, System.nanoTime() - time);
                }
            }
            
        };
        // Proxy requires type to be an interface, and the returned object implements only that
        // interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /**
     * A {@link PerfMeter} implementation that does not do any performance measurements.
     */
    static class NullPerfMeter extends PerfMeter {

        @Override
        public void signalInvoke(String name, long timeSpent) {
            //do nothing
        }

        /**
         * Returns the target itself, so callers get no proxy and no timing.
         */
        @Override
        public <T> T intercept(Class<T> type, Object object) {
            //no interception required because no measurements are done
            return (T) object;
        }

        @Override
        public ItemStoreProfiler getItemStoreProfiler() {
            return ItemStoreProfiler.NULL_ITEM_STORE_PROFILER;
        }
        
        @Override
        protected void appendResults(ResultDTO result) {
            //do nothing
        }
        
    }
    
}
