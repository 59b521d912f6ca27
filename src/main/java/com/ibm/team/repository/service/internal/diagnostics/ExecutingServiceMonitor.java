/*
 * Tracks the outermost ("root") service call on each thread and publishes it in a static map keyed
 * by thread id, so diagnostics can list what is running. preInvoke records data only when the
 * thread has no root yet and the method is not annotated IgnoreAsRootService. The state it returns
 * comes back in postInvoke, which clears the thread-local and map entries only when that state is
 * non-null, so nested calls leave the root's entry in place. getCurrentlyExecutionServices reads a
 * snapshot of the map.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.monitoring.AbstractServiceExecutionMonitor;
import com.ibm.team.repository.service.internal.monitoring.IgnoreAsRootService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ExecutingServiceMonitor extends AbstractServiceExecutionMonitor<RootServiceData> {
    
    /**
     * The thread-local belongs to each monitor instance, while the map below is static and shared
     * by all instances.
     */
    private ThreadLocal<RootServiceData> rootService = new ThreadLocal<RootServiceData>();
    private static ConcurrentMap<Long, RootServiceData> activeRootServices = new ConcurrentHashMap<Long, RootServiceData>();
    
    @Override
    public RootServiceData preInvoke(Object service, Method method, Object[] arguments) {
        // A nested call finds a root already set and returns null, so its postInvoke clears
        // nothing.
        if(rootService.get() == null) {
            // An ignored method leaves the thread without a root, so a service it calls can become
            // the root instead.
            if (method.getAnnotation(IgnoreAsRootService.class) != null) {
                return null;
            }
            TeamServiceContext serviceContext = TeamServiceContext.getCurrent();
            String userId = serviceContext.getUserid();
            RootServiceData data = new RootServiceData(service, method, System.currentTimeMillis(), userId, serviceContext.getScenario(), Thread.currentThread());
            rootService.set(data);
            long threadId = Thread.currentThread().getId();
            activeRootServices.put(threadId, data);
            return data;
        }
        return null;
    }

    @Override
    public void postInvoke(RootServiceData state, Object service, Method method, Object[] arguments, Throwable error) {
        if(state != null) {
            rootService.set(null);
            long threadId = Thread.currentThread().getId();
            // This removal assumes postInvoke runs on the same thread as the matching preInvoke.
            activeRootServices.remove(Long.valueOf(threadId));
        }
    }
    
    /**
     * Get the root services currently executing on this machine, at most one per thread.
     * 
     * @return the currently executing root services, possibly an empty array
     */
    public static RootServiceData[] getCurrentlyExecutionServices() {
        Set<Long> seenThreads = new HashSet<Long>();
        Set<Map.Entry<Long, RootServiceData>> entries = activeRootServices.entrySet();
        // The entry count is only a capacity hint. Iterating the concurrent map is weakly
        // consistent, so entries added or removed during the loop may or may not appear.
        Collection<RootServiceData> values = new ArrayList<RootServiceData>(entries.size());
        for(Map.Entry<Long, RootServiceData> entry : entries) {
            if(seenThreads.add(entry.getKey())) {
                RootServiceData value = entry.getValue();
                if(value != null) {
                    values.add(value);
                }
            }
        }
        RootServiceData[] result = new RootServiceData[values.size()];
        values.toArray(result);
        return result;
    }
}
