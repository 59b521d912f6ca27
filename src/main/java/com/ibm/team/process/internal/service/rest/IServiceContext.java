package com.ibm.team.process.internal.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;

import org.apache.commons.logging.Log;

/**
 * A context for REST services.
 * 
 */
public interface IServiceContext {

    /**
     * Implementations give a REST service its logger, repository URL, peer services and
     * transactions. getPeerService returns another component's service that can be called from
     * this same context.
     */
    public Log getLog();
    
    /**
     * Get the URL used to access the Team Repository, in the configured context root.
     * @return the Team Repository URL
     */
    public String getTeamRepositoryURL();
    
    /**
     * Get an alternative REST service instance from another component.
     * 
     * @param clazz REST service interface
     * @return an instance of a REST service which can be called from this context
     */
    public <T> T getPeerService(Class<T> clazz);

    /**
     * Runs the specified runnable within the appropriate transaction context.
     *
     * @param writeOperation
     *            - <code>true</code> if the operation is a write operation, <code>false</code> otherwise.
     * @param runnable
     *            - the
     *            {@link ITransactionRunnable}.
     * @return
     *            the result of the operation
     * @throws TeamRepositoryException
     */
    public <T> T runInTransaction(boolean writeOperation, ITransactionRunnable<T> runnable) throws TeamRepositoryException;

}
