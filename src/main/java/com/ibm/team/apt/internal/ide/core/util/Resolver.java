package com.ibm.team.apt.internal.ide.core.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;

/**
 * Resolves the result of a {@link TeamFuture} and fires its intermediate state events.
 */
public abstract class Resolver<E> {

    private TeamFuture<E> fFuture;

    /**
     * Set by TeamFuture before the load job is scheduled; firing an event before then fails,
     * because fFuture is null.
     */
    void setFuture(final TeamFuture<E> future) {
        this.fFuture = future;
    }

    public TeamFuture<E> getFuture() {
        return fFuture;
    }

    /**
     * This method is called to resolve the result of a future method call.
     */
    public abstract E resolve(final IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * The load job delegates its belongsTo here; by default it belongs to no job family.
     */
    public boolean belongsTo(final Object family) {
        return false;
    }

    /**
     * Called just before a new load job is created; the default does nothing.
     */
    public void cancel(final IJobManager jobManager) {
    }

    protected void fireStateResolvedEvent(final StateResolveEvent<E> event) {
        fFuture.fireStateResolvedEvent(event);
    }

    protected void fireStateResolvedEvent(final Object resolvedElement) {
        fireStateResolvedEvent(new StateResolveEvent<E>(fFuture, resolvedElement));
    }

}
