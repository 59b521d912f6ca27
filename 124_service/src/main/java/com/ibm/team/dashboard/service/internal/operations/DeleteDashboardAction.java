/*
 * Deletes one dashboard through DashboardManager and reports the outcome in a response DTO rather
 * than a report. An ItemNotFoundException means the dashboard is already gone, and it becomes a
 * STALE status instead of propagating. Any other TeamRepositoryException propagates out of run,
 * and no response is set.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.service.internal.DashboardManager;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeleteDashboardAction extends AbstractSaveDashboardAction {

    public static final String ACTION_ID = "delete";
    
    private Dashboard dashboard;
    
    private AbstractService service;
    
    public DeleteDashboardAction(Dashboard dashboard, IProcessArea processArea, AbstractService service) {
        super(ACTION_ID);
        this.dashboard = dashboard;
        this.service = service;
    }
    
    /**
     * Leaves the dashboard and service null; only the three-argument constructor sets the values
     * run uses.
     */
    public DeleteDashboardAction() {
        super(ACTION_ID);
    }
    
    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        try {
            DashboardManager.deleteDashboard(dashboard, service);
            response.setStatus(StatusDTO.OK_LITERAL);
        } catch (ItemNotFoundException e) {
            response.setStatus(StatusDTO.STALE_LITERAL);
        }
        // Set after the try block so that both the OK and the STALE outcome reach the caller.
        setResponseDTO(response);
        return null;
    }
    
}
