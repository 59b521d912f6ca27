/*
 * Serves as the base for the dashboard create, delete and modify actions: it stores the action id
 * and collects the outputs a subclass sets while running. Subclasses implement run and record a
 * response DTO and, optionally, a change event. Callers read these through the getters after run
 * finishes, and both stay null until they are set.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractSaveDashboardAction {

    private final String actionId;
    
    private IChangeEvent changeEvent;
    
    private ResponseDTO responseDTO;
    
    protected AbstractSaveDashboardAction(String actionId) {
        this.actionId = actionId;
    }
    
    /**
     * Returns a new one-element array holding the id passed to the constructor.
     */
    public String[] getActions() {
        return new String[] { actionId };
    }
    
    public IChangeEvent getChangeEvent() {
        return changeEvent;
    }

    public ResponseDTO getResponseDTO() {
        return responseDTO;
    }

    /**
     * Runs the action with a null configuration and a null monitor.
     */
    public void run() throws TeamRepositoryException {
        run(null, null);
    }

    public abstract IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException;
    
    protected void setChangeEvent(IChangeEvent changeEvent) {
        this.changeEvent = changeEvent;
    }
    
    protected void setResponseDTO(ResponseDTO responseDTO) {
        this.responseDTO = responseDTO;
    }
    
    /**
     * Scope value 0 uses the dashboard's own context id, 1 uses the id of the process area's
     * project area, and any other value uses the process area's own id.
     */
    protected static UUID getContextId(Dashboard dashboard, IProcessArea processArea) {
        switch (dashboard.getScope().getValue()) {
            case 0:
                return dashboard.getContextId();
                
            case 1:
                return processArea.getProjectArea().getItemId();
                
            default:
                return processArea.getItemId();
        }
    }
    
}
