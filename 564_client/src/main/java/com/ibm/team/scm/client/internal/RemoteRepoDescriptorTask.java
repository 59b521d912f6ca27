/*
 * Caches the remote repository descriptor for one workspace manager and lets only one thread fetch
 * it at a time. It uses an AbstractQueuedSynchronizer whose state moves between never ran, running
 * and ran. The thread that moves the state from never ran to running becomes the fetcher, while
 * other threads retry in short timed waits. After acquiring, a caller reuses the cached descriptor
 * when its auth token names the logged-in user, and otherwise refetches. reset lets the next get
 * fetch again.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;

import java.util.concurrent.locks.AbstractQueuedSynchronizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class RemoteRepoDescriptorTask extends AbstractQueuedSynchronizer {
    private static final long serialVersionUID = 9054822264172263405L;

    private static final int NEVER_RAN = 0;
    private static final int RUNNING = 1;
    private static final int RAN = 2;

    protected final WorkspaceManager wm;
    protected volatile RemoteRepoDescriptor desc;
    protected /*not volatile*/ Thread fetcher;

    public RemoteRepoDescriptorTask(WorkspaceManager wm) {
        this.wm = wm;
    }

    public void reset() {
        compareAndSetState(RAN, NEVER_RAN);
    }

    public RemoteRepoDescriptor get(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!wm.teamRepository().loggedIn()) {
            NotLoggedInException e = new NotLoggedInException(wm.teamRepository().getRepositoryURI());
            e.setOrigin(wm.teamRepository());
            throw e;
        }
        
        for (;;) {
            if (monitor.isCanceled()) throw new OperationCanceledException();
    
            try {
                // Each wait lasts at most 100000 ns, so cancellation is checked between tries, and
                // a timeout simply loops.
                if (!tryAcquireSharedNanos(NEVER_RAN, 100000))
                    continue;
            } catch (InterruptedException e) {
                throw new OperationCanceledException();
            }

            RemoteRepoDescriptor result = getDescAfterAcquire(monitor);
            if (result != null)
                return result;
        }
    }

    protected RemoteRepoDescriptor getDescAfterAcquire(IProgressMonitor monitor) throws TeamRepositoryException {
        // Any thread other than the fetcher acquired because the state was ran, so desc has
        // already been set.
        if (fetcher != Thread.currentThread()) {
            RemoteRepoDescriptor result = desc;
            if (result.getAuthToken().getUserid().equals(wm.teamRepository().loggedInContributor().getUserId()))
                return result;
            // Only the thread that wins the move from ran to running refetches a descriptor that
            // belongs to another user; a losing thread returns null, and get retries.
            if (!compareAndSetState(RAN, RUNNING))
                return null;
        }

        boolean success = false;
        try {
            RemoteRepoDescriptor result = wm.fetchRepoDescriptor(monitor);
            desc = result;
            success = true;
            return result;
        } finally {
            // A failed fetch goes back to never ran, so a waiting thread can attempt the fetch
            // itself instead of reading a missing descriptor.
            if (success)
                releaseShared(RAN);
            else
                releaseShared(NEVER_RAN);
        }
    }

    @Override
	protected int tryAcquireShared(int arg) {
        for (;;) {
            switch (getState()) {
            case NEVER_RAN:
                if (compareAndSetState(NEVER_RAN, RUNNING)) {
                    fetcher = Thread.currentThread();
                    // Zero grants only this acquire. Ran returns 1, which lets queued waiters
                    // through as well, and running returns -1, which makes the caller wait.
                    return NEVER_RAN;
                }
                break;
            case RUNNING:
                return -1;
            case RAN:
                return 1;
            }
        }
    }

    @Override
	protected boolean tryReleaseShared(int arg) {
        // Clears the fetcher before the volatile state write, so a thread that later sees the new
        // state also sees the cleared fetcher.
        fetcher = null;
        setState(arg);
        return true;
    }

}
