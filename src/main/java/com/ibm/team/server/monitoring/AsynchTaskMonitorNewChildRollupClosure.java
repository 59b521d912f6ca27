/*
 * Lets newChildRollup run through ErrorHandling: run ignores its args parameter, casts the
 * constructor's state as monitor at index 0 and resource at index 1, and returns the new rollup.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveAsynchTask;

import org.aspectj.runtime.internal.AroundClosure;

public class AsynchTaskMonitorNewChildRollupClosure extends AroundClosure {

    public AsynchTaskMonitorNewChildRollupClosure(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = super.state;
        return AsynchTaskMonitor.newChildRollupBody((AsynchTaskMonitor)state[0],(IActiveAsynchTask)state[1]);
    }
}
