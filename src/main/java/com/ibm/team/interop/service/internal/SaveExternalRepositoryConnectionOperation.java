/*
 * Saves an external repository connection as an advisable project-area operation. run passes the
 * connection to the interop service and keeps the returned item. getActions reports a create
 * action for an unsaved connection and a modify action otherwise.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Advisable Operation for save.
 */
public class SaveExternalRepositoryConnectionOperation extends InteropProjectOperation<IExternalRepositoryConnection> {
    private static final String OPERATION_ID = "com.ibm.team.interop.server.saveSyncRule";

	private static final String[] CREATE_ACTIONS = { "createExternalConnection" };

	private static final String[] MODIFY_ACTIONS = { "modifyExternalConnection" };

	public SaveExternalRepositoryConnectionOperation(IExternalRepositoryConnection externalConnection, IProjectArea projectArea, InteropService interopService) {
		super(OPERATION_ID, externalConnection, projectArea, interopService);
	}

	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        // The second argument is always true here; the service's result becomes the saved item,
        // and the null return means no operation report.
        fSavedItem = fInteropService.doSaveExternalRepositoryConnection(fOperationItem, true);
        return null;
	}

	public String[] getActions() throws TeamRepositoryException {
		return fOperationItem.isNewItem() ? CREATE_ACTIONS : MODIFY_ACTIONS;
	}

}
