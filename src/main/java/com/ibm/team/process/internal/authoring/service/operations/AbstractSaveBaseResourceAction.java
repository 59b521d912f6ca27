/*
 * Adapts an IResourceAction to the action-id and run signatures that
 * SaveProcessDescriptionOperation delegates to. The id passed to the constructor becomes the only
 * entry of getActions, and both run overloads end in resourceAction.run().
 */
package com.ibm.team.process.internal.authoring.service.operations;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractSaveBaseResourceAction {
	
	private final String actionId;
	
	protected IResourceAction resourceAction;

	protected AbstractSaveBaseResourceAction(String actionId, IResourceAction resourceAction) {
		this.actionId = actionId;
		this.resourceAction = resourceAction;
	}

    public String[] getActions() {
        return new String[] { actionId };
    }

    /**
     * Convenience overload that passes a null config and monitor, which the three-argument run
     * ignores.
     */
    public void run() throws TeamRepositoryException {
        run(null, null);
    }

    /**
     * Always returns null as the report. Exceptions from the wrapped action pass through
     * unchanged.
     */
    public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
        resourceAction.run();
        return null;
    }
    
}
