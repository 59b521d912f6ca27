/*
 * Times each service method call on the current thread and records the elapsed seconds in a range
 * counter named after the nested call path. preInvoke pushes this call's path and its start time
 * onto two thread-local stacks, and postInvoke pops both and updates a counter in the "monitoring"
 * group. The path is the enclosing call's path with "class.method/" appended. Both hooks act only
 * while ServiceProfilingService.isProfilingEnabled() is true, so a push and its pop must fall
 * under the same setting to stay paired.
 */
package com.ibm.team.repository.serviceprofiling;

import com.ibm.team.repository.service.internal.counters.CounterManager;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.monitoring.AbstractServiceExecutionMonitor;

import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * A concrete service execution monitor to profile server service request time
 * spent in a server service.
 * 
 * @see ServiceProfilingService
 */
public class CounterServiceExecutionMonitor extends AbstractServiceExecutionMonitor {
    protected static final String COUNTER_GROUP = "monitoring";
    protected static final String COUNTER_FACET_TIME = "elapsed time (seconds)";

    /**
     * Each entry is the parent's entry plus one segment, so "com.a.S.get/" calling into
     * "com.b.T.put/" records as "com.a.S.get/com.b.T.put/".
     */
    private ThreadLocal<Stack<String>> callStack = new ThreadLocal<Stack< String>>();
    /**
     * Kept at the same depth as callStack because pushCall and popCall always push or pop both
     * stacks together.
     */
    private ThreadLocal<Stack<Long>> startTimeStack = new ThreadLocal<Stack<Long>>();
    
    public CounterServiceExecutionMonitor() {
        // yes, intentionally left empty.
    }

    public void postInvoke(Object state, Object service,
            Method method, Object[] arguments, Throwable error)
    {
        if (ServiceProfilingService.isProfilingEnabled()) {
            popCall();
        }
    }

    public Object preInvoke(Object service, Method method, Object[] arguments) {
        if (ServiceProfilingService.isProfilingEnabled()) {
            String segment =
                new StringBuilder(
                        service.getClass().getName()).append(".").append(
                                method.getName()).append("/").toString();
            pushCall(segment);
        }
        // No per-call state is needed, because postInvoke reads everything from the thread-local
        // stacks.
        return null;
    }

    private void pushCall(String segment) {
        long startTime = System.currentTimeMillis();

        if (callStack.get() == null) {
            callStack.set(new Stack<String>());
            startTimeStack.set(new Stack<Long>());
        }

        String top = "";
        try {
            // peek throws on an empty stack, which leaves top as "" so an outermost call's path is
            // just its own segment.
            top = callStack.get().peek();
        } catch (EmptyStackException e) {
            // Yes, we know. Do nothing. This sets the top to the empty string.
        }

        callStack.get().push(new StringBuilder(top).append(segment).toString());
        startTimeStack.get().push(new Long(startTime));
    }

    private void popCall() {
        long stopTime = System.currentTimeMillis();
        String segment = "";
        long startTime = 0;

        try {
            if (startTimeStack.get() == null || callStack.get() == null) {
                return;
            }
            startTime = startTimeStack.get().pop().longValue();
            segment   = callStack.get().pop();
        } catch (EmptyStackException e) {
            // An empty stack means more pops than pushes on this thread, so both stacks are
            // dropped and the next pushCall starts fresh.
            callStack.set(null);
            startTimeStack.set(null);
            return;
        }

        CounterManager manager = CounterManager.INSTANCE;
        IRangeCounter counter = manager.createRangeCounter(COUNTER_GROUP, segment, COUNTER_FACET_TIME);
        // Converts milliseconds to seconds, e.g. 1500 ms becomes 1.5.
        manager.updateCounter(counter, (stopTime - startTime) / 1000.0);
    }
}
