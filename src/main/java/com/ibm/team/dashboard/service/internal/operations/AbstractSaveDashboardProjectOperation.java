/*
 * Adapts an AbstractSaveDashboardAction to a project-area ProjectOperation. The constructor works
 * out whether the authenticated user belongs to the project area or to one of its team areas. It
 * hands that flag to the superclass along with the id and the project area. getActions and run
 * delegate to the wrapped action, so the action's response and change event are read from the
 * action itself.
 */
package com.ibm.team.dashboard.service.internal.operations;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractSaveDashboardProjectOperation extends ProjectOperation {

    private AbstractSaveDashboardAction action;
    
    protected AbstractSaveDashboardProjectOperation(String id, AbstractSaveDashboardAction action, IProjectArea projectArea, AbstractService service) throws TeamRepositoryException {
        super(id, new Boolean(isTeamMember(projectArea, service)), projectArea);
        this.action = action;
    }

    public String[] getActions() throws TeamRepositoryException {
        return action.getActions();
    }

    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        return action.run(configuration, monitor);
    }

    /**
     * Checks direct project-area membership first. Otherwise it fetches each team area in full and
     * returns true at the first one that is not archived and has the user as a member. A user
     * found only in archived team areas, or a project with no team areas, yields false.
     */
    private static boolean isTeamMember(IProjectArea projectArea, AbstractService service) throws TeamRepositoryException {
        IContributorHandle contributor = service.getAuthenticatedContributor();
        if (projectArea.hasMember(contributor)) {
            return true;
        }
        List teamAreas = projectArea.getTeamAreas();
        for (Iterator iter = teamAreas.iterator(); iter.hasNext();) {
            ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) iter.next();
            IRepositoryItemService itemService = (IRepositoryItemService) service.getService(IRepositoryItemService.class);
            ITeamArea teamArea = (ITeamArea) itemService.fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
            if (!teamArea.isArchived() && teamArea.hasMember(contributor)) {
                return true;
            }
        }
        return false;
    }

}
