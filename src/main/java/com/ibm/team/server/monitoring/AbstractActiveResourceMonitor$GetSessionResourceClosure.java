/*
 * Wraps one getSessionResource call as an AspectJ around closure; when the advice proceeds, run()
 * takes the monitor from state[0] and the request from state[1] and returns the body's session
 * resource.
 */
package com.ibm.team.server.monitoring;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.runtime.internal.AroundClosure;

public class AbstractActiveResourceMonitor$GetSessionResourceClosure extends AroundClosure {
    public AbstractActiveResourceMonitor$GetSessionResourceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return AbstractActiveResourceMonitor.getSessionResourceBody((AbstractActiveResourceMonitor) state[0], (HttpServletRequest) state[1]);
    }
}
