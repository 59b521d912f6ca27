/*
 * Deletes stored content after the outermost transaction commits. On success it runs on the
 * current pooled connection, clears that connection's read-only flag if needed, and passes the
 * task data to ContentStorage.executeDeletion. Errors from the connection pool are logged.
 */
package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

/**
 * Task which causes marked contents to be removed from the database.
 */
public class DeleteContentTask extends AbstractPostOutermostTransactionTask {
    /**
     * The task id is the class's fully qualified name.
     */
    public final static String TASKID= DeleteContentTask.class.getName();

    @Override
    public String getTaskId() {
        return TASKID;
    }

    /**
     * No deletion is attempted when the transaction fails.
     */
    @Override
    public void transactionFailed(final EObject[] data) {

    }
    @Override
    public void transactionSucceeded(final EObject[] data, final boolean wasReadOnly) {
        try {
            getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<Object>(){

                @Override
                public Object run(final Connection txConnection) throws TeamRepositoryException {

                    try {
                        // The read-only flag is restored in the finally block even if
                        // executeDeletion throws, so the connection goes back in its original
                        // mode.
                        boolean needsResetToReadOnly = false;
                        if (txConnection.isReadOnly()) {
                            needsResetToReadOnly = true;
                            txConnection.setReadOnly(false);
                        }
                        try {
                            ContentStorage.executeDeletion(data, txConnection, getConnectionPoolService().getProvider());
                        } finally {
                            if (needsResetToReadOnly) {
                                txConnection.setReadOnly(true);
                            }
                        }

                    } catch (SQLException e) {
                        
                    }
                    return null;
                }

            });
        } catch (TeamRepositoryException e) {
            // just abort if an exception occurs; the error is only logged.
            getLog().error(e);
        }
    }
        
    /**
     * The pool service is looked up through getService on each call, not cached.
     */
    private IConnectionPoolService getConnectionPoolService() {
        return getService(IConnectionPoolService.class);
    }
}
