/*
 * Provides the base for SCM operations that go through process advice, plus a helper that gathers
 * the process context for a workspace connection. getOperationDataFor reads the workspace owner,
 * fetches it when it is a process area, and asks the process service for the client process and,
 * for team areas only, the development line. The result is held in ProcessOperationData, which
 * subclasses or callers can pass as operation data to the AdvisableOperation constructor.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class SCMAdvisableOperation extends AdvisableOperation {
    public SCMAdvisableOperation(String operationId, Object operationData, IProcessArea processArea, IDevelopmentLine developmentLine) {
        super(operationId, operationData, processArea, developmentLine);
    }
    public static class ProcessOperationData {
        /**
         * Stays null unless the process area is a team area.
         */
        private IDevelopmentLine target;
        private final IClientProcess process;
        private final IProcessArea processArea;
        /**
         * Package-private, so instances are made by getOperationDataFor or other code in this
         * package.
         */
        ProcessOperationData(IDevelopmentLine target, IClientProcess process, IProcessArea area) {
            this.target = target;
            this.process = process;
            this.processArea = area;
        }
        public IDevelopmentLine getDevelopmentLine() {
            return target;
        }
        /**
         * @return the project process
         */
        public IClientProcess getProcess() {
            return process;
        }
        /**
         * @return the projectArea
         */
        public IProcessArea getProcessArea() {
            return processArea;
        }

    }
    /**
     * Returns null when the repository has no process item service, so callers must treat null as
     * "skip process advice". Progress is reported as three sub-monitors of 10 ticks each on the
     * caller's monitor, but the owner fetch and the development line lookup only consume their
     * ticks when their condition holds.
     */
    public static ProcessOperationData getOperationDataFor(IWorkspaceConnection remoteConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        IProcessItemService processService = (IProcessItemService) remoteConnection.teamRepository().getClientLibrary(IProcessItemService.class);
        if (processService == null) {
            // Process is not enabled. Skip processing
            return null;
        }
        IProcessArea processArea = null;
        IDevelopmentLine line = null;
        IAuditableHandle ownerHandle = remoteConnection.getResolvedWorkspace().getOwner();
        // Owners that are not process area handles leave processArea null, and that null is still
        // passed to getClientProcess below.
        if (ownerHandle instanceof IProcessAreaHandle) {
            processArea = (IProcessArea) remoteConnection.teamRepository().itemManager().fetchCompleteItem(ownerHandle, 0, new SubProgressMonitor(monitor, 10));
        }
        IClientProcess process = processService.getClientProcess(processArea, new SubProgressMonitor(monitor, 10));
        if (processArea instanceof ITeamArea) {
            line = processService.getDevelopmentLine((ITeamArea) processArea, new SubProgressMonitor(monitor, 10));
        }
        return new ProcessOperationData(line, process, processArea);
    }

}
