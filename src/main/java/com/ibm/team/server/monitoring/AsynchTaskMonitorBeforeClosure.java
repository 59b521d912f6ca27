/*
 * Lets the before advice run through ErrorHandling: run ignores its args parameter, casts the
 * constructor's state as monitor at index 0 and task at index 1, calls beforeBody and returns
 * null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.repository.service.IAsynchronousTask;

import org.aspectj.runtime.internal.AroundClosure;

public class AsynchTaskMonitorBeforeClosure extends AroundClosure {

    public AsynchTaskMonitorBeforeClosure(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = super.state;
        AsynchTaskMonitor.beforeBody((AsynchTaskMonitor)state[0],(IAsynchronousTask)state[1]);
        return null;
    }
}
