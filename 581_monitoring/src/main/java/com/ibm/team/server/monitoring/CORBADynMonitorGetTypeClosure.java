/*
 * Wraps getTypeBody for ErrorHandling's around advice, reading the monitor from state slot 0 and
 * returning the fixed type "CORBA".
 */
package com.ibm.team.server.monitoring;

import org.aspectj.runtime.internal.AroundClosure;

public class CORBADynMonitorGetTypeClosure extends AroundClosure {

    public CORBADynMonitorGetTypeClosure(java.lang.Object[] args) {
        super(args);
    }

    public java.lang.Object run(java.lang.Object[] args) {
        return CORBADynMonitor.getTypeBody((CORBADynMonitor)state[0]);
    }
}
