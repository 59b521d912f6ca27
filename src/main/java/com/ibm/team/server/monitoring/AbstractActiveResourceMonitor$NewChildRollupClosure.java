/*
 * Wraps one newChildRollup call as an AspectJ around closure; run() takes the monitor from
 * state[0] and the resource from state[1] and returns the body's rollup, possibly null.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveResource;

import org.aspectj.runtime.internal.AroundClosure;

public class AbstractActiveResourceMonitor$NewChildRollupClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$NewChildRollupClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return AbstractActiveResourceMonitor.newChildRollupBody((AbstractActiveResourceMonitor) state[0], (IActiveResource) state[1]);
    }
}
