/*
 * Lets advice resume the session's principal update: run casts args[0] to SessionResource and
 * args[1] to Principal, calls setUserPrincipal_aroundBody0, and returns null.
 */
package com.ibm.team.server.monitoring.resources.impl;

import java.security.Principal;

import org.aspectj.runtime.internal.AroundClosure;

public class SessionResource$AjcClosure1 extends AroundClosure{
    public SessionResource$AjcClosure1(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] temp = this.state;
        SessionResource.setUserPrincipal_aroundBody0((SessionResource)args[0], (Principal)args[1]);
        return null;
    }
}
