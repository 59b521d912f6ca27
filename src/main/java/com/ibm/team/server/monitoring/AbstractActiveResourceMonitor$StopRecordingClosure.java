/*
 * Wraps one stopRecording call as an AspectJ around closure; state[0] is the monitor, the only
 * state, since stopping takes no resource argument.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class AbstractActiveResourceMonitor$StopRecordingClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$StopRecordingClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AbstractActiveResourceMonitor.stopRecordingBody((AbstractActiveResourceMonitor) state[0]);
        return null;
    }
}
