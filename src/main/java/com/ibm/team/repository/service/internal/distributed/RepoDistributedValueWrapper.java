/*
 * Adapts a distributed value holder to the repository service's IDistributedValue interface. It
 * forwards compareAndSet, get and destroy to the wrapped value and rethrows any
 * DistributedOperationException as a TeamRepositoryException that keeps the original as its cause.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;

public class RepoDistributedValueWrapper<V extends Object> implements IDistributedOperationService.IDistributedValue<V> {

    private final IDistributedValue<V, DistributedOperationException> value;

    public RepoDistributedValueWrapper(
        IDistributedValue<V, DistributedOperationException> value) {
        this.value = value;
    }

    /**
     * Returns the delegate's boolean unchanged; only exceptions are translated.
     */
    public boolean compareAndSet(V expect, V update) throws TeamRepositoryException {
        try {
            return value.compareAndSet(expect, update);
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    public V get() throws TeamRepositoryException {
        try {
            return value.get();
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Forwards removal to the underlying value; how later calls behave is decided by the wrapped
     * implementation.
     */
    public void destroy() throws TeamRepositoryException {
        try {
            value.destroy();
        } catch (DistributedOperationException e) {
            throw new TeamRepositoryException(e);
        }
    }

}
