package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;

/**
 * Implementation of IRepositoryRunnable which is specific to the rdb storage service.
 */
public abstract class ConnectionRunnable<T> implements IRepositoryRunnable<T> {
    /**
     * Holds the mediator only while run(IRepositoryDataMediator) is executing. The field is per
     * instance, so one runnable should not run on two threads at once.
     */
    private IRdbRepositoryDataMediator currentMediator;

    /**
     * {@inheritDoc}
     * <p>
     * If the mediator is not an RDB-based mediator, this method will do nothing and return null.
     */
    @Override
    public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        // Non-RDB mediators are skipped without calling runWithResult.
        if (!(txMediator instanceof IRdbRepositoryDataMediator)) {
            return null;
        }
        currentMediator = (IRdbRepositoryDataMediator) txMediator;
        Connection txConnection = currentMediator.getTxConnection();
        T result = runWithResult(txConnection);
        currentMediator = null;
        return result;
    }

    /**
     * Implement this method to use <code>getRewriter</code> as needed to modify SQL statements as they are created. The
     * given connection is the database connection for this transaction.
     * <p>
     * By default, this just calls through to the <code>run</code> method, which defaults to a no-op.
     * 
     * @param txConnection
     * @return the suggested result value to return to the calling thread
     * @throws TeamRepositoryException
     */
    protected T runWithResult(Connection txConnection) throws TeamRepositoryException {
        // Subclasses override this method to return a result, or run(Connection) for side effects
        // only. Overriding neither gives a no-op that returns null.
        run(txConnection);
        return null;
    }

    /**
     * @param txConnection
     *            the current transaction's connection
     * @throws TeamRepositoryException
     */
    protected void run(Connection txConnection) throws TeamRepositoryException {
        // do nothing
    }

    /**
     * @return the query rewriter for building dynamic query. Valid query is query with only leaf names. <br/>
     *         e.g. a valid query from WorkItem table is: <br/>
     *         {select * from WORK_ITEM t1 join WORK_ITEM_APPROVAL t0 on t1.ID=t0.ID} and valid query for validation is: <br/>
     *         {select * from WORK_ITEM t1 join WORK_ITEM_APPROVAL t0 on t1.ID=t0.ID fetch first 1 rows only} in ibmi db
     * 
     * @throws InternalRepositoryException
     */
    protected RepositoryQueryRewriter getRewriter() throws InternalRepositoryException {
        // Valid only from runWithResult or run(Connection) during a call to
        // run(IRepositoryDataMediator); outside that call no mediator is set.
        return currentMediator.getQueryRewriter();
    }
}
