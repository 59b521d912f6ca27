/*
 * Creates a dashboard for a chosen scope item and packages it into an OK response for the caller.
 * The full constructor captures every input. run turns the scope and id into a typed item handle
 * and passes it, with the template id, save flag, process area and service, to DashboardManager.
 * It then bundles the new dashboard with its scope defaults and permissions. The result is read
 * back through getDashboard and the inherited response DTO, since run itself returns no report.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.DashboardBundleDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.StatusDTO;
import com.ibm.team.dashboard.service.internal.DashboardManager;
import com.ibm.team.dashboard.service.internal.DashboardRestService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

public class CreateDashboardAction extends AbstractSaveDashboardAction {

    public static final String ACTION_ID = "create";

    private IProcessArea processArea;

    private Scope scope;

    private String scopeItemId;

    private Dashboard dashboard;

    private String templateId;

    /**
     * Passed straight to DashboardManager.createDashboard; this class does not act on it itself.
     */
    private boolean save;

    private DashboardRestService service;

    public CreateDashboardAction(IProcessArea processArea, Scope scope, String scopeItemId, String templateId, boolean save, DashboardRestService service) {
        super(ACTION_ID);
        this.processArea = processArea;
        this.scope = scope;
        this.scopeItemId = scopeItemId;
        this.templateId = templateId;
        this.save = save;
        this.service = service;
    }

    /**
     * Leaves every field null; only the six-argument constructor supplies the inputs that run
     * reads.
     */
    public CreateDashboardAction() {
        super(ACTION_ID);
    }

    /**
     * Null until run has completed; afterwards it holds the dashboard that DashboardManager
     * returned.
     */
    public Dashboard getDashboard() {
        return dashboard;
    }

    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        IItemHandle scopeItemHandle = getScopeItemHandle(scope, scopeItemId);
        dashboard = DashboardManager.createDashboard(scopeItemHandle, templateId, save, processArea, service);
        DashboardBundleDTO bundle = DtoFactory.eINSTANCE.createDashboardBundleDTO();
        bundle.setDashboard(dashboard);
        bundle.setDefaults(DashboardManager.getDashboardScopeDefaults(dashboard, service));
        bundle.setPermissions(com.ibm.team.dashboard.service.internal.SecurityManager.getPermissions(dashboard, service));
        ResponseDTO response = DtoFactory.eINSTANCE.createResponseDTO();
        response.setData(bundle);
        response.setStatus(StatusDTO.OK_LITERAL);
        // The caller gets the result from this response, because run returns a null report.
        setResponseDTO(response);
        return null;
    }

    /**
     * Contributor and team-area scopes get handles of their own item types. Every other scope
     * value, project area included, falls through to a project-area handle. In all three cases the
     * id is parsed as a UUID.
     */
    private static IItemHandle getScopeItemHandle(Scope scope, String scopeItemId) {
        if (scope == Scope.CONTRIBUTOR_LITERAL) {
            return IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(scopeItemId), null);
        }
        
        if (scope == Scope.TEAM_AREA_LITERAL) {
            return ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(scopeItemId), null);
        }
        
        return IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(scopeItemId), null);
    }

}
