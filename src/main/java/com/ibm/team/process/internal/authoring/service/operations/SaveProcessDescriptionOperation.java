/*
 * Wraps one AbstractSaveBaseResourceAction in an AdvisableOperation bound to a process area under
 * a fixed operation id. getActions and run both delegate to the wrapped action, so the action ids
 * are create, delete or modify, depending on the subclass. The report is whatever the wrapped
 * action returns, which the shown base class returns as null.
 */
package com.ibm.team.process.internal.authoring.service.operations;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SaveProcessDescriptionOperation extends AdvisableOperation {
    
    public static final String OPERATION_ID = "com.ibm.team.process.server.authoring.saveProcessDescription"; //$NON-NLS-1$

	private AbstractSaveBaseResourceAction action;

	public SaveProcessDescriptionOperation(AbstractSaveBaseResourceAction action, IProcessArea processArea) {
        // The second argument to the AdvisableOperation constructor is passed as null.
        super(OPERATION_ID, null, processArea);
        this.action = action;
    }

    @Override
    public String[] getActions() throws TeamRepositoryException {
        return action.getActions();
    }

    @Override
    public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
        // config and monitor are handed on unchanged. The shown base action ignores both.
        return action.run(config, monitor);
    }
    
}
