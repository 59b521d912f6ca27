/*
 * Saves incoming external state through the interop service as an INCOMING synchronize operation
 * that always reports the single incoming/saveState action.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SaveExternalStateOperation extends SynchronizeOperation<IExternalState> {

	/**
	 * Try count forwarded to doSaveExternalState; it stays 0 unless setTryCount is called before
	 * run.
	 */
	private int fTryCount;

	public SaveExternalStateOperation(IExternalState externalState, IProcessArea processArea, IDevelopmentLine devLine,
			InteropService interopService) {
		super(Action.INCOMING, externalState, processArea, devLine, interopService);
	}

	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		// The second argument is always null here; the result is kept as the saved item and no
		// report is returned.
		fSavedItem = fInteropService.doSaveExternalState(fOperationItem, null, fTryCount);
		return null;
	}

	public String[] getActions() throws TeamRepositoryException {
		return ACTIONS;
	}

	public void setTryCount(int tryCount) {
		fTryCount = tryCount;
	}

	private final static String[] ACTIONS = { "incoming/saveState" };

}
