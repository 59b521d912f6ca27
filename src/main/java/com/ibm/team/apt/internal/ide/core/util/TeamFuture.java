/*
 * Runs a resolving computation in an Eclipse job and exposes its outcome to both blocking callers
 * and listeners. Every constructor except the one taking a ready result links a Resolver to this
 * future and schedules a LoadJob at once; the Resolver is either the one passed in or one that
 * delegates to the overridable resolve. The job keeps its result, status and exception. When it
 * ends, handleJobDone copies them into this future under its lock, wakes threads blocked in join
 * or joinResult, and tells each listener whether resolving failed, was canceled or finished.
 * Intermediate StateResolveEvents are recorded so that listeners added later get them replayed.
 */
package com.ibm.team.apt.internal.ide.core.util;

import com.ibm.team.apt.internal.ide.core.PlanningCorePlugin;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * A handle for asynchronous calls. To be used for asynchronous result model
 */
public class TeamFuture<E> {

    /**
     * Set in initialize; stays null for a future built from a ready result.
     */
    private Resolver<E> fResolver;

    /**
     * Job that calls the resolver and holds its outcome until handleJobDone collects it.
     */
    static class LoadJob<E> extends Job {

        private Resolver<E> fResolver;
        /**
         * When true, the job is a system job and execute runs inside SafeRunner, so failures
         * become an ERROR status instead of leaving run.
         */
        private boolean fQuiet;
        IStatus fStatus;
        private TeamRepositoryException fException;

        /**
         * Null until resolve returns; stays null if resolve throws.
         */
        public E fResolvedResult;

        public LoadJob(final Resolver<E> resolver, final boolean quiet) {
            super(Messages.TeamFuture_JOB_LOADING);
            this.fResolver = resolver;
            this.fQuiet = quiet;
        }

        /**
         * {@inheritDoc}
         * 
         * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
         */
        public boolean belongsTo(final Object family) {
            // Family queries from the job manager reach this job only when the resolver claims the
            // family; the base Resolver returns false.
            return fResolver.belongsTo(family);
        }

        public synchronized IStatus getStatus() {
            return fStatus;
        }

        public synchronized TeamRepositoryException getException() {
            return fException;
        }

        public synchronized E getResolvedResult() {
            return fResolvedResult;
        }

        @Override
        public IStatus run(final IProgressMonitor monitor) {
            // In non-quiet mode the status from execute is the job result itself, and runtime
            // exceptions from resolve propagate out of run, leaving fStatus null.
            if (!fQuiet) {
                fStatus = execute(monitor);
                return fStatus;
            }
            SafeRunner.run(new ISafeRunnable() {
                public void run() throws Exception {
                    fStatus = execute(monitor);
                }

                public void handleException(final Throwable exception) {
                    // A cancellation is recorded as CANCEL and rethrown, so it leaves run instead
                    // of becoming an error status.
                    if (exception instanceof OperationCanceledException) {
                        fStatus = Status.CANCEL_STATUS;
                        throw (OperationCanceledException) exception;
                    }
                    // Any other throwable becomes an ERROR status naming this job, which
                    // handleJobDone reports as a failure.
                    fStatus = new Status(IStatus.ERROR, PlanningCorePlugin.getPluginId(), IStatus.ERROR, NLS.bind(
                            Messages.TeamFuture_EXECUTE_FAILED_MESSAGE, getName()), exception);
                }
            });
            // Quiet jobs always return OK to the job framework; the real outcome is in fStatus,
            // which handleJobDone reads before the job result.
            return Status.OK_STATUS;
        }

        final IStatus execute(final IProgressMonitor monitor) {
            try {
                // The result is stored even when the monitor was canceled during resolve; the
                // returned status then says CANCEL.
                fResolvedResult = fResolver.resolve(monitor);
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            } catch (TeamRepositoryException e) {
                // Kept so the future can expose it and rethrow it from join or joinResult.
                fException = e;
                return new Status(IStatus.ERROR,
                        PlanningCorePlugin.getPluginId(), IStatus.ERROR, Messages.TeamFuture_EXECUTE_FAILED, e);
            } finally {
                // Runs on every path, including a runtime exception thrown by resolve.
                monitor.done();
            }
        }
    }

