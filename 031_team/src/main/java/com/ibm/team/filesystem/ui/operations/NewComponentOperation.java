/*
 * Holds a component working copy for a new-component request; its repositoryRun returns at once
 * without any repository call or reported problem.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentWorkingCopy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Create a new component operation.
 */
public class NewComponentOperation extends RepositoryOperation {

	/** the new component info */
	private final ComponentWorkingCopy fWorkingCopy;

	/**
	 * The working copy is stored as given, with no null check.
	 */
	public NewComponentOperation(ComponentWorkingCopy workingCopy) {
		fWorkingCopy = workingCopy;
	}

	@Override
    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
		// does nothing
	}

}
