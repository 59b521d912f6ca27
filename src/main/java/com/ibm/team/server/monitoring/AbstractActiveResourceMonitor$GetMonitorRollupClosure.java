/*
 * Wraps one getMonitorRollup call as an AspectJ around closure whose state holds only the monitor.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class AbstractActiveResourceMonitor$GetMonitorRollupClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$GetMonitorRollupClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] is the monitor put there by getMonitorRollup; the rollup, or null, is passed
        // back to the advice.
        return AbstractActiveResourceMonitor.getMonitorRollupBody((AbstractActiveResourceMonitor) state[0]);
    }
}
