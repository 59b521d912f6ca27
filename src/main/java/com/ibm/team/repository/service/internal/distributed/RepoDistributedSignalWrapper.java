/*
 * Adapts a distributed signal to the repository service's IDistributedSignal interface by
 * forwarding each call to the wrapped signal. Any DistributedOperationException becomes a
 * TeamRepositoryException that keeps the original as its cause. InterruptedException from the
 * waits passes through unchanged, so callers still see thread interruption directly.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;

import java.util.concurrent.CountDownLatch;

public class RepoDistributedSignalWrapper implements IDistributedOperationService.IDistributedSignal {

    /**
     * Assigned once by the constructor and never replaced. The constructor does no null check, so
     * a null signal fails only when one of the methods is first called.
     */
    private IDistributedSignal<DistributedOperationException> signal;

    public RepoDistributedSignalWrapper(IDistributedSignal<DistributedOperationException> signal) {
        this.signal = signal;
    }

    public void trigger() throws TeamRepositoryException {
        try {
            signal.trigger();
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void waitFor() throws TeamRepositoryException, InterruptedException {
        try {
            signal.waitFor();
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void waitFor(long timeout) throws TeamRepositoryException, InterruptedException {
        try {
            signal.waitFor(timeout);
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Only the exception type is translated; the latch object goes to the wrapped signal
     * unchanged.
     */
    public void watch(CountDownLatch latch) throws TeamRepositoryException {
        try {
            signal.watch(latch);
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public void unwatch(CountDownLatch latch) throws TeamRepositoryException {
        try {
            signal.unwatch(latch);
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
