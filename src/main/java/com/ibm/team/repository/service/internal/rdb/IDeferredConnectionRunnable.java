package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A runnable routine which requires a connection.
 * 
 * @param <E> The data type of the result returned by this routine.
 */
public interface IDeferredConnectionRunnable<E> {

    /**
     * @param provider A connection provider for this runnable.
     * @return the result of this operation.
     */
    public E run(IDeferredConnectionProvider provider) throws TeamRepositoryException;

}
