/*
 * TeamFuture event for an intermediate result, carrying the resolved element as an untyped Object
 * rather than as E.
 */
package com.ibm.team.apt.internal.ide.core.util;

public class StateResolveEvent<E> extends TeamFutureEvent<E> {

    private static final long serialVersionUID = 1L;
    private Object fResolved;

    public StateResolveEvent(final TeamFuture<E> source, final Object resolved) {
        super(source);
        this.fResolved = resolved;
    }

    public Object getResolvedElement() {
        return fResolved;
    }
}
