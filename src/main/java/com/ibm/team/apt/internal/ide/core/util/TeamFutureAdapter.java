package com.ibm.team.apt.internal.ide.core.util;

/**
 * Adapter class for {@link ITeamFutureListener} with empty implementations, so that subclasses only override the
 * events they handle.
 */
public class TeamFutureAdapter<E> implements ITeamFutureListener<E> {

    public void stateResolved(final StateResolveEvent<E> event) {
    }

    /**
     * The final callbacks run outside TeamFuture's locks, on the job's thread or on the thread
     * that calls addListener.
     */
    public void resolvingDone(final TeamFutureEvent<E> event) {
    }

    public void resolvingFailed(final TeamFutureEvent<E> event) {
    }

    public void resolvingCanceled(final TeamFutureEvent<E> event) {
    }

}
