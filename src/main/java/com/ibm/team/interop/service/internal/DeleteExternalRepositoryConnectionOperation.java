/*
 * Process-governed operation that deletes an external repository connection. The constructor hands
 * the operation id, the connection and the project area to InteropProjectOperation. run passes the
 * stored connection to InteropService.doDeleteExternalRepositoryConnection, and getActions reports
 * the single action name that the process layer uses to check this operation.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeleteExternalRepositoryConnectionOperation extends InteropProjectOperation<IExternalRepositoryConnection> {
    private static final String OPERATION_ID = "com.ibm.team.interop.server.deleteSyncRule";
    
    public DeleteExternalRepositoryConnectionOperation(IExternalRepositoryConnection externalConnection, IProjectArea projectArea, InteropService interopService) {
        super(OPERATION_ID, externalConnection, projectArea, interopService);
    }
    
    @Override
    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
            throws TeamRepositoryException {
        fInteropService.doDeleteExternalRepositoryConnection(fOperationItem);
        // No operation report is built; the delete happens inside the service call, and any
        // TeamRepositoryException it throws reaches the caller.
        return null;
    }
    
    @Override
    public String[] getActions() throws TeamRepositoryException {
        return ACTIONS;
    }
    /**
     * Returned as is by getActions, so every caller receives this same array instance.
     */
    private final static String[] ACTIONS = new String[] {"deleteExternalConnection"};

}
