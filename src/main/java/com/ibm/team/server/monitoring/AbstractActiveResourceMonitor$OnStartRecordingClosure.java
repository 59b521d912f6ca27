/*
 * Wraps one onStartRecording call as an AspectJ around closure holding the monitor in state[0] and
 * the resource in state[1].
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.resources.IActiveResource;

import org.aspectj.runtime.internal.AroundClosure;

public class AbstractActiveResourceMonitor$OnStartRecordingClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$OnStartRecordingClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AbstractActiveResourceMonitor.onStartRecordingBody((AbstractActiveResourceMonitor) state[0], (IActiveResource) state[1]);
        // The body is void, so run() hands null back to the advice.
        return null;
    }
}
