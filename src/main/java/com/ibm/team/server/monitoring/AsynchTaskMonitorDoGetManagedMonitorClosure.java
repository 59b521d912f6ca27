/*
 * Lets doGetManagedMonitor run through ErrorHandling: run reads the monitor from index 0 of the
 * inherited state and returns doGetManagedMonitorBody's result.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class AsynchTaskMonitorDoGetManagedMonitorClosure extends AroundClosure {

    public AsynchTaskMonitorDoGetManagedMonitorClosure(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        return AsynchTaskMonitor.doGetManagedMonitorBody((AsynchTaskMonitor)state[0]);
    }
}
