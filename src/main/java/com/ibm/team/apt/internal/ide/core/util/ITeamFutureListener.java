package com.ibm.team.apt.internal.ide.core.util;

/**
 * A simple listener which can observe the outcome of an asynchronous computation which delivers results of type
 * <code>E</code>. The listener handles all states of an asynchronous method.
 */
public interface ITeamFutureListener<E> {

    /**
     * If non-final intermediate state is resolved by resolving operation. Example: If an operation <code>A</code>
     * requires results of a subordinated operation <code>B</code> to start itself these results are the intermediate
     * state and <code>stateResolved(StateResolveEvent)</code> is fired.
     */
    public void stateResolved(StateResolveEvent<E> event);

    /**
     * If requested resolving operation finished successfully (general case)
     */
    public void resolvingDone(TeamFutureEvent<E> event);

    /**
     * If requested resolving operation finished exceptionlessly because of any form of cancellation.
     */
    public void resolvingCanceled(TeamFutureEvent<E> event);

    /**
     * If any error occurs during resolving operation.
     */
    public void resolvingFailed(TeamFutureEvent<E> event);
}