    private E fResult;
    /**
     * Null while resolving is pending; a non-null value marks the future as finished, which join
     * and joinResult check before waiting.
     */
    private IStatus fStatus;
    private TeamRepositoryException fException;
    private LoadJob<E> fJob;
    private ListenerList fListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * Also serves as a lock, so recording a state event and registering a listener cannot
     * interleave.
     */
    private List<StateResolveEvent<E>> fStateChanges;

    public TeamFuture() {
        this(false);
    }

    public TeamFuture(final boolean quiet) {
        // The default listener forwards events to the protected hooks; constructors that take a
        // listener register it instead, so those hooks, including the failure logging, are not
        // called.
        fListeners.add(new DefaultListener());
        initialize(new DefaultResolver(), quiet);
    }

    public TeamFuture(final boolean quiet, final ITeamFutureListener<E> listener) {
        fListeners.add(listener);
        initialize(new DefaultResolver(), quiet);
    }

    public TeamFuture(final Resolver<E> resolver) {
        fListeners.add(new DefaultListener());
        initialize(resolver, false);
    }

    public TeamFuture(final Resolver<E> resolver, final ITeamFutureListener<E> listener) {
        fListeners.add(listener);
        initialize(resolver, false);
    }

    public TeamFuture(final Resolver<E> resolver, final boolean quiet) {
        fListeners.add(new DefaultListener());
        initialize(resolver, quiet);
    }

    public TeamFuture(final Resolver<E> resolver, final boolean quiet, final ITeamFutureListener<E> listener) {
        fListeners.add(listener);
        initialize(resolver, quiet);
    }

    /**
     * Already finished: no resolver, job or listener is involved, the status is OK, and isResolved
     * is true at once.
     */
    public TeamFuture(final E result) {
        Assert.isNotNull(result);
        fResult = result;
        fStatus = Status.OK_STATUS;
        fException = null;
        // Immutable empty list, so replay in addListener finds no intermediate states.
        fStateChanges = Collections.emptyList();
    }

    private void initialize(final Resolver<E> resolver, final boolean quiet) {
        // A null resolver fails this assertion.
        Assert.isLegal(resolver != null);
        fResolver = resolver;
        // Must come before scheduling so the resolver can fire state events as soon as the job
        // runs.
        fResolver.setFuture(this); // backlink to this future for event firing
        // Created before the job starts, so fireStateResolvedEvent and addListener always find a
        // list to lock on.
        fStateChanges = new ArrayList<StateResolveEvent<E>>();
        fJob = startResolvingJob(quiet);
    }

    /**
     * To be overridden in subclass.
     * 
     * @throws TeamRepositoryException If any TRException occurs by method call
     * @param monitor
     */
    protected E resolve(final IProgressMonitor monitor) throws TeamRepositoryException {
        // With DefaultResolver this default makes the future complete OK with a null result.
        return null;
    }

    protected void stateResolved(final StateResolveEvent<E> event) {
    }

    protected void resolvingDone(final TeamFutureEvent<E> event) {
    }

    /**
     * Logs the most specific cause available: the stored exception, else the status, else a
     * generic message naming the concrete class.
     */
    protected void resolvingFailed(final TeamFutureEvent<E> event) {
        // Log the cause of the failure
        TeamFuture<E> future = event.getTeamFuture();
        if (future.getException() != null) {
            PlanningCorePlugin.log(future.getException());
        } else if (future.getStatus() != null) {
            PlanningCorePlugin.log(future.getStatus());
        } else {
            PlanningCorePlugin.log(NLS.bind(Messages.TeamFuture_GENERIC_FAILURE_MESSAGE, getClass().getName()), null);
        }
    }

    protected void resolvingCanceled(final TeamFutureEvent<E> event) {
    }

