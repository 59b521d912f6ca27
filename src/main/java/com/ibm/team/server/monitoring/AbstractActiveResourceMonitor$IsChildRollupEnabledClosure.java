/*
 * Wraps one isChildRollupEnabled call as an AspectJ around closure whose state holds only the
 * monitor.
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AbstractActiveResourceMonitor$IsChildRollupEnabledClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$IsChildRollupEnabledClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run() must return an Object, so the primitive result is boxed here and unboxed again by
        // isChildRollupEnabled.
        return Conversions.booleanObject(AbstractActiveResourceMonitor.isChildRollupEnabledBody((AbstractActiveResourceMonitor) state[0]));
    }
}
