/*
 * Event whose source is the TeamFuture concerned; getTeamFuture casts that source back to a
 * TeamFuture.
 */
package com.ibm.team.apt.internal.ide.core.util;

import java.util.EventObject;

/**
 * The async result model event.
 */
public class TeamFutureEvent<E> extends EventObject {

    private static final long serialVersionUID = 1L;

    public TeamFutureEvent(final TeamFuture<E> source) {
        super(source);
    }

    @SuppressWarnings("unchecked")
    public TeamFuture<E> getTeamFuture() {
        return (TeamFuture) getSource();
    }
}