    /*
     * Fires to the listeners an event that an intermediate state has been reached, that has been resolved by the
     * operation.
     */
    protected void fireStateResolvedEvent(final StateResolveEvent<E> event) {
        Object[] listeners;
        // Recording the event and taking the listener snapshot under this lock pairs with
        // addListener: each listener gets the event exactly once, either replayed there or through
        // this snapshot.
        synchronized (fStateChanges) {
            fStateChanges.add(event);
            synchronized (this) {
                listeners = fListeners.getListeners();
            }
        }
        // Listeners are called outside the locks and without SafeRunner, so an exception from one
        // propagates to the firing code and skips the rest.
        for (int i = 0; i < listeners.length; i++) {
            callListener(listeners[i], event);
        }
    }

    private void callListener(final Object listener, final StateResolveEvent<E> event) {
        ITeamFutureListener teamFutureListener = (ITeamFutureListener) listener;
        teamFutureListener.stateResolved(event);
    }

    protected void fireStateResolvedEvent(final Object resolvedElement) {
        fireStateResolvedEvent(new StateResolveEvent<E>(this, resolvedElement));
    }

    public synchronized boolean isResolved() {
        // True only after completion without error or cancellation; a pending, canceled or failed
        // future gives false.
        return (fStatus != null) && fStatus.isOK() && (fException == null);
    }

    public synchronized E getResult() {
        return fResult;
    }

    public synchronized IStatus getStatus() {
        return fStatus;
    }

    public synchronized TeamRepositoryException getException() {
        return fException;
    }

    public synchronized void cancel() {
        // fJob is null once the job is done and for a ready-result future, so this call then does
        // nothing.
        if (fJob != null)
            fJob.cancel();
    }

    public synchronized E joinResult(final int timeout) throws InterruptedException, InvocationTargetException {
        // Already finished: return or throw without waiting.
        if (fStatus != null) {
            if (fException != null) {
                throw new InvocationTargetException(fException);
            }
            return fResult;
        }
        // Waits once; 0 waits until notifyAll in handleJobDone, and after a timeout the current
        // fResult is returned, which is null while pending.
        wait(timeout);
        if (fException != null) {
            throw new InvocationTargetException(fException);
        }
        return fResult;
    }

    /**
     * Waits until the result is resolved or the timeout elapses. If the waiting thread is interrupted, waiting
     * continues for the remaining time.
     * 
     * @param timeout Timeout after which the waiting exits. <code>0</code> denoting no timeout.
     * @return The result.
     * @throws TeamRepositoryException If resolving the result failed.
     */
    public synchronized E join(final int timeout) throws TeamRepositoryException {
        if (fStatus != null) {
            if (fException != null) {
                // Wraps the stored failure in a new TeamRepositoryException.
                throw new TeamRepositoryException(fException);
            }
            return fResult;
        }
        // Start time, used to compute the remaining timeout if the wait is interrupted.
        long now = System.currentTimeMillis();

        try {
            wait(timeout);
        } catch (InterruptedException e) {
            int waited = (int) (System.currentTimeMillis() - now);
            // Example: with timeout 5000 and an interrupt after 1200 ms, waiting resumes with
            // 3800; a timeout of 0 stays 0, meaning no limit.
            int restTimeout = (timeout == 0 || waited >= timeout) ? timeout : timeout - waited;
            // The recursive call rechecks fStatus first; its return value is discarded because the
            // outcome is read again from the fields below.
            join(restTimeout);
        }
        if (fException != null) {
            throw new TeamRepositoryException(fException);
        }
        return fResult;
    }

    /**
     * Adds the listener. The listener is called with all intermediate states resolved so far and, if resolving has
     * already finished, with the final outcome. Notice that the listener may not be called by the current thread.
     * 
     * @param listener
     */
    public void addListener(final ITeamFutureListener<E> listener) {
        IStatus status;
        TeamRepositoryException exception;

        // Replay runs on the caller's thread while this lock blocks fireStateResolvedEvent; the
        // listener is registered before the lock is released, so no event can fall between replay
        // and registration.
        synchronized (fStateChanges) {
            for (Iterator<StateResolveEvent<E>> iter = fStateChanges.iterator(); iter.hasNext();) {
                listener.stateResolved(iter.next());
            }
            synchronized (this) {
                // Capturing status and exception while registering, under the lock handleJobDone
                // holds when publishing, makes the listener get the final outcome exactly once:
                // here, or from that method's snapshot.
                status = fStatus;
                exception = fException;
                fListeners.add(listener);
            }
        }
        // Still pending: handleJobDone will deliver the outcome later.
        if (status == null)
            return;
        TeamFutureEvent<E> event = new TeamFutureEvent<E>(this);
        if (status.getSeverity() == IStatus.CANCEL) {
            listener.resolvingCanceled(event);
        } else if (exception != null) {
            listener.resolvingFailed(event);
        } else {
            listener.resolvingDone(event);
        }
    }

