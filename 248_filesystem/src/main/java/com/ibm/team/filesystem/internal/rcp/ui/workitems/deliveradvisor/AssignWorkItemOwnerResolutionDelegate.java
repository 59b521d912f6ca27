/*
 * Resolves a problem that needs a work item owner by making the logged-in user the owner of each
 * chosen work item; selection, saving and error reporting come from the base class.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;

public class AssignWorkItemOwnerResolutionDelegate extends AbstractWorkItemResolutionDelegate {

    @Override
    public boolean mayBeApplicable(RequireWorkItemProblemObject problemObject) {
        // Offered only when the parsed problem says an owner is needed.
        return problemObject.isNeedOwner();
    }

    @Override
    public void modifyWorkItem(IWorkItem workItem, IDevelopmentLine devLine, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the working copy changes here; the base class saves it or opens an editor.
        workItem.setOwner(teamRepository.loggedInContributor());
    }
}