    public synchronized void removeListener(final ITeamFutureListener listener) {
        fListeners.remove(listener);
    }

    private LoadJob<E> startResolvingJob(final boolean quiet) {
        // Lets the resolver cancel related jobs through the job manager before the new job is
        // scheduled; the base Resolver does nothing.
        fResolver.cancel(Job.getJobManager());
        LoadJob<E> job = new LoadJob<E>(fResolver, quiet);
        // done also fires when the job is canceled before it starts running.
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            @SuppressWarnings("unchecked")
            public void done(final IJobChangeEvent event) {
                handleJobDone(event);
            }
        });
        // Quiet jobs are system jobs, which are hidden from the normal progress UI.
        job.setSystem(quiet);
        job.schedule();
        return job;
    }

    @SuppressWarnings("unchecked")
    private void handleJobDone(final IJobChangeEvent event) {
        LoadJob<E> job = (LoadJob<E>) event.getJob();
        IStatus status = job.getStatus();
        // The job's own status is null when run never set it, for example when the job was
        // canceled before running, or after a runtime exception in non-quiet mode; the job result
        // fills in.
        if (status == null) {
            status = event.getResult();
        }
        TeamRepositoryException exception = job.getException();
        final Object[] listeners;
        // The outcome is published and waiters are woken under this lock, matching the
        // synchronized getters, join and addListener.
        synchronized (this) {
            fStatus = status;
            fException = exception;
            fResult = job.getResolvedResult();
            // Clearing fJob makes later cancel calls do nothing.
            fJob = null;
            listeners = fListeners.getListeners();
            notifyAll();
        }
        // Listeners are notified outside the lock, and all of them share one event.
        TeamFutureEvent<E> futureEvent = new TeamFutureEvent<E>(TeamFuture.this);
        for (int i = 0; i < listeners.length; i++) {
            ITeamFutureListener<E> teamFutureListener = (ITeamFutureListener<E>) listeners[i];
            // A stored exception or ERROR severity means failed; otherwise CANCEL means canceled,
            // and anything else, including a null status, means done.
            if ((exception != null) || ((status != null) && status.getSeverity() == IStatus.ERROR)) {
                teamFutureListener.resolvingFailed(futureEvent);
            } else {
                if ((status != null) && status.getSeverity() == IStatus.CANCEL) {
                    teamFutureListener.resolvingCanceled(futureEvent);
                } else {
                    teamFutureListener.resolvingDone(futureEvent);
                }
            }
        }
    }

    /**
     * Routes the job's resolve call to this future's overridable resolve method.
     */
    private class DefaultResolver extends Resolver<E> {
        @Override
        public E resolve(final IProgressMonitor monitor) throws TeamRepositoryException {
            return TeamFuture.this.resolve(monitor);
        }
    }

    /**
     * Forwards each event to the protected hooks of the enclosing future, so subclasses react by
     * overriding those hooks.
     */
    private class DefaultListener implements ITeamFutureListener<E> {
        public void resolvingCanceled(final TeamFutureEvent<E> event) {
            TeamFuture.this.resolvingCanceled(event);
        }

        public void resolvingDone(final TeamFutureEvent<E> event) {
            TeamFuture.this.resolvingDone(event);
        }

        public void resolvingFailed(final TeamFutureEvent<E> event) {
            TeamFuture.this.resolvingFailed(event);
        }

        public void stateResolved(final StateResolveEvent<E> event) {
            TeamFuture.this.stateResolved(event);
        }
    }
}
